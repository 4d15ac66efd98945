/*
 * Immutable, serializable pair of integer coordinates, which PolygonInputHandler emits through the
 * screen's pointSignal.
 */
package app.editor.view;

import java.io.Serializable;

public class IntPoint implements Serializable {
    public final int x;
    public final int y;

    public IntPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
