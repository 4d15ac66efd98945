package app.ui.layout.container.grid;

import app.ui.layout.container.Container;
import app.ui.layout.node.Node2;
import gfx.math.vector2.Vector22;

public class FixedColumnGrid extends GridContainer {
  public final int columns;

  public void addChild(Node2 child) {
    this.children.add((Node2)child);
    // Row count is set before layout, so this layout already counts the new row; for
    // example 5 children in 2 columns gives 3 rows.
    this.rowCount = (int)Math.ceil((float) this.children.size / this.columns);
    layout();
  }

  public Vector22 childSize(int index) {
    // Cells are sized to the widest entry in the column and the tallest in the row.
    Vector22 cellSize = ((Node2)this.children.get(index)).size.copy();
    int i = index % this.columns;
    int j = index / this.columns;
    // widest entry of the same column
    for (int row = 0; row < this.rowCount; row++) {
      // The last row may be partly filled, so indices past the end are skipped.
      if (row * this.columns + i < this.children.size) {
        Vector22 otherSize = ((Node2)this.children.get(row * this.columns + i)).size;
        cellSize.x = Math.max(otherSize.x, cellSize.x);
      } 
    } 
    // tallest entry of the same row
    for (int column = 0; column < this.columns; column++) {
      if (j * this.columns + column < this.children.size) {
        Vector22 otherSize = ((Node2)this.children.get(j * this.columns + column)).size;
        cellSize.y = Math.max(otherSize.y, cellSize.y);
      } 
    } 
    return cellSize;
  }

  public Vector22 childPosition(int index) {
    Vector22 childPosition = childOrigin(index);
    childPosition.addVector(this.position);
    return childPosition;
  }

  public Vector22 childOrigin(int index) {
    int i = index % this.columns;
    int j = index / this.columns;
    float x = 0.0F;
    for (int column = 0; column < i; column++) {
      // Column widths are the widest entry of each column, plus a 5 unit gap.
      Vector22 cellSize = childSize(column);
      x += cellSize.x + 5.0F;
    }
    // rows are stacked upwards from the last one
    float y = 0.0F;
    for (int k = this.rowCount - 1; k > j; k--) {
      // Row heights are the tallest entry of each row.
      Vector22 cellSize = childSize(k * this.columns);
      y += cellSize.y + 5.0F;
    }
    return new Vector22(Float.valueOf(x), Float.valueOf(y));
  }

  public int rowCount = 1;

  public FixedColumnGrid(Container parent, int columns) {
    super(parent);
    this.columns = columns;
  }
}
