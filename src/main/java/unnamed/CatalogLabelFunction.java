/*
 * Kotlin one-argument function that reads a boolean preference for a Catalog, with the key chosen
 * by kind: kind 0 uses the price display key and kind 1 the default currency key. The Context
 * comes from the caller on each invoke, so one instance can be reused.
 */
package unnamed;

import android.content.Context;

import com.talrerel.osmose.core.model.objects.server.Catalog;

import app.preferences.AppPreferences;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class CatalogLabelFunction extends Lambda<Boolean> implements Function1<Context, Boolean> {

    public final int kind;
    public final Object catalog;

    @Override
    public final Boolean invoke(Context context) {
        switch (this.kind) {
            case 0: {
                return AppPreferences.INSTANCE.getBoolean(context, AppPreferences.INSTANCE.getPriceDisplayKey((Catalog) this.catalog));
            }
            case 1: {
                return AppPreferences.INSTANCE.getBoolean(context, AppPreferences.INSTANCE.getDefaultCurrencyKey((Catalog) this.catalog));
            }
            default:
                // Any other kind value throws NullPointerException.
                throw null;
        }
    }

    public CatalogLabelFunction(int kind, Object catalog) {

        // Arity 1 passed to Lambda matches the single Context parameter of invoke.
        super(1);
        this.kind = kind;
        this.catalog = catalog;
    }
}
