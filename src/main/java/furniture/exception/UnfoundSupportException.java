/*
 * Message joins the location's names, support name and furniture id, ending in a newline.
 */
package furniture.exception;

import app.serial.anchorset.Location;

public class UnfoundSupportException extends FurnitureException {

    public UnfoundSupportException(long id, String name, Location location) {
        super("Cannot found " + location.names + " for support [" + name + "] on furniture [" + id + "]\n");
    }

}
