/*
 * Switch callback that writes the checked state as a boolean preference keyed per Catalog, using
 * the SettingsController's activity as Context. Kind 0 uses the price display key and then
 * invalidates the model's price display. Kind 1 uses the default currency key and does no
 * invalidation. These are the same keys that CatalogLabelFunction reads.
 */
package unnamed;

import android.widget.CompoundButton;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.objects.server.Catalog;

import java.util.Objects;

import app.cart.controller.SettingsController;
import app.preferences.AppPreferences;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Handles a settings switch; kind selects which catalog preference the checked state is
 * saved to.
 */
public final class PriceToggleListener extends Lambda<Unit> implements Function2<CompoundButton, Boolean, Unit> {

    public final int kind;
    public final Object controller;
    public final Object catalog;

    @Override
    public final Unit invoke(CompoundButton buttonView, Boolean isChecked) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                // Unboxing isChecked throws NullPointerException on a null Boolean before the
                // preference is written.
                boolean priceChecked = isChecked;
                AppPreferences.INSTANCE.setBoolean(
                    Objects.requireNonNull(((SettingsController)this.controller).getActivity()),
                    AppPreferences.INSTANCE.getPriceDisplayKey((Catalog)this.catalog),
                    priceChecked
                );
                // Invalidation runs only after the write has completed, so the preference already
                // holds the new state.
                Model.invalidatePriceDisplay();
                break;
            case 1:
                boolean currencyChecked = isChecked;
                AppPreferences.INSTANCE.setBoolean(
                    Objects.requireNonNull(((SettingsController)this.controller).getActivity()),
                    AppPreferences.INSTANCE.getDefaultCurrencyKey((Catalog)this.catalog),
                    currencyChecked
                );
                break;
            default:
                // Any other kind value throws NullPointerException.
                throw null;
        }

        return unit;
    }

    public PriceToggleListener(int kind, Object controller, Object catalog) {
        super(2);
        this.kind = kind;
        this.controller = controller;
        this.catalog = catalog;
    }
}
