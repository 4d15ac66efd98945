package app.render.dimension;

import app.comparator.ConvexHull;
import app.comparator.OrientedBox;
import app.ecs.Component;
import app.collections.InnerArray;
import app.render.scene2.Pointer;
import app.view.overlay.PhysicsMode;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import d.a.e.a.e.h.d.selection.SelectionRenderPass;
import d.a.e.a.e.h.d.selection.SelectionState;
import gfx.matrix.Matrix42;

/**
 * Base class for 3D dimension objects.
 */
public abstract class DimensionObj extends ComposedObj {

    /**
     * Takes the root of the object tree; subclasses add their drawing through child graphics
     * objects created in updateGeometry.
     */
    public DimensionObj(BasicObj root) {
        super(root);
    }

    /**
     * @return segments of the dimension.
     * @param cam Current camera, to know what is to be drawn
     */
    public abstract InnerArray<OrientedBox.Edge> getSegments(Pointer.Camera2 cam);

    /**
     * Update the graphical representation of this dimension.
     *
     * @param cam       used to compute dimension depending on the projection
     * @param obb       bounds defining the dimension
     */
    public abstract void updateGeometry(Pointer.Camera2 cam, OrientedBox obb);

    /**
     * @return bounding box of dimension
     */
    public abstract OrientedBox getBox();

    /**
     * Returns a fresh empty box on every call, so dimension objects add nothing to the bounds of
     * what they are drawn around.
     */
    @Override
    public OrientedBox getObjectBoundingBox() {
        return new OrientedBox();
    }

    /**
     * Bounding boxes are not updated.
     */
    @Override
    public void updateBoundingBoxes() {}

    /**
     * The transform is ignored; the result is always a fresh empty box.
     */
    @Override
    public OrientedBox getWorldBoundingBox(Matrix42 transform) {
        return new OrientedBox();
    }

    /**
     * An empty hull, so the dimension never takes part in hull-based tests.
     */
    @Override
    public ConvexHull getObjectHull() {
        return new ConvexHull();
    }

    @Override
    public ConvexHull getWorldHull() {
        return new ConvexHull();
    }

    /**
     * Simple object to represent a simple dimension on screen.
     */
    public static final class DimensionGraphicsObj extends SimpleObj {

        /**
         * Built as a drawing-only child: no physics, no support for other objects, and not
         * selectable.
         */
        public DimensionGraphicsObj(final BasicObj parent) {
            super(parent);

            setName("DimensionSimpleGraphicsObject");
            setPhysicMode(PhysicsMode.NO_PHYSIC);
            setPhysicalSupport(false);
            setSelectable(false);
        }

        /**
         * The selection state is switched off after the parent has attached it, so the dimension
         * lines are never drawn as selected.
         */
        @Override
        public void addNewComponent(final Component component) {
            super.addNewComponent(component);
            // Only the selection render pass component is cast; all other components are added
            // unchanged.
            if (component.getId() == SelectionRenderPass.typeId) {
                final SelectionState selectionState = (SelectionState) component;
                selectionState.setEnabled(false);
            }
        }
    }
}
