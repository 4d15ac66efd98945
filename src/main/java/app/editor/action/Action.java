/*
 * Base for editor edits on a ShapeModel: apply performs the edit and returns a flag, and revert
 * undoes it but does nothing by default.
 */
package app.editor.action;

import app.editor.model.ShapeModel;

import com.badlogic.gdx.math.Vector2;

public abstract class Action {
    public Vector2 position;

    public Action() {
        this(0, 0);
    }

    public Action(int x, int y) {
        this.position = new Vector2(x, y);
    }

    public abstract boolean apply(ShapeModel model);

    public void revert(ShapeModel model) {

    }
}
