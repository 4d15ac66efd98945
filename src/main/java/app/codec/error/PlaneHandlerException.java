/*
 * Unchecked exception carrying only a message, built on libGDX's GdxRuntimeException.
 */
package app.codec.error;

import com.badlogic.gdx.utils.GdxRuntimeException;

public class PlaneHandlerException extends GdxRuntimeException {
    public PlaneHandlerException(String message) {
        super(message);
    }
}
