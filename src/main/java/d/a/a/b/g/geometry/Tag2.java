/*
 * Immutable wrapper around a single string value, which may be null.
 */
package d.a.a.b.g.geometry;

public class Tag2 {
    public final String value;
    public Tag2(String aValue) {
        value = aValue;
    }
}
