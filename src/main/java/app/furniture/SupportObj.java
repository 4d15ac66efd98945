/*
 * A touchable ground cursor that follows the camera each update. In floor mode it sits where the
 * view ray meets a horizontal plane. In axis mode it slides from supportPoint along endPoint to
 * the height the view ray points at. After each matrix update, a PolyShape owner gets its preview
 * line redrawn for its state, and in FINISHED the cursor removes itself from that shape.
 */
package app.furniture;

import app.ar.camera.CameraController;
import app.render.scene2.Pointer;
import app.graphics.math.Colors;
import app.physics.geometry.Ray2;
import app.physics.geometry.Separation;
import app.ui.editor.EditorScene;
import app.view.overlay.PhysicsMode;
import app.viewfinder.ViewFinderSquare3D;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import gfx.math.vector3.Vector32;

public class SupportObj extends TouchableObj {
	public interface SupportListener {
	}

	public enum SupportMode {
		SUPPORT_FLOOR, SUPPORT_AXIS
	}

	public final Pointer.Camera2 target;
	public final Separation supportPlane;
	public Vector32 supportPoint, endPoint, lastPosition;
	public SupportMode mode;
	public SupportListener owner;

	public SupportObj(final BasicObj parent, final Pointer.Camera2 target) {
		super(parent);
		setPhysicMode(PhysicsMode.NO_PHYSIC);
		setPhysicalSupport(false);
		this.mode = SupportMode.SUPPORT_FLOOR;
		this.supportPlane = new Separation(Vector32.Y, new Vector32(0.0f));
		this.target = target;
		EditorScene.addListener(this, new ViewFinderSquare3D.SquareComponent());
		this.lastPosition = new Vector32(0.0f);
		this.listening = true;
	}

	@Override
	public void update(final CameraController cam) {
		if (isVisible) {
			final Vector32 camPos = new Vector32(this.target.getPosition());
			// Only the direction of touchpos from camPos is used below, so its scale does not
			// matter.
			final Vector32 touchpos = new Vector32(camPos)
					.addVector(new Vector32(this.target.getDirection()).scale(camPos.len2()));
			switch (this.mode) {
			case SUPPORT_FLOOR:
				final Vector32 origin = new Vector32(0.0f);
				final Vector32 target = new Vector32(0.0f);
				origin.setVector(camPos);
				target.setVector(touchpos).subVector(camPos).normalize();
				final Separation sep = this.supportPlane;
				final Ray2.Length t;
				// This is a ray-plane intersection, t = -(origin·n + d) / (dir·n). Example: a
				// camera at y=150 looking straight down along -Y, with normal Y and d=0, gives
				// d1=-1, d2=150 and t=150, so the hit is at y=0.
				float d1 = target.dotVector(sep.normal);
				float d2 = origin.dotVector(sep.normal);
				if (d1 != 0.0f) {
					t = new Ray2.Length(-(d2 + sep.distance) / d1);
				} else if (d2 == 0.0f) {
					t = new Ray2.Length(0.0f);
				} else {
					// ray parallel to the plane and off it
					t = ((Ray2.Length) null).unlimited;
				}
				// With no valid hit, the cursor keeps its previous position.
				if (t.isValid()) {
					final Vector32 result = new Vector32(target).scale(t.value).addVector(origin);
					this.setPosition(result, false);
				}
				// The rotation turns Z toward the negated horizontal part of the view direction.
				// The y component is dropped so the square stays flat on the floor.
				setRotation(new Vector32(Vector32.Z), new Vector32(this.target.getDirection()).scaleComponents(-1.0f, 0.0f, -1.0f).normalize(), false);
				break;
			case SUPPORT_AXIS:
				final Vector32 vecFromSupport = new Vector32(touchpos).subVector(camPos).normalize();
				final Vector32 vecFromCamera = new Vector32(this.supportPoint).add(0.0f, camPos.y, 0.0f)
						.subVector(camPos).normalize();
				// The axis mode acts only while the view direction points roughly toward the
				// support point raised to camera height, that is, when their dot product is
				// positive.
				if (vecFromSupport.dotVector(vecFromCamera) > 0.0f) {
					final Vector32 support = new Vector32(vecFromSupport).scaleComponents(1.0f, 0.0f, 1.0f);
					// For a unit vector v with horizontal part h, v·h/|h| equals |h|, so angle is
					// the elevation. Example: v=(0.707,0.707,0) gives h=(0.707,0,0) and an angle
					// of 45°.
					final double angle = Math
							.acos(vecFromSupport.dotVector(support) / support.len());
					final float cosin = (new Vector32(vecFromSupport).dotVector(Vector32.Y)) < 0 ? -1.0f
							: 1.0f;
					// The result is the height where the view ray crosses the vertical through the
					// support point. Example: a camera at y=150, 200 away horizontally, looking up
					// at 45° gives 150+200=350.
					final float deltaY = (float) (camPos.y
							+ Math.tan(angle)
									* new Vector32(this.supportPoint.x - camPos.x, 0.0f,
											this.supportPoint.z - camPos.z).len()
									* cosin);
					// With endPoint along Y, the support point is raised by deltaY.
					final Vector32 newSupportPoint = new Vector32(this.supportPoint)
							.addVector(new Vector32(this.endPoint).normalize().scale(deltaY));
					this.setPosition(newSupportPoint.x, newSupportPoint.y, newSupportPoint.z, false);
				}
				break;
			}
		}
		// The base update runs whether or not the cursor is visible.
		super.update(cam);
	}

