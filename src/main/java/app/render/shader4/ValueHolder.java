/*
 * ValueBox implements the holder with one mutable public field of the generic type.
 */
package app.render.shader4;

public interface ValueHolder<Type> {

    public static class ValueBox<Type> implements ValueHolder<Type> {
        public Type value;

        public ValueBox(Type value) {
            this.value = value;
        }
    }
}
