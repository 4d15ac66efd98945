/*
 * Keeps the tracker's camera state. The constructor calls reset(), which replaces the camera
 * parameters and points both model and currentModel at one freshly initialized PnpCameraModel.
 */
package app.pose;

import app.pose.model.CameraModel;
import app.pose.model.PnpCameraModel;
import geometry.math.Point3D;

public class PoseTracker {

	public CameraModel currentModel;
	public CameraModel model;
	public camera.params.CameraModel camera;
	public Point3D upConstraint = null;
	public Point3D[] cornerPoints ;

	public boolean enabled = true;

	public PoseTracker() {
		reset();
	}

	public void reset() {
		this.camera = new camera.params.CameraModel();
		PnpCameraModel m = new PnpCameraModel();
		m.initialize();
		this.model = m;
		this.currentModel = model;

	}
}