	@Override
	public void updateMatrix() {
		super.updateMatrix();
		if (this.owner != null) {
			// The owner is cast to OwnerRef, so only PolyShape owners are expected here.
			this.lastPosition = this.getWorldPosition();
			final PolyShape poly = ((OwnerRef) this.owner).owner;
			switch (poly.state) {
			case FLOOR_CORNERS:
				// The preview runs from the last corner to the cursor and is recreated on every
				// matrix update while the cursor is visible.
				if (poly.support.getVisibility() && poly.corners.size > 0) {
					if (poly.ceilingLine != null) {
						poly.removeChild(poly.ceilingLine);
						poly.ceilingLine.remove();
					}
					final Array<Vector32> points = new Array<Vector32>();
					points.add(poly.corners.get(poly.corners.size - 1));
					points.add(this.lastPosition);
					poly.ceilingLine = new LineStrip(poly, LineStrip.LINE_COLOR, points);
				} else if (poly.ceilingLine != null) {
					poly.removeChild(poly.ceilingLine);
					poly.ceilingLine.remove();
				}
				break;
			case UP_CEILING: {
				if (this.lastPosition.y < poly.corners.first().y) {
					this.lastPosition.y = poly.corners.first().y;
				}
				if (poly.ceilingLine != null) {
					poly.removeChild(poly.ceilingLine);
					poly.ceilingLine.remove();
				}
				// LineStrip joins consecutive points into one path: last corner, then cursor, then
				// for each corner its floor point, its top, and the next corner's top. The
				// repeated top adds a zero-length segment, and the drop to the next floor point
				// draws the vertical edge.
				final Array<Vector32> endPoints = new Array<Vector32>();
				endPoints.add(poly.corners.get(poly.corners.size - 1));
				endPoints.add(this.lastPosition);
				final float ceiling_h = this.lastPosition.y;
				for (int i = 0; i < poly.corners.size - 1; i++) {
					endPoints.add(poly.corners.get(i));
					// ceiling_h is added on top of each corner's own y.
					endPoints.add(new Vector32(poly.corners.get(i)).add(0.0f, ceiling_h, 0.0f));
					endPoints.add(new Vector32(poly.corners.get(i)).add(0.0f, ceiling_h, 0.0f));
					endPoints.add(new Vector32(poly.corners.get(i + 1)).add(0.0f, ceiling_h, 0.0f));
				}
				poly.ceilingLine = new LineStrip(poly, Colors.BLUE, endPoints);
				break;
			}
			// Nulling the support's owner makes later updateMatrix calls skip this block. Nulling
			// poly.support makes PolyShape's show, hide and remove skip it.
			case FINISHED:
				poly.removeChild(poly.ceilingLine);
				poly.ceilingLine.remove();
				if (poly.support != null) {
					poly.support.owner = null;
					poly.removeChild(poly.support);
					poly.support.remove();
					poly.support = null;
				}
				break;
			}
		}
	}
}
