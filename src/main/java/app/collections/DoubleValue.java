/*
 * A wrapper whose constructor ignores its argument, so its instances hold no state.
 */
package app.collections;

public class DoubleValue {
    public DoubleValue(double value) {

    }
}
