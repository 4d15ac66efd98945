/*
 * Wraps one Rectangle whose size the owner sets and whose position setPosition moves. getBounds
 * returns that same instance, not a copy.
 */
package studio.room.engine.core.ecs.components;

import com.badlogic.gdx.math.Rectangle;

/**
 * Places an overlay at a fixed position on the screen, in pixels from the top left corner.
 */
public class HudAnchorComponent {

    public final Rectangle bounds = new Rectangle();

    public Rectangle getBounds() {
        return bounds;
    }

    public void setPosition(float x, float y) {
        bounds.setPosition(x, y);
    }
}
