package app.ui.flip;

import app.labels.LabelledObj;
import app.labels.TripleLabel;

/**
 * A {@link FlipStyle.ModelFactory} which creates a {@link TripleLabel} with the first font in the default color.
 */
public final class PlainModelFactory implements FlipStyle.ModelFactory {
  /**
   * Shared stateless instance, usable by any number of styles at once.
   */
  public static final PlainModelFactory INSTANCE = new PlainModelFactory();

  @Override
  public final LabelledObj create(FlipWidget holder, FlipStyle style) {
    // Reads font index 0 only; an empty font list fails here with an index error.
    return new TripleLabel(holder, style.getFont(0), FlipStyle.DEFAULT_COLOR);
  }
}
