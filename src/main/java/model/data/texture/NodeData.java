/*
 * Maps each of the six cube faces to an image path in an EnumMap, so the faces iterate in
 * declaration order. getPath returns null for a face that was never set.
 */
package model.data.texture;

import java.util.EnumMap;

/**
 * The six face images of a cube map, by face.
 */
public class NodeData {

    public enum NodeAttribute {
        X_POSITIF,
        X_NEGATIF,
        Y_POSITIF,
        Y_NEGATIF,
        Z_POSITIF,
        Z_NEGATIF
    }

    public final EnumMap<NodeAttribute, String> paths = new EnumMap<>(NodeAttribute.class);

    /**
     * The path the cube map is loaded under, and the filtering its texture gets.
     */
    public String path;
    public float lodBias;
    /**
     * Anisotropy defaults to 1 and lodBias to 0, the same defaults JsonInputProcessor uses.
     */
    public float anisotropy = 1;

    public String getPath(NodeAttribute face) {
        return paths.get(face);
    }

    public void setPath(NodeAttribute face, String path) {
        paths.put(face, path);
    }
}
