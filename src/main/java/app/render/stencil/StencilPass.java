/*
 * A component system whose components are Representation3D instances, built by factories
 * registered per stencil key. It owns the scene shader pass and the background shader pass, both
 * set up with the texture cache's loader. It also loads the environment light used as the first
 * material. render draws visible representations with stencil write, depth test and back-face
 * culling. When ShaderUtils is initialized, a second pass writes alpha only with the selection
 * shader for scene-shaded models. renderBatch wraps this in the hooks of the StencilPassBase
 * passes. The factory map, name list and counter are static and shared by every instance.
 */
package app.render.stencil;

import app.assets.AssetLoader2;
import app.assets.AssetLoader2.SyncLoader;
import app.assets.descriptors.ContentDescriptor;
import app.assets.descriptors.SourcedDescriptor;
import app.collections.InnerArray;
import app.ecs.Component;
import app.ecs.ComponentEngine;
import app.ecs.ComponentSystem;
import app.ecs.Entity;
import app.render.scene2.Pointer;
import app.render.shader4.SceneShaderPass;
import app.render.shader4.BackgroundShaderPass;
import app.render.shader4.ValueHolder;
import app.render.light.Light;
import d.a.e.a.e.h.d.selection.SelectionStyles;
import engine.ecs.cache.CacheSystem;
import engine.ecs.transform.TransformComponent;
import engine.ecs.transform.TransformSystem;
import java.util.HashMap;
import java.util.Map;
import shader.defaults.ShaderUtils;

public final class StencilPass extends ComponentSystem<StencilPass.StencilKey, Representation3D> {

    /**
     * Keyed by the one-bit values that Representation3D.registerStencil returns.
     */
    public final static Map<Long, StencilFactory> stencilFactories = new HashMap<>();

    /**
     * A name's index in this list is the bit position of its key.
     */
    public final static InnerArray<String> stencilNames = new InnerArray<>(16);

    public final static SourcedDescriptor environmentTexture = new ContentDescriptor<Light>("3d/textures/filteredTexture/garage-studio-env.env",null,null, Light.class, true);

    /**
     * Obtained once, at class initialization, by registering this constructor as a factory.
     */
    public final static int stencilComponentId = ComponentEngine.registerFactory(StencilPass::new);

    public final static SceneShaderPass.StencilSetting selectionShader = new SceneShaderPass.StencilSetting(SceneShaderPass.ShaderProgram2.SELECTION_SHADER);

    public final SceneShaderPass shader = ShaderUtils.instantiate(SceneShaderPass.class);
    public final BackgroundShaderPass renderState = ShaderUtils.instantiate(BackgroundShaderPass.class);
    public final AssetLoader2 renderer;
    public final Light stencilMaterial;
    /**
     * Starts as stencilMaterial and is the material given to the first render pass.
     */
    public Light currentMaterial;

    /**
     * The passes built on this one (StencilPassBase adds itself), run around the scene by renderBatch.
     */
    public final InnerArray<Base> passes = new InnerArray<>(16);

    /**
     * The registry must already hold the CacheSystem. Shaders are set up with its texture cache,
     * while renderer keeps its buffer cache.
     */
    public StencilPass(ComponentEngine registry) {
        CacheSystem cacheSystem = (CacheSystem) registry.getSystem(CacheSystem.componentId);
        SyncLoader loader = cacheSystem.textureCache;
        renderer = cacheSystem.bufferCache;
        shader.setup(loader);
        renderState.setup(loader);
        this.stencilMaterial = (Light) loader.load(environmentTexture);
        this.currentMaterial = stencilMaterial;
    }

    public static byte stencilCounter = 1;

    /**
     * stencilCounter starts at 1 and is read before it is increased, so the keys run 2, 4, … up to
     * 256 (1 << 8). The ninth call sees 9 and throws, which allows eight keys in all.
     */
    public static int nextStencilKey() {
        if (stencilCounter > 8) throw new RuntimeException("This program need too many stencil key");
        int k = 1 << stencilCounter;
        stencilCounter += 1;
        return k;
    }

    @Override
    public Component createRepresentation(Entity entity, StencilKey key) {
        Representation3D representation3D;
        StencilFactory factory;
        // A key with no registered factory leaves the representation null, which is returned
        // without being added as a transform listener.
        if (stencilFactories.containsKey(key.stencilKey)) {
            factory = stencilFactories.get(key.stencilKey);

            representation3D = factory.create(entity, key);
        } else
            representation3D = null;
        TransformComponent component = (TransformComponent) entity.getComponent(TransformSystem.componentId);
        // The representation becomes a transform listener only if the entity already has a
        // transform component.
        if (component != null && representation3D != null) component.changeListeners.add(representation3D);
        return representation3D;
    }

