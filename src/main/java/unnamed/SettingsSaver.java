/*
 * Writes one numeric viewer setting to the app preferences from a Double, with the key picked by
 * kind. Six shared instances cover output width and height, horizontal and vertical view angles,
 * FOV factor and initial zoom. All of these except initial zoom are stored as ints; initial zoom
 * is stored as a float.
 */
package unnamed;

import android.content.Context;

import app.preferences.AppPreferences;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class SettingsSaver extends Lambda<Unit> implements Function2<Context, Double, Unit> {
    /**
     * The constants are listed by name, not by kind: kind 0 is output width, and kind 5 is the FOV
     * factor.
     */
    public static final SettingsSaver fovFactor = new SettingsSaver(5);
    public static final SettingsSaver initialZoom = new SettingsSaver(4);
    public static final SettingsSaver outputHeight = new SettingsSaver(1);
    public static final SettingsSaver outputWidth = new SettingsSaver(0);
    public static final SettingsSaver viewAngleHorizontal = new SettingsSaver(2);
    public static final SettingsSaver viewAngleVertical = new SettingsSaver(3);
    // selects which preference is written
    public final int kind;

    public SettingsSaver(int kind) {
        // The 2 is the Lambda arity, for the Context and Double arguments.
        super(2);
        this.kind = kind;
    }

    @Override
    public final Unit invoke(Context context, Double value) {
        switch (this.kind) {
            case 0:
                // Unboxing a null value throws before anything is written.
                double doubleValue = value.doubleValue();
                // The cast to int truncates toward zero, so 12.9 is stored as 12 and -0.5 as 0.
                // Values beyond the int range become the nearest int limit, and NaN becomes 0.
                AppPreferences.INSTANCE.setInt(context, "RALRALIX_OUTPUT_WIDTH", (int) doubleValue);
                return Unit.INSTANCE;
            case 1:
                double doubleValue2 = value.doubleValue();
                AppPreferences.INSTANCE.setInt(context, "RALRALIX_OUTPUT_HEIGHT", (int) doubleValue2);
                return Unit.INSTANCE;
            case 2:
                double doubleValue3 = value.doubleValue();
                AppPreferences.INSTANCE.setInt(context, "RALRALIX_VIEW_ANGLE_HORIZONTAL", (int) doubleValue3);
                return Unit.INSTANCE;
            case 3:
                double doubleValue4 = value.doubleValue();
                AppPreferences.INSTANCE.setInt(context, "RALRALIX_VIEW_ANGLE_VERTICAL", (int) doubleValue4);
                return Unit.INSTANCE;
            case 4:
                double doubleValue5 = value.doubleValue();
                // Initial zoom keeps its fraction as a float; for example, 1.25 stays 1.25.
                AppPreferences.INSTANCE.setFloat(context, "CONFIGURATOR_INITIAL_ZOOM", (float) doubleValue5);
                return Unit.INSTANCE;
            case 5:
                double doubleValue6 = value.doubleValue();
                AppPreferences.INSTANCE.setInt(context, "RALRALIX_FOV_FACTOR", (int) doubleValue6);
                return Unit.INSTANCE;
            default:
                throw null;
        }
    }
}
