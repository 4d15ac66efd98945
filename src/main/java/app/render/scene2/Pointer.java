package app.render.scene2;

import app.physics.geometry.Ray2;
import gfx.math.vector3.Vector32;

/**
 * Declares positioning, transform and hit-testing operations. Camera2 extends it with timing and
 * priority setters, and OverlayCamera with selection and visibility hooks.
 */
public interface Pointer {

    public static interface Camera2 extends Pointer {
        float getDuration();

        void setDuration(float duration);

        float getDelay();

        void setDelay(float delay);

        void setPriority(float priority);
    }

    /**
     * Interface member types are implicitly public and static, so this is as visible as Camera2
     * despite having no modifier.
     */
    static interface OverlayCamera extends Pointer {
        void onSelect(boolean selected, float x, float y);

        void setVisible(boolean visible);
    }

    void reset();

    void rotateTo(Vector32 vector3, float amount);

    void setPosition(Vector32 vector3);

    void translateBy(Vector32 vector3);

    void scaleBy(float x, float y, float z);

    float getHeight();

    Vector32 getPosition();

    float getWidth();

    Ray2 findHit(float x, float y);

    void setRotation(float x, float y, float z);

    Vector32 getOrigin();

    Vector32 getCenter();

    void setScale(float scale);

    void setAlpha(float alpha);

    void setSize(Vector32 vector3);

    void setColor(float red, float green, float blue);

    Vector32 offset(Vector32 vector3);

    void setEuler(float x, float y, float z);

    void setOrientation(float x, float y, float z);

    Vector32 transform(float x, float y, float z);
}
