/*
 * Reads one of three stored image adjustment values (luminosity, contrast or saturation) from
 * AppPreferences and returns it as a Double. All three can then be used as the same
 * Context-to-Double function. The shared instances differ only in kind, which picks the preference
 * key.
 */
package unnamed;

import android.content.Context;

import app.preferences.AppPreferences;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ColorValueGetter extends Lambda<Double> implements kotlin.jvm.functions.Function1<Context, Double> {
    public static final ColorValueGetter contrast = new ColorValueGetter(1);
    public static final ColorValueGetter luminosity = new ColorValueGetter(0);
    public static final ColorValueGetter saturation = new ColorValueGetter(2);
    /**
     * Fixed at construction: 0 is luminosity, 1 contrast and 2 saturation; any other value makes
     * invoke throw.
     */
    public final int kind;

    @Override
    public final Double invoke(Context context) {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(context, "context");
                // The value is stored as a float and widened to double, so a stored 0.1f comes
                // back as about 0.10000000149, not exactly 0.1.
                return Double.valueOf((double) AppPreferences.INSTANCE.getFloat(context, "LUMINOSITY_VALUE"));
            case 1:
                Intrinsics.checkNotNullParameter(context, "context");
                return Double.valueOf((double) AppPreferences.INSTANCE.getFloat(context, "CONTRAST_VALUE"));
            case 2:
                Intrinsics.checkNotNullParameter(context, "context");
                return Double.valueOf((double) AppPreferences.INSTANCE.getFloat(context, "SATURATION_VALUE"));
            default:
                throw null;
        }
    }

    public ColorValueGetter(int kind) {
        super(1);
        this.kind = kind;
    }
}
