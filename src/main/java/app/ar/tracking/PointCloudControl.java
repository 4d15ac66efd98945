/*
 * Holds the two commands that switch the AR point cloud on or off.
 */
package app.ar.tracking;

/**
 * Commands that turn the AR point cloud (the plane-finding feedback) on or off.
 */
public interface PointCloudControl {

	enum Action {
		PT_CLOUD_ENABLE,
		PT_CLOUD_DISABLE
	}
}
