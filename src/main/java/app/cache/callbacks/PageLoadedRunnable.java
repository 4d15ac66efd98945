/*
 * Carries one download progress event to the handler thread and passes the guid, JSON and progress
 * unchanged to the listener's onPageLoaded.
 */
package app.cache.callbacks;

public final class PageLoadedRunnable implements Runnable {

	public final CacheServiceManager.CacheServiceCallbackImpl owner;
	public final String osmoseGuid;
	public final String json;
	public final int progress;

	public PageLoadedRunnable(CacheServiceManager.CacheServiceCallbackImpl owner, String osmoseGuid, String json, int progress) {
		this.owner = owner;
		this.osmoseGuid = osmoseGuid;
		this.json = json;
		this.progress = progress;
	}

	@Override
	public final void run() {
		owner.manager.listener.onPageLoaded(osmoseGuid, json, progress);
	}
}
