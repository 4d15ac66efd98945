package app.tween;

import com.badlogic.gdx.utils.Disposable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;

import java.util.Map;

import app.comparator.OrientedBox;
import app.editor.controller.PlacementManager;
import app.editor.controller.SceneObjectListener;
import app.furniture.FurnitureObj;
import app.furniture.GroupObj;
import app.collections.InnerArray;
import app.view.overlay.DimensionLabel;
import gfx.math.vector3.Vector32;
import app.render.scene2.Pointer;

/**
 Tracks the bounds of the scene shown by a view, and derives the default camera pose
 and distances from them.
 */
public class CameraManager implements SceneObjectListener, PlacementManager.PlacementHost, Disposable {
	/** Centre of the object the camera was last sent to frame (set by PoiController's focus tween). */
	public static Vector32 focusTarget;
	public boolean enabled;
	public PlacementManager sceneProvider;
	public Pointer.Camera2 view;
	/** 0,1650,3300 */
	public final Vector32 cameraPosition = new Vector32(0, 1650, 3300);
	/** 0,400,0 */
	public final Vector32 targetOffset = new Vector32(0, 400, 0);
	public final Vector32 upDirection;
	public float minDistance = 800;
	/** factor * {@link #scaleForPixels(float)}, or negative for the default minimum */
	public float distanceFactor = -1f;
	public float currentDistance = 1000;
	public float maxDistance = 500000;
	/** factor * {@link #scaleForPixels(float)}, or negative for the default maximum */
	public float targetDistanceFactor = -1f;
	public DimensionLabel overlay;
	public TweenController.TweenParams defaultState;
	public OrientedBox bounds;
	
	public CameraManager(final Pointer.Camera2 view, final PlacementManager sceneProvider) {
		Vector32 up = new Vector32(0, 1, 0);
		up.normalize();
		this.upDirection = up;
		this.view = view;
		this.sceneProvider = sceneProvider;
		// The provider reports back to this manager through its host field.
		this.sceneProvider.host = this;
		this.overlay = new DimensionLabel(null);
		this.setOverlayVisible(false);
		this.defaultState = new TweenController.TweenParams();
		OrientedBox box = new OrientedBox();
		box.reset();
		this.bounds = box;
	}

	/**
	 @return the world size matching {@code px} for the view's FOV
	 */
	public float scaleForPixels(float px) {
		double tan = Math.tan(Math.toRadians(view.getFieldOfView()*0.5f));
		// The smaller of the vertical and horizontal half-angle tangents is used, so the result
		// fits the narrower axis.
		return (float)(px/Math.min(tan, view.getWidth()/view.getHeight()*tan)*0.5);
	}

	/**
	 @return the target object's corner, or the default bounds' one, moved by the tween's
	 origin
	 */
	public Vector32 getTargetPosition(TweenController.TweenParams tween) {
		if (tween == null) tween = this.defaultState;
		// -1 marks an unset id; with endTime also set, the child is looked up inside the startTime
		// object.
		if (tween.instanceId != -1L) {
			FurnitureObj target = this.sceneProvider.findObjectById(tween.instanceId);
			if (target != null && tween.partInstanceId != -1L) target = target.findById(tween.partInstanceId);
			if (target != null) {
				OrientedBox bb = target.getExternalModelBB();
				if (bb.isRotated()) {
					Vector32 pos = bb.getCorner();
					pos.addVector(tween.origin);
					return pos;
				}
			}
		}
		Vector32 pos = this.getDefaultBounds().getCorner();
		pos.addVector(tween.origin);
		return pos;
	}

	public OrientedBox getDefaultBounds() {
		// The box is only refetched while it does not report isRotated, so later calls reuse the
		// stored box.
		if (!this.bounds.isRotated()) this.bounds.setFrom(this.sceneProvider.computeObjectsBoundingBox());
		return this.bounds;
	}
	
	@Override
	public void dispose() {
		this.bounds = null;
		this.overlay = null;
		this.sceneProvider = null;
		this.view = null;
	}

