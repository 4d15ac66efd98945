/*
 * Drives an ARCore session for a libGDX scene and serves as its own session, engine, marker and
 * observation object. The caller sets activity, calls start to create and configure the session,
 * then resume. After that, update runs once per frame; on the first frame after start or stop it
 * creates the camera background and sizes it to the screen. Each frame maps the camera tracking
 * state onto the shared TrackingStateHolder, which emits changes on its subject, and refreshes the
 * plane map and light estimate under their own locks. stop and reset clear anchors and planes and
 * set tracking back to searching.
 */
package app.ar;

import android.app.Activity;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.TimeUtils;
import com.google.ar.core.Anchor;
import com.google.ar.core.Camera;
import com.google.ar.core.Config;
import com.google.ar.core.Frame;
import com.google.ar.core.LightEstimate;
import com.google.ar.core.Plane;
import com.google.ar.core.Session;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.core.exceptions.UnavailableException;

import app.sensor.OrientationSensor;
import ar.evtelin.ArEngines;
import ar.evtelin.ArSession;
import app.core.ar.tracking.CloudManager;
import ar.evtelin.Marker;
import ar.evtelin.Observation;
import ar.evtelin.TrackingStates;
import app.rx.BehaviorSubject;
import app.rx.Disposable2;
import app.rx.ObservableSource;
import app.rx.Observer;
import app.rx.Subject;

import java.util.ArrayList;
import java.util.HashMap;

public class ArController implements ArSession, ArEngines, Marker, Observation {

	public final OrientationSensor orientationSensor = new OrientationSensor();
	/**
	 * Held while update and reset change anchor, anchorId, anchors and planeMap, and while
	 * configureCamera clears anchor.
	 */
	public final Object anchorLock = new Object();
	/**
	 * Held while update writes lightEstimate and estimateReady and while isLightEstimateValid
	 * reads the estimate.
	 */
	public final Object lightLock = new Object();
	public final TrackingStateHolder stateTracker = new TrackingStateHolder();
	public Session session;
	public CameraBackground background;
	public Activity activity;
	/**
	 * The 3D scene drawn over the camera image.
	 */
	public ApplicationListener scene;
	/**
	 * While true, configureCamera does not touch the cloud manager; only a false value makes it
	 * enable the cloud manager.
	 */
	public boolean initialized = true;
	/**
	 * Camera texture size in pixels, read in configureCamera in the order ARCore reports it, width
	 * first.
	 */
	public int imageWidth;
	public int imageHeight;
	public boolean sceneReady;
	/**
	 * False until update has configured the camera for the current run; stop sets it back to
	 * false.
	 */
	public boolean frameReady;
	/**
	 * Set once update has stored a light estimate; nothing in this class clears it.
	 */
	public boolean estimateReady;
	/**
	 * Handle of the cloud state subscription made by configureCamera; stop disposes it.
	 */
	public Disposable2 subscription;
	public CloudManager.CloudState pointCloudState;
	/**
	 * Latches to true when the cloud state goes from PT_CLOUD_ENABLE straight to PT_CLOUD_DISABLE;
	 * nothing here resets it.
	 */
	public boolean pointCloudWasEnabled;
	public CloudManager cloudManager = new CloudManager();
	public Anchor anchor;
	/**
	 * Field of view along the screen's vertical axis, in degrees, recomputed every frame by
	 * updateFieldOfView.
	 */
	public double fovDegrees;
	public String anchorId;
	/**
	 * Each plane maps to itself, so putting a plane that is already present only replaces it and
	 * the keys act as a set.
	 */
	public final HashMap<Plane, Plane> planeMap = new HashMap<>();

	public LightEstimate lightEstimate;
	public final ArrayList<Anchor> anchors = new ArrayList<>();
	/**
	 * Time of the last frame, camera configuration or reset, from TimeUtils.millis.
	 */
	public long lastUpdateMillis;

