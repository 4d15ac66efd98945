/*
 * Builds an info panel of stacked text lines from an InfoTexts source. The constructor picks font
 * sizes for the current Assets.settings tier. layoutInfo lays out the text from the highest
 * section key down to 0, growing the panel's style bounds as it goes. drawFrame fills the
 * background rectangle from those bounds, and drawText draws each text node.
 */
package app.ui.editor.draw;

import app.collections.InnerArray;
import app.editor.factory.ScreenSize;
import app.render.scene2.Canvas2;
import app.feature.style.Style;
import app.feature.style.StyleFactory;
import app.graphics.math.Color2;
import app.graphics.math.Colors;
import app.render.background.BackgroundRenderer;
import app.render.scene.BitmapFontWrapper;
import app.assets.Assets;
import app.ui.layout.node.TextNode;
import app.view.overlay.GeometryUtils;
import app.view.overlay.InfoTexts;
import shader.defaults.ShaderUtils;
import ui.element2d.TextImage2D;

import java.util.ArrayList;
import java.util.Map;

public final class InfoPanel extends TextImage2D.Data {
	public final Style titleFont, subtitleFont, descriptionFont, detailsFont, labelFont;

	public InfoPanel(Style.Builder background) {
		super(background);

		final StyleFactory helpFactory = ShaderUtils.instantiate(StyleFactory.class);
		scale = 1f;

		int labelSize;
		int titleSize = 22;
		int subTitleSize = 13;
		int textSize = 12;
		int detailSize = 11;

		// Every branch assigns labelSize, spacing and padding, because none of them has a default.
		// Ordinals above 5 fall to the default branch.
		switch (Assets.settings.ordinal()) {
			case 0:
			case 1:
				titleSize = 15;
				labelSize = 15;
				spacing = 12;
				padding = 10;
				break;
			case 2:
				subTitleSize = 18;
				detailSize = 14;
				textSize = labelSize = 15;
				spacing = 15;
				padding = 10;
				break;
			case 3:
				subTitleSize = 26;
				textSize = 24;
				labelSize = 20;
				spacing = 15;
				padding = 10;
				detailSize = 22;
				titleSize = 32;
				break;
			case 4:
			case 5:
				labelSize = 25;
				spacing = 15;
				padding = 10;
				titleSize = 42;
				subTitleSize = 36;
				detailSize = 30;
				textSize = 34;
				break;
			default:
				titleSize = 15;
				labelSize = 12;
				spacing = 15;
				padding = 10;
				break;
		}

		// Integer halving truncates; for example, in tier 3 the values 32, 26, 24, 22 and 20
		// become 16, 13, 12, 11 and 10.
		if (ShaderUtils.isIosPortrait()) {
			labelSize /= 2;
			subTitleSize /= 2;
			textSize /= 2;
			titleSize /= 2;
			detailSize /= 2;
		}

		titleFont = createFont(helpFactory, titleSize);
		subtitleFont = createFont(helpFactory, subTitleSize);
		descriptionFont = createFont(helpFactory, textSize);
		detailsFont = createFont(helpFactory, detailSize);

		// The label font is built with white text and a black parameter, unlike the black-only
		// createFont fonts.
		labelFont = helpFactory.create(Style.Builder.build("fonts/Montserrat-Regular.ttf", labelSize, Colors.WHITE, 1f,
				Colors.BLACK, false));
	}

