/*
 * Forwards to the fill editor's undo and rolls back with its redo, so a rollback reapplies what
 * run took back.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;

public class CmdEditorUndo extends CmdBase
{

    public CmdEditorUndo(EditorScreen p) {
        super(p);
        label = "CmdEditorUndo";
    }

    @Override
    public void run() {
        project.fillEditor.undo();
    }

    @Override
    public void rollback() {
        project.fillEditor.redo();
    }

}
