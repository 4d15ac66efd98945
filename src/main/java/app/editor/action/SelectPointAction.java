/*
 * Moves the point at index to the stored x,y but returns false from apply; revert is inherited and
 * does nothing.
 */
package app.editor.action;

import app.editor.model.ShapeModel;

public class SelectPointAction extends Action {


    public final int index;

    public SelectPointAction(int index, int x, int y) {
        super(x, y);
        this.index = index;
    }

    @Override
    public boolean apply(ShapeModel model) {
        model.movePoint(index, (int) position.x, (int) position.y);
        return false;
    }
}
