package app.ui.flip;

import app.labels.ArrayLabels;
import app.labels.LabelledObj;

/**
 * A {@link FlipStyle.ModelFactory} which creates {@link ArrayLabels} with the first two fonts.
 */
public final class PairModelFactory implements FlipStyle.ModelFactory {
  /**
   * Shared stateless instance, usable by any number of styles.
   */
  public static final PairModelFactory INSTANCE = new PairModelFactory();

  @Override
  public final LabelledObj create(FlipWidget holder, FlipStyle style) {
    // Reads font indexes 0 and 1, so the style must supply at least two font builders.
    return new ArrayLabels(holder, style.getFont(0), style.getFont(1));
  }
}
