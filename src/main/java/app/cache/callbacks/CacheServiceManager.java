/*
 * Connects to the cache service through Android service binding and relays its callbacks to one
 * CacheListener. When connected, connection stores the service interface, registers callback with
 * it, and then calls listener.onConnected. Each callback from the service is posted to handler, so
 * listener methods run in arrival order on the thread whose looper built this manager. canResume
 * and isReady ask the service only while service is set and isBound is true; unbind undoes the
 * registration and the binding.
 */
package app.cache.callbacks;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import app.cache.ipc.ICacheService;
import app.cache.ipc.ICacheServiceCallback;
import app.crash.report.CrashReport;

import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity;

public class CacheServiceManager {
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this manager; callbacks arriving on binder threads are moved there before the listener sees
     * them.
     */
    public final Handler handler = new Handler();
    public ICacheService service;
    public boolean isBound;
    /**
     * Must be set before the service connects: onServiceConnected and every posted runnable call
     * it without a null check.
     */
    public CacheListener listener;

    public final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Use the in-process service directly, otherwise talk to it through a proxy
            ICacheService service;
            if (binder == null) {
                service = null;
            } else {
                IInterface local = binder.queryLocalInterface("com.talrerel.osmose.android.ICacheService");
                service = local != null && local instanceof ICacheService ? (ICacheService) local : new ICacheService.Stub.Proxy(binder);
            }
            CacheServiceManager.this.service = service;

            try {
                // Registration comes before onConnected, so the listener is told about the
                // connection only after service events are wired to it.
                service.registerCallback(callback);
            } catch (RemoteException e) {
                // In that case, we won't be notified with the current state
            }

            // Called directly rather than through handler; it is the only listener call made that
            // way.
            listener.onConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // This assigns the manager's field and leaves isBound as it was, so canResume and
            // isReady return false until a new connection sets service again.
            service = null;
        }
    };
    public final ICacheServiceCallback callback = new CacheServiceCallbackImpl();

    final class CacheServiceCallbackImpl extends ICacheServiceCallback.Stub {
        /**
         * Lets each runnable reach manager.listener through the callback object it is given.
         */
        final CacheServiceManager manager = CacheServiceManager.this;

        @Override
        public void onSynchronizationProgress(String key, String page, int id) {
            // Synchronization progress goes to onPageUpdated, with key, page and id becoming
            // osmoseGuid, json and progress.
            handler.post(new PageUpdatedRunnable(this, key, page, id));
        }

        @Override
        public void onDownloadProgress(String key, String pageJson, int id) {
            // Download progress goes to onPageLoaded, mapped the same way as the synchronization
            // path.
            handler.post(new PageLoadedRunnable(this, key, pageJson, id));
        }

        @Override
        public void onStarted() {
            // The method reference binds the listener held when the callback arrives, whereas the
            // runnable classes read manager.listener later, when they run.
            handler.post(listener::onPause);
        }

        @Override
        public void onRetry() {
            // A retry reaches the listener as onInit.
            handler.post(listener::onInit);
        }

        @Override
        public void onError(Bundle errors) {
            // A missing bundle is dropped, and no error reaches the listener.
            if (errors == null) return;

            // If the bundle has no throwable entry, the listener gets null; the fatal flag
            // defaults to false when it is absent.
            Throwable throwable = (Throwable) errors.getSerializable("THROWABLE_KEY");
            boolean isFatal = errors.getBoolean("IS_FATAL_KEY", false);
            handler.post(new ErrorReportRunnable(this, throwable, isFatal));
        }

        @Override
        public void onFinished() {
            handler.post(new FinishedRunnable(this));
        }
    }

    /**
     * Tells whether the download in [mode] can be resumed: the service still has data to fetch
     * for it.
     */
    public boolean canResume(
        final SplashScreenActivity.SplashscreenDownloadMode mode,
        final Context context
    ) {
        // Both checks are needed because, after onServiceDisconnected, service is null while
        // isBound can still be true.
        if (service == null || !isBound) return false;

        try {
            // The mode is sent as its enum constant name, so the service matches on that string.
            return service.needsDownload(mode.name());
        } catch (RemoteException e) {
            // A failed remote call is reported silently and counts as nothing to resume.
            new CrashReport.ErrorReport(CrashReport.ReportType.SILENT, e).report();
        }

        return false;
    }

    /** Tells whether the bound service's download can be paused and resumed (auto retry). */
    public boolean isReady(final Context context) {
        if (service == null || !isBound) return false;

        try {
            return service.canAutoRetry();
        } catch (RemoteException e) {
            new CrashReport.ErrorReport(CrashReport.ReportType.SILENT, e).report();
        }

        return false;
    }

    public void unbind(final Context context) {
        // Unbinding goes through the application context.
        final Context application = context.getApplicationContext();

        try {
            // Unregistering runs first, while service is still set; a null service throws
            // NullPointerException, which is caught so that unbind also works after a disconnect.
            service.unregisterCallback(callback);
        } catch (RemoteException | NullPointerException ignore) {
            // Ignore
        }
        service = null;

        // isBound is cleared before unbindService, so a second unbind skips unbinding.
        if (isBound) {
            isBound = false;
            application.unbindService(connection);
        }
    }

    public interface CacheListener {
        void onConnected();

        void onPageLoaded(String osmoseGuid, String json, int progress);

        void onPageUpdated(String osmoseGuid, String json, int progress);

        void onError(Throwable error, boolean isFatal);

        void onInit();

        void onPause();

        void onFinished();
    }
}
