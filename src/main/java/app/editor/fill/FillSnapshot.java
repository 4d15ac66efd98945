/*
 * Immutable pair of a rendered Pixmap and the text form of the shape's points, as emitted by
 * FillEditor.
 */
package app.editor.fill;

import com.badlogic.gdx.graphics.Pixmap;

/**
 * FillSnapshot
 */

public class FillSnapshot {

    public final Pixmap image;
    public final String name;

    public FillSnapshot(Pixmap image, String name) {
        this.image = image;
        this.name = name;
    }

}
