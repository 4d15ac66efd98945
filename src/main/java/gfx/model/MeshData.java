/*
 * Mesh2 with vertexCount and indexCount; the constructor takes each count before its array, tCount
 * for vertices and iCount for indices.
 */
package gfx.model;

import app.graphics.math.Color2;

public class MeshData extends Mesh2 {

    public int vertexCount;
    public int indexCount;

    public MeshData(int tCount, float[] tVertexArray, int iCount,
        short[] tIndexArray, long attributes, Color2 transform) {
        super(tVertexArray, tIndexArray, attributes, transform);
        indexCount = iCount;
        vertexCount = tCount;
    }

}
