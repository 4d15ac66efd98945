/*
 * Declares a receiver for one typed value, plus a texture-and-flag holder.
 */
package app.render.model.node;

import graphics.texture.Texture2;

public interface ValueSink<Data> {
    class Binding {
        public Texture2 texture;
        public boolean enabled;
    }

    void setValue(Data data);
}
