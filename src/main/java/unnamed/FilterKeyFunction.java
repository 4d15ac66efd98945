/*
 * Reads one double-valued filter setting from the app parameters for a given context, with the key
 * picked by kind. Six shared instances cover the beta, dcutoff and mincutoff values of the
 * translation and rotation filters, so callers can pass one wherever a Context-to-Double function
 * is expected.
 */
package unnamed;

import android.content.Context;

import app.parameters.AppParameters;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class FilterKeyFunction extends Lambda<Double> implements Function1<Context, Double> {
    /**
     * The constant names follow the key each instance reads, not the kind order; for example, kind
     * 5 reads the translation mincutoff and is listed last.
     */
    public static final FilterKeyFunction translationBeta = new FilterKeyFunction(0);
    public static final FilterKeyFunction translationDcutoff = new FilterKeyFunction(1);
    public static final FilterKeyFunction rotationMincutoff = new FilterKeyFunction(2);
    public static final FilterKeyFunction rotationBeta = new FilterKeyFunction(3);
    public static final FilterKeyFunction rotationDcutoff = new FilterKeyFunction(4);
    public static final FilterKeyFunction translationMincutoff = new FilterKeyFunction(5);
    // selects which filter setting is read
    public final int kind;

    public FilterKeyFunction(int kind) {
        // The 1 passed to Lambda is the function's arity, matching the single Context argument.
        super(1);
        this.kind = kind;
    }

    @Override
    public final Double invoke(Context context) {
        // Any kind outside 0–5 throws instead of returning a default value.
        switch (this.kind) {
            case 0:
                return AppParameters.getDoubleSetting(context, "TRANSLATION_FILTER_BETA");
            case 1:
                return AppParameters.getDoubleSetting(context, "TRANSLATION_FILTER_DCUTOFF");
            case 2:
                return AppParameters.getDoubleSetting(context, "ROTATION_FILTER_MINCUTOFF");
            case 3:
                return AppParameters.getDoubleSetting(context, "ROTATION_FILTER_BETA");
            case 4:
                return AppParameters.getDoubleSetting(context, "ROTATION_FILTER_DCUTOFF");
            case 5:
                return AppParameters.getDoubleSetting(context, "TRANSLATION_FILTER_MINCUTOFF");
            default:
                throw null;
        }
    }
}
