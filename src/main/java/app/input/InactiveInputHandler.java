/*
 * Implements the input, precision-button and disposal callbacks as no-ops, so that it can stand in
 * while nothing is being manipulated. Every input and precision method returns false, so each
 * event is reported as not handled. The hold and dispose callbacks do nothing. The constructor
 * ignores its camera argument, and nothing here sets the controller field.
 */
package app.input;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.utils.Disposable;

import app.ar.camera.CameraController;
import app.editor.toolbar.PrecisionListener;
import app.scene.points.PoiObj;

/**
 * No-op {@link InputProcessor} used while no interaction is active.
 *
 */
public class InactiveInputHandler implements InputProcessor, PrecisionListener, Disposable {
                      // Fields
    /** Never set by this handler. */          public PoiObj controller;
                      // Init
    /** Build the void controller. */       public InactiveInputHandler(final CameraController controller) {}
    

                      // "PrecisionListener" Implementation
    @Override public boolean moveForward(final int keyPressed) {return false;}
    /**
     * Like moveForward, this ignores the key, which leaves no repeat task and no moved selection.
     */
    @Override public boolean moveBack   (final int keyPressed) {return false;}
    @Override public boolean moveLeft   (final int keyPressed) {return false;}
    @Override public boolean moveRight  (final int keyPressed) {return false;}
    /**
     * ModelTouchController swaps tools on these two calls; here neither changes any state.
     */
    @Override public void  startHold(){}
    @Override public void  endHold  (){}
    
                      // "InputProcessor" Implementation
    @Override public boolean   keyDown    (final int keycode) {return false;}
 
    @Override public boolean   keyUp      (final int keycode) {return false;}
 
    @Override public boolean   keyTyped   (final char character) {return false;}
 
    @Override public boolean   mouseMoved (final int screenX, final int screenY) {return false;}
 
    /**
     * Returning false lets a touch reach any later processor, even with nothing selected.
     */
    @Override public boolean touchDown  (final int screenX, final int screenY, final int pointer, final int button) {return false;}
 
    @Override public boolean touchUp    (final int screenX, final int screenY, final int pointer, final int button) {return false;}

    /** A touch the system cancels ends like a release. */
    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        // Cancel and release share one path, so both return the same value.
        return touchUp(screenX, screenY, pointer, button);
    }
 
    @Override public boolean touchDragged(final int screenX, final int screenY, final int pointer) {return false;}
 
    @Override public boolean scrolled(float amountX, float amountY) {return false;}
    
                      // "Disposable" Implementation
    /**
     * Nothing to release.
     */
    @Override public void dispose() {}
}
