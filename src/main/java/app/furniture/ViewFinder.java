package app.furniture;

import app.ar.camera.CameraController;
import app.ui.editor.EditorScene;
import app.render.scene2.Pointer;
import app.viewfinder.ViewFinderClock3D;
import app.viewfinder.ViewFinderPointer3D;
import app.viewfinder.ViewFinderSquare3D;
import app.graphics.math.Quaternion2;
import gfx.math.vector3.Vector32;
import app.physics.geometry.Ray2;
import app.physics.geometry.Separation;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

/**
 * View finder shown in the scene; its look depends on its {@link Mode}.
 */
public class ViewFinder extends TouchableObj {

	/** Mode defines which view finder to use. */
	public static enum Mode {
		/** View finder mode Clock. */
		VIEW_FINDER_CLOCK,
		/** View finder mode Square. */
		VIEW_FINDER_SQUARE,
		/** View finder following the camera on the ground plane. */
		VIEW_FINDER_MOVING_POINTER
	}

	/**
	 * Configuration of a view finder.
	 */
	public static class Config {
		/** The mode. */
		public Mode mode;

		/**
		 * Instantiates a new view finder CONFIG.
		 *
		 * @param mode
		 *        the mode
		 */
		public Config(final Mode mode) {
			this.mode = mode;
		}
	}

	/** The mode. */
	public Mode mode;
	/** The camera followed by the moving pointer. */
	public final Pointer.Camera2 camera;

	/**
	 * Instantiates a new view finder.
	 *
	 * @param path
	 *        the path
	 * @param config
	 *        the parameter
	 * @param camera
	 *        the camera
	 */
	public ViewFinder(final BasicObj path, final Config config, final Pointer.Camera2 camera) {
		// The path argument is ignored; the view finder is always built with a null parent.
		super(null);

		this.setName("viewFinder");
		this.camera = camera;
		this.setSelectable(false);

		// A null mode defaults to the clock, and this is written back into the caller's config.
		if(config.mode == null) {
			config.mode = Mode.VIEW_FINDER_CLOCK;
		}

		this.mode = config.mode;
		switch(this.mode) {
			case VIEW_FINDER_CLOCK:
				EditorScene.addListener(this, new ViewFinderClock3D.ClockComponent());
				this.setScale(0.33f, 0.33f, 0.33f, false);
				this.setRotation(new Quaternion2(Vector32.Y, -90), false);
				this.listening = false;
				break;

			case VIEW_FINDER_SQUARE:
				EditorScene.addListener(this, new ViewFinderSquare3D.SquareComponent());
				this.setRotation(new Quaternion2(Vector32.Y, -90), false);
				this.listening = false;
				break;

			case VIEW_FINDER_MOVING_POINTER:
				EditorScene.addListener(this, new ViewFinderPointer3D.PointerComponent(null, null));
				// Only the moving pointer takes touches; clock and square stay non-listening.
				this.listening = true;
				break;
			default:
				break;
		}
	}

	@Override
	public void update(final CameraController camera) {
		if(this.isVisible) {
			switch(this.mode) {
				case VIEW_FINDER_MOVING_POINTER:
					// point ahead of the camera along its direction
					final Vector32 seer = this.camera.getPosition();
					final Vector32 seen = new Vector32(seer);
					final Vector32 seerDir = this.camera.getDirection();
					// The step is scaled by the squared distance from the origin, so a camera at
					// (0,3,4) looks 25 units ahead.
					seerDir.scale(seer.len2());
					seen.addVector(seerDir);

					final Vector32 rayA = new Vector32(seer.x, seer.y, seer.z);
					final Vector32 rayB = new Vector32(seen.x, seen.y, seen.z);

					// horizontal plane through the origin
					final Separation plane = new Separation(Vector32.Y, new Vector32(0));
					final Vector32 rayOrigin = new Vector32(0);
					final Vector32 rayDirection = new Vector32(0);

					rayOrigin.setVector(rayA);
					rayDirection.setVector(rayA);
					rayDirection.scale(-1);
					rayDirection.addVector(rayB);
					// The ray runs from rayA toward rayB, along the camera's line of sight.
					rayDirection.normalize();

					final float DdotN = rayDirection.dotVector(plane.normal);
					final Ray2.Length intersectionPlan;

					// Solves origin·n + t·(d·n) + distance = 0 for t along the ray.
					if(DdotN != 0) {
						// calcul de l'intersection
						intersectionPlan = new Ray2.Length(-(rayOrigin.dotVector(plane.normal) + plane.distance) / DdotN);
					}
					else {
						// the ray is parallel to the plane: it either lies in it or never meets it
						intersectionPlan = rayOrigin.dotVector(plane.normal) == 0
								? new Ray2.Length(0)
								: Ray2.Length.unlimited;
					}
					// When the ray doesn't hit the plane, the pointer keeps its last position.
					if(intersectionPlan.isValid()) {
						final float origin = intersectionPlan.value;
						final Vector32 p = new Vector32(rayDirection);
						p.scale(origin);
						p.addVector(rayOrigin);
						this.setPosition(p, false);
					}

					// orient the pointer from the camera's horizontal direction
					final Vector32 dir = this.camera.getDirection();
					// Drops the vertical part and flips it, so the pointer faces back toward the
					// camera in the ground plane.
					dir.scaleComponents(-1, 0, -1);
					dir.normalize();

					final Vector32 normal = new Vector32(dir.x, dir.y, dir.z);
					this.setRotation(new Vector32(Vector32.Z), normal, false);
					break;

				default:
					break;
			}
		}
		// Always runs, even when hidden, so the base update is never skipped.
		super.update(camera);
	}
}
