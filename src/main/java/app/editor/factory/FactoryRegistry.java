/*
 * Editor registry that maps marker classes to factories that build cameras, renderers, batch
 * drawing, asset loaders and style objects. The CreatorRegistry and StyleFactory entries point
 * back at this registry. Their factories return the shared meshLoader and screenFactory fields
 * instead of building new objects on each call.
 */
package app.editor.factory;

import app.assets.AssetLoader2;
import app.feature.Marker;
import app.feature.Registry;
import app.render.shader4.SceneShaderPass;
import app.render.shader4.BackgroundShaderPass;
import app.feature.style.StyleFactory;
import app.render.scene2.Canvas2;
import app.render.scene2.Pointer;
import app.model.builder.ComponentRegistry;
import app.render.factory.CreatorRegistry;
import app.render.scene.BatchRenderer;
import app.render.scene.BitmapFontWrapper;
import app.render.scene.ModelRenderer;
import app.render.scene.SceneModelRenderer;
import app.render.scene.OrthographicCameraWrapper;
import app.render.scene.PerspectiveCameraWrapper;
import scene.model.asset.ModelAssetManager;

public final class FactoryRegistry extends Registry {
    /**
     * This single instance is what ModeFactory hands out for every CreatorRegistry lookup.
     */
    public final ComponentRegistry meshLoader = new ComponentRegistry();
    /**
     * Invoking this StyleFactory constructs a new BitmapFontWrapper each time; PageEditorFactory
     * returns this same StyleFactory object.
     */
    public final StyleFactory screenFactory = BitmapFontWrapper::new;
    /**
     * Gives the window width and height, each clamped to at least 1.
     */
    public final Marker screenSize = new ScreenSize();

    public FactoryRegistry() {
        factories.put(Pointer.Camera2.class, PerspectiveCameraWrapper::new);
        factories.put(Pointer.OverlayCamera.class, OrthographicCameraWrapper::new);
        factories.put(SceneShaderPass.class, SceneModelRenderer::new);
        factories.put(BackgroundShaderPass.class, ModelRenderer::new);
        factories.put(Canvas2.class, BatchRenderer::new);
        // Passing this registry lets the factory return the meshLoader field rather than a fresh
        // object.
        factories.put(CreatorRegistry.class, new ModeFactory(this));
        factories.put(StyleFactory.class, new PageEditorFactory(this));
        factories.put(AssetLoader2.SyncLoader.class, ModelAssetManager.InternalModelAssetManager::new);
        factories.put(AssetLoader2.AsyncLoader.class, ModelAssetManager.DefaultModelAssetManager::new);
    }
}
