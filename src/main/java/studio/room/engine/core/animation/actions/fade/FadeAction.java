/*
 * Holds the starting opacity of a fade as a value fixed once in the constructor.
 */
package studio.room.engine.core.animation.actions.fade;

/**
 * Fades the objects of a scene from the given opacity back to fully opaque.
 */
public class FadeAction {

    /**
     * Opacity the fade starts from, 0 for invisible.
     */
    public final float from;

    public FadeAction(float from) {
        this.from = from;
    }
}
