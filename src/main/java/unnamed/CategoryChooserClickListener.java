/*
 * Selects a category through the static AppController API client's category handler. The category
 * is read from a ConfigurationViewCategoryChooser that is held as Object and cast at click time,
 * so a holder of another type throws ClassCastException only when clicked.
 */
package unnamed;

import android.view.View;

import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser;

import app.controller2.AppController;

/**
 * Click handler; kind picks which of the chooser's two categories gets selected.
 */
public final class CategoryChooserClickListener implements View.OnClickListener {

    public final int kind;
    public final Object chooser;

    @Override
    public final void onClick(View view) {
        AppController appController;
        switch (this.kind) {
            case 0:
                appController = AppController.instance;
                AppController.getApiClient().getCategoryHandler().select(((ConfigurationViewCategoryChooser)this.chooser).firstCategory());
                break;
            case 1:
                appController = AppController.instance;
                AppController.getApiClient().getCategoryHandler().select(((ConfigurationViewCategoryChooser)this.chooser).secondCategory());
                break;
            default:
                // Any kind other than 0 or 1 throws NullPointerException through throw null.
                throw null;
        }

    }

    public CategoryChooserClickListener(int kind, Object chooser) {

        this.kind = kind;
        this.chooser = chooser;
    }
}
