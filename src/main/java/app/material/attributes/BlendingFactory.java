/*
 * Builds a BlendingWrapper from a null source, which yields blending switched on with GL_SRC_ALPHA
 * and GL_ONE_MINUS_SRC_ALPHA at opacity 1.
 */
package app.material.attributes;

public final class BlendingFactory implements AttributeRegistry.Factory {

    public static final BlendingFactory INSTANCE = new BlendingFactory();

    @Override
    public final SetterProvider create() {
        return new BlendingWrapper(null);
    }
}
