/*
 * Runs one catalog action on the catalog view when a view is clicked and returns Unit, so it can
 * serve as a Kotlin one-argument function. The kind picks the action, and the value field carries
 * its subject: a Furniture for kinds 0, 2 and 3, and a Configuration for kind 1. The value must
 * therefore match the kind, or the cast fails when the handler is invoked.
 */
package unnamed;

import android.view.View;
import app.listener.FurnitureActionListener;
import app.catalog.view.CatalogView;

import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Furniture;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class FurnitureClickHandler extends Lambda<Unit> implements Function1<View, Unit> {
    // selects which catalog action runs on the clicked view
    public final int kind;
    public final Object catalogView;
    public final Object value;

    public FurnitureClickHandler(int kind, Object catalogView, Object value) {
        super(1);
        this.kind = kind;
        this.catalogView = catalogView;
        this.value = value;
    }

    @Override
    public final Unit invoke(View view) {
        // Any kind outside 0–3 throws.
        switch (this.kind) {
            case 0:
                FurnitureActionListener furnitureActionListener = (CatalogView) this.catalogView;
                Furniture furniture = (Furniture) this.value;
                // Kind 0 sets the furniture's quantity to 0 through the furniture action listener
                // interface that the catalog view implements.
                furnitureActionListener.onFurnitureQuantity(furniture, 0);
                return Unit.INSTANCE;
            case 1:
                ((CatalogView) this.catalogView).onConfigurationChanged((Configuration) this.value, false);
                return Unit.INSTANCE;
            case 2:
                FurnitureActionListener furnitureActionListener2 = (CatalogView) this.catalogView;
                Furniture furniture2 = (Furniture) this.value;
                // Kind 2 toggles the furniture off by passing false, and kind 3 below asks for its
                // details; both go through the same listener interface.
                furnitureActionListener2.onFurnitureToggled(furniture2, false);
                return Unit.INSTANCE;
            case 3:
                FurnitureActionListener furnitureActionListener3 = (CatalogView) this.catalogView;
                Furniture furniture3 = (Furniture) this.value;
                furnitureActionListener3.onFurnitureDetails(furniture3);
                return Unit.INSTANCE;
            default:
                throw null;
        }
    }
}
