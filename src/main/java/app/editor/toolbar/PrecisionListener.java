/*
 * Callbacks for step moves in four directions and for starting and ending a hold.
 */
package app.editor.toolbar;

public interface PrecisionListener {
    boolean moveForward(int pointer);
    boolean moveBack(int pointer);
    boolean moveLeft(int pointer);
    boolean moveRight(int pointer);
    void startHold();
    void endHold();
}
