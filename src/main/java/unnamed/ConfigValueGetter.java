/*
 * Reads one of six stored viewer settings from AppPreferences and returns it as a Double, so all
 * of them share the Context-to-Double function shape. The settings are output size, view angles,
 * field-of-view factor and initial zoom. Each shared instance carries a kind code that picks the
 * key. The codes do not follow declaration order, so outputHeight is 0 and outputWidth is 5.
 */
package unnamed;

import android.content.Context;

import app.preferences.AppPreferences;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ConfigValueGetter extends Lambda<Double> implements kotlin.jvm.functions.Function1<Context, Double> {
    public static final ConfigValueGetter fovFactor = new ConfigValueGetter(4);
    public static final ConfigValueGetter initialZoom = new ConfigValueGetter(3);
    public static final ConfigValueGetter outputHeight = new ConfigValueGetter(0);
    public static final ConfigValueGetter outputWidth = new ConfigValueGetter(5);
    public static final ConfigValueGetter viewAngleHorizontal = new ConfigValueGetter(1);
    public static final ConfigValueGetter viewAngleVertical = new ConfigValueGetter(2);
    /**
     * Key selector from 0 to 5; any other value makes invoke throw before any preference is read.
     */
    public final int kind;

    @Override
    public final Double invoke(Context context) {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(context, "context");
                // The value is stored as an int, and widening to double is exact, so 1080 comes
                // back as 1080.0.
                return Double.valueOf((double) AppPreferences.INSTANCE.getInt(context, "RALRALIX_OUTPUT_HEIGHT"));
            case 1:
                Intrinsics.checkNotNullParameter(context, "context");
                return Double.valueOf((double) AppPreferences.INSTANCE.getInt(context, "RALRALIX_VIEW_ANGLE_HORIZONTAL"));
            case 2:
                Intrinsics.checkNotNullParameter(context, "context");
                return Double.valueOf((double) AppPreferences.INSTANCE.getInt(context, "RALRALIX_VIEW_ANGLE_VERTICAL"));
            case 3:
                Intrinsics.checkNotNullParameter(context, "context");
                // Only this key is read with getFloat; the other five are read as ints.
                return Double.valueOf((double) AppPreferences.INSTANCE.getFloat(context, "CONFIGURATOR_INITIAL_ZOOM"));
            case 4:
                Intrinsics.checkNotNullParameter(context, "context");
                return Double.valueOf((double) AppPreferences.INSTANCE.getInt(context, "RALRALIX_FOV_FACTOR"));
            case 5:
                Intrinsics.checkNotNullParameter(context, "context");
                return Double.valueOf((double) AppPreferences.INSTANCE.getInt(context, "RALRALIX_OUTPUT_WIDTH"));
            default:
                throw null;
        }
    }

    public ConfigValueGetter(int kind) {
        super(1);
        this.kind = kind;
    }
}
