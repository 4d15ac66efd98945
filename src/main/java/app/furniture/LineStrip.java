/*
 * Draws a polyline through a list of points as 20-wide flat line segments in one color, with no
 * physics and no selection; PolyShape and SupportObj use it for their outlines.
 */
package app.furniture;

import app.graphics.math.Color2;
import app.graphics.math.Colors;
import app.scene.model.primitive.Lines3D;
import app.ui.editor.EditorScene;
import app.view.overlay.PhysicsMode;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import gfx.math.vector3.Vector32;

public class LineStrip extends SimpleObj {
  /**
   * This is a mutable static, so reassigning it changes the color of every strip created
   * afterwards.
   */
  public static Color2 LINE_COLOR = Colors.BLUE_ALT;

  public LineStrip(final BasicObj parent, final Color2 color, final Array<Vector32> positions) {
    super(parent);
    this.setName("LineStrip");
    this.setPhysicMode(PhysicsMode.NO_PHYSIC);
    this.setSelectable(false);
    final Lines3D.Lines3DData data = new Lines3D.Lines3DData();
    // One segment is drawn per consecutive pair, so n positions give n-1 segments; a list of zero
    // or one position draws nothing.
    for (int i = 0; i < positions.size - 1; i++) {
      final Vector32 p0 = positions.get(i);
      final Vector32 p1 = positions.get(i + 1);
      data.addFlatLine(p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, color);
    }
    data.lineWidth = 20.0f;
    EditorScene.addListener(this, data);
  }
}
