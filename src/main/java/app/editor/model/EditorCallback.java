/*
 * Listener contract through which ModelHistory reports which editor actions are available and the
 * current point list.
 */
package app.editor.model;

import com.badlogic.gdx.math.Vector2;

import java.util.List;

/**
 * EditorCallback
 */

public interface EditorCallback {

    /**
     * The order of these constants matches the order in which updateActions fills its list.
     */
    enum Action {
        CLEAR_ALL,
        UNDO,
        REDO,
        VALIDATE,
    }


    void setActions(Action... actions);


    void setPoints(List<Vector2> points);

}
