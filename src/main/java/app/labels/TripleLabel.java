package app.labels;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

import app.collections.InnerArray;
import app.comparator.OrientedBox;
import app.feature.style.Style;
import app.render.scene2.Pointer;
import app.graphics.math.Color2;
import app.render.dimension.DimensionObj;
import app.render.scene.BitmapFontWrapper;
import app.scene.Text2D;
import gfx.math.vector2.Vector22;
import gfx.math.vector3.Vector32;
import gfx.model.Vector4;

/** Displays three dimension labels next to three edges of a box. */
public final class TripleLabel extends LabelledObj {

  /** Text styling */
  public final Style font;

  /** 2D text on the screen. */
  public final Text2D xLabel;

  public final Text2D yLabel;
  public final Text2D zLabel;

  /**
   * New instance.
   *
   * @param parent Parent object.
   * @param font Font of the labels.
   * @param color Color of the labels.
   */
  public TripleLabel(final BasicObj parent, final Style font, final Color2 color) {
    super(parent);
    this.font = font;
    xLabel = new Text2D(this, "", font);
    xLabel.setScale(1);
    xLabel.setColor(color);
    yLabel = new Text2D(this, "", font);
    yLabel.setScale(1);
    yLabel.setColor(color);
    zLabel = new Text2D(this, "", font);
    zLabel.setScale(1);
    zLabel.setColor(color);
  }

  @Override
  public void setScale3(final float newScale) {
    scale = newScale;
    xLabel.setScale(scale);
    yLabel.setScale(scale);
    zLabel.setScale(scale);
  }

  @Override
  public void setTexts(
      final String value1, final String value2, final String value3, final String prefix) {
    xLabel.setText(value1 + prefix);
    yLabel.setText(value2 + prefix);
    zLabel.setText(value3 + prefix);
  }

  @Override
  public void placeLabels(final Pointer.Camera2 camera, final DimensionObj dimension) {
    final Vector32 cornerProjection = camera.project(dimension.getBox().getCorner());
    final Vector22 corner = new Vector22(cornerProjection.x, cornerProjection.y);
    final InnerArray<OrientedBox.Edge> segments = dimension.getSegments(camera);
    // Segments 0, 1 and 2 are matched to the x, y and z labels in that order.
    placeLabel(camera, corner, segments.get(0), xLabel);
    placeLabel(camera, corner, segments.get(1), yLabel);
    placeLabel(camera, corner, segments.get(2), zLabel);
  }

  /**
   * Place a label on a segment.
   *
   * @param camera Projection camera.
   * @param corner The corner of the dimension segments, in screen coordinates.
   * @param edge The edge we need to put the text label in.
   * @param label The text
   */
  public void placeLabel(
      final Pointer camera, final Vector22 corner, final OrientedBox.Edge edge, final Text2D label) {
    if (edge != null) {
      // The edge endpoints are transformed in place, so the edges returned by getSegments are
      // changed; calling this twice on the same edge would apply the matrix twice.
      edge.start.mul(getMatrix());
      edge.end.mul(getMatrix());

      final Vector22 labelPosition = new Vector22();
      final Vector22 direction = new Vector22();
      final Vector32 middleVec = new Vector32(0);
      middleVec.setVector(edge.start);
      middleVec.addVector(edge.end);
      middleVec.scale(0.5f);
      // Only the projected x and y are kept; the depth component is dropped.
      middleVec.setVector(camera.project(middleVec));
      labelPosition.x = middleVec.x;
      labelPosition.y = middleVec.y;
      final Vector4 labelBounds = label.getBounds();
      labelBounds.x = labelPosition.x;
      // Bounds are moved to the edge midpoint, with y lowered by the label height; labelBounds is
      // a new vector, so this does not move the label itself.
      labelBounds.y = labelPosition.y - labelBounds.w;

      // Push the label 40 units away from the corner, on the side it faces.
      direction.set(labelPosition);
      direction.sub(corner);
      final float length = direction.len();
      // A zero-length direction, meaning the midpoint is on the corner, skips normalisation to
      // avoid a division by zero before setLength.
      if (length != 0) {
        direction.x = direction.x / length;
        direction.y = direction.y / length;
      }
      direction.setLength(40);
      // When the offset points left, the label width is also subtracted, so the text ends at the
      // pushed point rather than starting there and running back over the edge.
      if (direction.dot(1f, 0f) < 0) {
        direction.x -= labelBounds.z;
      }
      labelPosition.addVector(direction);

      label.setPosition(labelPosition.x, labelPosition.y);
      label.show();
    } else {
      // A null edge means that dimension has no visible segment, so its label is hidden rather
      // than left at an old position.
      label.hide();
    }
  }

  @Override
  public void remove() {
    // The font is disposed here, so the Style passed to the constructor cannot be used after this
    // label is removed.
    super.remove();
    ((BitmapFontWrapper) font).font.dispose();
  }
}
