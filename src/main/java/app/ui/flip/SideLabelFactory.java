package app.ui.flip;

import app.render.dimension.DimensionObj;
import app.render.dimension.LineDimension;

/**
 * A {@link FlipStyle.LabelFactory} which creates labels with a {@link LineDimension} model.
 */
public final class SideLabelFactory implements FlipStyle.LabelFactory {
  /**
   * Shared stateless instance; the style argument is ignored by create.
   */
  public static final SideLabelFactory INSTANCE = new SideLabelFactory();

  @Override
  public final DimensionObj create(FlipWidget holder, FlipStyle style) {
    // The numeric arguments are fixed here and do not depend on the style passed in.
    return new LineDimension(holder, LineDimension.Placement.SIDE, 20.0f, 1.0f, FlipStyle.DEFAULT_COLOR, 10.0f);
  }
}