	/**
	 Fetches the objects' bounding box and sets it as our current box.
	 */
	@Override
	public void onObjectUpdated(final FurnitureObj object, final GroupObj parent, final boolean isPartial) {
		if (this.sceneProvider != null) this.applyBounds(this.sceneProvider.computeObjectsBoundingBox());
	}

	@Override
	public void onObjectRemoved(final ComposedObj item) {
		if (this.sceneProvider != null) this.applyBounds(this.sceneProvider.computeObjectsBoundingBox());
	}

	/**
	 Returns the external bounding box of the object given by the tween's ids, or
	 {@link #getDefaultBounds()} when there is none, centered from the tween's origin.
	 */
	public OrientedBox getTargetBounds(TweenController.TweenParams tween) {
		if (tween == null) tween = this.defaultState;
		if (tween.instanceId != -1L) {
			FurnitureObj target = this.sceneProvider.findObjectById(tween.instanceId);
			if (target != null && tween.partInstanceId != -1L) target = target.findById(tween.partInstanceId);
			if (target != null) {
				OrientedBox bb = target.getExternalModelBB();
				if (bb.isRotated()) {
					bb.setCenterFromVector(tween.origin);
					return bb;
				}
			}
		}
		OrientedBox bb = this.getDefaultBounds();
		bb.setCenterFromVector(tween.origin);
		return bb;
	}

	public void setOverlayVisible(final boolean visible) {
		if (visible) {
			this.applyBounds(this.sceneProvider.computeBoundingBox());
			this.overlay.show();
		} else this.overlay.hide();
	}

	@Override
	public void onObjectsLoaded(final Map<FurnitureObj, InnerArray<GroupObj>> collection) {
		if (this.sceneProvider != null) this.applyBounds(this.sceneProvider.computeObjectsBoundingBox());
	}

	/**
	 Stores the given box and recomputes the target, the distances and the default
	 {@link #cameraPosition} from it; then refreshes the overlay if it is visible.
	 */
	public void applyBounds(final OrientedBox bb) {
		// Boxes that do not report isRotated leave the bounds and pose unchanged; only the overlay
		// may still refresh.
		if (bb.isRotated()) {
			this.bounds.setFrom(bb);
			this.targetOffset.setVector(this.getTargetPosition(null));
			this.currentDistance = this.scaleForPixels(this.getTargetBounds(null).getOrigin().len());
			// A negative factor selects fixed limits; otherwise limits scale with the fitted
			// distance, computed before defaultState.scale is applied.
			if (this.targetDistanceFactor < 0) this.maxDistance = 333333.34f;
			else this.maxDistance = this.targetDistanceFactor * this.currentDistance;
			// set minDistance
			if (this.distanceFactor < 0) this.minDistance = 800f;
			else this.minDistance = this.distanceFactor * this.currentDistance;
			this.currentDistance *= this.defaultState.scale;
			// angles
			Vector32 finalPos = new Vector32(0, 0, 1);
			finalPos.rotateAround(Vector32.X, this.defaultState.minAngle);
			finalPos.rotateAround(Vector32.Y, this.defaultState.amplitude);
			finalPos.normalize();
			finalPos.scale(this.currentDistance);
			finalPos.addVector(new Vector32(this.targetOffset));
			// limit to maxDistance
			if (!(finalPos.len() < this.maxDistance)) finalPos.scale(this.maxDistance / finalPos.len());
			// apply
			this.cameraPosition.setVector(finalPos);
		}
		if (this.overlay.getVisibility()) this.overlay.refresh(this.sceneProvider.computeFootprint());
	}

	/**
	 Applies the full bounding box when there are no objects but a room, else the
	 objects' bounding box.
	 */
	@Override
	public void onObjectPlaced(final ComposedObj object) {
		if (this.sceneProvider != null) {
			// An empty scene with a room uses the full bounding box, so the camera frames the
			// room.
			if (!this.sceneProvider.hasObjects() && this.sceneProvider.hasRoom()) this.applyBounds(this.sceneProvider.computeBoundingBox());
			else this.applyBounds(this.sceneProvider.computeObjectsBoundingBox());
		}
	}

	@Override
	public void onObjectAdded(GroupObj object) {
	}
}
