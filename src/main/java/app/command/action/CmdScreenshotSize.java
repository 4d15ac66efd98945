/*
 * Passes the requested width and height to the view state holder's setSize without checking them,
 * so zero or negative sizes go through. Rollback restores nothing.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;

public class CmdScreenshotSize extends CmdBase {

    public int width;
    public int height;

    public CmdScreenshotSize(EditorScreen p) {
        super(p);
        label = "CmdScreenshotSize";
        rollbackOnError = false;
    }

    @Override
    public void run() {
        
        project.viewStateHolder.setSize(width, height);
    }

    @Override
    public void rollback() {
    }
}
