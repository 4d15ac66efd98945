package app.ui.flip;

import app.graphics.math.Colors;
import app.labels.LabelledObj;
import app.labels.TripleLabel;

/**
 * A {@link FlipStyle.ModelFactory} which creates a {@link TripleLabel} with the first font in black.
 */
public final class ColoredModelFactory implements FlipStyle.ModelFactory {
  /**
   * Shared stateless instance; the factory holds no fields, so one object can serve every style.
   */
  public static final ColoredModelFactory INSTANCE = new ColoredModelFactory();

  @Override
  public final LabelledObj create(FlipWidget holder, FlipStyle style) {
    // Only font index 0 is read, so the style needs at least one font builder.
    return new TripleLabel(holder, style.getFont(0), Colors.BLACK);
  }
}
