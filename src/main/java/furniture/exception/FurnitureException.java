/*
 * Common checked base for furniture errors; subclasses only supply messages.
 */
package furniture.exception;

public abstract class FurnitureException extends Exception {

    public FurnitureException(String message) {
        super(message);
    }

}
