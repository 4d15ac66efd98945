/*
 * Kotlin two-argument function used as a value-change callback. It unboxes the Double, writes it
 * through AppParameters.setDoubleSetting under a key fixed by kind, and then calls
 * stopCachingIfRunning on the SettingsController. Every case runs in this same order: store first,
 * then stop caching.
 */
package unnamed;

import android.content.Context;

import app.cart.controller.SettingsController;
import app.parameters.AppParameters;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Saves one filter tuning value per kind, 0 to 5, each under its own setting key.
 */
public final class FilterParameterListener extends Lambda<Unit> implements Function2<Context, Double, Unit> {

    public final int kind;
    /**
     * Cast to SettingsController only after the setting is written, so a holder of the wrong type
     * still leaves the new value stored before ClassCastException.
     */
    public final Object controller;

    @Override
    public final Unit invoke(Context context, Double valueArg) {
        Unit unit = Unit.INSTANCE;
        double value;
        // Kind-to-key mapping: 0 translation beta, 1 translation dcutoff, 2 rotation mincutoff, 3
        // rotation beta, 4 rotation dcutoff, 5 translation mincutoff. For example, kind 3 with 0.5
        // stores 0.5 under ROTATION_FILTER_BETA.
        switch (this.kind) {

            case 0:
                // The value is stored as a double.
                value = valueArg.doubleValue();
                AppParameters.setDoubleSetting(context, value, "TRANSLATION_FILTER_BETA");
                ((SettingsController)this.controller).stopCachingIfRunning();
                break;
            case 1:
                value = valueArg.doubleValue();
                AppParameters.setDoubleSetting(context, value, "TRANSLATION_FILTER_DCUTOFF");
                ((SettingsController)this.controller).stopCachingIfRunning();
                break;
            case 2:
                value = valueArg.doubleValue();
                AppParameters.setDoubleSetting(context, value, "ROTATION_FILTER_MINCUTOFF");
                ((SettingsController)this.controller).stopCachingIfRunning();
                break;
            case 3:
                value = valueArg.doubleValue();
                AppParameters.setDoubleSetting(context, value, "ROTATION_FILTER_BETA");
                ((SettingsController)this.controller).stopCachingIfRunning();
                break;
            case 4:
                value = valueArg.doubleValue();
                AppParameters.setDoubleSetting(context, value, "ROTATION_FILTER_DCUTOFF");
                ((SettingsController)this.controller).stopCachingIfRunning();
                break;
            case 5:
                value = valueArg.doubleValue();
                AppParameters.setDoubleSetting(context, value, "TRANSLATION_FILTER_MINCUTOFF");
                ((SettingsController)this.controller).stopCachingIfRunning();
                break;
            default:
                // Any other kind value throws NullPointerException.
                throw null;
        }
        // The only return path, reached after any valid kind, and it gives Unit.INSTANCE to Kotlin
        // callers.
        return unit;
    }

    public FilterParameterListener(int kind, Object controller) {
        // Arity 2 matches the Context and Double parameters of invoke.
        super(2);
        this.kind = kind;
        this.controller = controller;
    }
}
