/*
 * Immutable holder for two strings, either of which may be null.
 */
package d.a.a.b.g.geometry;

public class NamePair {
    public final String first, second;
    public NamePair(String aFirst, String aSecond) {
        first = aFirst;
        second = aSecond;
    }
}
