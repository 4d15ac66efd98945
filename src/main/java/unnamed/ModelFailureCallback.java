/*
 * Forwards an error raised while removing a model to the configurator model's removal error
 * handler, together with the held controller. Kinds 0 and 1 are handled alike; any other kind
 * throws only once onError is called.
 */
package unnamed;

import app.dorraren.ConfiguratorController;
import app.configuration.loading.unloading.ConfiguratorModel;
import app.command.ModelUtils;

public final class ModelFailureCallback implements ModelUtils.ErrorCallback {
    // both variants report the error the same way
    public final int kind;
    public final Object model;
    public final Object controller;

    public ModelFailureCallback(int kind, Object model, Object controller) {
        this.kind = kind;
        this.model = model;
        this.controller = controller;
    }

    @Override
    public final void onError(Exception exc) {
        if (this.kind != 0) {
            if (this.kind != 1) {
                throw null;
            }
            ConfiguratorController configuratorController = (ConfiguratorController) this.controller;
            ((ConfiguratorModel) this.model).onRemoveError(configuratorController, exc);
            return;
        }
        ConfiguratorController configuratorController2 = (ConfiguratorController) this.controller;
        ((ConfiguratorModel) this.model).onRemoveError(configuratorController2, exc);
    }
}
