/*
 * Holds the editor's render state as a lazily built singleton over the shared ComponentEngine. The
 * constructor fetches the editor systems from the engine and keeps the ones it drives. The static
 * helpers then route each frame's update and batch drawing through those systems, and both are
 * skipped while the render mode is a 2D editor mode. onModeChangedWithContext sets that flag and
 * moves the background renderer between states. attach and detach swap or adjust the background
 * scene. release disposes every engine system and clears both singleton references, so the next
 * getInstance builds a fresh scene.
 */
package app.ui.editor;

import app.assets.descriptors.SourcedDescriptor;
import app.assets.AssetLoader2.AsyncLoader;
import app.assets.AssetLoader2.SyncLoader;
import app.collections.InnerArray;
import app.ecs.ComponentEngine;
import app.ecs.ComponentSystem;
import app.ecs.Entity;
import app.ecs.render.RenderComponents;
import app.render.scene2.Pointer;
import app.render.shader4.ValueHolder;
import app.render.background.BackgroundCallback;
import app.render.background.BackgroundRenderer;
import app.render.background.BackgroundStrategy;
import app.render.background.strategy.BackgroundFallback;
import app.render.model.Material2;
import app.render.stencil.StencilPass;
import app.render.stencil.background.BackgroundPass;
import d.a.e.a.e.h.d.outline.HighlightOutlinePass;
import d.a.e.a.e.h.d.outline.SelectionMaskPass;
import d.a.e.a.e.h.d.outline.StencilOutlinePass;
import d.a.e.a.e.h.d.selection.SceneOutlinePass;
import d.a.e.a.e.h.d.selection.SelectionRenderPass;
import d.a.e.a.e.h.d.selection.SelectionStyles;
import app.render.texture.TextureWrapper;
import app.scene.points.PoiComponentSystem;
import app.ui.render.RenderModeListener;
import app.ui.render.RenderModeManager.RenderMode;
import app.util.ResourceHelper;
import ar.evtelin.Callback;
import com.badlogic.gdx.graphics.Pixmap;
import engine.ecs.cache.CacheSystem;
import engine.ecs.render.RenderSystem;
import engine.ecs.transform.TransformSystem;
import gfx.math.vector3.Vector32;

/**
 * Lazily created process-wide singleton; it reads from and tears down the shared ComponentEngine instance,
 * so the two lifetimes are tied together.
 */
public final class EditorScene implements RenderModeListener, BackgroundCallback {
	/**
	 * Assigned in getInstance and cleared in release; every static helper goes through
	 * getInstance, so any of them can trigger construction.
	 */
	public static EditorScene instance;
	public final ComponentEngine engine;

	public final StencilPass sceneRenderer;
	public final RenderComponents resources;

	/**
	 * Set from the mode in onModeChangedWithContext; while true, updateAll and drawBatch do
	 * nothing.
	 */
	public boolean is2DEditor;

	/**
	 * True only while the mode last passed to resetMode is RENDER_MODE_AR.
	 */
	public boolean arMode;

	public float scrollOffset;


	public final Vector32 zoomRange = new Vector32(0f, 1f, 0.05f);
	/**
	 * Starts as dark grey at 0.2 per channel, but resetMode sets it to white on every mode entry.
	 */
	public final Vector32 tint = new Vector32(0.2f, 0.2f, 0.2f);


	public BackgroundPass configStore;

	public BackgroundRenderer backgroundController;

	public boolean uiVisible;


	/**
	 * Field initializers such as tint run before this body. The final pass fields declared at the
	 * end of the class must be assigned here. Each kept result is cast to its concrete pass type,
	 * so a different system under one of these ids throws ClassCastException.
	 */
	public EditorScene() {
		engine = ComponentEngine.getInstance();

		// registers the systems used by the editor
		engine.getSystem(TransformSystem.componentId);
		engine.getSystem(CacheSystem.componentId);
		sceneRenderer = (StencilPass) engine.getSystem(StencilPass.stencilComponentId);
		resources = (RenderComponents) engine.getSystem(RenderComponents.componentId);
		engine.getSystem(RenderSystem.componentId);
		engine.getSystem(SelectionMaskPass.typeId);
		cameraControl = (SelectionRenderPass) engine.getSystem(SelectionRenderPass.typeId);
		inputControl = (SceneOutlinePass) engine.getSystem(SceneOutlinePass.typeId);
		engine.getSystem(StencilOutlinePass.typeId);
		hudState = (HighlightOutlinePass) engine.getSystem(HighlightOutlinePass.typeId);
		engine.getSystem(PoiComponentSystem.typeId);
		// the background passes that the render mode and the captures drive (onModeChangedWithContext, attach, getConfig)
		configStore = (BackgroundPass) engine.getSystem(BackgroundPass.backgroundComponentId);
		backgroundController = (BackgroundRenderer) engine.getSystem(BackgroundRenderer.componentType);
	}

