/*
 * Holds one public, reassignable Texture reference and declares a TOP/BOTTOM alignment enum.
 */
package app.render.model.texture;

import com.badlogic.gdx.graphics.Texture;

public class TextureHolder {
    public Texture texture;

    public enum VerticalAlignment {TOP, BOTTOM}

    public TextureHolder(Texture texture) {
        this.texture = texture;
    }
}
