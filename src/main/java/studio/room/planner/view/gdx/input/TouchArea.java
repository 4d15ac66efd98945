/*
 * A single static Rectangle shared by the whole process; the class cannot be instantiated.
 */
package studio.room.planner.view.gdx.input;

import com.badlogic.gdx.math.Rectangle;

/**
 * Screen area, in pixels, that accepts touches; kept equal to the surface size.
 */
public final class TouchArea {

    public static final Rectangle bounds = new Rectangle();

    private TouchArea() {
    }
}
