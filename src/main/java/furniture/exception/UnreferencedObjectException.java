package furniture.exception;

/**
 * Exception for an object that isn't referenced
 */
public class UnreferencedObjectException extends FurnitureException {

    /**
     * The name is inserted unchanged, so a null name prints as "null".
     */
    public UnreferencedObjectException(String name) {
        super("Unreferenced object : " + name);
    }

}