	/**
	 * Does nothing if the scene was never built. If ComponentEngine.instance is already null, only
	 * the scene reference is cleared.
	 */
	public static void release() {
		if (instance != null) {
			final ComponentEngine world = ComponentEngine.instance;
			if (world != null) {
				final InnerArray<ComponentSystem> systems = world.systems;
				final InnerArray.InnerArrayIterator iterator = ResourceHelper.iterate(systems, systems);
				while (iterator.hasNext()) {
					((ComponentSystem) iterator.next()).dispose();
				}
				// Cleared only after the disposal loop, so the iterator walks the full list.
				ComponentEngine.instance.systems.clear();
				ComponentEngine.instance = null;
			}

			instance = null;
		}
	}

	/**
	 * Returns the cache system's bufferCache, building the scene first if needed.
	 */
	public static AsyncLoader getRenderSystem() {
		return ((CacheSystem) getInstance().engine.findSystem(CacheSystem.componentId)).bufferCache;
	}


	public static EditorScene getInstance() {
		if (instance == null)
			instance = new EditorScene();
		return instance;
	}

	/**
	 * Same lookup as getRenderSystem, but returns textureCache.
	 */
	public static SyncLoader getInputSystem() {
		return ((CacheSystem) getInstance().engine.findSystem(CacheSystem.componentId)).textureCache;
	}

	public static Vector32 getTint() {
		return getInstance().tint;
	}

	public static BackgroundPass getConfig() {
		return getInstance().configStore;
	}

	public static boolean isUiVisible() {
		return getInstance().uiVisible;
	}

	public static void addListener(Entity entity, ComponentSystem.Key key) {
		getInstance().engine.populate(entity, key);
	}

	public static void drawBatch(Pointer input, boolean isFocused) {
		final EditorScene scene = getInstance();
		if (!scene.is2DEditor) {
			scene.sceneRenderer.renderBatch(input, isFocused);
		}
	}


	/**
	 * Stores the mode in the shared SelectionStyles box, then toggles passes by ordinal. Ordinal 1
	 * disables cameraControl and enables inputControl, and ordinal 2 does the reverse. Any other
	 * ordinal leaves both flags as they were.
	 */
	public static void setQuality(SelectionStyles.OutlineMode mode) {
		((ValueHolder.ValueBox<SelectionStyles.OutlineMode>) SelectionStyles.outlineMode).value = mode;

		switch (mode.ordinal()) {
			case 1:
				getInstance().cameraControl.enabled = false;
				getInstance().inputControl.enabled = true;
				break;
			case 2:
				getInstance().cameraControl.enabled = true;
				getInstance().inputControl.enabled = false;
				break;
		}
	}

	/**
	 * Looks up ComponentEngine.getInstance() rather than this scene's engine field; an id with no
	 * system is ignored.
	 */
	public static void dispatchToEntity(Entity entity, int dispatcherId) {
		final ComponentSystem dispatcher = ComponentEngine.getInstance().findSystem(dispatcherId);
		if (dispatcher != null) dispatcher.onEntityRemoved(entity);
	}

	/**
	 * Runs three complete passes in list order, every preUpdate, then every update, then every
	 * postUpdate, so each phase starts after all systems finished the previous one.
	 */
	public static void updateAll() {
		final EditorScene scene = getInstance();
		if (!scene.is2DEditor) {
			final InnerArray systems = scene.engine.systems;
			final InnerArray.InnerArrayIterator preUpdates = ResourceHelper.iterate(systems, systems);
			while (preUpdates.hasNext()) ((ComponentSystem) preUpdates.next()).preUpdate();
			final InnerArray.InnerArrayIterator updates = new InnerArray.InnerArrayIterator<>(systems);
			while (updates.hasNext()) ((ComponentSystem) updates.next()).update();
			final InnerArray.InnerArrayIterator postUpdates = new InnerArray.InnerArrayIterator<>(systems);
			while (postUpdates.hasNext()) ((ComponentSystem) postUpdates.next()).postUpdate();
		}
	}

	/**
	 * An existing scene with a texture-less config only gets its position, rotation, scale and
	 * opacity copied. Otherwise the config replaces the scene and its pixmap is wrapped and then
	 * disposed, so callers must not reuse sceneConfig.texture.
	 */
	@Override
	public void attach(Material2 sceneConfig) {
		final BackgroundRenderer renderer = backgroundController;
		final Material2 current = renderer.scene;
		if (current != null && sceneConfig.texture == null) {
			current.position.set(sceneConfig.position);
			renderer.scene.rotation.set(sceneConfig.rotation);
			renderer.scene.scale.set(sceneConfig.scale);
			renderer.scene.opacity = sceneConfig.opacity;
		} else {
			renderer.scene = sceneConfig;
			final SourcedDescriptor descriptor = SourcedDescriptor.texture("backgroundFreeze_tex", true);
			renderer.texture = new TextureWrapper(descriptor, sceneConfig.texture);
			final Pixmap pixmap = sceneConfig.texture;
			if (pixmap != null) {
				pixmap.dispose();
			}
		}
	}

