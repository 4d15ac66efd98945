package scene.renderer.mask;

import app.furniture.FurnitureObj;
import ar.evtelin.ChangeType;
import ar.evtelin.Tracked;

/**
 * Crops furniture to masks built from tracked planes.
 *
 * @see DefaultMaskManager
 */
public interface MaskManager {
    /** Activate the cropping effect on a furniture object. */
    void applyCrop(FurnitureObj target);

    /** Deactivate the cropping effect and drop the current masks. */
    void clearCrop(Iterable<? extends FurnitureObj> objects);

    /** Handle a change of a tracked plane. */
    void update(Tracked target, ChangeType change, Iterable<? extends FurnitureObj> objects);

    /** Release the masks. */
    void dispose();
}
