// Stand-in for libGDX's Android backend fragment (the real one needs a GL context and libGDX's
// Android natives, which Robolectric lacks). It runs the app's own ApplicationListener on libGDX's
// headless backend, so the scene, loading and command code runs without drawing: its GL is a
// no-op one (GL calls do nothing; objects get fresh names; shaders compile, programs link and
// framebuffers are complete; no errors; limits are OpenGL ES 2.0's minimums). As on Android,
// internal files are the app's assets, the screen's size is the view's laid-out size and the
// view's touches go to the app's input processor on the scene's thread.
package com.badlogic.gdx.backends.android;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import androidx.fragment.app.Fragment;
import android.content.res.AssetManager;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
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
        // The config argument is never read, and the headless host keeps its default settings.
        // libGDX's fragment instead builds its GL surface from the config's colour, depth, stencil
        // and sample sizes.
        final HeadlessApplicationConfiguration headless = new HeadlessApplicationConfiguration();
        Gdx.gl = Gdx.gl20 = NO_OP_GL;
        final AssetManager assets = requireContext().getAssets();
        final View view = new View(requireContext());
        final ViewInput input = new ViewInput();
        ApplicationListener withAssets = (ApplicationListener) Proxy.newProxyInstance(ApplicationListener.class.getClassLoader(),
                new Class<?>[] { ApplicationListener.class }, (proxy, method, args) -> {
                    if (method.getName().equals("create")) {
                        Gdx.files = new AssetFiles(Gdx.files, assets);
                        Gdx.graphics = viewSized(Gdx.graphics, view);
                        Gdx.input = input;
                    }
                    try {
                        return method.invoke(listener, args);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        // as on Android, a failure on the GL thread is logged with its trace before it stops the thread
                        e.getCause().printStackTrace();
                        throw e.getCause();
                    }
                });
        application = new HeadlessApplication(withAssets, headless) {
            private volatile boolean closed;

            @Override
            protected void mainLoop() {
                // as on Android, the scene is created once its surface has the view's laid-out size,
                // and a view closed before that creates no scene
                while (!closed && view.getWidth() == 0) java.util.concurrent.locks.LockSupport.parkNanos(1_000_000);
                if (!closed) super.mainLoop();
            }

            @Override
            public void exit() {
                closed = true;
                super.exit();
                // as Android's backend, the close waits for the GL thread to dispose the scene
                if (Thread.currentThread() != mainLoopThread) {
                    try {
                        mainLoopThread.join();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        };
        // as on Android, the scene is resized, on its thread, after its creation and on each change of the view's size
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                postRunnable(() -> withAssets.resize(right - left, bottom - top));
            }
        });
        view.setOnTouchListener((v, event) -> {
            input.post(event);
            return true;
        });
        return view;
    }

    /** The headless graphics, with the view's laid-out size as the screen's. */
    static Graphics viewSized(Graphics graphics, View view) {
        return (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[] { Graphics.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getWidth": case "getBackBufferWidth": return view.getWidth();
                        case "getHeight": case "getBackBufferHeight": return view.getHeight();
                        default: return method.invoke(graphics, args);
                    }
                });
    }

    /** The headless input, with the view's touches: as Android's backend, the scene's thread hands them to the input processor. */
    final class ViewInput extends MockInput {
        private final int[] x = new int[20], y = new int[20];
        private final boolean[] touched = new boolean[20];
        private InputProcessor processor;

        /** Hands the event's pointers (the one going down or up, all of them on a move or a cancel) on to the scene's thread. */
        void post(MotionEvent event) {
            int action = event.getActionMasked();
            for (int i = 0; i < event.getPointerCount(); i++) {
                if (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_CANCEL && i != event.getActionIndex()) continue;
                int pointer = event.getPointerId(i), px = (int) event.getX(i), py = (int) event.getY(i);
                postRunnable(() -> touch(action, pointer, px, py));
            }
        }

        private void touch(int action, int pointer, int px, int py) {
            x[pointer] = px;
            y[pointer] = py;
            touched[pointer] = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_POINTER_UP && action != MotionEvent.ACTION_CANCEL;
            if (processor == null) return;
            switch (action) {
                case MotionEvent.ACTION_DOWN: case MotionEvent.ACTION_POINTER_DOWN: processor.touchDown(px, py, pointer, Buttons.LEFT); break;
                case MotionEvent.ACTION_MOVE: processor.touchDragged(px, py, pointer); break;
                case MotionEvent.ACTION_UP: case MotionEvent.ACTION_POINTER_UP: processor.touchUp(px, py, pointer, Buttons.LEFT); break;
                case MotionEvent.ACTION_CANCEL: processor.touchCancelled(px, py, pointer, Buttons.LEFT); break;
                default: break;
            }
        }

        @Override public void setInputProcessor(InputProcessor processor) { this.processor = processor; }
        @Override public InputProcessor getInputProcessor() { return processor; }
        @Override public int getX() { return x[0]; }
        @Override public int getX(int pointer) { return x[pointer]; }
        @Override public int getY() { return y[0]; }
        @Override public int getY(int pointer) { return y[pointer]; }
        @Override public boolean isTouched() { for (boolean down : touched) if (down) return true; return false; }
        @Override public boolean isTouched(int pointer) { return touched[pointer]; }
        @Override public boolean isButtonPressed(int button) { return button == Buttons.LEFT && isTouched(); }
    }

    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * The runnable is dropped when no headless host exists, that is before initializeForView or
     * after onDestroy. libGDX's fragment instead adds it to its own queue and requests a render.
     */
    public void postRunnable(Runnable runnable) {
        if (application != null) {
            application.postRunnable(runnable);
        }
    }

    /**
     * Stops the headless loop and never calls the host's Callbacks.exit. libGDX's fragment instead
     * posts a call to that host callback on the UI thread.
     */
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

    /** The headless files, with internal ones read from the app's assets. */
    static final class AssetFiles implements Files {
        private final Files files;
        private final AssetManager assets;

        AssetFiles(Files files, AssetManager assets) {
            this.files = files;
            this.assets = assets;
        }

        public FileHandle getFileHandle(String path, FileType type) {
            return type == FileType.Internal ? internal(path) : files.getFileHandle(path, type);
        }

        public FileHandle classpath(String path) { return files.classpath(path); }
        public FileHandle internal(String path) { return new AssetFileHandle(assets, path); }
        public FileHandle external(String path) { return files.external(path); }
        public FileHandle absolute(String path) { return files.absolute(path); }
        public FileHandle local(String path) { return files.local(path); }
        public String getExternalStoragePath() { return files.getExternalStoragePath(); }
        public boolean isExternalStorageAvailable() { return files.isExternalStorageAvailable(); }
        public String getLocalStoragePath() { return files.getLocalStoragePath(); }
        public boolean isLocalStorageAvailable() { return files.isLocalStorageAvailable(); }
    }

    /** An asset, read through the AssetManager. */
    static final class AssetFileHandle extends FileHandle {
        private final AssetManager assets;

        AssetFileHandle(AssetManager assets, String path) {
            super(path.replace('\\', '/'), FileType.Internal);
            this.assets = assets;
        }

        @Override
        public InputStream read() {
            try {
                return assets.open(path());
            } catch (IOException e) {
                throw new GdxRuntimeException("File not found: " + path() + " (Internal)", e);
            }
        }

        @Override
        public boolean exists() {
            try (InputStream in = assets.open(path())) {
                return true;
            } catch (IOException e) {
                return isDirectory();
            }
        }

        @Override
        public boolean isDirectory() {
            try {
                String[] names = assets.list(path());
                return names != null && names.length > 0;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public FileHandle[] list() {
            try {
                String[] names = assets.list(path());
                FileHandle[] handles = new FileHandle[names == null ? 0 : names.length];
                for (int i = 0; i < handles.length; i++) handles[i] = child(names[i]);
                return handles;
            } catch (IOException e) {
                throw new GdxRuntimeException("Error listing children: " + path(), e);
            }
        }

        @Override
        public FileHandle child(String name) {
            return new AssetFileHandle(assets, path().isEmpty() ? name : new File(file(), name).getPath());
        }

        @Override
        public FileHandle sibling(String name) {
            return new AssetFileHandle(assets, new File(file().getParentFile(), name).getPath());
        }

        @Override
        public FileHandle parent() {
            File parent = file().getParentFile();
            return new AssetFileHandle(assets, parent == null ? "" : parent.getPath());
        }

        @Override
        public long length() {
            try (InputStream in = assets.open(path())) {
                return in.skip(Long.MAX_VALUE);
            } catch (IOException e) {
                return 0;
            }
        }
    }

    @Override
    public void onDestroy() {
        exit();
        application = null;
        super.onDestroy();
    }
}
