/*
 * Base for a drawable entity component with a position and an enabled flag. Its static register
 * maps a name to a bit, and RenderSystem uses that bit to find the builder that creates
 * components.
 */
package app.ecs.render;

import app.ecs.CompositeSystem;
import app.render.scene2.Canvas2;
import app.render.scene2.Pointer;
import gfx.math.vector2.Vector22;

public abstract class RenderComponent<Option extends RenderSystem.RenderKey> implements CompositeSystem.Resizable {

    public Vector22 position = new Vector22();

    public boolean enabled = true;

    public abstract void prepare(Pointer pointer, Canvas2 canvas);

    public abstract void render(Pointer pointer, Canvas2 canvas);

    // Each registered name gets its own bit as builder key
    public static <Option extends RenderSystem.RenderKey> long register(String name, RenderSystem.Builder<Option> builder) {

        int index;
        if ((index = RenderSystem.names.indexOf(name)) < 0) {
            // Example: the first name gets 1, the second 2 and the third 4. A known name gets its
            // earlier bit back, and its first builder is kept. Past 64 names, the shift count
            // wraps modulo 64.
            final long result = 1L << RenderSystem.names.size();
            RenderSystem.names.add(name);
            RenderSystem.builders.put(result, builder);
            return result;
        }

        return 1L << index;
    }

    public abstract boolean contains(float x, float y);

    public abstract Vector22 getBounds();

    public boolean isEnabled() {
        return enabled;
    }

    public void resume() {
        enabled = true;
    }

    public void pause() {
        enabled = false;
    }

    @Override
    public void onPause() {}

    @Override
    public final int getId() {
        // Every render component reports the same id, so an entity holds at most one.
        return RenderSystem.componentId;
    }

    public void resize(int w, int h) {}

    public void dispose() {}

    public void setPosition(float x, float y) {
        position.x = x;
        position.y = y;
    }
}
