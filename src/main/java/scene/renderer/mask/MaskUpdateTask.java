/*
 * Applies one plane change to the owning DefaultMaskManager when the PRE_RENDER phase runs it. A
 * removal drops the plane's mask and forgets the chosen plane if it was that one. Any other change
 * finds or creates the plane's MaskedObj, places it at the plane pose and scales its surface quad
 * from the plane extent. It then rebuilds the mask mesh from the plane's triangles and, for ground
 * planes or the already chosen plane, makes that mask the crop target. Last, it resumes highlight
 * outlines on the surfaces of all vertical planes.
 */
package scene.renderer.mask;

import com.badlogic.gdx.Gdx;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import app.ar.PlaneModel;
import app.ui.editor.EditorScene;
import shader.defaults.ShaderUtils;
import app.furniture.ColoredObj;
import app.furniture.FurnitureObj;
import ar.evtelin.ChangeType;
import ar.evtelin.PlaneOrientation;
import ar.evtelin.SurfaceType;
import ar.evtelin.Tracked;
import app.ecs.Entity;
import app.render.stencil.Representation3D;
import app.render.stencil.StencilPass;
import app.scene.model2.DynamicRepresentation.DynamicRepresentationData;
import d.a.e.a.e.h.d.outline.HighlightOutlinePass;
import engine.ecs.transform.TransformComponent;
import engine.ecs.transform.TransformSystem;
import gfx.math.vector2.Vector22;
import gfx.math.vector3.Vector32;
import app.graphics.math.Quaternion2;
import gfx.matrix.Matrix42;
import gfx.model.MeshData;
import model.data.VertexAttribute2;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Creates, updates or removes the mask object of a tracked plane.
 */
public final class MaskUpdateTask implements Runnable {    
    /**
     * run reads and changes the owner's disposed flag, mask map, scene and lastTargetId.
     */
    public final DefaultMaskManager owner;
    public final Tracked target;
    public final ChangeType change;
    /**
     * Iterated only when run executes, not when the task is queued.
     */
    public final Iterable<? extends FurnitureObj> objects;
    
