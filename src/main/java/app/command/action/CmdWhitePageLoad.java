/*
 * Loads a polygon into the polygon editor from whitePagePath, first setting whitePage as its
 * preview when one is given. A null image leaves the editor's current preview in place.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;
import com.badlogic.gdx.graphics.Pixmap;

public class CmdWhitePageLoad extends CmdBase {

    public Pixmap whitePage;
    public String whitePagePath;

    public CmdWhitePageLoad(EditorScreen p) {
        super(p);
        label = "CmdWhitePageLoad";
    }

    @Override
    public void run() {
        if (whitePage != null) {
            project.polygonEditor.setPreview(whitePage);
        }
        project.polygonEditor.loadPolygon(whitePagePath);
    }

    @Override
    public void rollback() {
    }
}
