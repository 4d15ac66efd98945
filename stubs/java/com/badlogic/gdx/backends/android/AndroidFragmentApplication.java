// Stand-in for libGDX's Android backend fragment (the real one needs a GL context and libGDX's
// Android natives, which Robolectric lacks). It runs the app's own ApplicationListener on libGDX's
// headless backend, so the scene, loading and command code runs without drawing.
package com.badlogic.gdx.backends.android;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import androidx.fragment.app.Fragment;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;

public class AndroidFragmentApplication extends Fragment {

    /** Implemented by the activity that hosts the fragment. */
    public interface Callbacks {
        void exit();
    }

    private HeadlessApplication application;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Starts the listener on the headless host and returns the view that stands for the GL surface. */
    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        final HeadlessApplicationConfiguration headless = new HeadlessApplicationConfiguration();
        application = new HeadlessApplication(listener, headless);
        return new View(requireContext());
    }

    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public void postRunnable(Runnable runnable) {
        if (application != null) {
            application.postRunnable(runnable);
        }
    }

    public void exit() {
        if (application != null) {
            application.exit();
        }
    }

    @Override
    public void onDestroy() {
        exit();
        application = null;
        super.onDestroy();
    }
}
