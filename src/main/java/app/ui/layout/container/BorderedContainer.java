/*
 * Lays out children inside a padded frame: each child keeps its own size and origin and is placed
 * at the container's position plus that origin plus the padding. The container grows to the
 * children's bounding box plus padding on both sides, and its frame colour is drawn as a rectangle
 * over its bounds in the background pass.
 */
package app.ui.layout.container;

import app.render.scene2.Canvas2;
import app.graphics.math.Color2;
import app.ui.layout.node.Node2;
import gfx.math.vector2.Vector22;

public class BorderedContainer extends Container {
  public final Color2 frame = new Color2();
  public float horizontalPadding = 10.0F;
  public float verticalPadding = 10.0F;

  public void drawBackground(Canvas2 canvas) {
    // An area that is empty on either axis draws nothing.
    if (this.size.x == 0.0F || this.size.y == 0.0F)
      return;
    canvas.setColor(this.frame.red, this.frame.green, this.frame.blue, this.frame.alpha);
    canvas.drawRect(this.position.x, this.position.y, this.size.x, this.size.y);
  }

  public void drawForeground(Canvas2 canvas) {
  }

  public void computeContentSize() {
    super.computeContentSize();
    // Padding counts twice per axis: children spanning 40 by 20 with the default padding of 10
    // give a 60 by 40 container.
    this.size.add(this.horizontalPadding * 2.0F, this.verticalPadding * 2.0F);
  }

  public Vector22 childSize(int index) {
    return this.children.get(index).size;
  }

  public Vector22 childPosition(int index) {
    Vector22 childPosition = this.position.copy();
    Node2 child = this.children.get(index);
    childPosition.addVector(child.origin);
    childPosition.add(this.horizontalPadding, this.verticalPadding);
    return childPosition;
  }

  public Vector22 childOrigin(int index) {
    Node2 child = this.children.get(index);
    return child.origin;
  }

  public BorderedContainer(Container parent) {
    super(parent);
  }
}
