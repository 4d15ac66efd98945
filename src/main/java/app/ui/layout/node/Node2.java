/*
 * Base layout node with an absolute position, an origin relative to its parent, and a size. Under
 * a parent, the size and both vectors are asked of the parent by this node's index, so the parent
 * decides placement. Layout refreshes them and then invalidates the parent so it can reflow.
 */
package app.ui.layout.node;

import app.render.scene2.Canvas2;
import app.ui.layout.container.Container;
import gfx.math.vector2.Vector22;

public abstract class Node2 {
  public final Vector22 position = new Vector22();
  public final Vector22 origin = new Vector22();
  public final Vector22 size = new Vector22();
  public final Container parent;

  public abstract void drawBackground(Canvas2 canvas);

  public abstract void drawForeground(Canvas2 canvas);

  public void renderBackground(Canvas2 canvas) {
    drawBackground(canvas);
  }

  public void renderForeground(Canvas2 canvas) {
    drawForeground(canvas);
  }

  public void setOrigin(float x, float y) {
    this.origin.x = x;
    this.origin.y = y;
    // Under a parent, layout replaces the origin with the parent's childOrigin, so a grid parent
    // overrides the value set here, while a bordered parent returns the child's own origin and
    // keeps it.
    layout();
  }

  public void layout() {
    updateSize();
    updatePosition();
    if (this.parent != null)
      this.parent.invalidate();
  }

  public void updatePosition() {
    if (this.parent != null) {
      int i = this.parent.children.indexOf(this);
      Vector22 newOrigin = this.parent.childOrigin(i);
      Vector22 newPosition = this.parent.childPosition(i);
      this.origin.set(newOrigin);
      this.position.set(newPosition);
    } else {
      // without a parent the origin is the absolute position
      this.position.set(this.origin);
    }
  }

  public void updateSize() {
    if (this.parent != null) {
      Vector22 newSize = this.parent.childSize(this.parent.children.indexOf(this));
      this.size.set(newSize);
    }
  }

  public Node2(Container parent) {
    this.parent = parent;
    // Registering lays the parent out, and that layout reaches this node before any subclass field
    // is assigned.
    if (parent != null)
      parent.addChild(this);
  }
}
