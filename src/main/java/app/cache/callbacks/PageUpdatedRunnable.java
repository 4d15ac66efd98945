/*
 * Carries one synchronization progress event to the handler thread and passes the guid, JSON and
 * progress unchanged to onPageUpdated on the listener the manager holds when it runs.
 */
package app.cache.callbacks;

public final class PageUpdatedRunnable implements Runnable {
	public final CacheServiceManager.CacheServiceCallbackImpl owner;
	public final String osmoseGuid;
	public final String json;
	public final int progress;

	public PageUpdatedRunnable(CacheServiceManager.CacheServiceCallbackImpl owner, String osmoseGuid, String json, int progress) {
		this.owner = owner;
		this.osmoseGuid = osmoseGuid;
		this.json = json;
		this.progress = progress;
	}

	@Override
	public final void run() {
		owner.manager.listener.onPageUpdated(osmoseGuid, json, progress);
	}
}
