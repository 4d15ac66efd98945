/*
 * Renders editor model nodes with libGDX and dispatches each node by shader kind, either to a
 * drawer that draws the whole model or to a callback that draws only root-filtered parts. A frame
 * runs begin, which starts the batch on the wrapped camera, then any number of bindShader,
 * applyShader or renderObject calls, then end. Each draw first stores a RenderEntry on the model
 * instance's userData. setup and dispose manage a reflection texture held in a static field, so
 * every renderer instance shares it.
 */
package app.render.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.BaseShaderProvider;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;

import app.assets.Assets;
import scene.model.asset.ModelAssetManager.InternalModelAssetManager;
import scene.model.instance.SceneModelInstance;
import app.scene.model.ModelSceneInstance;
import app.material.attributes.TextureWrapper;
import app.ui.editor.EditorScene;
import app.render.shader.QuadTexture;
import app.render.shader.SelectionOccluderShader;
import app.render.shader.EffectMarker;
import app.render.shader.filter.ShaderProgramSource;
import app.render.shader.material.MaterialShaderProvider;
import app.core.editor.client.main.view.shader.provider.ShadowTextures;
import app.collections.InnerArray;
import app.feature.TypeMismatchException;
import app.render.scene2.Pointer;
import app.render.shader4.SceneShaderPass;
import app.render.shader4.SceneShaderPass.ShaderProgram2;
import app.render.attribute.ShadeTypeAttribute;
import app.render.light.Light;
import app.assets.AssetLoader2.SyncLoader;
import app.render.model.node.NodeBase;

import java.util.EnumMap;
import java.util.Map;

/**
 * Editor renderer for model nodes; each ShaderProgram2 maps to one drawer and one callback, so a kind
 * missing from both maps cannot be rendered.
 */
public class SceneModelRenderer extends RenderStateBase implements SceneShaderPass {

    /**
     * Built in the constructor on this renderer's own render context, so batch draws share the
     * same GL state tracking as the other passes.
     */
    public final FilteredModelBatch batch;

    /**
     * Owned by this renderer and released in dispose.
     */
    public final SelectionOccluderShader sceneCache = new SelectionOccluderShader();

    /**
     * Owned by this renderer and released in dispose.
     */
    public final QuadTexture resources = new QuadTexture();

    /**
     * EnumMap keys follow enum order; get returns null for a kind never put, and the calls in
     * render and renderModel would then throw.
     */
    public final Map<ShaderProgram2, ModelDrawer> drawers = new EnumMap<>(ShaderProgram2.class);
    /**
     * Its keys must match drawers: applyShader looks up this map and bindShader looks up drawers,
     * so a new kind has to be put into both.
     */
    public final Map<ShaderProgram2, ModelCallback> callbacks = new EnumMap<>(ShaderProgram2.class);

    public SceneModelRenderer() {
        // The round-robin binder hands out texture units in turn rather than reusing units already
        // bound.
        super(new RenderContext(new RoundRobinTextureBinder()));

        boolean enabled = Assets.ENABLED;
        // BaseShaderProvider reuses a cached shader when one can render the renderable and calls
        // createShader otherwise; DepthSorter sets the order in which queued renderables are
        // drawn.
        batch = new FilteredModelBatch(renderContext, new ModelShaderProvider(),
                new DepthSorter());

        // The scene shader queues straight into the batch, which draws on end; the other
        // kinds go through their own pass renderers.
        drawers.put(ShaderProgram2.SCENE_SHADER, batch::render);
        // The other two kinds get pass renderers built with this renderer, unlike the scene
        // shader, which goes to the batch.
        drawers.put(ShaderProgram2.SELECTION_SHADER, new PassRenderer(this));
        drawers.put(ShaderProgram2.GRADIANT_SHADER, new AltPassRenderer(this));

        // For the scene shader the callback filters renderables by the given root names before
        // they are queued.
        callbacks.put(ShaderProgram2.SCENE_SHADER, new RenderableFilter(batch));
        callbacks.put(ShaderProgram2.SELECTION_SHADER, new ModelPassRenderer(this));
        callbacks.put(ShaderProgram2.GRADIANT_SHADER, new AltModelPassRenderer(this));
    }

    /**
     * Draws only the parts of a model selected by roots through the callback registered for
     * shaderKind.
     */
    @Override
    public void applyShader(
            NodeBase node,
            ShaderProgram2 shaderKind,
            StencilSetting stencilSetting,
            InnerArray<String> roots
    ) {
        // Only ModelSceneInstance nodes carry a libGDX ModelInstance, so any other node is
        // rejected before userData is touched.
        if (!(node instanceof ModelSceneInstance)) {
            throw new TypeMismatchException(SceneModelRenderer.class, ModelSceneInstance.class);
        }

        ModelSceneInstance scene = (ModelSceneInstance) node;
        // The stencil setting and current options travel on userData so the pass renderers can
        // read them per instance; each call replaces the previous entry.
        scene.instance.userData = new RenderEntry(stencilSetting, currentOptions);

        callbacks.get(shaderKind).accept(scene.instance, roots);
    }

    /**
     * The reflection texture is static and shared, so it is disposed and cleared here, which lets
     * a later setup create it again.
     */
    @Override
    public void dispose() {
        batch.dispose();
        sceneCache.dispose();
        resources.dispose();

        // The field is static, so this disposes the texture for every renderer that reads it, not
        // only this one.
        TextureAttribute reflectionTexture = ShadowTextures.reflectionTexture;
        if (reflectionTexture != null) {
            reflectionTexture.textureDescription.texture.dispose();
            ShadowTextures.reflectionTexture = null;
        }
    }

