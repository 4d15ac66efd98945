/*
 * Forwards to the fill editor's redo and rolls back with its undo, the mirror image of
 * CmdEditorUndo.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;

public class CmdEditorRedo extends CmdBase {

    public CmdEditorRedo(EditorScreen p) {
        super(p);
        label = "CmdEditorRedo";
    }

    @Override
    public void run() {
        project.fillEditor.redo();
    }

    @Override
    public void rollback() {
        project.fillEditor.undo();
    }

}
