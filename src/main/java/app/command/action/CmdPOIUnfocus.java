/*
 * Calls setFocusedPoi with the point of interest that is already focused. It does so only when the
 * selection manager has a selection and isSelectable2(null) returns true. Rollback is empty.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;
import app.ui.poi.PoiController;

public class CmdPOIUnfocus extends CmdBase {

    public CmdPOIUnfocus(EditorScreen p) {
        super(p);
        label = "CmdPOIUnfocus";
    }

    @Override
    public void run() {

        if (project.selectionManager.hasSelection() && project.selectionManager.isSelectable2(null)) {
            final PoiController controller = project.selectionManager;
            controller.setFocusedPoi(controller.focusedPoi);
        }
    }

    @Override
    public void rollback() {
    }

}
