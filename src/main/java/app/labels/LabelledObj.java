package app.labels;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;

import app.comparator.ConvexHull;
import app.comparator.OrientedBox;
import app.render.scene2.Pointer;
import app.render.dimension.DimensionObj;
import gfx.matrix.Matrix42;

/** A set of labels attached to a ComposedObj, with a scale. */
public abstract class LabelledObj extends ComposedObj {
  /** Font scale. */
  public float scale;

  /**
   * Build from a parent object.
   *
   * @param parent Parent object.
   */
  public LabelledObj(final BasicObj parent) {
    // The labels are created as children of this object, so removing the parent removes them with
    // it.
    super(parent);
  }

  /**
   * Set label scale.
   *
   * @param scale New scale.
   */
  public abstract void setScale3(float scale);

  /**
   * Set labels texts.
   *
   * @param label0 First text.
   * @param label1 Second text.
   * @param label2 Third text.
   * @param prefix Text appended to each label.
   */
  public abstract void setTexts(String label0, String label1, String label2, final String prefix);

  /**
   * Place labels on dimension object.
   *
   * @param camera Project labels to screen coordinates.
   * @param dimension {@link DimensionObj}.
   */
  public abstract void placeLabels(Pointer.Camera2 camera, DimensionObj dimension);

  /**
   * Labels occupy no 3D volume, so every bounding query answers with a fresh empty box; callers
   * can modify the result without touching shared state.
   */
  @Override
  public OrientedBox getObjectBoundingBox() {
    return new OrientedBox();
  }

  @Override
  public OrientedBox getWorldBoundingBox(Matrix42 parentWorldTransform) {
    return new OrientedBox();
  }

  /**
   * Like the boxes, hulls are always new and empty, so labels never add to picking or collision
   * shapes.
   */
  @Override
  public ConvexHull getObjectHull() {
    return new ConvexHull();
  }

  @Override
  public ConvexHull getWorldHull() {
    return new ConvexHull();
  }
}
