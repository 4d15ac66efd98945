/*
 * Reports that the service finished, on the handler thread, using whatever listener the manager
 * holds at run time.
 */
package app.cache.callbacks;

public final class FinishedRunnable implements Runnable {

	public final CacheServiceManager.CacheServiceCallbackImpl owner;

	public FinishedRunnable(CacheServiceManager.CacheServiceCallbackImpl owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.manager.listener.onFinished();
	}
}
