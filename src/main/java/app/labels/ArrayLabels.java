/*
 * Places three 2D text labels at the screen-projected midpoints of a dimension object's edges and
 * chooses each label's font by testing whether the pick ray through it hits the area box.
 * placeLabels asks the dimension for its edges under the given camera and passes edge i to
 * placeLabel with label i; a null edge hides that label. The midpoint is built in the static
 * tempVector, which every instance shares.
 */
package app.labels;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

import app.collections.InnerArray;
import app.comparator.OrientedBox;
import app.ecs.render.RenderComponents;
import app.feature.style.Style;
import app.render.scene2.Pointer;
import app.physics.geometry.Ray2;
import app.render.dimension.DimensionObj;
import app.render.scene.BitmapFontWrapper;
import app.scene.Text2D;
import ui.element2d.TextImage2D;
import gfx.math.vector3.Vector32;
import gfx.matrix.Matrix42;
import gfx.model.Vector4;

/**
 * Set of 3 labels displaying dimensions of an object, each one on the middle of an edge. A label
 * switches to the alternate font when the ray through it hits the box.
 */
public final class ArrayLabels extends LabelledObj {
  /** Shared work vector. */
  public static final Vector32 tempVector = new Vector32(0);

  /** Fonts */
  public final Style defaultFont;

  public final Style altFont;
  /** The labels. */
  public final Text2D[] labels;

  /**
   * New instance.
   *
   * @param parent Parent object.
   * @param font Default font.
   * @param altFont Font used when the box is under the label.
   */
  public ArrayLabels(final BasicObj parent, final Style font, final Style altFont) {
    super(parent);
    // Both casts throw ClassCastException unless the styles are BitmapFontWrapper; new wrappers
    // are built from their params.
    this.defaultFont = new BitmapFontWrapper(((BitmapFontWrapper) font).params);
    this.altFont = new BitmapFontWrapper(((BitmapFontWrapper) altFont).params);
    labels = new Text2D[3];
    for (int i = 0; i < labels.length; ++i) {
      labels[i] = new Text2D(this, "", defaultFont);
    }
  }

  @Override
  public void setScale3(final float newScale) {
    // The scale is stored and also applied as alpha on both font wrappers.
    scale = newScale;
    ((BitmapFontWrapper) defaultFont).setAlpha(newScale);
    ((BitmapFontWrapper) altFont).setAlpha(newScale);
  }

  @Override
  public void setTexts(final String label0, final String label1, final String label2, final String prefix) {
    // The second argument is appended after each text, so "12" and " cm" give "12 cm".
    labels[0].setText(label0 + prefix);
    labels[1].setText(label1 + prefix);
    labels[2].setText(label2 + prefix);
  }

  @Override
  public void placeLabels(final Pointer.Camera2 context, final DimensionObj dimension) {
    final InnerArray<OrientedBox.Edge> segments = dimension.getSegments(context);
    placeLabel(context, segments.get(0), dimension.getBox(), 0);
    placeLabel(context, segments.get(1), dimension.getBox(), 1);
    placeLabel(context, segments.get(2), dimension.getBox(), 2);
  }

  /** Place a label on a segment. */
  public void placeLabel(
      final Pointer.Camera2 context,
      final OrientedBox.Edge edge,
      final OrientedBox areaBox,
      final int labelIndex) {
    if (edge != null) {
      // The endpoints are transformed in place, so the edge objects from getSegments are left in
      // this object's space.
      edge.start.mul(getMatrix());
      edge.end.mul(getMatrix());

      // Midpoint is start plus half of (end - start): start (0,0,0), end (4,2,0) gives (2,1,0).
      final Vector32 barycenter = tempVector;
      barycenter.setVector(edge.start);
      final Vector32 halfEdge = new Vector32(edge.end);
      halfEdge.subVector(edge.start);
      halfEdge.scale(0.5f);
      barycenter.addVector(halfEdge);
      final Vector32 screenPosition = context.project(barycenter);

      Vector4 labelBounds = labels[labelIndex].getBounds();
      // Centres the label on the projected point: at (100,50) with bounds width 40 and height 10,
      // the position becomes (80,55).
      labels[labelIndex].setPosition(
          screenPosition.x - labelBounds.z * 0.5f, screenPosition.y + labelBounds.w * 0.5f);
      labels[labelIndex].show();

      boolean mouseOver = false;
      final Ray2 screenRay = context.pickRay(screenPosition.x, screenPosition.y);
      // Only rotated boxes are hit-tested; otherwise mouseOver stays false and the default font is
      // used.
      if (areaBox.isRotated()) {
        Matrix42 transformBoxToWorld = new Matrix42(areaBox.worldMatrix);
        // With the translation cleared, this matrix only turns and scales the ray direction, never
        // shifts it.
        transformBoxToWorld.setTranslation(0, 0, 0);
        final Ray2 model = new Ray2();
        model.origin.setVector(screenRay.origin);
        model.origin.mul(areaBox.worldMatrix);
        model.direction.setVector(screenRay.direction);
        model.direction.mul(transformBoxToWorld);
        mouseOver = areaBox.bounds.intersects(model);
      }
      if (mouseOver) {
        ((TextImage2D) labels[labelIndex].getComponent(RenderComponents.TEXT_IMAGE)).getChild(0).font = altFont;
      } else {
        ((TextImage2D) labels[labelIndex].getComponent(RenderComponents.TEXT_IMAGE)).getChild(0).font = defaultFont;
      }
    } else {
      // A hidden label keeps its last position and font until the next placement.
      labels[labelIndex].hide();
    }
  }
}
