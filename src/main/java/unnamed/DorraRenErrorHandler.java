/*
 * Error callback that forwards a load failure to ConfiguratorModel.onPartLoadError, together with
 * the captured controller, id, part list and item. All context is captured at construction, mostly
 * as plain Objects, and cast on each call. A wrong type therefore surfaces as ClassCastException
 * only when an error arrives. Kinds 0 and 1 run identical code.
 */
package unnamed;

import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem;

import java.util.List;

import app.command.ModelUtils.ErrorCallback;
import app.dorraren.ConfiguratorController;
import app.configuration.loading.unloading.ConfiguratorModel;

public final class DorraRenErrorHandler implements ErrorCallback {

    public final int kind;
    /**
     * Stored as a primitive long, so unlike the Object fields it needs no cast.
     */
    public final long id;
    public final Object configurationModel;
    public final Object configurator;
    public final Object parts;
    public final Object item;

    @Override
    public final void onError(Exception throwable) {
        switch (this.kind) {
            case 0: {
                ConfiguratorModel model = (ConfiguratorModel) this.configurationModel;
                ConfiguratorController controller = (ConfiguratorController) this.configurator;
                // The exception is passed on unchanged. The raw List cast checks only the
                // container type, never its elements.
                model.onPartLoadError(controller, throwable, this.id, (List) this.parts, (DorraRenItem) this.item);
                break;
            }
            case 1: {
                ConfiguratorModel model = (ConfiguratorModel) this.configurationModel;
                ConfiguratorController controller = (ConfiguratorController) this.configurator;
                model.onPartLoadError(controller, throwable, this.id, (List) this.parts, (DorraRenItem) this.item);
                break;
            }
            default: {
                // Any other kind value throws NullPointerException.
                throw null;
            }
        }

    }

    public DorraRenErrorHandler(int kind, long id, Object configurationModel, Object configurator, Object parts, Object item) {

        this.kind = kind;
        this.id = id;
        this.configurationModel = configurationModel;
        this.configurator = configurator;
        this.parts = parts;
        this.item = item;
    }
}
