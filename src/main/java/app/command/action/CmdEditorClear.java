/*
 * Clears the fill editor, and rolls back through the fill editor's own undo history rather than
 * through a saved copy.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;

public class CmdEditorClear extends CmdBase
{

    public CmdEditorClear(EditorScreen p) {
        super(p);
        label = "CmdEditorClear";
    }

    @Override
    public void run() {
        project.fillEditor.clear();
    }

    @Override
    public void rollback() {
        project.fillEditor.undo();
    }

}
