/*
 * Table holding a single toggle button whose checked state follows a hold on the
 * PrecisionListener. showAt places the panel near a touch point, converts y-down input to stage
 * coordinates and clamps the result to the area held in the Vector4, then fades it in. The
 * overridden setters keep position equal to the actor's x and y, which PrecisionToolbar reads to
 * place itself. The held and suppressed flags are shared with LockToggleListener and ChangeGuard
 * to coordinate the toggle.
 */
package app.editor.toolbar;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Disposable;

import app.core.Assets;
import gfx.model.Vector4;

public class UpButtonPanel extends Table implements Disposable {

    public final PrecisionListener listener;
    public final Vector4 viewport;

    /**
     * Set by LockToggleListener on startHold and cleared on endHold; while true, ChangeGuard
     * cancels change events.
     */
    public boolean held;
   
    /**
     * Raised only around a programmatic setChecked so ChangeGuard lets it through.
     */
    public boolean suppressed;
    public Button lockButton; 

    public Skin skin;

    public static int buttonSize = 60;
    /**
     * Last raw coordinates given to showAt, before flipping and clamping.
     */
    public int touchX, touchY; 
    public final Vector2 position;

    @Override
    public void dispose() {
        skin = null;
        lockButton = null;
    }

    // Panel holding the single up toggle button
    public UpButtonPanel(Skin uiSkin, PrecisionListener listener, Vector4 viewport) {
        this.skin = uiSkin;
        this.listener = listener;
        this.viewport = viewport;
        this.lockButton = new Button(skin, "buttonUpSel");
        this.lockButton.setName("up");
        this.lockButton.addListener(new ChangeGuard(this));
        this.lockButton.addListener(new LockToggleListener(this));

        // Overwrites the static size for every instance before buildLayout reads it.
        buttonSize = Assets.BUTTON_SIZE;
        position = new Vector2(0f, 0f);

        buildLayout();
        setVisible(false);
    }

    public final void buildLayout() {
        setFillParent(true);
        left().top();
        
        defaults().size(buttonSize, buttonSize);
        
        // Empty top cell, then the up button in the next row
        add();
        row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize); 
        add(lockButton);
        row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize); 

        // Origin and position start at zero; the overridden setX and setY also zero the tracked
        // position.
        setOriginX(0f);
        setOriginY(0f);
        setX(0f);
        setY(0f);
    }

    public void hide(boolean animated) {
        setTouchable(Touchable.disabled);
        if (animated) {
            addAction(Actions.fadeOut(0.3f));
        } else {
            setVisible(false);
        }
    }
    
    public void showAt(final int x, final int y) {
        touchX = x; 
        touchY = y;
        setTouchable(Touchable.enabled);
        if (!isVisible()) setVisible(true);

        float margin = buttonSize / 2;

        float viewportWidth = viewport.z;
        float viewportHeight = viewport.w;
        // Min size padded by one button, used as the panel's extent when clamping.
        float inflatedWidth = getMinWidth() + buttonSize;
        float inflatedHeight = getMinHeight() + buttonSize;

        // Flip Y: the stage origin is bottom-left,
        // but input y=0 should correspond to the top of the screen.
        Vector2 target = new Vector2(x, viewportHeight - y - inflatedHeight);

        // Horizontal clamping
        float leftLimit = viewport.x + margin;
        if (target.x < leftLimit) {
            target.x = leftLimit;
        } else if (target.x > viewportWidth - inflatedWidth / 2f) {
            // Beyond the threshold of width minus half the inflated width, x snaps to width minus
            // the whole inflated width; width 1080 and inflated width 130 give threshold 1015, so
            // x 1050 becomes 950.
            target.x = viewportWidth - inflatedWidth;
        }
        
    // With viewport.y 0 and size 60 the top limit is -120; the bottom limit for height 1920 and
    // inflated height 200 is 200 - 1920 - 30 = -1750.
    float topLimit = -viewport.y - buttonSize * 2;
    float bottomLimit = inflatedHeight - viewportHeight - margin;

        // Vertical clamping
        if (target.y > topLimit) {
            target.y = topLimit;
        } else if (target.y < bottomLimit) {
            target.y = bottomLimit;
        }

        setX(target.x);
        setY(target.y);

        // Fades in from the current alpha, undoing an earlier animated hide.
        addAction(Actions.fadeIn(0.3f));
    }

    /**
     * Every position change is copied into position, so the toolbar can read the latest x and y
     * from it.
     */
    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        position.set(x, y);
    }

    @Override
    public void setX(float x) {
        super.setX(x);
        position.x = x;
    }

    @Override
    public void setY(float y) {
        super.setY(y);
        position.y = y;
    }
}
