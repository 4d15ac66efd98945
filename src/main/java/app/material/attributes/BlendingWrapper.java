package app.material.attributes;

import app.material.binding.BlendedSetter;
import app.material.binding.OpacitySetter;
import app.render.model.node.ValueSink;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import model.data.attribute.AttributeType;

/**
 * {@linkplain BlendingAttribute} with additional capabilities.
 */
public class BlendingWrapper extends BlendingAttribute implements SetterProvider {

    /**
     * Default constructor.
     */
    public BlendingWrapper() {
        // Delegates to the copy constructor, whose null branch applies the defaults.
        this(null);
    }

    /**
     * Constructor allowing to specify source and destination {@link com.badlogic.gdx.graphics.GL20} blending functions.
     *
     * @param srcFunc the source blending function.
     * @param dstFunc the destination blending function.
     */
    public BlendingWrapper(int srcFunc, int dstFunc) {
        // Blending is always enabled here, with full opacity.
        super(true, srcFunc, dstFunc, 1.0f);
    }

    /**
     * Constructor allowing to specify blending functions and opacity.
     *
     * @param srcFunc the source blending function.
     * @param dstFunc the destination blending function.
     * @param opacity the blending opacity
     */
    public BlendingWrapper(int srcFunc, int dstFunc, float opacity) {
        super(true, srcFunc, dstFunc, opacity);
    }

    /**
     * Constructor used by copy()
     *
     * @param other Another BlendingWrapper to copy
     */
    public BlendingWrapper(BlendingWrapper other) {
        // When other is null this gives blended true, GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA and
        // opacity 1; otherwise every field is copied from other.
        super(other == null || other.blended, other == null ? GL20.GL_SRC_ALPHA : other.sourceFunction, other == null ? GL20.GL_ONE_MINUS_SRC_ALPHA : other.destFunction, other == null ? 1f : other.opacity);
    }


    @Override
    public ValueSink createSetter(AttributeType usage) {
        // Opacity and blending share one attribute key, so the usage alone decides which field the
        // sink writes.
        if (usage == AttributeType.OPACITY_USAGE) {
            return new OpacitySetter(AttributeType.OPACITY_USAGE, this);
        }

        // Every usage other than opacity writes the blended flag.
        return new BlendedSetter(usage, this);
    }

    @Override
    public BlendingAttribute copy() {
        // Keeps the subclass type so that copies still provide setters.
        return new BlendingWrapper(this);
    }
}
