package unnamed;

import android.content.Context;

import app.preferences.AppPreferences;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Each static instance is one lambda selected by kind; invoke reads one stored preference for a
 * Context and always returns it boxed as a Double.
 */
public final class ConfigValueGetter extends Lambda<Double> implements kotlin.jvm.functions.Function1<Context, Double> {
    public static final ConfigValueGetter fovFactor = new ConfigValueGetter(4);
    public static final ConfigValueGetter initialZoom = new ConfigValueGetter(3);
    public static final ConfigValueGetter outputHeight = new ConfigValueGetter(0);
    public static final ConfigValueGetter outputWidth = new ConfigValueGetter(5);
    public static final ConfigValueGetter viewAngleHorizontal = new ConfigValueGetter(1);
    public static final ConfigValueGetter viewAngleVertical = new ConfigValueGetter(2);
    public final int kind;

    @Override
    public final Double invoke(Context obj) {
        // An unknown kind reaches default and throws a NullPointerException, so only kinds 0 to 5
        // are valid.
        switch (this.kind) {
            case 0:
                Context context = (Context) obj;
                Intrinsics.checkNotNullParameter(context, "context");
                return Double.valueOf((double) AppPreferences.INSTANCE.getInt(context, "RALRALIX_OUTPUT_HEIGHT"));
            case 1:
                Context context2 = (Context) obj;
                Intrinsics.checkNotNullParameter(context2, "context");
                return Double.valueOf((double) AppPreferences.INSTANCE.getInt(context2, "RALRALIX_VIEW_ANGLE_HORIZONTAL"));
            case 2:
                Context context3 = (Context) obj;
                Intrinsics.checkNotNullParameter(context3, "context");
                return Double.valueOf((double) AppPreferences.INSTANCE.getInt(context3, "RALRALIX_VIEW_ANGLE_VERTICAL"));
            case 3:
                Context context4 = (Context) obj;
                Intrinsics.checkNotNullParameter(context4, "context");
                // Initial zoom is the only value read as a float; the others are stored ints
                // widened to double, e.g. 1080 becomes 1080.0.
                return Double.valueOf((double) AppPreferences.INSTANCE.getFloat(context4, "CONFIGURATOR_INITIAL_ZOOM"));
            case 4:
                Context context5 = (Context) obj;
                Intrinsics.checkNotNullParameter(context5, "context");
                return Double.valueOf((double) AppPreferences.INSTANCE.getInt(context5, "RALRALIX_FOV_FACTOR"));
            case 5:
                Context context6 = (Context) obj;
                Intrinsics.checkNotNullParameter(context6, "context");
                return Double.valueOf((double) AppPreferences.INSTANCE.getInt(context6, "RALRALIX_OUTPUT_WIDTH"));
            default:
                throw null;
        }
    }

    public ConfigValueGetter(int kind) {
        super(1);
        this.kind = kind;
    }
}