	/**
	 * Installs the scene as given and flags a resize, with no copying or texture handling.
	 */
	@Override
	public void detach(Material2 scene) {
		final BackgroundRenderer renderer = backgroundController;
		renderer.scene = scene;
		renderer.needsResize = true;
	}

	@Override
	public void onModeEntered(RenderMode previous, RenderMode current) {
		resetMode(current);
	}

	/**
	 * Runs on every mode entry via onModeEntered.
	 */
	public final void resetMode(RenderMode mode) {
		arMode = mode == RenderMode.RENDER_MODE_AR;
		scrollOffset = 0f;
		tint.setValues(1f, 1f, 1f);
	}

	/**
	 * is2DEditor is set before any background work. For example, mode ordinal 1 arriving in state
	 * 0 sets BACKGROUND_AR_WAIT, releases the 3D renderer and stores the context as the viewport.
	 * From state 1 or 2 it only applies the context, and from states 3 to 5 it also resets the AR
	 * renderer. Ordinals with no case change nothing beyond is2DEditor and the projection setup.
	 */
	@Override
	public void onModeChangedWithContext(RenderMode old, RenderMode mode, Callback context) {
		is2DEditor = mode.is2DEditor();

		final BackgroundRenderer renderer = backgroundController;
		BackgroundStrategy.setupProjection();
		switch (mode.ordinal()) {
			// Ordinal 0 always ends in BACKGROUND_3D_RENDER, resetting the AR renderer first when
			// leaving states 3 to 5.
			case 0: {
				final int state = renderer.state.ordinal();
				if (state == 1 || state == 2) {
					final BackgroundStrategy.BackgroundVariant strategy = renderer.listener;
					if (strategy != null) {
						// only checks the type of the active strategy
						final BackgroundFallback fallback = (BackgroundFallback) strategy;
					}
				} else if (state == 3 || state == 4 || state == 5) {
					renderer.arRenderer.reset();
				}
				renderer.state = BackgroundRenderer.BackgroundState.BACKGROUND_3D_RENDER;
				renderer.renderer3d.createBackground();
				renderer.controller.apply(context);
				break;
			}
			case 1:
			case 8: {
				final int state = renderer.state.ordinal();
				if (state == 0) {
					renderer.state = BackgroundRenderer.BackgroundState.BACKGROUND_AR_WAIT;
					renderer.renderer3d.release();
					renderer.viewport = context;
				} else if (state == 1 || state == 2) {
					renderer.controller.apply(context);
				} else if (state == 3 || state == 4 || state == 5) {
					renderer.state = BackgroundRenderer.BackgroundState.BACKGROUND_AR_WAIT;
					renderer.arRenderer.reset();
					renderer.viewport = context;
				}
				break;
			}
			// States 0 to 2 move to BACKGROUND_FREEZE_WAIT, and any other state is kept; the
			// context is applied either way.
			case 2:
			case 3:
			case 7: {
				final int state = renderer.state.ordinal();
				if (state == 0) {
					renderer.renderer3d.release();
					renderer.state = BackgroundRenderer.BackgroundState.BACKGROUND_FREEZE_WAIT;
				} else if (state == 1 || state == 2) {
					final BackgroundStrategy.BackgroundVariant strategy = renderer.listener;
					if (strategy != null) {
						// only checks the type of the active strategy
						final BackgroundFallback fallback = (BackgroundFallback) strategy;
					}
					renderer.state = BackgroundRenderer.BackgroundState.BACKGROUND_FREEZE_WAIT;
				}
				renderer.controller.apply(context);
				break;
			}
			// Forces BACKGROUND_FREEZE_EDITION from any state, releasing the 3D renderer first
			// when leaving state 0.
			case 4:
			case 5:
			case 6: {
				final int state = renderer.state.ordinal();
				if (state == 0) {
					renderer.renderer3d.release();
				} else if (state == 1 || state == 2) {
					final BackgroundStrategy.BackgroundVariant strategy = renderer.listener;
					if (strategy != null) {
						// only checks the type of the active strategy
						final BackgroundFallback fallback = (BackgroundFallback) strategy;
					}
				}
				renderer.state = BackgroundRenderer.BackgroundState.BACKGROUND_FREEZE_EDITION;
				renderer.controller.apply(context);
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onModeChanged(RenderMode from, RenderMode to) {

	}

	public final SceneOutlinePass inputControl;
	public final SelectionRenderPass cameraControl;
	public final HighlightOutlinePass hudState;
	public float minScale = 1.12f;
	public float maxScale = 1.16f;
	public Quality quality = Quality.HIGH;

	public enum Quality {
		LOW,
		MEDIUM,
		HIGH;
	}
}
