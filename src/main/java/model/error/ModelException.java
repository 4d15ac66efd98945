/*
 * Unchecked error whose message reads "[modelID] : errorMessage".
 */
package model.error;

public class ModelException extends RuntimeException {

    public ModelException(final String modelID,
                          final String errorMessage) {

        super("[" + modelID + "] : " + errorMessage);
    }
}
