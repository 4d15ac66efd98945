package app.ui.flip;

import app.graphics.math.Color2;
import app.graphics.math.Colors;
import app.feature.style.Style;
import app.feature.style.StyleFactory;
import app.assets.Assets;
import shader.defaults.ShaderUtils;
import app.render.dimension.DimensionObj;
import app.labels.LabelledObj;

/**
 * Defines how labels should be arranged and styled around the {@link FlipWidget}.
 */
public class FlipStyle {
  /** Default color. */
  public static final Color2 DEFAULT_COLOR = new Color2(0.549f, 0.549f, 0.549f, 1f);

  /** Simple label style. */
  public static final FlipStyle PRESET_SIMPLE = new FlipStyle(
      SideLabelFactory.INSTANCE, LeftLabelFactory.INSTANCE, ColoredModelFactory.INSTANCE,
      Style.Builder.ofSized("fonts/proxima nova.ttf", 13, Colors.WHITE)
  );

  /** Label style for Montserrat font. */
  public static final FlipStyle PRESET_MONTSERRAT = new FlipStyle(
      CenteredLabelFactory.INSTANCE, RightLabelFactory.INSTANCE, PlainModelFactory.INSTANCE,
      Style.Builder.build("fonts/Montserrat-Regular.ttf", 13, Colors.WHITE, 2f, Colors.BLACK, false)
  );

  /** Label style with a dark and a light Montserrat font. */
  public static final FlipStyle PRESET_HIGHLIGHT = new FlipStyle(
      HighlightLabelFactory.INSTANCE,
      ValueLabelFactory.INSTANCE,
      PairModelFactory.INSTANCE,
      Style.Builder.ofSized("fonts/Montserrat-Regular.ttf", 13, new Color2(0.2f, 0.2f, 0.2f, 1f)),
      Style.Builder.ofSized("fonts/Montserrat-Regular.ttf", 13, new Color2(0.8f, 0.8f, 0.8f, 1f))
  );

  /** Dimension style of the classic mode. */
  public static final FlipStyle DEFAULT = PRESET_SIMPLE;

  /** Dimension style of the city furniture mode. */
  public static final FlipStyle CITY_SCREENSHOT = PRESET_MONTSERRAT;

  /** Dimension style of the pretty lines mode. */
  public static final FlipStyle PRETTY_LINE_CONFIG = PRESET_HIGHLIGHT;

  /** {@link LabelFactory} for the labels shown in the dimension mode. */
  public final LabelFactory primaryLabelFactory;
  /** {@link LabelFactory} for the labels shown in the overall mode. */
  public final LabelFactory secondaryLabelFactory;

  /** {@link ModelFactory} for creating text labels. */
  public final ModelFactory modelFactory;

  /** Font styles. */
  public final Style.Builder[] fontStyles;

  /**
   * Create a style.
   *
   * @param primaryLabelFactory   {@link LabelFactory} for the labels shown in the dimension mode
   * @param secondaryLabelFactory {@link LabelFactory} for the labels shown in the overall mode
   * @param modelFactory          {@link ModelFactory} for creating text labels
   * @param fontStyles            Font styles, their size is set from the screen size class.
   */
  public FlipStyle(
      final LabelFactory primaryLabelFactory,
      final LabelFactory secondaryLabelFactory,
      final ModelFactory modelFactory,
      final Style.Builder... fontStyles) {
    // The size given to each builder is discarded; every font gets a size derived from the screen
    // size class.
    final int fontSize;
    // This switches on ordinal position, so reordering the size class enum changes the font sizes.
    switch (Assets.settings.ordinal()) {
      case 0:
        fontSize = 13;
        break;
      case 2:
        fontSize = 32;
        break;
      case 3:
        fontSize = 42;
        break;
      case 4:
      case 5:
        fontSize = 52;
        break;
      // Ordinal 1 and any ordinal beyond 5 both fall back to 22.
      case 1:
      default:
        fontSize = 22;
        break;
    }

    // Integer division halves the size, so 13 becomes 6 and 22 becomes 11.
    final int size = ShaderUtils.isIosPortrait() ? fontSize / 2 : fontSize;
    // The passed builders are changed in place, so a builder shared with another style takes this
    // size too.
    for (int i = 0, n = fontStyles.length; i < n; i++) {
      fontStyles[i].size = size;
    }

    this.primaryLabelFactory = primaryLabelFactory;
    this.secondaryLabelFactory = secondaryLabelFactory;
    this.modelFactory = modelFactory;
    this.fontStyles = fontStyles;
  }

  /**
   * Retrieve the font style at the given index.
   *
   * @param index the index of the font style
   *
   * @return a font style
   */
  public final Style getFont(int index) {
    // A new style object is created on every call; an index past the array end throws.
    return ShaderUtils.instantiate(StyleFactory.class).create(fontStyles[index]);
  }

  /** Creates the text labels of a widget. */
  @FunctionalInterface
  public interface ModelFactory {
    LabelledObj create(FlipWidget holder, FlipStyle style);
  }

  /** Creates the dimension labels of a widget. */
  @FunctionalInterface
  public interface LabelFactory {
    DimensionObj create(FlipWidget holder, FlipStyle style);
  }
}
