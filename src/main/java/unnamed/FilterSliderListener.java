/*
 * Slider change callback that follows one pattern for each kind. It stores the value as a float
 * preference against the SettingsController's activity. It then tells the controller's listener,
 * if one is set, that the slider item was selected. Finally it notifies the API client of the
 * change, but only while the client reports active. The activity must be non-null, since
 * requireNonNull throws before anything is saved.
 */
package unnamed;

import java.util.Objects;

import app.controller2.AppController;
import app.controller.ItemsScreen.ItemActions;
import app.cart.controller.SettingsController;
import app.settings.items.SliderItem;
import app.preferences.AppPreferences;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Saves a slider value as an image setting and notifies; kind 0, 1 and 2 select
 * luminosity, contrast and saturation.
 */
public final class FilterSliderListener extends Lambda<Unit> implements Function2<SliderItem, Double, Unit> {

    public final int kind;
    public final Object controller;

    @Override
    public final Unit invoke(SliderItem sliderItem, Double sliderValue) {
        AppController appController;
        Unit unit = Unit.INSTANCE;
        ItemActions listener;
        switch (this.kind) {
            case 0: {
                // The value is stored as a float, so double precision is lost.
                double value = sliderValue.doubleValue();
                // Worked case: a slider value of 0.123456789 is saved as about 0.12345679f.
                AppPreferences.INSTANCE.setFloat(Objects.requireNonNull(((SettingsController)this.controller).getActivity()), "LUMINOSITY_VALUE", (float)value);
                // The listener is optional. A null one only skips onSelect, because the preference
                // has already been written.
                listener = ((SettingsController)this.controller).getListener();
                if (listener != null) {
                    listener.onSelect(sliderItem);
                }

                appController = AppController.instance;
                // Only an active API client is told of the change; the stored preference is
                // written either way.
                if (AppController.getApiClient().isActive()) {
                    AppController.getApiClient().onLuminosityChanged();
                }
                break;
            }
            case 1: {
                double value = sliderValue.doubleValue();
                // Kind 1 pairs CONTRAST_VALUE with onContrastChanged, in the same way kind 0 pairs
                // luminosity with onLuminosityChanged.
                AppPreferences.INSTANCE.setFloat(Objects.requireNonNull(((SettingsController)this.controller).getActivity()), "CONTRAST_VALUE", (float)value);
                listener = ((SettingsController)this.controller).getListener();
                if (listener != null) {
                    listener.onSelect(sliderItem);
                }

                appController = AppController.instance;
                if (AppController.getApiClient().isActive()) {
                    AppController.getApiClient().onContrastChanged();
                }
                break;
            }
            case 2: {
                double value = sliderValue.doubleValue();
                AppPreferences.INSTANCE.setFloat(Objects.requireNonNull(((SettingsController)this.controller).getActivity()), "SATURATION_VALUE", (float)value);
                listener = ((SettingsController)this.controller).getListener();
                if (listener != null) {
                    listener.onSelect(sliderItem);
                }

                appController = AppController.instance;
                if (AppController.getApiClient().isActive()) {
                    AppController.getApiClient().onSaturationChanged();
                }
                break;
            }
            default:
                // Any other kind value throws NullPointerException.
                throw null;
        }

        // The only return, giving Unit.INSTANCE after any valid kind.
        return unit;
    }

    public FilterSliderListener(int kind, Object controller) {
        super(2);
        this.kind = kind;
        this.controller = controller;
    }
}
