/*
 * Stacks children in one column, each as wide as the widest child, with a gap of 2 units between
 * them.
 */
package app.ui.layout.container.grid;

import app.ui.layout.container.Container;
import app.ui.layout.node.Node2;
import gfx.math.vector2.Vector22;

public class VerticalStack extends GridContainer {
  public Vector22 childSize(int index) {
    Vector22 cellSize = ((Node2)this.children.get(index)).size.copy();
    for (Node2 child : this.children)
      cellSize.x = Math.max(cellSize.x, child.size.x);
    return cellSize;
  }

  public Vector22 childPosition(int index) {
    Vector22 childPosition = childOrigin(index);
    childPosition.addVector(this.position);
    return childPosition;
  }

  // later children sit below, so earlier ones are offset by their heights
  public Vector22 childOrigin(int i) {
    float f = 0.0F;
    // Heights of 10, 20 and 30 for children 0 to 2 give offsets of 54, 32 and 0: each child sits
    // past the heights and gaps of all the children after it.
    for (int j = this.children.size - 1; j > i; j--) {
      Node2 child = this.children.get(j);
      f += child.size.y + 2.0F;
    } 
    return new Vector22(Float.valueOf(0.0F), Float.valueOf(f));
  }

  public VerticalStack(Container parent) {
    super(parent);
  }
}