	/**
	 * Last status given to setTrackingState; compared before anything is forwarded to
	 * stateTracker.
	 */
	public TrackingStates.TrackingStatus trackingState = TrackingStates.TrackingStatus.SEARCHING;

	/**
	 * The controller is its own engines, marker and observation object, so these accessors return
	 * this; tracking states live in stateTracker.
	 */
	@Override
	public ArEngines getEngines() {
		return this;
	}

	@Override
	public Marker getMarker() {
		return this;
	}

	@Override
	public Observation getObservation() {
		return this;
	}

	@Override
	public TrackingStates getTrackingStates() {
		return stateTracker;
	}

	/**
	 * Creates the ARCore session for the activity, looking for horizontal planes and estimating the
	 * ambient light. Throws when ARCore or the camera is not available on the device.
	 */
	public final void start() throws UnavailableException {
		// activity must be set before start is called.
		session = new Session(activity);
		Config config = new Config(session);
		config.setPlaneFindingMode(Config.PlaneFindingMode.HORIZONTAL);
		config.setLightEstimationMode(Config.LightEstimationMode.AMBIENT_INTENSITY);
		// LATEST_CAMERA_IMAGE makes session.update return at once with the newest camera image
		// instead of waiting for the next one.
		config.setUpdateMode(Config.UpdateMode.LATEST_CAMERA_IMAGE);
		session.configure(config);
		// Clears anchors and planes left from an earlier run and puts tracking back to searching.
		reset();
	}

	@Override
	public void pause() {
		// Before start or after destroy there is no session to pause.
		if (session != null) {
			session.pause();
		}
	}

	/**
	 * When the camera cannot be opened the session stays paused and tracking stays searching.
	 */
	@Override
	public void resume() {
		if (session == null) {
			return;
		}
		try {
			session.resume();
			// The display may have rotated while paused, so ARCore gets the current rotation and
			// viewport size again.
			orientationChanged();
		} catch (CameraNotAvailableException e) {
			setTrackingState(TrackingStates.TrackingStatus.SEARCHING);
		}
	}

	@Override
	public void stop() {
		// Copied to a local so the null check and dispose act on the same reference.
		Disposable2 subscription = this.subscription;
		if (subscription != null) {
			subscription.dispose();
			this.subscription = null;
		}
		// The cloud manager stays off until configureCamera enables it again, which it does only
		// when initialized is false.
		cloudManager.setEnabled(false);
		// The next frame configures the camera again and subscribes to the cloud state anew.
		frameReady = false;
		reset();
	}

	@Override
	public void destroy() {
		if (session != null) {
			session.close();
			// With session null, pause, resume, orientationChanged and update return early until
			// start runs again.
			session = null;
		}
	}

