package unnamed;

import android.content.Context;

import app.preferences.AppPreferences;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Reads a stored float image setting per kind and returns it as a Double: 0 luminosity, 1
 * contrast, 2 saturation.
 */
public final class ColorValueGetter extends Lambda<Double> implements kotlin.jvm.functions.Function1<Context, Double> {
    public static final ColorValueGetter contrast = new ColorValueGetter(1);
    public static final ColorValueGetter luminosity = new ColorValueGetter(0);
    public static final ColorValueGetter saturation = new ColorValueGetter(2);
    public final int kind;

    @Override
    public final Double invoke(Context obj) {
        // Kind numbers do not follow field declaration order; other values throw.
        switch (this.kind) {
            case 0:
                Context context = (Context) obj;
                Intrinsics.checkNotNullParameter(context, "context");
                return Double.valueOf((double) AppPreferences.INSTANCE.getFloat(context, "LUMINOSITY_VALUE"));
            case 1:
                Context context2 = (Context) obj;
                Intrinsics.checkNotNullParameter(context2, "context");
                return Double.valueOf((double) AppPreferences.INSTANCE.getFloat(context2, "CONTRAST_VALUE"));
            case 2:
                Context context3 = (Context) obj;
                Intrinsics.checkNotNullParameter(context3, "context");
                return Double.valueOf((double) AppPreferences.INSTANCE.getFloat(context3, "SATURATION_VALUE"));
            default:
                throw null;
        }
    }

    public ColorValueGetter(int kind) {
        super(1);
        this.kind = kind;
    }
}
