package furniture.exception;

import app.furniture.FurnitureObj;
import app.furniture.GroupObj;

/**
 * Exception thrown if an accessory can't be placed on an object
 */
public class AccessoryPlacementException extends FurnitureException {

    /**
     * Constructor
     */
    public AccessoryPlacementException(GroupObj accessory, FurnitureObj parent, String reason) {
        // A null accessory or parent prints an empty name; the reason is appended with no
        // separator, so callers should start it with a space.
        super("Accessory : [" + (accessory != null ? accessory.getName() : "") + "] on parent : ["
                + (parent != null ? parent.getName() : "") + "]" + reason);
    }

}
