/*
 * Base for scene points of interest. Each point attaches a PoiDescriptor when built and keeps a
 * local offset in position. Each update projects its world position to the screen and moves its
 * render component there. setMode records the previous state; on a change it either swaps in a
 * selected-style point render for focus or hands off to the subclass's onModeChanged. Debug mode
 * also adds an arrow along the offset and stops show and hide from changing visibility. Both
 * intersect methods always report none.
 */
package app.scene.points;

import app.ar.camera.CameraController;
import app.ui.poi.PoiController;
import app.ui.editor.EditorScene;
import app.ui.editor.draw.PointRender;
import app.furniture.FurnitureObj;
import app.cupboard.PoiConfig;
import app.cupboard.door.structure.CupboardDoor;
import app.ecs.render.RenderComponent;
import app.ecs.render.RenderComponents;
import app.scene.model.primitive.Arrow3D;
import app.render.model.node.ShaderSource;
import app.graphics.math.Colors;
import gfx.math.vector2.Vector22;
import gfx.math.vector3.Vector32;
import gfx.matrix.Matrix42;
import app.comparator.OrientedBox;
import app.physics.geometry.Ray2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

/**
 * Provides ways to draw dot in the scene.
 * The objects in the scene are managed by an entity component system.
 */
public abstract class PoiObj extends SimpleObj {

	/**
	 * Edge lengths of every point's box; its dot product with position also sets how far the box
	 * center is moved along the offset.
	 */
	public static final Vector32 defaultSize = new Vector32(10, 10, 10);
	public float scale;
	public final Vector32 position = new Vector32(0);
	/**
	 * Last projected screen coordinates, written by update and reused by setMode when it builds
	 * the focus render.
	 */
	public final Vector22 screenPosition = new Vector22();
	public PoiController.PoiState mode;
	public PoiController.PoiState previousMode;
	/** Whether the screen position is refreshed on update. */
	public boolean screenUpdating = true;

	/**
	 * Cached world box; it is rebuilt only when its center no longer equals the world position.
	 */
	public OrientedBox boundingBox;

	/**
	 * Instantiates a new poi obj.
	 *
	 * @param parent
	 *        the parent
	 */
	public PoiObj(final BasicObj parent) {
		super(parent);
		EditorScene.addListener(this, new PoiComponentSystem.PoiDescriptor());
	}

	/**
	 * Gets the rotated offset.
	 *
	 * @return the rotated offset
	 */
	public Vector32 getRotatedOffset() {
		// Without a parent the offset comes back as an unrotated copy. Under a PoiConfig or
		// CupboardDoor parent it is turned by the root parent's rotation. Under any other parent
		// it is turned by the world rotation of the parent's main object.
		if(this.getParent() != null) {
			if(this.getParent() instanceof PoiConfig || this.getParent() instanceof CupboardDoor) {
				final Vector32 offset = new Vector32(this.position);
				offset.rotate(this.getRootParent().getRotation());
				return offset;
			}
			final Vector32 offset = new Vector32(this.position);
			offset.rotate(this.getParent().mainObj.getWorldRotation());
			return offset;
		}
		return new Vector32(this.position);
	}

	/**
	 * Gets the object bounding box.
	 *
	 * @return the object bounding box
	 */
	@Override
	public OrientedBox getObjectBoundingBox() {
		// The center moves from the object position along the offset by half of
		// defaultSize·position; e.g. position (0,0,2) gives 10*2/2 = 10, so the center moves
		// (0,0,10).
		final Vector32 p0 = new Vector32(this.getPosition());
		p0.addVector((new Vector32(this.position)).setLength(
				PoiObj.defaultSize.dotVector(this.position) / 2));
		// The axes are Y×position, Y and position; p2 refers to the position field itself.
		final Vector32 p1 = new Vector32(Vector32.Y);
		p1.crossVector(this.position);
		final Vector32 p2 = this.position;
		return new OrientedBox(PoiObj.defaultSize, p1, Vector32.Y, p2, p0);
	}

