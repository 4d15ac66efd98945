// Stand-in for libGDX's Android backend fragment (the real one needs a GL context and libGDX's
// Android natives, which Robolectric lacks). It runs the app's own ApplicationListener on libGDX's
// headless backend, so the scene, loading and command code runs without drawing: its GL is a
// no-op one (GL calls do nothing; objects get fresh names; shaders compile, programs link and
// framebuffers are complete; no errors; limits are OpenGL ES 2.0's minimums).
package com.badlogic.gdx.backends.android;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import androidx.fragment.app.Fragment;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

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
        Gdx.gl = Gdx.gl20 = NO_OP_GL;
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

    private static final AtomicInteger names = new AtomicInteger();

    private static final java.util.Map<Integer, Integer> LIMITS = java.util.Map.of(
            GL20.GL_MAX_TEXTURE_IMAGE_UNITS, 8, GL20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS, 8,
            GL20.GL_MAX_VERTEX_ATTRIBS, 8, GL20.GL_MAX_TEXTURE_SIZE, 64, GL20.GL_MAX_RENDERBUFFER_SIZE, 1,
            GL20.GL_MAX_VERTEX_UNIFORM_VECTORS, 128, GL20.GL_MAX_FRAGMENT_UNIFORM_VECTORS, 16, GL20.GL_MAX_VARYING_VECTORS, 8);

    /** A GL that draws nothing: see the top of the file. */
    static final GL20 NO_OP_GL = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class },
            (proxy, method, args) -> {
                String name = method.getName();
                Class<?> type = method.getReturnType();
                if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && args[2] instanceof IntBuffer) {
                    int pname = (Integer) args[1];
                    boolean ok = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS;
                    ((IntBuffer) args[2]).put(((IntBuffer) args[2]).position(), ok ? GL20.GL_TRUE : 0);
                    return null;
                }
                if (name.equals("glGetIntegerv") && args[1] instanceof IntBuffer) {
                    ((IntBuffer) args[1]).put(((IntBuffer) args[1]).position(), LIMITS.getOrDefault((Integer) args[0], 0));
                    return null;
                }
                if (name.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
                if (name.equals("glGetError")) return GL20.GL_NO_ERROR;
                if (type == int.class) return name.startsWith("glGen") || name.startsWith("glCreate") ? names.incrementAndGet() : 0;
                if (type == boolean.class) return false;
                if (type == float.class) return 0f;
                if (type == String.class) return "";
                return null;
            });

    @Override
    public void onDestroy() {
        exit();
        application = null;
        super.onDestroy();
    }
}
