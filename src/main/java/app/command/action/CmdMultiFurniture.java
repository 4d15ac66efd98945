/*
 * Enables or disables the project viewer from multiFurniture. Rollback passes the negated flag,
 * which is correct only if the viewer was in the opposite state before run.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;

public class CmdMultiFurniture extends CmdBase {

    public boolean multiFurniture;

    public CmdMultiFurniture(EditorScreen p) {
        super(p);
        label = "CmdMultiFurniture";
    }

    @Override
    public void rollback() {
        project.setViewerEnabled(!multiFurniture);
    }

    @Override
    public void run() {
        project.setViewerEnabled(multiFurniture);
    }

}
