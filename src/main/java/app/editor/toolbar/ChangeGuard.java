/*
 * Cancels change events on the up panel's lock button while the panel is held, unless the panel
 * has flagged the change as suppressed.
 */
package app.editor.toolbar;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class ChangeGuard extends ChangeListener {
    public final UpButtonPanel panel;

    public ChangeGuard(UpButtonPanel panel) {
        this.panel = panel;
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        if(!panel.suppressed && panel.held) {
            event.cancel();
            return;
        }
    }
}
