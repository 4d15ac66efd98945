/*
 * Editor actor that forwards point moves to its listener screen as integer coordinates and ignores
 * insertions. Every point is editable and the look comes from EditorStyle. dispose drops the
 * listener, so any later move returns early.
 */
package app.editor.view;

import app.door.layout.panels.PolygonEditorActor;
import app.door.layout.panels.ShapeStyle;
import app.rx.Subject;

import com.badlogic.gdx.math.Vector2;

public class PolygonInputHandler extends PolygonEditorActor {
    @Override
    public void onPointInserted(int index, Vector2 location) {

    }

    @Override
    public void onPointMoved(int index, Vector2 location) {
        Listener l = listener;
        if (l == null) {
            return;
        }

        // Only moves inside the actor's size, edges included, are published: with size 100x50,
        // (100, 50) is emitted but (101, 10) is not. The int casts truncate toward zero.
        if (location.x >= 0 && location.x <= size.x &&
            location.y >= 0 && location.y <= size.y) {

            IntPoint coords = new IntPoint((int) location.x, (int) location.y);

            // The listener must be a PolygonEditorScreen; its pointSignal is null once that screen
            // has been disposed.
            Subject<IntPoint> signal = ((PolygonEditorScreen) l).pointSignal;
            if (signal != null) {
                signal.emit(coords);
            }
        }
    }

    @Override
    public ShapeStyle createShapeStyle() {
        return new EditorStyle();
    }

    @Override
    public boolean isEditable(int index) {
        return true;
    }

    public interface Listener {
    }

    public Listener listener;

    public PolygonInputHandler(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void dispose() {
        super.dispose();
        this.listener = null;
    }
}
