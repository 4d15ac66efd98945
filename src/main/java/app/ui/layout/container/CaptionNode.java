/*
 * Shows a caption line above its children inside a bordered frame, and pads the text with trailing
 * dots out to the frame's inner width. Widths and heights come from measuring text through the
 * font, using the first and second measured values. The font is assigned only after the base
 * constructor has already laid the node out, so each measuring step skips while the font is null
 * and the constructor lays out again at the end.
 */
package app.ui.layout.container;

import app.render.scene2.Canvas2;
import app.feature.style.Style;
import app.render.scene.BitmapFontWrapper;
import app.ui.layout.node.Node2;
import gfx.math.vector2.Vector22;

public class CaptionNode extends BorderedContainer {
  public String text = "";
  public String ellipsis = "";

  public void drawBackground(Canvas2 canvas) {
    super.drawBackground(canvas);
  }

  public void drawForeground(Canvas2 canvas) {
    String str = this.text;
    float[] bounds = ((BitmapFontWrapper) this.font).measureText(str);
    canvas.drawText(this.font, this.text + this.ellipsis, this.position.x + this.horizontalPadding, this.position.y + this.size.y - this.verticalPadding - bounds[1]);
  }

  public void updateSize() {
    // The base pass settles the final width first, because the dots below are fitted to it.
    super.updateSize();

    // the font is not yet set while the super constructor lays out
    if (this.font == null) {
      return;
    }

    String str = this.text;

    float x = ((BitmapFontWrapper) this.font).measureText(str)[0];

    this.ellipsis = "";

    // append dots until the caption fills the padded width
    while (x + ((BitmapFontWrapper)this.font).measureText(ellipsis)[0] < this.size.x - this.horizontalPadding * 2.0F) {
      this.ellipsis += '.';
    }

    return;
  }

  public void computeContentSize() {
    super.computeContentSize();
    if (this.font == null)
      return;
    String str = this.text;
    float[] bounds = ((BitmapFontWrapper)this.font).measureText(str);
    // With the default padding and no children, the base gives 20 by 20, and text measuring 50 by
    // 12 makes that 50 by 37; the 20 extra width is the same amount that childPosition shifts
    // children right.
    this.size.x = Math.max(this.size.x + 20.0F, bounds[0]);
    this.size.y += 5.0F + bounds[1];
  }

  public Vector22 childPosition(int index) {
    Vector22 childPosition = this.position.copy();
    Node2 child = this.children.get(index);
    childPosition.addVector(child.origin);
    childPosition.x += 20.0F + this.horizontalPadding;
    childPosition.y += this.verticalPadding;
    return childPosition;
  }

  public Vector22 childOrigin(int i) {
    Node2 child = this.children.get(i);
    return child.origin;
  }

  public final Style font;

  public CaptionNode(Container parent, Style font, String text) {
    super(parent);
    this.font = font;
    this.text = text;
    // Runs again now that the font and text are set, so the measured caption replaces the size
    // computed while the font was null.
    layout();
  }
}
