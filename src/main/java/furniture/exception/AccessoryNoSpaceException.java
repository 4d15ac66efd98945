/*
 * Builds a no-room message for an accessory on its parent; a null accessory gives an empty name,
 * while parent must be non-null.
 */
package furniture.exception;

import app.furniture.FurnitureObj;
import app.furniture.GroupObj;

public class AccessoryNoSpaceException extends FurnitureException {

    /**
     * Constructor
     */
    public AccessoryNoSpaceException(GroupObj accessory, FurnitureObj parent) {
        super("Accessory : [" + (accessory != null ? accessory.getName() : "") + "] on parent : [" + parent.getName()
                + "] don't have enough place");
    }

}