    @Override
    public boolean accepts(Entity e, Key k) {
        // Declines entities that already have a stencil component, which keeps one representation
        // per entity.
        return !e.hasComponent(stencilComponentId) && k instanceof StencilPass.StencilKey;
    }

    @Override
    public void render(Pointer pointer, boolean inFocus) {
        if (inFocus) {
            shader.begin(pointer, currentMaterial);
            shader.enableStencilWrite();
            shader.enableDepthTest();
            shader.enableCullBack();
            // Each visible model is drawn with its own group's shader setting.
            for(Representation3D component : components){
                if (component.visible) shader.renderObject(component.model, component.getShader());
            }
            shader.end();
            shader.disableDepthTest();
            shader.disableCull();
            shader.disableStencil();
            if (ShaderUtils.initialized) {
                // second pass: alpha only, scene-shaded models drawn with the selection shader
                shader.begin(pointer);
                shader.setColorMask(false, false, false, true);
                shader.enableDepthTest();
                shader.enableCullBack();
                ((ValueHolder.ValueBox) SelectionStyles.outlineEnabled).value = false;
                ((ValueHolder.ValueBox) SelectionStyles.maskEnabled).value = false;
                // Only models whose setting uses SCENE_SHADER are redrawn, and they use the shared
                // selectionShader rather than their own. Selection outline and mask are switched
                // off for this draw.
                for(Representation3D component : components){
                    if (component.visible && component.getShader().shader == SceneShaderPass.ShaderProgram2.SCENE_SHADER) {
                        shader.renderObject(component.model, selectionShader);
                    }
                }
                // After this pass both selection flags are set to true, whatever they held before
                // it.
                shader.end();
                ((ValueHolder.ValueBox) SelectionStyles.maskEnabled).value = true;
                ((ValueHolder.ValueBox) SelectionStyles.outlineEnabled).value = true;
                shader.setColorMask(true, true, true, true);
                shader.disableStencil();
            }
        }
    }

    /**
     * Draws the scene with its passes: each pass sets up and pre-renders, the scene renders, then
     * the passes render, draw their overlays and tear down, in the order they were created.
     */
    public void renderBatch(Pointer pointer, boolean inFocus) {
        // setup and preRender share one loop, so the first pass's preRender runs before the second
        // pass's setup.
        for (Base pass : passes) {
            pass.setup();
            pass.preRender(pointer, inFocus);
        }
        render(pointer, inFocus);
        for (Base pass : passes) pass.render(pointer, inFocus);
        for (Base pass : passes) pass.renderOverlay(pointer, inFocus);
        for (Base pass : passes) pass.teardown();
    }

    @Override
    public void dispose() {
        // The base system is disposed first, then the two shader passes this instance created.
        super.dispose();
        renderState.dispose();
        shader.dispose();
    }

    @Override
    public int[] getRequiredComponentIds() {
        return requiredComponentIds;
    }

    @Override
    public int getComponentId() {
        return stencilComponentId;
    }

    /**
     * Entities need transform and cache components before they can get a stencil representation.
     */
    public final static int[] requiredComponentIds = new int[]{TransformSystem.componentId, CacheSystem.componentId};


    /**
     * Subclasses reuse the stencil system's shader passes instead of creating their own. Each one
     * appends itself to passes when it is built, so the stencil system must be registered first,
     * and renderBatch hooks run in construction order.
     */
    public abstract static class StencilPassBase<Key extends ComponentSystem.Key, Value extends ComponentSystem.Element> extends Base<Key, Value> {
        public final static int[] componentIds = new int[]{ stencilComponentId};
        public final StencilPass stencilPass;
        public final BackgroundShaderPass renderState;
        public final SceneShaderPass shader;
        public StencilPassBase(ComponentEngine registry) {
            StencilPass stencilPass = (StencilPass) registry.getSystem(stencilComponentId);
            this.renderState = stencilPass.renderState;
            this.shader = stencilPass.shader;
            this.stencilPass = stencilPass;
            this.stencilPass.passes.add(this);
        }

        @Override
        public boolean accepts(Entity e, ComponentSystem.Key k) {
            // Accepts a key only for this pass's own id, and only for an entity that lacks this
            // component but already has a stencil representation.
            return k.id == getComponentId() && !(e.hasComponent(getComponentId())) && e.hasComponent(stencilComponentId);
        }

        @Override
        public int[] getRequiredComponentIds() {
            return componentIds;
        }
    }

    /**
     * Registered per key through registerStencil and called from createRepresentation.
     */
    public interface StencilFactory<Key extends StencilKey> {
        Representation3D create(Entity entity, Key key);
    }

    public static class StencilKey extends ComponentSystem.PassContext {
        /**
         * The one-bit key used to look up the factory; the context id is always
         * stencilComponentId.
         */
        public final Long stencilKey;

        public StencilKey(Long l) {
            super(stencilComponentId);
            this.stencilKey = l;
        }
    }
}