    /**
     * Loads the shared default reflection texture once; later calls keep the existing one until
     * dispose clears it.
     */
    @Override
    public void setup(SyncLoader gameAssets) {
        // gameAssets must be an InternalModelAssetManager; any other loader fails this cast.
        InternalModelAssetManager assets = (InternalModelAssetManager) gameAssets;

        if (ShadowTextures.reflectionTexture == null) {
            // The path is resolved through the asset manager and then opened as an internal file,
            // so the resolved file must be among the app's internal assets.
            ShadowTextures.reflectionTexture =
                    new TextureWrapper(TextureAttribute.Reflection,
                            new Texture(Gdx.files.internal(assets.resolvePath(
                                    "3d/textures/defaultReflection.jpg"))));
        }
    }

    /**
     * Draws the whole model through the drawer registered for shaderKind.
     */
    @Override
    public void bindShader(
            NodeBase node,
            ShaderProgram2 shaderKind,
            StencilSetting stencilSetting
    ) {
        if (!(node instanceof ModelSceneInstance)) {
            throw new TypeMismatchException(SceneModelRenderer.class, ModelSceneInstance.class);
        }

        ModelSceneInstance scene = (ModelSceneInstance) node;
        // Same userData handoff as in applyShader, done before the drawer runs.
        scene.instance.userData = new RenderEntry(stencilSetting, currentOptions);

        // For SCENE_SHADER this only queues the instance into the batch; nothing is drawn until
        // end.
        drawers.get(shaderKind).render(scene.instance);
    }

    /**
     * The batch must be ended before the render context, because ending the batch flushes queued
     * renderables through that context.
     */
    @Override
    public void end() {
        batch.end();

        renderContext.end();
    }

    /**
     * type must be a StencilSetting; any other object fails the cast.
     */
    @Override
    public void renderObject(NodeBase node, Object type) {
        StencilSetting stencilSetting = ((StencilSetting) type);
        // The shader kind is taken from the setting itself, and bindShader is used, so
        // renderObject always draws the whole model and never a root-filtered part.
        bindShader(node, stencilSetting.shader, stencilSetting);
    }

    /**
     * camera must be a CameraWrapper, since the batch needs the underlying libGDX camera.
     */
    @Override
    public void begin(Pointer camera, Light light) {
        super.begin(camera, light);

        // This cast fails for any Pointer that is not a CameraWrapper; the light is passed only to
        // the base class.
        batch.begin(((CameraWrapper<?>) camera).camera);
    }

    @Override
    public void begin(Pointer camera) {
        super.begin(camera);

        // Same as the two-argument begin, without a light.
        batch.begin(((CameraWrapper<?>) camera).camera);
    }

    /**
     * Shader provider for the batch; it builds a shader for each material from the
     * MaterialShaderProvider tables.
     */
    public static class ModelShaderProvider extends BaseShaderProvider {

        /**
         * Declared as EffectMarker but always created as a MaterialShaderProvider, which
         * createShader relies on when it casts.
         */
        public final EffectMarker shaders = new MaterialShaderProvider();

        public ModelShaderProvider() {
        }

        /**
         * Material id "Material__Shadow" gets the shared shadow shader; any other material uses
         * its ShadeTypeAttribute kind, falling back to DEFAULT when the kind is absent or has no renderer.
         */
        @Override
        public Shader createShader(Renderable renderable) {
            MaterialShaderProvider shaders = (MaterialShaderProvider) this.shaders;
            EditorScene.Quality quality = EditorScene.getInstance().quality;

            // The id is compared exactly, case included, and a material with a null id would throw
            // NullPointerException here.
            if (renderable.material.id.equals("Material__Shadow")) {
                return shaders.assigner;
            } else {
                ShadeTypeAttribute type = (ShadeTypeAttribute) renderable.material.get(ShadeTypeAttribute.TYPE);
                // For example, a material of kind PHONG uses PHONG if providersByType holds it and
                // DEFAULT otherwise, and a material with no attribute always gets DEFAULT. DEFAULT
                // itself must be present in providersByType and shaderByMaterial, or the lookups
                // below return null and throw.
                ShadeTypeAttribute.DefaultKind defaultKind = type != null &&
                        MaterialShaderProvider.providersByType.containsKey(type.shadeType) ?
                        type.shadeType : ShadeTypeAttribute.DefaultKind.DEFAULT;

                // The program source is built for the editor's current quality level each time a
                // shader is created.
                ShaderProgramSource library =
                        shaders.shaderByMaterial.shaderByMaterial.get(defaultKind).getShaderConfig(quality);
                return MaterialShaderProvider.providersByType.get(defaultKind).create(renderable, library);
            }
        }
    }

    /**
     * roots carries the root names that limit which parts of the instance are rendered.
     */
    @FunctionalInterface
    public interface ModelCallback {

        void accept(ModelInstance scene, InnerArray<String> roots);
    }

    /**
     * Per-instance payload stored in ModelInstance.userData while it is rendered.
     */
    public static final class RenderEntry {
        /**
         * The stencil setting of the current draw.
         */
        public final StencilSetting type;
        /**
         * Receives the renderer's currentOptions at the time of the draw.
         */
        public final SceneModelInstance handle;

        public RenderEntry(StencilSetting type, SceneModelInstance handle) {
            this.type = type;
            this.handle = handle;
        }
    }

    @FunctionalInterface
    public interface ModelDrawer {

        /**
         * Draws or queues the whole instance; userData has already been set when this is called.
         */
        void render(ModelInstance scene);
    }
}
