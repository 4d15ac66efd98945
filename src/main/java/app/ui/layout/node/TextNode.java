/*
 * A single line of text whose size is its measured text and is never taken from the parent's cell.
 */
package app.ui.layout.node;

import app.render.scene2.Canvas2;
import app.feature.style.Style;
import app.render.scene.BitmapFontWrapper;
import app.ui.layout.container.Container;

public class TextNode extends Node2 {
  public String text = "";
  public Style font;

  public void drawBackground(Canvas2 canvas) {

  }

  public void drawForeground(Canvas2 canvas) {
    ((BitmapFontWrapper) this.font).setAlpha(1.0f);
    canvas.drawText(this.font, this.text, this.position.x, this.position.y);
  }

  // Keeps the measured size: a grid parent's cell size written here would stay after the text shortens.
  public void updateSize() {
  }

  public void setText(String text) {
    this.text = text;
    // The text is measured before layout, so the layout below reflows the parent with the new
    // size.
    float[] bounds = ((BitmapFontWrapper) this.font).measureText(text);
    this.size.x = bounds[0];
    this.size.y = bounds[1];
    layout();
  }

  public TextNode(Container parent, Style font) {
    super(parent);
    this.font = font;
    // The super constructor has already added this node with zero size and no font; this call
    // measures the placeholder text and lays it out again.
    setText("Text");
  }

  public TextNode(Container parent, Style font, String text) {
    super(parent);
    this.font = font;
    setText(text);
  }
}