	/**
	 * Gets the world bounding box.
	 *
	 * @param output
	 *        the output
	 * @return the world bounding box
	 */
	@Override
	public OrientedBox getWorldBoundingBox(final Matrix42 output) {
		if(this.boundingBox == null || !new Vector32(this.boundingBox.center).equals(this.getWorldPosition())) {
			final Vector32 p1 = new Vector32(Vector32.Y);
			p1.crossVector(this.getRotatedOffset());
			this.boundingBox = new OrientedBox(PoiObj.defaultSize, p1,
					Vector32.Y,
					this.getRotatedOffset(),
					this.getWorldPosition());
			// The box is built around the offset, turned by the root parent's world rotation, then
			// given the rotated offset at a third of defaultSize·position; e.g. position (0,0,3)
			// gives 30/3 = 10.
			this.boundingBox.rotate(this.getRootParent().getWorldRotation());
			this.boundingBox.setCenterFromVector(this.getRotatedOffset()
					.setLength(PoiObj.defaultSize.dotVector(this.position) / 3));
		}
		return this.boundingBox;
	}

	@Override
	public FurnitureObj getParent() {
		// The cast requires a FurnitureObj parent; a non-null parent of any other type throws
		// ClassCastException.
		return (FurnitureObj) super.getParent();
	}

	@Override
	public void hide() {
		// In debug mode the point keeps whatever visibility it already has.
		if(this.mode != PoiController.PoiState.POI_DEBUG) {
			super.hide();
		}
	}

	/**
	 * Sets the point scale and passes it to the point renderer.
	 *
	 * @param scale
	 *        the scale
	 */
	public void setPoiScale(final float scale) {
		this.scale = scale;
		final RenderComponent render = this.getComponent(RenderComponents.RENDER_COMPONENT_ID);
		// The scale reaches the renderer only when it is a PointRender; otherwise it is just
		// stored for the next focus render.
		if(render instanceof PointRender) {
			((PointRender) render).scale = scale;
		}
	}

	@Override
	public ShaderSource.Intersection intersect(final Ray2 Ray) {
		return ShaderSource.Intersection.NONE;
	}

	@Override
	public ShaderSource.Intersection intersect(final Ray2 r, final ShaderSource.IntersectionMode __) {
		return ShaderSource.Intersection.NONE;
	}

	@Override
	public boolean isARoom() {
		return false;
	}

	/**
	 * Sets the mode.
	 *
	 * @param mode
	 *        the mode
	 */
	public void setMode(final PoiController.PoiState mode) {
		// previousMode is overwritten on every call, so calling twice with the same mode makes
		// both fields equal and skips the change branch.
		this.previousMode = this.mode;
		this.mode = mode;

		final RenderComponent render = this.getComponent(RenderComponents.RENDER_COMPONENT_ID);
		// With no render component, only the two mode fields change.
		if(render != null) {

			if(this.mode == PoiController.PoiState.POI_DEBUG) {
				// Debug adds a magenta arrow from the world position, running 50 units along the
				// rotated offset.
				final Vector32 w = this.getWorldPosition();
				final Vector32 end = new Vector32(w);
				end.addVector(this.getRotatedOffset().setLength(50));
				EditorScene
						.addListener(this, new Arrow3D.Arrow3DData(w.x, w.y, w.z, end.x, end.y, end.z, Colors.MAGENTA));
			}

			if(this.previousMode != mode) {
				if(mode == PoiController.PoiState.POI_FOCUS) {
					// dispatchToEntity is called with the render id before a SELECTED point
					// render, at the current scale, is placed at the last projected screen
					// position.
					EditorScene.dispatchToEntity(this,
							RenderComponents.RENDER_COMPONENT_ID);
					final PointRender.PointRenderComponent poiState = new PointRender.PointRenderComponent(PoiType.SELECTED, this.scale);
					poiState.setPosition(this.screenPosition.x, this.screenPosition.y);
					EditorScene.addListener(this, poiState);
				}
				else {
					// Every other change, including debug, is left to the subclass.
					this.onModeChanged();
				}
			}
		}
	}

	public abstract void onModeChanged();

	@Override
	public void show() {
		if(this.mode != PoiController.PoiState.POI_DEBUG) {
			super.show();
		}
	}

	@Override
	public void update(final CameraController camera) {
		final RenderComponent render = this.getComponent(RenderComponents.RENDER_COMPONENT_ID);
		// Setting screenUpdating to false freezes screenPosition and the render position at their
		// last values.
		if(this.screenUpdating && render != null) {
			final Vector32 p = this.getWorldPosition();
			// Only the x and y of the projected point are kept.
			final Vector32 vv = camera.perspectiveCamera.projectPoint(p.x, p.y, p.z);
			this.screenPosition.x = vv.x;
			this.screenPosition.y = vv.y;
			render.setPosition(vv.x, vv.y);
		}
	}
}
