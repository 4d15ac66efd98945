package app.view.overlay;

import com.badlogic.gdx.Gdx;

/** Detect screen's Density */
public enum ScreenDensity {
  /**
   * The argument is the click tolerance in pixels and grows with density. DENSITY_4 keeps the same
   * 30 as DENSITY_3.
   */
  DENSITY_0_75(5), DENSITY_1(10), DENSITY_1_5(15), DENSITY_2(20), DENSITY_3(30),
  DENSITY_4(30), DENSITY_ERROR(5);

  /** Clic precision in pixel. */
  public final int clicPrecision;

  ScreenDensity(final int clicPrecision) {
    this.clicPrecision = clicPrecision;
  }

  /**
   * Detect the screen's Density.
   *
   * @return {@link ScreenDensity} : Density detected.
   */
  public static ScreenDensity getDensityScreen() {
    ScreenDensity density;
    final float densityDpi = Gdx.graphics.getDensity();
    // Upper bounds are inclusive, so a density of exactly 1.0 maps to DENSITY_1 and anything above
    // 3.0 maps to DENSITY_4. DENSITY_ERROR is never returned here.
    if (densityDpi <= 0.75f) {
      // low density
      density = DENSITY_0_75;
    } else if (densityDpi <= 1.0f) {
      // medium density
      density = DENSITY_1;
    } else if (densityDpi <= 1.5f) {
      // high density
      density = DENSITY_1_5;
    } else if (densityDpi <= 2.0f) {
      // x-high density
      density = DENSITY_2;
    } else if (densityDpi <= 3.0f) {
      // xx-high density
      density = DENSITY_3;
    } else {
      // xxx-high density
      density = DENSITY_4;
    }
    return density;
  }

  public static float getDensityValue() {
    return Gdx.graphics.getDensity();
  }

}
