/*
 * Handles a selection click by cycling the first intersected simple object that is a ModeBase, and
 * returns true to mark the click handled.
 */
package app.ui.toolbar;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;

import app.toolbar.ModeBase;
import app.visualization.selection.HandlerList;
import d.a.e.a.e.h.d.selection.SelectionStyles;

public class SimpleObjClickHandler extends HandlerList.InputHandler {
    @Override
    public void dispose() {
    }

    @Override
    public boolean handle(SelectionStyles.SelectionGroup selectionGroup, Referencer.Ticket ticket) {
        // The order of the intersected list decides which mode object is cycled; later matches are
        // left alone, and false means none matched.
        for (BasicObj basicObj : ticket.intersectedSimpleObj()) {
            if (basicObj instanceof ModeBase) {
                ((ModeBase) basicObj).cycle();
                return true;
            }
        }
        return false;
    }
}
