package app.ui.flip;

import app.render.dimension.ArcDimension;
import app.render.dimension.DimensionObj;

/**
 * A {@link FlipStyle.LabelFactory} which creates labels with an {@link ArcDimension} model.
 */
public final class ValueLabelFactory implements FlipStyle.LabelFactory {
  /**
   * Shared stateless instance; the style argument is ignored by create.
   */
  public static final ValueLabelFactory INSTANCE = new ValueLabelFactory();

  @Override
  public final DimensionObj create(FlipWidget holder, FlipStyle style) {
    // The style passed in is not consulted; the color is always the shared default gray.
    return new ArcDimension(holder, FlipStyle.DEFAULT_COLOR);
  }
}
