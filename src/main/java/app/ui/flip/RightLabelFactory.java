package app.ui.flip;

import app.render.dimension.ArcDimension;
import app.render.dimension.DimensionObj;

/**
 * A {@link FlipStyle.LabelFactory} which creates labels with an {@link ArcDimension} model.
 */
public final class RightLabelFactory implements FlipStyle.LabelFactory {
  /**
   * Shared stateless instance; the style argument is ignored by create.
   */
  public static final RightLabelFactory INSTANCE = new RightLabelFactory();

  @Override
  public final DimensionObj create(FlipWidget holder, FlipStyle style) {
    // Same construction as the left factory; the style passed in is not consulted.
    return new ArcDimension(holder, FlipStyle.DEFAULT_COLOR);
  }
}
