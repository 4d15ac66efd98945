/*
 * Only marks the fill editor as modified. Run and rollback both set the flag to true, so a
 * rollback never clears it.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;

public class CmdEditorGetMask extends CmdBase {

    public CmdEditorGetMask(EditorScreen p) {
        super(p);
        label = "CmdEditorGetMask";
    }

    @Override
    public void run() {
        project.fillEditor.modified = true;

    }

    @Override
    public void rollback() {
        project.fillEditor.modified = true;
    }

}
