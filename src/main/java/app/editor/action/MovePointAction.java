/*
 * Moves the point at index to newX,newY, while position keeps the constructor's x,y for revert to
 * restore. newX and newY are 0 unless they are set before apply.
 */
package app.editor.action;

import app.editor.model.ShapeModel;

public class MovePointAction extends Action {

    public final int index;

    public int newX;
    public int newY;

    public MovePointAction(int index, int x, int y) {
        super(x, y);
        this.index = index;
    }

    @Override
    public boolean apply(ShapeModel model) {
        model.movePoint(index, newX, newY);
        return true;
    }

    @Override
    public void revert(ShapeModel model) {
        model.movePoint(index, (int) position.x, (int) position.y);
    }
}
