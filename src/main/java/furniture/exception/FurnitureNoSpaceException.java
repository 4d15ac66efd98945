package furniture.exception;

import app.collections.InnerArray;
import app.furniture.FurnitureObj;

/**
 * Exception during placement of a new furniture.
 */
public class FurnitureNoSpaceException extends FurnitureException {

    /**
     * @param no
     *            the furniture that cannot be placed
     */
    public FurnitureNoSpaceException(FurnitureObj no) {
        // A null furniture throws NullPointerException while the message is built.
        super("Furniture : [" + no.getName() + "] don't have enough place");
    }

    /**
     * @param no
     *            the furnitures that cannot be placed
     */
    public FurnitureNoSpaceException(InnerArray<FurnitureObj> no) {
        // The message relies on the array's toString, so its format depends on InnerArray and on
        // each element's toString.
        super("Furniture : " + no.toString() + " don't have enough place");
    }
}
