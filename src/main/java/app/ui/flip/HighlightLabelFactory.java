package app.ui.flip;

import app.graphics.math.Color2;
import app.render.dimension.DimensionObj;
import app.render.dimension.PrettyLineDimension;

/**
 * A {@link FlipStyle.LabelFactory} which creates labels with a dark grey {@link PrettyLineDimension} model.
 */
public final class HighlightLabelFactory implements FlipStyle.LabelFactory {
  /**
   * Shared stateless instance; the style argument is ignored by create.
   */
  public static final HighlightLabelFactory INSTANCE = new HighlightLabelFactory();

  @Override
  public final DimensionObj create(FlipWidget holder, FlipStyle style) {
    // A new color object is built on every call, so no two labels share one color instance.
    return new PrettyLineDimension(holder, new Color2(0.2f, 0.2f, 0.2f, 1f));
  }
}
