/*
 * Holds the per-scene state for one ModelResource: its own libGDX ModelInstance, a bounds holder
 * and a ModelBinding. It is exposed as a NodeBase, so getGroup returns the binding for material
 * and animation calls, and getBuffer returns the bounds holder. Drawing and mesh data stay with
 * the shared resource. Transforms are applied to this instance only.
 */
package app.scene.model;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Matrix4;

import app.render.model.node.NodeBase;
import app.render.model.node.NodeOps;
import app.render.model.node.ShaderSource;
import gfx.matrix.Matrix42;

public final class ModelSceneInstance extends NodeBase {
    public final ModelInstance instance;
    public final ModelBounds boundsHolder;
    public final ModelBinding bindings;
    public final Matrix42 t_transform = new Matrix42();

    public ModelSceneInstance(ModelResource delegate) {
        super(delegate);

        instance = new ModelInstance(delegate.model);
        boundsHolder = new ModelBounds(this);
        bindings = new ModelBinding(this);
        // Copies the resource's backup flag into the shader setting, so instances of one resource
        // start out alike.
        bindings.shaderConfig.enabled = delegate.backupEnabled;
    }

    @Override
    public void draw(int vertexCount, float[] inBuffer, int indexCount, short[] iBuffer) {
        delegate.draw(vertexCount, inBuffer, indexCount, iBuffer);
    }

    @Override
    public void dispose() {
        // Releases only this instance's material store; the model itself is disposed by
        // ModelResource.
        bindings.t_materialStore.dispose();
    }

    @Override
    public NodeOps getGroup() {
        return bindings;
    }

    @Override
    public ShaderSource getBuffer() {
        return boundsHolder;
    }

    @Override
    public void setMatrix(Matrix42 mat) {
        // Both copies are set from the same matrix so t_transform always mirrors the instance
        // transform.
        t_transform.set(mat.matrix);
        instance.transform.set(mat.matrix);
    }

    @Override
    public void setPosition(float x, float y, float z) {
        var shadow = findNode(instance.nodes);

        // mulLeft puts the translation before the existing transform, so it moves the node in
        // world space. Repeated calls add up, and nothing happens when no shadow node exists.
        if (shadow != null) shadow.globalTransform.mulLeft(new Matrix4().setToTranslation(x, y, z));
    }

    // Depth-first search for the first node whose id or first part's material id mentions "shadow".
    public final Node findNode(Iterable<Node> src) {
        // Each node is tested before its children, and lowercasing makes the match
        // case-insensitive. Since && binds tighter than ||, the material test runs only for nodes
        // that have parts.
        for (var node : src) {
            boolean shadowNode = node.id.toLowerCase().contains("shadow") ||
                    node.parts.size > 0 && node.parts.first().material.id.toLowerCase().contains("shadow");

            if (shadowNode) return node;

            var test = findNode(node.getChildren());

            if (test != null) return test;
        }

        return null;
    }
}
