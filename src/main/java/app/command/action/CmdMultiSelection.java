/*
 * Writes the multiSelect flag straight into the scene's item manager. Rollback is empty, so the
 * previous setting is gone once run completes.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;
import app.editor.controller.PlacementManager;

public class CmdMultiSelection extends CmdBase {

    public boolean multiSelect;

    public CmdMultiSelection(EditorScreen p) {
        super(p);
        label = "Command MultiSelection";
    }

    @Override
    public void run() {

        PlacementManager sceneProvider = project.scene;
        sceneProvider.itemManager.multiSelect = multiSelect;
    }

    @Override
    public void rollback() {
    }

}