    @Override
    public final void run() {
        final DefaultMaskManager delegator = this.owner;
        final Tracked target = this.target;
        final ChangeType change = this.change;
        final Iterable<? extends FurnitureObj> objects = this.objects;
        // A task queued before dispose is still popped and run; this check turns it into a no-op.
        if (!delegator.disposed) {
            // target must be a PlaneModel; the cast throws ClassCastException otherwise.
            PlaneModel plane = (PlaneModel)target;
            final String planeId = plane.id;
            if (change == ChangeType.REMOVED) {
                // Removing a plane id that has no mask does nothing.
                if (delegator.maskedObjects.containsKey(planeId)) {
                    final MaskedObj maskObj = delegator.maskedObjects.remove(planeId);
                    maskObj.remove();
                    // The chosen crop mask goes with its plane, so no plane is chosen any more.
                    if (planeId.equals(delegator.lastTargetId)) {
                        delegator.scene = null;
                        delegator.lastTargetId = null;
                    }
                }
            } else {
                MaskedObj maskObj;
                // CREATED and UPDATED take the same path, and an existing mask for the id is
                // reused, so a repeated CREATED does not add a second one.
                if (delegator.maskedObjects.containsKey(planeId)) {
                    maskObj = delegator.maskedObjects.get(planeId);
                } else {
                    maskObj = new MaskedObj(null);
                    delegator.maskedObjects.put(planeId, maskObj);
                }
                maskObj.target = target;
                final Matrix42 pose = plane.planePose;
                // A plane without a pose throws NullPointerException here, after its mask entry
                // has already been put in the map.
                Objects.requireNonNull(pose);
                final Matrix42 result = new Matrix42(pose);
                // The mask's local matrix is built from only this translation and the rotation
                // read below.
                final Vector32 translation = result.getTranslation();
                final Quaternion2 quaternion = new Quaternion2();
                result.getRotation(quaternion, true);
                final Quaternion2 quaternion2 = new Quaternion2(Float.valueOf(quaternion.x), Float.valueOf(quaternion.y), Float.valueOf(quaternion.z), Float.valueOf(quaternion.w));
                ((TransformComponent)maskObj.getComponent(TransformSystem.componentId)).setLocalMatrix(new Matrix42(quaternion2, translation));
                final Vector22 extent = ((PlaneModel)maskObj.target).extent;
                final float x = extent.x;
                final float z = extent.y;
                float scaleX;
                // Vertical planes get a fixed x scale of 10000 instead of their extent, while z
                // always follows extent.y. Example: extent (2, 3) gives scale (2, 1, 3) for a
                // horizontal plane and (10000, 1, 3) for a vertical one.
                if (plane.getPlaneType() == PlaneOrientation.VERTICAL) {
                    scaleX = 10000.0f;
                } else {
                    scaleX = x;
                }
                maskObj.surfaceObj.setScale(scaleX, 1.0f, z, true);
                final PlaneModel.PlaneMesh mesh = ((PlaneModel)maskObj.target).mesh;
                final int numVertices = mesh.vertexCount;
                final float[] vertices = mesh.vertices;
                // Three indices per triangle, so 4 triangles give 12.
                final int indexCount = mesh.triangleCount * 3;
                final int[] indices = mesh.indices;
                final short[] shortIndices = new short[indices.length];
                for (int i = 0; i < indices.length; ++i) {
                    // The narrowing cast keeps the low 16 bits, so an index of 40000 becomes
                    // -25536.
                    shortIndices[i] = (short)indices[i];
                }
                // Every update that is not a removal discards the previous mask object and builds
                // a new, hidden ColoredObj under the MaskedObj.
                maskObj.maskObj.remove();
                (maskObj.maskObj = new ColoredObj(maskObj)).hide();
                final ColoredObj coloredMask = maskObj.maskObj;
                Objects.requireNonNull(coloredMask);
                // Meshes over 10000 vertices or 30000 indices are only logged, line by line, and
                // not drawn into the new mask object. Example: 10001 triangles give 30003 indices
                // and are skipped.
                if (numVertices > 10000 || indexCount > 30000) {
                    final String log = "Too many faces for mesh: " + coloredMask;
                    final Object[] value = new Object[0];
                    final int level = Gdx.app.getLogLevel();
                    for (String s : ShaderUtils.format("[3D] %s %s %s", "", "", ShaderUtils.format(log, value)).split("\n")) {
                        Gdx.app.log("[3D]", s);
                    }
                } else {
                    // A material is made only when the mask object has none: a dynamic mesh
                    // representation is registered and the model of its stencil representation is
                    // taken.
                    if (coloredMask.material == null) {
                        // The vertex layout holds positions only.
                        long attributes = 0L | VertexAttribute2.position().usage;
                        final MeshData meshData = new MeshData(numVertices, vertices, indexCount, shortIndices, attributes, coloredMask.color);
                        final DynamicRepresentationData dynamicMeshData = new DynamicRepresentationData(meshData);
                        EditorScene.addListener(coloredMask, dynamicMeshData);
                        coloredMask.setSelectable(false);
                        coloredMask.material = ((Representation3D)coloredMask.getComponent(StencilPass.stencilComponentId)).model;
                    }
                    // Draws the current vertices and indices into the material on every update.
                    coloredMask.material.draw(numVertices, vertices, indexCount, shortIndices);
                }
                // Horizontal planes count as ground; every other plane is UNKOWN here.
                final SurfaceType surfaceType = plane.isHorizontal ? SurfaceType.GROUND : SurfaceType.UNKOWN;
                // A ground plane always takes over as the crop target, so the most recently
                // updated horizontal plane wins; other planes stay the target only if they already
                // were.
                if (surfaceType == SurfaceType.GROUND || plane.id.equals(delegator.lastTargetId)) {
                    final SimpleObj mask = maskObj.maskObj;
                    Objects.requireNonNull(mask, "Cannot set a null mask!");
                    // Holding the mask in scene lets later applyCrop calls turn on cropping for
                    // new flooring objects.
                    delegator.scene = mask;
                    for (final FurnitureObj furnitureObj : objects) {
                        if (furnitureObj != null && furnitureObj.type.isFlooring) {
                            furnitureObj.enableCropEffect();
                        }
                    }
                    mask.addCropMask(true);
                    // Recording the id lets a later update of the same non-ground plane keep it as
                    // the target.
                    delegator.lastTargetId = plane.id;
                }
                // Highlight the surface of every vertical plane
                final ArrayList<Entity> list = new ArrayList<>();
                // Covers all masks, not just this plane's, on every update that is not a removal;
                // masks whose target is still null are skipped.
                for (final MaskedObj mObj : delegator.maskedObjects.values()) {
                    final Tracked tracked = mObj.target;
                    if (tracked != null && ((PlaneModel)tracked).getPlaneType() == PlaneOrientation.VERTICAL) {
                        list.add((((PlaneModel)mObj.target).getPlaneType() == PlaneOrientation.VERTICAL) ? mObj.surfaceObj : mObj.maskObj);
                    }
                }
                for (final Entity entity2 : list) {
                    ((HighlightOutlinePass.HighlightOutlineComponent)entity2.requireComponent(HighlightOutlinePass.typeId)).resume();
                }
            }
        }
    }
    
    /**
     * Stores the arguments without checks; all work happens in run.
     */
    public MaskUpdateTask(DefaultMaskManager owner, Tracked target, ChangeType change, Iterable<? extends FurnitureObj> objects) {
        this.owner = owner;
        this.target = target;
        this.change = change;
        this.objects = objects;
    }
}
