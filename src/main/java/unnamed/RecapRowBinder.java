/*
 * Writes one recap row for a configuration part as attributes on a JsonWriter2: reference, name,
 * description, displayed quantity and a target name. The two kinds differ only in how the part's
 * parent target is cast, AssemblyLocation for kind 0 and Zone for kind 1. The target name is
 * resolved against the ProjectRecapView's configuration and the part's parent accessory, if any.
 */
package unnamed;

import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart;
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation;
import com.talrerel.osmose.core.model.objects.server.BasePart;
import com.talrerel.osmose.core.model.objects.server.BaseTarget;
import com.talrerel.osmose.core.model.objects.server.Zone;

import app.common.function.PairCallback;
import app.common.json.JsonWriter2;

public final class RecapRowBinder<T1, T2> implements PairCallback<JsonWriter2, ConfigurationViewPart> {

    public final int kind;
    /**
     * Cast to ProjectRecapView only when a target exists, so a wrong type here goes unnoticed for
     * parts without targets.
     */
    public final Object recapView;

    @Override
    public final void accept(JsonWriter2 writer, ConfigurationViewPart viewPart) {
        String targetName;
        switch (this.kind) {
            case 0: {
                BasePart<?> part = viewPart.getPart();
                writer.attributeString("reference", part.reference());
                writer.attributeString("name", part.name());
                writer.attributeString("description", part.description());
                // The quantity comes from the view part's displayedQuantity, not from the part
                // itself.
                writer.attributeInt("quantity", viewPart.displayedQuantity());
                Modifiable modifiable = part.parentModifiable();
                // The accessory is null unless the parent modifiable is an Accessory, and that
                // null is passed on to name.
                Accessory accessory = modifiable instanceof Accessory ? (Accessory)modifiable : null;
                // The cast runs before the null check. A null parentTarget casts without error,
                // but a target of another type throws ClassCastException.
                BaseTarget target = (AssemblyLocation)part.parentTarget();
                if (target != null) {
                    targetName = target.name(((ProjectRecapView) this.recapView).getConfiguration(), accessory);
                } else {
                    targetName = null;
                }

                // Both a missing target and a null name become an empty string, so the target
                // attribute is always written. For example, a part with no parent target writes
                // target as "".
                if (targetName == null) {
                    targetName = "";
                }

                writer.attributeString("target", targetName);
                break;
            }
            case 1: {
                BasePart<?> part = viewPart.getPart();
                writer.attributeString("reference", part.reference());
                writer.attributeString("name", part.name());
                // In this branch the description attribute is filled from the part's description.
                writer.attributeString("description", part.description());
                writer.attributeInt("quantity", viewPart.displayedQuantity());
                Modifiable modifiable = part.parentModifiable();
                Accessory accessory = modifiable instanceof Accessory ? (Accessory)modifiable : null;
                // Kind 1 expects a Zone here, so an AssemblyLocation parent target would throw
                // ClassCastException.
                BaseTarget target = (Zone)part.parentTarget();
                if (target != null) {
                    targetName = target.name(((ProjectRecapView) this.recapView).getConfiguration(), accessory);
                } else {
                    targetName = null;
                }

                if (targetName == null) {
                    targetName = "";
                }

                writer.attributeString("target", targetName);
                break;
            }
            default:
                // Any other kind value throws NullPointerException.
                throw null;
        }

    }

    public RecapRowBinder(int kind, Object recapView) {

        this.kind = kind;
        this.recapView = recapView;
    }
}
