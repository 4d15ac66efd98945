/*
 * Keeps an ordered libgdx Array of pick handlers. Each handler takes a selection group and a pick
 * ticket, returns whether it handled the pick, and has an enabled flag that starts as true.
 * Disposing the list empties the array without disposing the handlers.
 */
package app.visualization.selection;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;

import d.a.e.a.e.h.d.selection.SelectionStyles.SelectionGroup;

public class HandlerList implements Disposable {

    public abstract static class InputHandler implements Disposable {

        public boolean enabled = true;

        /**
         * Handles a pick ticket for the given selection group.
         */
        public abstract boolean handle(
            SelectionGroup group,
            Referencer.Ticket ticket
        );
    }

    public final Array<InputHandler> handlers;

    public HandlerList() {

        this.handlers = new Array<>();
    }

    @Override
    public void dispose() {

        handlers.clear();
    }
}
