/*
 * Base for overlay views that share one state object, a sprite/shape batch, an info panel and two
 * event streams: one for visibility changes and one for captured pixmaps. Subclasses supply
 * updateState, which applies a ViewState, and setSize, and publish changes of state.visible by
 * comparing it with wasVisible each frame. update2 copies the current visibility into the shared
 * ShaderUtils.initialized flag, and pause forces that flag to false.
 */
package app.view.overlay;

import app.editor.controller.EditorScreen;
import app.editor.controller.ViewLifecycle;
import shader.defaults.ShaderUtils;
import app.ui.editor.draw.InfoPanel;
import app.render.scene2.Canvas2;
import app.render.scene.BatchRenderer;
import app.render.scene.BitmapFontWrapper;
import app.rx.PublishSubject;
import app.tween.ManipulatorController;
import app.tween.TweenController;
import app.tween.Vector3Set;
import app.ui.flip.FlipStyle;
import com.badlogic.gdx.graphics.Pixmap;

/**
 * <p>
 * Abstract responsibilities of a view:
 * - render components to a surface
 * - host components necessary for preparing state
 * - set visibility of the element
 * </p>
 */
public abstract class AbstractView implements ViewLifecycle {

	public final PublishSubject<Boolean> visibleObservable;
	public final ManipulatorController context;
	public Canvas2 batch = new BatchRenderer();
	public ViewState state;
	public EditorScreen controller;

	public ConfigView sidebar;
	public boolean dirty;
	public Vector3Set target;
	public PublishSubject<Pixmap> pixmapCache;
	public InfoPanel panel;

	/**
	 * Last visibility sent on visibleObservable; subclasses emit only when state.visible differs
	 * from it, so observers see one event per change.
	 */
	public boolean wasVisible;

	public AbstractView(ManipulatorController context) {
		this.context = context;
		pixmapCache = new PublishSubject<>();
		visibleObservable = new PublishSubject<>();
		// The view starts hidden with no layout or bounds; because the mode is null, hasBounds
		// ends up false and mode falls back to PRESET_MONTSERRAT.
		state = new ViewState(null, null, false, null);
		wasVisible = false;
	}

	public void dispose() {
		if (batch != null) batch.dispose();
		if (pixmapCache != null) pixmapCache.dispose();
		if (panel != null) {
			((BitmapFontWrapper) panel.titleFont).font.dispose();
			((BitmapFontWrapper) panel.subtitleFont).font.dispose();
			((BitmapFontWrapper) panel.descriptionFont).font.dispose();
			((BitmapFontWrapper) panel.detailsFont).font.dispose();
		}
		// The fields are nulled after disposal so that a second dispose call skips every
		// null-checked branch above instead of disposing twice.
		batch = null;
		pixmapCache = null;
		panel = null;
	}

	@Override public void update2() {
		ShaderUtils.initialized = state.visible;
	}

	@Override public void pause() {
		ShaderUtils.initialized = false;
	}

	public abstract void updateState(ViewState state);

	public static class ViewState {

		public InfoTexts layout;
		public TweenController.TweenParams bounds;
		public boolean hasBounds;
		public boolean visible;
		public FlipStyle mode;

		public ViewState(InfoTexts layout, TweenController.TweenParams bounds, boolean visible, FlipStyle mode) {
			this.layout = layout;
			this.bounds = bounds;
			// hasBounds records whether a mode was passed, and it is read before the next line
			// replaces a null mode with the default.
			this.hasBounds = mode != null;
			this.visible = visible;
			this.mode = (mode == null ? FlipStyle.PRESET_MONTSERRAT : mode);
		}
	}

	public abstract void setSize(int width, int height);

	@Override public void hide2() {

	}

	@Override public void resume() {

	}

	@Override public void init() {

	}

	@Override public void clear() {

	}

	@Override public void resize(int width, int height) {

	}
}
