/*
 * Command that sets the editor's frozen background from one of three sources in priority order,
 * then runs an optional listener; rollback does nothing.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

/**
 * Shows an image as the editor's frozen background: the pixmap if set, else the texture, else the
 * image file at path. The listener, if any, runs once the background is set.
 */
public class HelpStepSource extends CmdBase {

    public Pixmap pixmap;
    public Texture texture;
    public String path;
    public Runnable listener;

    public HelpStepSource(EditorScreen p) {
        super(p);
        label = "HelpStepSource";
    }

    @Override
    public void run() {
        // E.g. with both pixmap and path set, only pixmap is used; with none set, the background
        // is left as it was, but the listener still runs.
        if (pixmap != null) {
            project.setFrozenPhoto(pixmap);
        } else if (texture != null) {
            // A texture goes straight to the background renderer instead of through
            // setFrozenPhoto.
            project.backgroundRenderer.texture = texture;
        } else if (path != null) {
            project.setFrozenPhoto(new Pixmap(Gdx.files.absolute(path)));
        }
        if (listener != null) {
            listener.run();
        }
    }

    @Override
    public void rollback() {
    }
}
