/*
 * Delivers one service error to the listener on the handler thread and reads manager.listener when
 * it runs; throwable is null if the error bundle lacked one.
 */
package app.cache.callbacks;

public final class ErrorReportRunnable implements Runnable {

	public final CacheServiceManager.CacheServiceCallbackImpl owner;
	public final Throwable throwable;
	public final boolean isFatal;

	public ErrorReportRunnable(CacheServiceManager.CacheServiceCallbackImpl owner, Throwable throwable, boolean isFatal) {
		this.owner = owner;
		this.throwable = throwable;
		this.isFatal = isFatal;
	}

	@Override
	public final void run() {
		owner.manager.listener.onError(throwable, isFatal);
	}
}
