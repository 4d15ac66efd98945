/*
 * Sets the view state holder's dirty flag to its state's visibility, so a hidden view ends up with
 * the flag cleared. No image is captured inside this class.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;
import app.view.overlay.AbstractView;

/**
 * Takes screenshot
 * 
 */
public class CmdScreenshot extends CmdBase {

    public CmdScreenshot(EditorScreen p) {
        super(p);
        label = "CmdScreenshot";
        rollbackOnError = false;
    }

    @Override
    public void run() {
        
        final AbstractView vH = project.viewStateHolder;
        vH.dirty = vH.state.visible;
    }

    @Override
    public void rollback() {
    }

}
