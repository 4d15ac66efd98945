/*
 * Toggles the slide position of SlideToolbar's EditToolbar on each click of the toggle button.
 */
package app.toolbar;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Class for the button that toggles the toolbar panel
 */
public class ToolbarToggleListener extends ClickListener {

    public final SlideToolbar toolbar;

    public ToolbarToggleListener(SlideToolbar toolbar, int button) {
        super(button);
        this.toolbar = toolbar;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {

        // When hidden is true the toolbar is tweened to x equal to the window width, off the right
        // edge, and hidden becomes false; otherwise slideIn moves it back to x = 0 and sets hidden
        // to true.
        if(toolbar.hidden){
            Tween tween = Tween.to(toolbar.editToolbar, 1, 0.5f);
            float[] targetValues = tween.getTargetValues();
            targetValues[0] = Gdx.graphics.getWidth();
            targetValues[1] = 0;
            tween.start(toolbar.tweenManager);

            toolbar.hidden = false;
        } else {
            toolbar.slideIn();
        }
    }
}
