/*
 * Hooks called when a lifecycle resets, begins or finishes.
 */
package gesture.listeners;

public interface LifecycleListener {
	

	void onReset();
	
	void onBegin();
	
	void onFinish();
	
}
