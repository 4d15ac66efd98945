/*
 * Orders renderables for a ModelBatch: ShadowShader renderables come first, then opaque ones
 * before blended ones, and within each group they are ordered by view-space depth. sort stores the
 * camera so that compare can read its view matrix, so compare relies on sort having set the camera
 * first. The two scratch vectors are reused on every comparison, so one sorter should not sort on
 * two threads at once.
 */
package app.render.scene;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderableSorter;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

import app.view.overlay.GeometryUtils;
import app.render.shader.ShadowShader;

public class DepthSorter implements RenderableSorter, Comparator {

    public Camera camera;

    public final Vector3 centerVecA = new Vector3();
    public final Vector3 centerVecB = new Vector3();

    @Override
    public int compare(Object r1, Object r2) {
        Renderable renderableA = (Renderable) r1;
        Renderable renderableB = (Renderable) r2;

        if (renderableA.shader instanceof ShadowShader != renderableB.shader instanceof ShadowShader) {
            return renderableA.shader instanceof ShadowShader ? -1 : 1;
        }

        boolean blendA = renderableA.material.has(BlendingAttribute.Type)
                && ((BlendingAttribute) renderableA.material.get(BlendingAttribute.Type)).blended;
        boolean blendB = renderableB.material.has(BlendingAttribute.Type)
                && ((BlendingAttribute) renderableB.material.get(BlendingAttribute.Type)).blended;

        if (blendA != blendB) {
            return blendA ? 1 : -1;
        }

        // Moves the mesh centre into world space, then view space; a libGDX camera looks down
        // negative z, so a smaller z is farther away and sorts earlier (a z of -10 sorts before a
        // z of -2).
        float dstA = centerVecA.set(renderableA.meshPart.center)
                .mul(renderableA.worldTransform)
                .mul(camera.view)
                .z;

        float dstB = centerVecB.set(renderableB.meshPart.center)
                .mul(renderableB.worldTransform)
                .mul(camera.view)
                .z;

        // Depths within 0.0001 of each other count as equal, so near-coplanar items compare as 0.
        if (GeometryUtils.isWithin(dstA, dstB, 0.0001F)) {
            return 0;
        } else {
            return dstA < dstB ? -1 : 1;
        }
    }

    @Override
    public void sort(Camera camera, Array<Renderable> renderables) {
        this.camera = camera;

        renderables.sort(this);
    }
}
