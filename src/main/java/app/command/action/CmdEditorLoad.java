/*
 * Hands the caller-supplied mask image to the fill editor as its preview, then loads a polygon
 * from maskPath. Rollback leaves both untouched.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;
import com.badlogic.gdx.graphics.Pixmap;

public class CmdEditorLoad extends CmdBase
{

    public Pixmap mask;
    public String maskPath;
    
    public CmdEditorLoad(EditorScreen p) {
        super(p);
        label = "CmdEditorLoad";
    }

    @Override
    public void run() {

        project.fillEditor.setPreview(mask);
        project.fillEditor.loadPolygon(maskPath);
    }

    @Override
    public void rollback() {
    }

}
