/*
 * Builds a non-selectable icon object from a Config2, using the label as the texture source and
 * the index as the icon's scale. After the render component is attached, the icon is placed 5
 * units in from the right edge of the camera width, at y 5, and then hidden. setActive later shows
 * or hides it by toggling the component's enabled flag.
 */
package app.view.overlay;

import app.assets.descriptors.SourcedDescriptor;
import app.ecs.render.RenderComponent;
import app.ecs.render.RenderComponents;
import ui.element2d.TextureQuad2D;
import app.ui.editor.EditorScene;
import shader.defaults.ShaderUtils;
import app.editor.factory.ScreenSize;
import gfx.math.vector2.Vector22;
import model.params.Handle;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

/**
 * <p>
 *   Displays an icon near the right edge of the screen, hidden until activated
 * </p>
 */
public class ConfigView extends SimpleObj {

	public final Config2 config;

	public ConfigView(BasicObj editor, Config2 config) {
		super(null);
		this.config = config;
		ScreenSize screen = (ScreenSize) ShaderUtils.getCamera();
		setSelectable(false);
		Handle handle = new Handle();
		handle.cached = false;
		SourcedDescriptor icon = SourcedDescriptor.fromSource(
				config.label,
				handle, true);
		TextureQuad2D.Data iconData = new TextureQuad2D.Data(icon);
		// index is used as the scale of the icon quad, not as a position.
		iconData.scale = config.index;
		EditorScene.addListener(this, iconData);
		// The render component is looked up only after addListener; if none is found, positioning
		// is skipped and the object keeps its default place.
		RenderComponent iconImage = (RenderComponent) getComponent(RenderComponents.RENDER_COMPONENT_ID);
		if (iconImage != null) {
			Vector22 size = iconImage.getBounds();
			// Right-aligned with a 5 unit margin: a camera 1920 wide and an icon 64 wide give x =
			// 1920 - 64 - 5 = 1851.
			iconImage.setPosition(((ScreenSize) screen).getWidth() - size.x - 5, 5);
		}
		// The icon stays hidden until an owner calls setActive(true).
		setActive(false);
	}

	/**
	 * With no render component this is a no-op.
	 */
	public void setActive(boolean enabled) {
		RenderComponent iconImage = (RenderComponent) getComponent(RenderComponents.RENDER_COMPONENT_ID);
		if (iconImage != null) {
			if (enabled) {
				iconImage.enabled = true;
			} else {
				iconImage.enabled = false;
			}
		}
	}

	public static class Config2 {
		public final String label;
		public final int index;

		public Config2(String label, int index) {
			this.label = label;
			this.index = index;
		}
	}

}
