/*
 * Base for grids that draw nothing themselves and only arrange their children.
 */
package app.ui.layout.container.grid;

import app.render.scene2.Canvas2;
import app.ui.layout.container.Container;
import app.ui.layout.node.Node2;

public abstract class GridContainer extends Container {
  public final void drawBackground(Canvas2 canvas) {
  }

  public final void drawForeground(Canvas2 canvas) {
  }

  public void invalidate() {
    // Every child size is refreshed before any position, because the grids place a child from the
    // sizes of its siblings.
    for (Node2 child : this.children)
      child.updateSize();
    for (Node2 child : this.children)
      child.updatePosition();
    super.invalidate();
  }

  public GridContainer(Container parent) {
    super(parent);
  }
}
