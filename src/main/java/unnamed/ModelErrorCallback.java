/*
 * Forwards a model loading error to the configurator model, together with the controller, the
 * session, the item list and the ERROR_ON_MODEL message. The kind only has to be 0 or 1. Any other
 * value throws when the error arrives, not at construction.
 */
package unnamed;

import com.talrerel.osmose.core.model.enums.application.Strings;

import app.dorraren.ConfiguratorController;
import app.configuration.loading.unloading.ConfiguratorModel;
import app.configurator.ConfigurationSession;
import app.command.ModelUtils;

import java.util.List;

public final class ModelErrorCallback implements ModelUtils.ErrorCallback {
    // both variants report the error the same way
    public final int kind;
    public final Object model;
    public final Object controller;
    public final Object session;
    /**
     * Passed on as a raw List, so the element type is not checked here.
     */
    public final Object items;

    public ModelErrorCallback(int kind, Object model, Object controller, Object session, Object items) {
        this.kind = kind;
        this.model = model;
        this.controller = controller;
        this.session = session;
        this.items = items;
    }

    @Override
    public final void onError(Exception exc) {
        if (this.kind != 0) {
            if (this.kind != 1) {
                throw null;
            }
            // All three held objects are cast only here, so a wrong type surfaces as a
            // ClassCastException during error handling.
            ConfiguratorController configuratorController = (ConfiguratorController) this.controller;
            ((ConfiguratorModel) this.model).onModelLoadError(configuratorController, exc, Strings.ERROR_ON_MODEL, (ConfigurationSession) this.session, (List) this.items);
            return;
        }
        ConfiguratorController configuratorController2 = (ConfiguratorController) this.controller;
        ((ConfiguratorModel) this.model).onModelLoadError(configuratorController2, exc, Strings.ERROR_ON_MODEL, (ConfigurationSession) this.session, (List) this.items);
    }
}
