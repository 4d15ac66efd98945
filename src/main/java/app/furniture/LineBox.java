/*
 * Builds a fixed wireframe of an oriented box as twelve 3-pixel-wide lines registered with the
 * editor scene. It takes no physics, support or selection, and reports empty bounds and hulls.
 */
package app.furniture;

import app.comparator.ConvexHull;
import app.comparator.OrientedBox;
import app.graphics.math.Color2;
import app.scene.model.primitive.Lines3D;
import app.ui.editor.EditorScene;
import app.view.overlay.PhysicsMode;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import gfx.math.vector3.Vector32;
import gfx.matrix.Matrix42;

public final class LineBox extends SimpleObj {
  public LineBox(final BasicObj parent, final OrientedBox obb, Color2 color) {
    super(parent);
    this.setName("LineBox");
    this.setPhysicMode(PhysicsMode.NO_PHYSIC);
    this.setPhysicalSupport(false);
    this.setSelectable(false);

    final Lines3D.Lines3DData data = new Lines3D.Lines3DData();
    // The edge list below reads indices 0 to 7, so the box must supply at least eight corners.
    final Vector32[] box = obb.getCorners();
    // The first face loop runs 0-4-6-2 and back to 0. Its corners pair with the other loop's
    // corners by index plus one (0/1, 2/3, 4/5, 6/7).
    data.addFlatLine(
        box[0].x, box[0].y, box[0].z,
        box[4].x, box[4].y, box[4].z, color);
    data.addFlatLine(
        box[4].x, box[4].y, box[4].z,
        box[6].x, box[6].y, box[6].z, color);
    data.addFlatLine(
        box[6].x, box[6].y, box[6].z,
        box[2].x, box[2].y, box[2].z, color);
    data.addFlatLine(
        box[2].x, box[2].y, box[2].z,
        box[0].x, box[0].y, box[0].z, color);
    // These four calls draw the 1-5-7-3 face loop.
    data.addFlatLine(
        box[1].x, box[1].y, box[1].z,
        box[5].x, box[5].y, box[5].z, color);
    data.addFlatLine(
        box[5].x, box[5].y, box[5].z,
        box[7].x, box[7].y, box[7].z, color);
    data.addFlatLine(
        box[7].x, box[7].y, box[7].z,
        box[3].x, box[3].y, box[3].z, color);
    data.addFlatLine(
        box[3].x, box[3].y, box[3].z,
        box[1].x, box[1].y, box[1].z, color);
    // These last four lines join each corner of the first loop to its partner in the second (0-1,
    // 4-5, 6-7, 2-3). With the two loops of four, they give the box's twelve edges.
    data.addFlatLine(
        box[0].x, box[0].y, box[0].z,
        box[1].x, box[1].y, box[1].z, color);
    data.addFlatLine(
        box[4].x, box[4].y, box[4].z,
        box[5].x, box[5].y, box[5].z, color);
    data.addFlatLine(
        box[6].x, box[6].y, box[6].z,
        box[7].x, box[7].y, box[7].z, color);
    data.addFlatLine(
        box[2].x, box[2].y, box[2].z,
        box[3].x, box[3].y, box[3].z, color);

    data.lineWidth = 3.0f;
      EditorScene.addListener(this, data);
  }

  /**
   * Every bounds and hull query returns a freshly built default object, not one derived from the
   * drawn corners. Queries therefore never see the wireframe's own extent.
   */
  @Override
  public OrientedBox getObjectBoundingBox() {
    return new OrientedBox();
  }

  @Override
  public OrientedBox getWorldBoundingBox(Matrix42 t) {
    return new OrientedBox();
  }

  @Override
  public ConvexHull getObjectHull() {
    return new ConvexHull();
  }

  @Override
  public ConvexHull getWorldHull() {
    return new ConvexHull();
  }
}