	/**
	 * All four sections must be present in the map, since each keySet is read without a null
	 * check.
	 */
	public void layoutInfo(InfoTexts txt) {
		final Map<InfoTexts.Section, Map<Integer, ArrayList<String>>> lines = txt.sections;


		final Map<Integer, ArrayList<String>> titles = lines.get(InfoTexts.Section.TITLE);
		final Map<Integer, ArrayList<String>> subtitles = lines.get(InfoTexts.Section.SUBTITLE);
		final Map<Integer, ArrayList<String>> descriptions = lines.get(InfoTexts.Section.DESCRIPTION);
		final Map<Integer, ArrayList<String>> details = lines.get(InfoTexts.Section.DETAILS);

		int maxHeight = GeometryUtils.maxValue(titles.keySet());
		final int subtitleHeight = GeometryUtils.maxValue(subtitles.keySet());
		final int descriptionHeight = GeometryUtils.maxValue(descriptions.keySet());
		final int detailsHeight = GeometryUtils.maxValue(details.keySet());

		maxHeight = Math.max(maxHeight, Math.max(subtitleHeight, Math.max(descriptionHeight, detailsHeight)));

		final ScreenSize camera = (ScreenSize) ShaderUtils.getCamera();

		final float verticalGap = 10;
		// Despite its name, this is a y offset of one tenth of the camera height; for example,
		// 1080 gives 108.
		final float horizontalPadding = camera.getHeight() / verticalGap;

		int currentLabelY1 = spacing;

		final Color2 color = TextImage2D.borderColor;

		final float horizontalSpace = 75;
		final float inset = 0;

		// With padding 10 the frame's left edge is 65 and its top is the offset minus spacing, for
		// example 108 - 12 = 96.
		final float labelX = horizontalSpace - padding;
		final float labelY = horizontalPadding - currentLabelY1 - inset;

		int index = -1;

		{
			final float maxX = style.maxX;
			style.minX = Math.min(labelX, style.minX);
			style.minY = labelY;

			style.maxX = Math.max(maxX, style.maxX);
			style.maxY += inset;

			style.color = color;
		}

		// Walks keys from the largest found in any section down to 0, so higher keys are placed
		// first. Within a key the order is details, descriptions, the separator, subtitles, then
		// titles. A key missing from a section simply yields null and is skipped.
		for (; maxHeight >= 0; maxHeight--) {
			final ArrayList<String> detail = details.get(maxHeight);
			final ArrayList<String> description = descriptions.get(maxHeight);
			final ArrayList<String> subtitle = subtitles.get(maxHeight);
			final ArrayList<String> title = titles.get(maxHeight);

			if (detail != null) {
				for (final String e : detail) {
					final TextNode node = new TextNode(null, detailsFont);
					node.setText(e);
					node.setOrigin(horizontalSpace, horizontalPadding + currentLabelY1);
					final float[] elements = addChild(++index, node);

					// elements[1] is added to the running y and truncated to int, so each line
					// starts below the one before it.
					currentLabelY1 = (int) (currentLabelY1 + elements[1]);
				}
			}

			if (description != null) {
				for (final String e : description) {
					final TextNode node = new TextNode(null, descriptionFont);
					node.setText(e);
					node.setOrigin(horizontalSpace, horizontalPadding + currentLabelY1);

					final float[] elements = addChild(++index, node);
					currentLabelY1 = (int) (currentLabelY1 + elements[1]);
				}
			}

			// The separator consumes a child index without adding a node and pushes the layout
			// down by 3 units.
			if (title != null || subtitle != null) {
				final int separator = 3;
				++index;
				currentLabelY1 += separator;

				extendBounds(style.maxX, separator);
			}

			if (subtitle != null) {
				for (final String e : subtitle) {
					final TextNode node = new TextNode(null, subtitleFont);
					node.setText(e);
					node.setOrigin(horizontalSpace, horizontalPadding + currentLabelY1);

					final float[] elements = addChild(++index, node);
					// Subtitles get an extra 3 units of spacing after each line.
					currentLabelY1 = (int) (elements[1] + 3 + currentLabelY1);
				}
			}

			if (title != null) {
				for (final String e : title) {
					final TextNode node = new TextNode(null, titleFont);
					node.setText(e);
					node.setOrigin(horizontalSpace, horizontalPadding + currentLabelY1);

					final float[] elements = addChild(++index, node);
					currentLabelY1 = (int) (currentLabelY1 + elements[1]);
				}
			}
		}

		setColor(BackgroundRenderer.defaultTint);
		// add label
		if (txt.visible) {
			final String firstLabel = txt.label;

			final TextNode node = new TextNode(null, labelFont);
			final int scrollBottom = 50;
			final float leftPadding = 75;
			node.origin.x = leftPadding;
			node.origin.y = scrollBottom;
			node.layout();
			node.setText(firstLabel);

			children.put(scrollBottom, node);
		}

		// set clipping bounds
		extendBounds(style.maxX, 3);
		// Zeroing maxX and maxY makes drawFrame skip the background until the text is initialized.
		if (!txt.initialized) {
			style.maxX = 0f;
			style.maxY = 0f;
		} else extendBounds(0, padding);
	}

	public final Style createFont(StyleFactory helpFactory, int headingSize) {
		final Style.Builder build = Style.Builder.ofSized("fonts/Montserrat-Regular.ttf", headingSize, Colors.BLACK);
		return helpFactory.create(build);
	}

	/**
	 * Draws only when both maxima are non-zero and both minima are finite.
	 */
	public void drawFrame(Canvas2 canvas) {
		if (style.maxX != 0 && style.maxY != 0 && !Float.isInfinite(style.minX) && !Float.isInfinite(style.minY)) {
			canvas.renderRegion(style.color);
			canvas.drawRect(style.minX, style.minY, style.maxX, style.maxY);
		}
	}

	public void drawText(Canvas2 canvas) {

		final InnerArray.ArrayIterator iterator = new InnerArray.ArrayIterator<>(items);
		while (iterator.hasNext()) {
			iterator.next();
			canvas.setColor(1f, 1f, 1f, 1f);
			canvas.drawTexture(null, 0, 0, 0, 0);
		}

		// draw child nodes
		for (final TextNode node : children.values()) {
			// Each child's font must be a BitmapFontWrapper, and its alpha is set to scale before
			// drawing.
			final Style nodeFont = node.font;
			((BitmapFontWrapper) nodeFont).setAlpha(scale);
			canvas.drawText(node.font, node.text, node.origin.x, node.origin.y);
		}
	}
}