	@Override
	public void orientationChanged() {
		// Gdx.graphics is null until libGDX has started, and the viewport size is needed below.
		if (session == null || activity == null || Gdx.graphics == null) {
			return;
		}
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		// ARCore uses the display rotation and viewport size to match the camera image to the
		// screen.
		session.setDisplayGeometry(rotation, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	/**
	 * Requires background to be set beforehand; each call subscribes again and
	 * overwrites subscription.
	 */
	public final void configureCamera(Camera camera, boolean sensorLandscape, boolean flipY) {
		int[] dims = camera.getTextureIntrinsics().getImageDimensions();
		imageWidth = dims[0];
		imageHeight = dims[1];

		// Scale the camera image so that it covers the whole screen
		float screenWidth = Gdx.graphics.getWidth();
		float screenHeight = Gdx.graphics.getHeight();
		// A quarter turn swaps the image's dimensions as it appears on screen.
		float rotatedHeight = sensorLandscape ? imageWidth : imageHeight;
		float rotatedWidth = sensorLandscape ? imageHeight : imageWidth;
		float scale;
		// Worked case: a 1080x1920 screen and a 640x480 image shown turned give a rotated size 480
		// wide by 640 tall; 1920/1080 = 1.78 is not below 640/480 = 1.33, so scale = 1920/640 = 3
		// and the quad is 1920x1440, which after the turn is 1440 wide by 1920 tall and overflows
		// the width.
		if (screenHeight / screenWidth < rotatedHeight / rotatedWidth) {
			scale = screenWidth / rotatedWidth;
		} else {
			scale = screenHeight / rotatedHeight;
		}
		// Width and height stay in unrotated image order; updateTransform applies the turn.
		Vector2 size = new Vector2(imageWidth * scale, imageHeight * scale);
		background.width = (int) size.x;
		background.height = (int) size.y;
		// Rebuilds the quad from the new size, so width and height must be set first.
		background.updateTransform(sensorLandscape, flipY);

		if (!initialized) {
			cloudManager.setEnabled(true);
		}

		// A new camera configuration drops the current anchor; only anchor is cleared here, not
		// anchorId or the lists.
		synchronized (anchorLock) {
			anchor = null;
		}

		ObservableSource<CloudManager.CloudState> states = cloudManager.observeState();
		Observer observer = new Observer() {
			@Override
			public void onComplete() {
				// When the state stream completes, the last state is forgotten, so a later
				// PT_CLOUD_DISABLE does not count as a switch-off.
				pointCloudState = null;
			}

			@Override
			public void onNext(Object value) {
				CloudManager.CloudState cloudState = (CloudManager.CloudState) value;
				// The new state is compared with the previous one before the assignment below
				// overwrites it, so these two steps must stay in this order.
				if (cloudState == CloudManager.CloudState.PT_CLOUD_DISABLE
						&& pointCloudState == CloudManager.CloudState.PT_CLOUD_ENABLE) {
					pointCloudWasEnabled = true;
				}

				pointCloudState = cloudState;
			}
		};
		// The source returned by observeState must be a Subject, or this cast throws
		// ClassCastException.
		subscription = ((Subject) states).subscribe(observer);

		lastUpdateMillis = TimeUtils.millis();
		setTrackingState(TrackingStates.TrackingStatus.SEARCHING);
	}

	/**
	 * Per-frame step, run on the GL thread while the session is resumed: creates the camera
	 * background on the first frame and hands its texture to ARCore, then reads the latest frame
	 * for the tracking state, the tracked planes and the light estimate. Returns the frame, or null
	 * without a session or when the camera cannot deliver one.
	 */
	public final Frame update() {
		if (session == null) {
			return null;
		}
		// ARCore needs the background's texture before it can write camera images, so the
		// background is created here on the GL thread on the first frame; stop keeps it, so later
		// runs reuse it.
		if (background == null) {
			background = new CameraBackground();
			session.setCameraTextureName(background.textureId[0]);
		}
		Frame frame;
		try {
			frame = session.update();
		} catch (CameraNotAvailableException e) {
			setTrackingState(TrackingStates.TrackingStatus.SEARCHING);
			return null;
		}
		// A portrait screen shows the landscape camera image turned a quarter turn.
		boolean sensorLandscape = Gdx.graphics.getHeight() > Gdx.graphics.getWidth();
		Camera camera = frame.getCamera();
		// configureCamera needs the background created above and this frame's camera, so it runs
		// here once per start or stop.
		if (!frameReady) {
			configureCamera(camera, sensorLandscape, false);
			frameReady = true;
		}
		// Must follow configureCamera, because it reads background.width and background.height.
		updateFieldOfView(frame, sensorLandscape);
		// ARCore TRACKING maps to TRACKING, PAUSED to INITIALIZING, and any other state to
		// SEARCHING.
		switch (camera.getTrackingState()) {
			case TRACKING:
				setTrackingState(TrackingStates.TrackingStatus.TRACKING);
				break;
			case PAUSED:
				setTrackingState(TrackingStates.TrackingStatus.INITIALIZING);
				break;
			default:
				setTrackingState(TrackingStates.TrackingStatus.SEARCHING);
				break;
		}
		synchronized (anchorLock) {
			// Only planes that are tracked and not merged into another one are kept.
			for (Plane plane : frame.getUpdatedTrackables(Plane.class)) {
				if (plane.getTrackingState() == com.google.ar.core.TrackingState.TRACKING
						&& plane.getSubsumedBy() == null) {
					planeMap.put(plane, plane);
				} else {
					// A plane that stopped tracking or was merged into another is dropped;
					// removing an absent key does nothing.
					planeMap.remove(plane);
				}
			}
		}
		synchronized (lightLock) {
			// Stored even when its state is not VALID; isLightEstimateValid tells the two apart.
			lightEstimate = frame.getLightEstimate();
			estimateReady = true;
		}
		lastUpdateMillis = TimeUtils.millis();
		return frame;
	}

	public boolean isLightEstimateValid() {
		synchronized (lightLock) {
			return lightEstimate != null
					&& lightEstimate.getState().equals(LightEstimate.State.VALID);
		}
	}

	/**
	 * Emits only when the status differs from both this controller's last status and the holder's:
	 * SEARCHING to TRACKING emits once, and a repeated TRACKING emits nothing. The subject's value
	 * and hasValue are set before emit and the holder's field after it.
	 */
	public final void setTrackingState(TrackingStates.TrackingStatus status) {
		if (status != trackingState) {
			trackingState = status;
			TrackingStateHolder stateTracker = this.stateTracker;
			if (status != stateTracker.trackingState) {
				BehaviorSubject<TrackingStates.TrackingStatus> subject = stateTracker.trackingStateSubject;
				subject.value = status;
				subject.hasValue = true;
				subject.emit(status);
				stateTracker.trackingState = status;
			}
		}
	}

	public final void reset() {
		// Holding anchorLock keeps this from interleaving with update's plane loop; the switch to
		// SEARCHING emits only if tracking was in another state.
		synchronized (anchorLock) {
			anchor = null;
			anchorId = null;
			anchors.clear();
			planeMap.clear();
			setTrackingState(TrackingStates.TrackingStatus.SEARCHING);
			lastUpdateMillis = TimeUtils.millis();
		}
	}

	/**
	 * Uses fov = 2 * atan(size / (2 * focal)) with the image intrinsics: a portrait screen uses
	 * image width and fx, because that side runs vertically on screen; otherwise height and fy are
	 * used.
	 */
	public final void updateFieldOfView(Frame frame, boolean sensorLandscape) {
		Camera camera = frame.getCamera();
		int[] dimensions = frame.getCamera().getImageIntrinsics().getImageDimensions();
		int width = dimensions[0];
		int height = dimensions[1];
		float[] fov = camera.getImageIntrinsics().getFocalLength();
		if (sensorLandscape) {
			// fovDegrees holds radians until the conversion below.
			fovDegrees = 2 * Math.atan(width / (2f * fov[0]));
		} else {
			fovDegrees = 2 * Math.atan(height / (2f * fov[1]));
		}
		fovDegrees = Math.toDegrees(fovDegrees);
		// Size of the background quad as it appears on screen after the quarter turn.
		int shownWidth = sensorLandscape ? background.height : background.width;
		int shownHeight = sensorLandscape ? background.width : background.height;
		// When the quad's width equals the screen width, the image is cropped top and bottom, so
		// the angle is narrowed to the visible height. For a 1920x1080 screen, a 640x480 image and
		// fy 500, the quad is 1920x1440, the camera angle is 2 * atan(0.48) = 51.3 degrees, and
		// the visible angle is 2 * atan(540 * 0.48 / 720) = 2 * atan(0.36) = 39.6 degrees.
		if (shownWidth == Gdx.graphics.getWidth()) {
			float halfBackgroundHeight = shownHeight / 2f;
			float tangente = (float) Math.tan(fovDegrees * MathUtils.degreesToRadians / 2d);
			float screenFov = (float) Math.atan(Gdx.graphics.getHeight() / 2f * tangente / halfBackgroundHeight) * 2f;
			fovDegrees = screenFov * MathUtils.radiansToDegrees;
		}
	}
}
