package app.ui.flip;

import app.render.dimension.DimensionObj;
import app.render.dimension.LineBox;

/**
 * A {@link FlipStyle.LabelFactory} which creates labels with a {@link LineBox} model.
 */
public final class CenteredLabelFactory implements FlipStyle.LabelFactory {
  /**
   * Shared stateless instance; the style argument is ignored by create.
   */
  public static final CenteredLabelFactory INSTANCE = new CenteredLabelFactory();

  @Override
  public final DimensionObj create(FlipWidget holder, FlipStyle style) {
    // The 0.0f argument is passed as is; the style passed in is not consulted.
    return new LineBox(holder, 0.0f, FlipStyle.DEFAULT_COLOR);
  }
}
