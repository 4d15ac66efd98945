/*
 * Base for nodes that hold children and decide their size and placement through three per-index
 * hooks. In each render pass the container draws before its children. A change travels both ways:
 * layout updates this node and then re-lays out each child, while invalidate recomputes size and
 * position and walks up the chain of parents.
 */
package app.ui.layout.container;

import app.collections.InnerArray;
import app.render.scene2.Canvas2;
import app.ui.layout.node.Node2;
import gfx.math.vector2.Vector22;

public abstract class Container extends Node2 {
  public void renderBackground(Canvas2 canvas) {
    // The container draws first so its children paint over it.
    drawBackground(canvas);
    for (Node2 child : this.children)
      child.renderBackground(canvas);
  }

  public void renderForeground(Canvas2 canvas) {
    drawForeground(canvas);
    for (Node2 child : this.children)
      child.renderForeground(canvas);
  }

  public void layout() {
    super.layout();
    // The children list can still be null here, because a container under construction is laid out
    // from its parent's addChild before its own fields are initialised.
    if (this.children != null && !this.children.isEmpty())
      for (Node2 child : this.children)
        child.layout();
  }

  public void updateSize() {
    computeContentSize();
    super.updateSize();
  }

  public void addChild(Node2 child) {
    this.children.add(child);
    layout();
  }

  // grows the size to the bounding box of all children
  public void computeContentSize() {
    // With no children the size is zero too, so a re-layout starts again from nothing.
    this.size.setAll(0.0F);
    if (this.children != null && !this.children.isEmpty()) {
      for (Node2 child : this.children) {
        Vector22 extent = child.size.copy();
        extent.addVector(child.origin);
        // Each child reaches to its origin plus its size: origins (5,0) and (0,12) with sizes 30
        // by 10 and 20 by 8 give 35 by 20.
        this.size.x = Math.max(this.size.x, extent.x);
        this.size.y = Math.max(this.size.y, extent.y);
      }
    }
  }

  public final InnerArray<Node2> children = new InnerArray<>(16);

  public abstract Vector22 childSize(int index);

  public abstract Vector22 childPosition(int index);

  public abstract Vector22 childOrigin(int index);

  public void invalidate() {
    updateSize();
    updatePosition();
    if (this.parent != null)
      this.parent.invalidate();
  }

  public Container(Container parent) {
    super(parent);
  }
}
