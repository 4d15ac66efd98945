package app.assets;

import app.editor.controller.EditorScreen;
import app.editor.factory.FactoryRegistry;
import app.furniture.ViewFinder;
import app.ui.editor.EditorScene;
import app.ui.render.RenderModeManager.RenderMode;
import app.view.overlay.ConfigView;
import app.view.overlay.ScreenDensity;
import ar.evtelin.ArSession;
import ar.evtelin.Callback;
import com.badlogic.gdx.ApplicationListener;
import shader.defaults.ShaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3D scene of the visualization fragment: the application listener its GL view runs. It holds
 * the scene's settings, builds the editor scene when the GL context exists and drives it each frame.
 */
public class Assets implements ApplicationListener {

    /**
     * Density class of the screen; its click precision is the touch tolerance in pixels. Detected in
     * create, DENSITY_ERROR before.
     */
    public static ScreenDensity settings = ScreenDensity.DENSITY_ERROR;

    /**
     * Flags of the current scene (bit 1: scene mode, 2: metrics display, 0x20: screenshot
     * generation, 0x40: furniture picks off).
     */
    public static int flags;

    /**
     * Read by the model renderer when it is built.
     */
    public static boolean ENABLED = true;

    public final RenderMode mode;
    public final ConfigView.Config2 watermarkConfig;
    public final ViewFinder.Config2 viewFinderConfig;
    public final boolean multimeubleEnabled;
    public final boolean smartphone;

    /** The AR session, set by the fragment once it runs. */
    public ArSession arSession;

    /** The editor screen, when one is built for the scene. */
    public EditorScreen editor;

    /** Whether the configurator generates a floor layout. */
    public boolean hasFloorLayout;

    /** Told once the scene has been created. */
    public final List<Callback> visualization3dListeners = new ArrayList<>();

    public Assets(RenderMode mode, int flags, ConfigView.Config2 watermarkConfig, ViewFinder.Config2 viewFinderConfig,
                  boolean multimeubleEnabled, boolean smartphone) {
        this.mode = mode;
        Assets.flags = flags;
        this.watermarkConfig = watermarkConfig;
        this.viewFinderConfig = viewFinderConfig;
        this.multimeubleEnabled = multimeubleEnabled;
        this.smartphone = smartphone;
    }

    @Override
    public void create() {
        settings = ScreenDensity.getDensityScreen();
        // The scene's systems are built from the registry's factories.
        ShaderUtils.context = new FactoryRegistry();
        EditorScene.getInstance();
        if (editor != null) {
            editor.init();
            editor.show();
        }
        for (Callback listener : visualization3dListeners) {
            listener.onResult();
        }
    }

    @Override
    public void resize(int width, int height) {
        if (editor != null) editor.resize(width, height);
    }

    @Override
    public void render() {
        EditorScene.updateAll();
        if (editor != null) editor.update2();
    }

    @Override
    public void pause() {
        if (editor != null) editor.pause();
    }

    @Override
    public void resume() {
        if (editor != null) editor.resume();
    }

    @Override
    public void dispose() {
        if (editor != null) {
            editor.hide2();
            editor.dispose3();
        }
        EditorScene.release();
    }
}
