/*
 * Turns primary-pointer presses on the up panel's lock button into startHold and endHold calls,
 * and keeps the panel's held flag and the button's checked state in step.
 */
package app.editor.toolbar;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

    public class LockToggleListener extends InputListener {
        public final UpButtonPanel panel;

        public LockToggleListener(UpButtonPanel panel) {
            this.panel = panel;
        }

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            if (pointer == 0) {
                // An unchecked button means no hold is active, so this press starts one; a press
                // on a checked button ends it.
                if(!panel.lockButton.isChecked()) {
                    panel.listener.startHold();
                    panel.held = true; 
                } else {
                    panel.listener.endHold();
                    panel.held = false; 
                }
                panel.lockButton.setChecked(!panel.lockButton.isChecked());
            return true;
        }
        return false;
    }


        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            if (pointer == 0) {
                // Raising suppressed around setChecked lets ChangeGuard pass this re-sync even
                // while held, so the checked state ends up equal to held.
                panel.suppressed = true;
                panel.lockButton.setChecked(panel.held);
                panel.suppressed = false;
            } else {
                event.cancel();
            }
        }
    }
