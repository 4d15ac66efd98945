/*
 * Builds a two-line text image whose child 0 reads "Largeur : " at x 150 and whose child 1 reads
 * "Hauteur : " at x 450, both on row y 55. refresh fills these children with a box's size
 * converted to metres, or resets them to bare prefixes. fontSize picks the text size from the
 * ordinal of the settings value. remove also disposes the font style created in the constructor.
 */
package app.view.overlay;

import app.assets.Assets;
import app.ecs.render.RenderComponents;
import ui.element2d.TextImage2D;
import ui.element2d.TextImage2D.Data;
import app.ui.layout.node.TextNode;
import app.ui.editor.EditorScene;
import shader.defaults.ShaderUtils;
import app.render.background.BackgroundRenderer;
import app.feature.style.Style;
import app.feature.style.Style.Builder;
import app.feature.style.StyleFactory;
import app.comparator.BoxFrame;
import app.graphics.math.Colors;
import gfx.math.vector2.Vector22;
import app.render.scene.BitmapFontWrapper;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import java.text.DecimalFormat;

/**
 * <p>
 *   A label with dimensions in it. It creates two text
 *   labels to display the width and height of a box in a 2D context.
 * </p>
 */
public class DimensionLabel extends SimpleObj {

	public DecimalFormat formatter;
	public Style font;
	public float rowY = 55f;
	public TextImage2D rows;

	public DimensionLabel(BasicObj editor) {
		super(null);
		setSelectable(false);
		font = ShaderUtils.instantiate(StyleFactory.class)
				.create(Builder.ofSized("fonts/Montserrat-Regular.ttf", fontSize(), Colors.BLACK));
		formatter = new DecimalFormat();
		// Up to two decimals: 1234.5 / 1000 = 1.2345 is shown as "1.23".
		formatter.setMaximumFractionDigits(2);
		Builder textData = Builder.of("fonts/Montserrat-Regular.ttf");
		textData.size = fontSize();
		Data data = new Data(textData);
		TextNode widthLabel = new TextNode(null, font);
			widthLabel.setText("Largeur : ");
			widthLabel.setOrigin(150f, rowY);
			// Child indices 0 and 1 are the slots that refresh reads back through rows.getChild.
			data.addChild(0, widthLabel);
		TextNode heightLabel = new TextNode(null, font);
			heightLabel.setText("Hauteur : ");
			heightLabel.setOrigin(450f, rowY);
			data.addChild(1, heightLabel);
			data.setColor(BackgroundRenderer.defaultTint);
		EditorScene.addListener(this, data);
		// The render component is cast to TextImage2D, since refresh needs its children.
		rows = (TextImage2D) getComponent(RenderComponents.RENDER_COMPONENT_ID);
	}

	/**
	 * <p>
	 *   Replace the old dimensions with new strings, computed
	 *   from the box dimensions, or clear the values when there
	 *   is no valid box or the label is hidden
	 * </p>
	 */
	public void refresh(BoxFrame box) {
		// Values are written only for a non-null, valid box while the label is visible; otherwise
		// the else branch clears them.
		if(box != null && box.isValid() && getVisibility()) {
			String width = formatter.format(box.size.x / 1000f);
			// Width comes from size.x, but height comes from extent.y and is clamped at zero, so
			// an extent.y of -3 is shown as "0".
			String height = formatter.format(box.extent.y <= 0 ? 0.0 : box.extent.y / 1000f);
			rows.getChild(0).setOrigin(150f, rowY);
			rows.getChild(0).setText("Largeur : " + width + " m");
			Vector22 width2 = rows.getChild(0).size;
			// The height label is placed after the width label, at the width label's measured size
			// (read after its new text is set) plus 150; for example, a size of 200 gives x 350.
			rows.getChild(1).setOrigin(width2.x + 150f, rowY);
			rows.getChild(1).setText("Hauteur : " + height + " m");
		} else {
			// Only y is reset here; each label keeps its current x and shows its prefix alone.
			rows.getChild(0).setOrigin(rows.getChild(0).origin.x, rowY);
			rows.getChild(0).setText("Largeur : ");
			rows.getChild(1).setOrigin(rows.getChild(1).origin.x, rowY);
			rows.getChild(1).setText("Hauteur : ");
		}
	}

	public static int fontSize() {
		// Ordinal 0 gives 15, 2 gives 25, 3 gives 32, 4 and 5 give 42, and 1 or any other ordinal
		// gives 22.
		switch (Assets.settings.ordinal()) {
			case 0: return 15;
			case 2: return 25;
			case 3: return 32;
			case 4:
			case 5: return 42;
			default: return 22;
		}
	}

	@Override
	public void remove() {
		super.remove();
		((BitmapFontWrapper) font).font.dispose();
	}
}
