/*
 * Owns a loaded libGDX Model and the data shared by every scene instance made from it.
 * Construction copies the asset descriptor and computes one bounding box per mesh, keyed by the
 * mesh's hashCode. getState creates a fresh ModelSceneInstance on each call, and each of those
 * draws back through this resource's first mesh. dispose clears both maps and releases the model.
 */
package app.scene.model;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;

import app.assets.descriptors.AssetDescriptor2;
import app.comparator.BoxFrame;
import app.render.model.node.NodeBase;
import app.render.model2.Drawable2;
import gfx.math.vector2.Vector22;

import java.nio.Buffer;
import java.util.HashMap;

public class ModelResource implements Disposable, Drawable2 {
    public final AssetDescriptor2 backupData;
    public final boolean backupEnabled;
    public final HashMap<String, Vector22> shaderMap;
    public final Model model;
    public final HashMap<Integer, BoxFrame> meshBounds;

    public ModelResource(Model m, AssetDescriptor2 d, boolean b) {
        shaderMap = new HashMap<>();
        meshBounds = new HashMap<>();
        model = m;
        backupData = new AssetDescriptor2(d);
        backupEnabled = b;
        // Runs after the maps are created because it fills meshBounds.
        buildBounds();
    }

    @Override
    public NodeBase getState() {
        return new ModelSceneInstance(this);
    }

    @Override
    public AssetDescriptor2 getDescriptor() {
        return backupData;
    }

    @Override
    public void draw(int vertexCount, float[] inBuffer, int indexCount, short[] iBuffer) {
        // vertexSize is in bytes and floats are 4 bytes, so inc is floats per vertex. For example,
        // 32 bytes gives 8 floats, and 100 vertices upload 800 floats.
        int inc = model.meshes.get(0).getVertexAttributes().vertexSize / 4;

        ((Buffer) model.meshes.get(0).getVerticesBuffer()).rewind();
        // Only the first mesh is rewritten. It belongs to the model, so every instance created
        // from this resource sees the new data.
        model.meshes.get(0).setVertices(inBuffer, 0, vertexCount * inc);
        ((Buffer) model.meshes.get(0).getIndicesBuffer()).rewind();
        model.meshes.get(0).setIndices(iBuffer, 0, indexCount);
    }

    @Override
    public void dispose() {
        meshBounds.clear();
        shaderMap.clear();
        model.dispose();
    }

    public void buildBounds() {
        for (var mesh : model.meshes) {
            try {
                var temp = mesh.calculateBoundingBox();
                var build = new BoxFrame();

                build.addPoint(temp.min.x, temp.min.y, temp.min.z);
                build.addPoint(temp.max.x, temp.max.y, temp.max.z);
                // Keyed by mesh.hashCode(), so getBounds must be given that same hash.
                meshBounds.put(mesh.hashCode(), build);
            } catch (GdxRuntimeException e) {
                // meshes whose bounds can't be calculated are skipped
            }
        }
    }

    public BoxFrame getBounds(int mesh_id) {
        // Returns null for unknown hashes and for meshes whose bounds could not be computed.
        return meshBounds.get(mesh_id);
    }
}
