/*
 * Writes flag into the scene cursor's isVisible field. Unlike most commands here the constructor
 * sets no label, and rollback leaves the field as run set it.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;
import app.editor.controller.PlacementManager;

public class CmdSetEditorFlag extends CmdBase {

    public boolean flag;

    public CmdSetEditorFlag(EditorScreen p) {
        super(p);
    }

    @Override
    public void run() {
        PlacementManager sceneProvider = project.scene;
        sceneProvider.cursor.isVisible = flag;
    }

    @Override
    public void rollback() {
    }

}
