/*
 * Unchecked parse error that keeps only the message; location and column are not stored.
 */
package gltf.json;

public class ParseException2 extends RuntimeException {

    public ParseException2(String message, int location, int column) {
        super(message);
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
