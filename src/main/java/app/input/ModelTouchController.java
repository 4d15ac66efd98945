package app.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.ar.camera.CameraController;
import app.assets.Assets;
import app.collections.InnerArray;
import app.editor.controller.PlacementManager;
import app.editor.controller.SceneObjectListener;
import app.editor.factory.ScreenSize;
import app.editor.toolbar.PrecisionListener;
import app.editor.toolbar.PrecisionToolbar;
import app.editor.toolbar.UpButtonPanel;
import app.pellerix.DragController;
import app.pellerix.PelleRix;
import app.pellerix.MovablePelleRix;
import app.pellerix.RotateController;
import app.furniture.FurnitureObj;
import app.furniture.GroupObj;
import app.tween.ManipulatorController;
import app.tween.TrackballController;
import app.view.overlay.ElapsedTimer;
import app.view.overlay.PhysicsMode;
import app.visualization.selection.SelectionSet;
import gfx.math.vector3.Vector32;
import shader.defaults.ShaderUtils;

import java.util.Map;
import java.util.Objects;

/**
 * This tool manages the input and placement logic of a {@link GroupObj} block.
 *
 */
public class ModelTouchController implements InputProcessor, PrecisionListener, Disposable, SceneObjectListener {
    /** The different modes of interaction with the subject. */ public enum Mode {       MOVE,          ROTATE,          UP,            MOVE_SIDE,         NONE}
    
    /** Directions of the precision buttons. */   public enum Direction {  FORWARD,       BACKWARD,        LEFT,          RIGHT}
    
                      // Action
    public final        HoldRepeatTask holdTask = new HoldRepeatTask();
    
                      // Interaction
    /** Is the current tool active? */                                    public boolean              engaged;
    /** Is this part of the interface currently in use? */                public boolean              enabled;
    /** Is touch handling suspended? */                                   public boolean          paused;
    /** The interaction implementation for subject modification. */            public PelleRix        currentTool;
    /** The tool used to move the selection. */                           public DragController   moveTool;
    /** The tool used to rotate the selection. */                         public RotateController rotateTool;
    /** The tool used to lift the selection. */                           public MovablePelleRix liftTool;
    /** Displays the up button panel for the subject. */                  public UpButtonPanel        snapper;
    /** Hidden when lifting isn't allowed. */                                  public PrecisionToolbar       physics;
    /** The interaction state for the controller. */                       public Mode              mode;
    /** Restrictions of the current selection. */               public SelectionSet viewConfig;
    
    /** Is lifting allowed for the current selection? */   public boolean   snapEnabled;
    /** Direction of the last precision button pressed. */               public Direction lastDirection;
    
                      // Values
    /** Where the first pointer went down. */ public final Vector2      downPoint = new Vector2(-1, -1);
    /** Where the second pointer went down. */     public final Vector2    rotateStart = new Vector2(-1, -1);
    /** Last position of the first pointer. */      public final Vector2     lastTouch  = new Vector2(-1, -1);
    

	// INIT
    /**
     * Builds the controller for a placement manager and a camera.
     * @param scene   The placement manager holding the selection.
     * @param camera  The camera managed by this controller.
     */
    public ModelTouchController (final PlacementManager scene,  final CameraController camera) {
        super();
        // Wrapper
        this.owner = camera;
        // Interaction
        this.enabled = true;
        this.paused  = false;
        
        this.scene = scene;
        this.clock = new ElapsedTimer(); 
    }
    
    
                      // Change Listener Implementation
    @Override public void onObjectAdded (GroupObj group)                             { refreshTool(); }
    @Override public void onObjectPlaced (ComposedObj obj)                           { }
    @Override public void onObjectUpdated (FurnitureObj objectGroup, GroupObj alt, boolean AR){ refreshTool(); }
    @Override public void onObjectsLoaded(Map<FurnitureObj,InnerArray<GroupObj>> group){}
    @Override public void onObjectRemoved(ComposedObj objectGroup){ }
    
    

    public final PlacementManager scene;
    public final CameraController owner;
	public final ElapsedTimer clock;

	@Override
    public void dispose() {
        // Clean up
        if (null != moveTool) { Objects.requireNonNull(moveTool);  moveTool.remove() ; }
        if (null != liftTool)   { Objects.requireNonNull(liftTool);  liftTool.remove(); }
        if (null != rotateTool) { Objects.requireNonNull(rotateTool); rotateTool.remove();}
        moveTool   = null;
        liftTool   = null;
        rotateTool = null;
    }


	@Override public boolean moveForward (final int keyPressed) {
		this.lastDirection = Direction.FORWARD;
		this.holdTask.startHold(lastDirection, mode, keyPressed);
		return Gdx.input.isButtonPressed(keyPressed);
	}

	@Override public boolean moveBack(final int keyPressed)    {
	    this.lastDirection = Direction.BACKWARD;
	    this.holdTask.startHold(lastDirection, mode, keyPressed);
		return Gdx.input.isButtonPressed(keyPressed);
	}

	@Override public boolean moveLeft   (final int keyPressed) {
		this.lastDirection = Direction.LEFT;
		this.holdTask.startHold(lastDirection, mode, keyPressed);
		return Gdx.input.isButtonPressed(keyPressed);
	}

	@Override public boolean moveRight  (final int keyPressed) {
		this.lastDirection = Direction.RIGHT;
		this.holdTask.startHold(lastDirection, mode, keyPressed);
		return Gdx.input.isButtonPressed(keyPressed);
	}

	@Override public void startHold() {
		stopCurrentTool();
		setMode(Mode.UP);
		refreshTool();
		startCurrentTool();
	}

	@Override public void endHold() {
		stopCurrentTool();
		setMode(Mode.MOVE);
		refreshTool();
		startCurrentTool();
	}
	
    /**
     * Stops the current {@link PelleRix}, hides the {@link UpButtonPanel}
     * if lifting is enabled and disables input handling.
     */
    public void disable() {
        stopCurrentTool();
        if (snapEnabled) { snapper.hide(true); }
        enabled = false;
    }

    /**
     * Hides the current {@link PelleRix} if it is engaged.
     */
    public final void stopCurrentTool() {
        if (null != currentTool && engaged && enabled) {
            currentTool.hideGrid();
            engaged = false;
        }
    }

    /** Enables input handling. */
    public void enable() { enabled = true;  paused = false; }

    /** Is the current tool moving the selection (any engaged mode but rotation)? */
    public boolean isDragging() { return engaged && mode != Mode.ROTATE && mode != Mode.NONE; }

    /** Is the current tool rotating the selection? */
    public boolean isRotating() { return engaged && mode == Mode.ROTATE; }

    
    /** Use the currently selected tool. */
    public final void startCurrentTool() {
        if (enabled && !engaged) {
            if (null != currentTool) { currentTool.activate(); currentTool.placeGrid(scene.selectionBox); engaged = true; paused = false; }
        }
    }
    

	// EDITOR
  /**
   * Starts manipulating the selection.
   * @param  x      The x coordinate, relative to the left edge of the screen.
   * @param  y      The y coordinate, relative to the top edge of the screen.
   * @param  pointer    The pointer index.
   */
 public void beginInteraction(final int x, final int y, final int pointer) {
   // Restriction bits: 1 = move, 2 = lift, 4 = rotate
   final int flags = viewConfig.isNotEmpty() ? viewConfig.flags : 7;
   // Bit 1 of the restriction flags allows moving; an empty selection config yields 7, which
   // allows move, lift and rotate.
   final boolean move   = (flags & 1) == 1;
   // Lifting needs bit 2 and is never allowed for floor_and_wall items, even when the flag is set.
   this.snapEnabled = (flags & 2) == 2 && viewConfig.orientation != Model3D.Orientation.floor_and_wall;
   if (snapEnabled) {          snapper.reset(); snapper.buildLayout(); }
   else             { snapper.hide (true);  physics.hide(true); }
   // Lift if the up button is held, otherwise move if allowed.
   Mode m = snapEnabled && snapper.held                 ? Mode.UP 
        : (!move ? null // User can't move item. 
                 : (   viewConfig.orientation == Model3D.Orientation.floor_and_wall ?  Mode.MOVE_SIDE
                                                                               : Mode.MOVE)
          );
   // When neither lifting nor moving applies, the interaction stops before any manipulator is
   // locked, so endInteraction has nothing to undo.
   if (null == m) { return; /* Nothing to do here*/ }
   if (snapEnabled) {
           Objects.requireNonNull(snapper);
       }
   // The mode is set before the box is rebuilt and the tool started, so startCurrentTool activates
   // the tool chosen for this mode.
   setMode(m);
   scene.rebuildSelectionBox();
   updateToolVisibility();
   startCurrentTool();
   if (snapEnabled)      {     snapper.showAt(x, y);               }
   ManipulatorController itemManager = scene.itemManager.input;
// Locking the item manipulator and trackball stops them from handling the same gesture while a
// tool drags the selection; endInteraction releases both.
itemManager.locked = true;
   TrackballController trackball = itemManager.trackballManipulator;
   if (null != trackball)   { trackball.locked = true;  trackball.settled = false; }
 // currentTool is not null-checked here and relies on the chosen mode having a tool assigned.
 currentTool.beginDrag(x, y, pointer, 0);
 }


 /**
  * Pause interaction with the controller (Ex: while editing).
  * @param cutoff    Passed to the {@link UpButtonPanel} when hiding it.
  */
 public void suspend(final boolean cutoff) {
     if (enabled && null != currentTool) {
         // Clean up grid and UI
         currentTool.hideGrid();
         if (snapEnabled) {
             snapper.hide(cutoff);
         }
         paused = true;
     }
 }


/** Stops group manipulation and unlocks the manipulators. */
public void endInteraction() {
 stopCurrentTool();

 if (snapEnabled)
     {
         snapper.hide(true);
     }
 // Setting downPoint to (-1, -1) marks it as invalid; touchUp treats negative coordinates as there
 // being no press to compare against.
 downPoint.set(-1, -1);
ManipulatorController itemManager = scene.itemManager.input;
itemManager.locked = false;
 TrackballController trackball = itemManager.trackballManipulator;
 if (null != trackball)   { trackball.locked = false;  trackball.settled = true; }
}

/** Shows the guide of the current tool, hides the others and refreshes the tool. */
public void updateToolVisibility() {

    // rotateTool.angle is reset to 0 on every visibility update, so the rotation guide starts from
    // zero each time.
    if (null != rotateTool) {
        // Reset state
    		rotateTool.angle = 0;
        if (mode == Mode.ROTATE && engaged) { rotateTool.showGuide(); }
        else {  rotateTool.gridObject.hide(); }
    }

    if (null != moveTool) {
        // MOVE and MOVE_SIDE share moveTool, so both show the same guide.
        if ((mode == Mode.MOVE || mode == Mode.MOVE_SIDE)) {
            if (engaged) { moveTool.showGuide();      }
            else         { moveTool.gridObject.hide();  }
        }
        else             { moveTool.gridObject.hide(); }
    }


    if (null != liftTool)                               {
        if (mode == Mode.UP && engaged)   { liftTool.showGuide(); }
        else                                               { liftTool.gridObject.hide(); }
    }
    
    
    // refreshTool may call adjustMode, which can change the mode after the guides have already
    // been shown for the previous one.
    refreshTool();
}


/**
 * Update the subject {@link Mode} for the group currently in edit.
 * If a tool is engaged, the previous one is hidden and the new one activated.
 * @param method    The {@link Mode} for the {@link PelleRix},
 */
public void setMode(final Mode method) {
 // Ignored while disabled
 if (!enabled)
     {
         // While disabled, both mode and currentTool keep their previous values.
         return;
     }
 final PelleRix oldTool = currentTool;
 mode = method;
 // Pick the tool for the mode
 switch (mode) {
     case ROTATE:
         currentTool = rotateTool;
         break;
     case MOVE :
     case MOVE_SIDE :
         currentTool = moveTool;
         break;
     case UP:
         currentTool = liftTool;
         break;
     default:
         currentTool = null;
         break;
 }
 // The old grid is swapped out only while engaged; otherwise the new tool stays inactive until
 // startCurrentTool.
 if ((null != oldTool)  && engaged)  {
     oldTool.hideGrid();
     if (null != currentTool)   {
         currentTool.activate();
     }
 }
}


/**
 * Whether the gesture was handled or not.
 * @param  screenX    The x coordinate, relative to the left edge of the screen.
 * @param  screenY    The y coordinate, relative to the top edge of the screen.
 * @param  pointer    The pointer index for every finger that is dragged across the screen.
 * @param  button   The mouse button.
 * @return {@code true} if the gesture was handled by the obj. {@code false} otherwise.
 */
@Override public boolean touchDown (final int screenX, final int screenY, final int pointer, final int button) {
 // Handle misfire cases 
 if (!enabled || paused) {
	 return false;
 }

 // The first pointer is never consumed (it returns false), so other processors still receive
 // single touches.
 if (0 == pointer) {
     if (engaged) {
         lastTouch.set            (           screenX,           screenY);
         downPoint.set            (           screenX,           screenY);
         if (null != currentTool) currentTool.beginDrag          (           screenX,           screenY, 0, button);
     }
     return false;
 }

 // Restrict data editing
 final int flags = viewConfig.isNotEmpty() ? viewConfig.flags : 7;
 // Rotation needs bit 4 and, like lifting, is never allowed for floor_and_wall items.
 final boolean rotate = (flags & 4) == 4 && viewConfig.orientation != Model3D.Orientation.floor_and_wall;

 if (rotate && 1 == pointer && engaged) {
     // Second finger: rotate
     if       (currentTool != rotateTool) {
         rotateStart.set(screenX, screenY);
         if        (snapEnabled               && snapper.isVisible()) {   
        		 snapper.hide(true);
         }
         if (null != currentTool)                                 {   currentTool.hideGrid();                       }
        
         setMode       (Mode.ROTATE);
         // This branch runs only while engaged, so this check does not fire here; placeGrid and
         // the replayed drags below run in any case.
         if (!engaged)                                                {   currentTool.activate();                       }
         
         // Show & start up current tool
         currentTool.placeGrid                             (scene.selectionBox    );
         // Replay both pointers on the rotate tool
         currentTool.beginDrag                             ((int)lastTouch.x  , (int)lastTouch.y  , 0, button);
         // Both pointers are replayed with indices 0 and 1 so the rotate tool starts from the
         // first finger's last position and the second finger's down point.
         currentTool.beginDrag                             ((int)rotateStart.x, (int)rotateStart.y, 1,       button);
     }
     else {
         rotateStart.set(screenX, screenY);
         currentTool.beginDrag                             ((int)rotateStart.x, (int)rotateStart.y, 1,       button);
     }
 }
 return engaged;
}


/**
 * Drags the current tool.
 * @param  screenX    The x coordinate, relative to the left edge of the screen.
 * @param  screenY    The y coordinate, relative to the top edge of the screen.
 * @param  pointer    The pointer index for every finger that is dragged across the screen.
 * @return {@code true} if the gesture was handled by the controller. {@code false} otherwise.
 */
@Override public boolean touchDragged(final int screenX, final int screenY, final int pointer) {
 // Handle misfire cases
 if (!enabled || paused) {
	 return false;
 }
 boolean result = false;
 switch(pointer) {
     case 0:
         if (engaged) {
             // Ignore moves within the click precision
             if (downPoint.dst(screenX, screenY) > Assets.settings.clicPrecision) {
                 lastTouch.set(screenX, screenY);
                 // Hide the up panel while dragging.
                 if (snapEnabled && snapper.isVisible()) {    snapper.hide(true); }
                 if (null != currentTool)                 {    currentTool.dragTo(screenX, screenY, 0);       }
             }
         }
         result = false;
         break;
     case 1:
         // Handle editor. Rotate action?
         if (engaged) {
             if       (currentTool == rotateTool) {
                 // Second-finger drags affect only the rotate tool; in other modes they are
                 // consumed but ignored.
                 currentTool.dragTo(screenX, screenY, pointer);
             }
         }
         result = engaged;
         break;
     default:
         result = engaged;
         break;
 }
 return result;
}


/**
 * On touch up.
 * @param  screenX  The x coordinate, relative to the left edge of the screen.
 * @param  screenY  The y coordinate, relative to the top edge of the screen.
 * @param  pointer    The pointer index for every finger that is dragged across the screen.
 * @param  button The mouse button.
 * @return {@code true} if the gesture was handled by the controller. {@code false} otherwise.
 */
@Override public boolean touchUp(final int screenX, final int screenY, final int pointer, final int button) {
	
 // The camera is cast to ScreenSize only to read the height, which is needed to flip y from the
 // projected bottom-up coordinate to a top-down screen coordinate.
 final ScreenSize screen = (ScreenSize) ShaderUtils.getCamera();
 screen.getWidth();
 final float viewHeight = screen.getHeight();
 // Handle misfire cases
 if (!enabled || paused) {
	 return false;
 }
 // First pointer released outside rotation.
 if ((0 == pointer) && (currentTool != rotateTool)) { 
	 // A release within clicPrecision of the press is treated as a tap: it returns before endDrag,
	 // so the tool is not told the drag ended.
	 if (engaged && 0 <= downPoint.x && 0 <= downPoint.y && Vector2.dst(downPoint.x, downPoint.y, screenX, screenY) <= Assets.settings.clicPrecision) {
		 return false; 
	 }	 
     else if (engaged && !scene.getItems().isEmpty()) { 
    	 // The up panel is placed at the projected position of the first item only, not at the
    	 // centre of the selection.
    	 final Vector32 coordinates = new Vector32(((FurnitureObj) scene.getItems().get(0)).getPosition());
    	 final Vector32 point = owner.perspectiveCamera.project(coordinates);
    		 if (snapEnabled) {
                  snapper.showAt                 (      (int)(point.x), (int)(viewHeight - point.y)); 
              }
     }
     if (null != currentTool) {
         currentTool.endDrag(screenX, screenY, pointer, button);
     }
 }
 
 
 // All pointers released while rotating.
 if (engaged && !Gdx.input.isTouched()) {
	 if (currentTool == rotateTool) {
		 currentTool.endDrag              (screenX,       screenY, pointer, button);
	
		 if (snapEnabled) {
             // If the up button is still held after rotating, the controller returns to lift mode;
             // otherwise endHold switches back to MOVE.
             if (snapper.held) {   // Back to snapping state
            		 stopCurrentTool();
		         setMode(Mode.UP);
		         refreshTool();
		         startCurrentTool();               
		         }		         		     
             else                                          {
                endHold();  }
         }
	     else { endHold(); }
	     
		 // endHold has restarted the tool, so engaged is normally true again here.
		 if (engaged && !scene.getItems().isEmpty()) {
	    	 	    final Vector32 coordinates = new Vector32(((FurnitureObj) scene.getItems().get(0)).getPosition()); 
	    	 	    final Vector32 point = owner.perspectiveCamera.project(coordinates);
	    		 if (snapEnabled){
                 snapper.showAt                 (  (int)(point.x), (int)(viewHeight - point.y)); }
            }
	     
	     
	 }
 }
 
 // Releasing the second finger while rotating ends that pointer's drag without leaving rotate
 // mode.
 if ((null != currentTool) && (currentTool == rotateTool) && (1 == pointer)) {
   currentTool.endDrag(screenX, screenY, pointer, button);
 }
 
 return engaged;

}

/** A touch the system cancels ends like a release. */
@Override
public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
    return touchUp(screenX, screenY, pointer, button);
}

// Keys, mouse moves and scrolling are not handled here: they go on to the next processor.
@Override public boolean keyDown(int keycode) { return false; }
@Override public boolean keyUp(int keycode) { return false; }
@Override public boolean keyTyped(char character) { return false; }
@Override public boolean mouseMoved(int screenX, int screenY) { return false; }
@Override public boolean scrolled(float amountX, float amountY) { return false; }



/** 
 * Resume the current editor.
 * Reactivates the current {@link PelleRix} and shows the up panel at its last position.
 */
public void resume() {
 if (enabled && null != currentTool) {
  // Show & refresh up current tool
     refreshTool();
     currentTool.activate();
     if (snapEnabled) {
         // The panel reappears at the last position stored in the snapper, not at the current
         // pointer position.
         snapper .showAt (snapper.touchX, snapper.touchY);
     }
  
  // Restore interaction
     paused = false;
 }
}


/**
 * Falls back to moving when the current mode is no longer allowed,
 * then shows the up panel at the given position.
 * @param x  The x coordinate, relative to the left edge of the screen.
 * @param y  The y coordinate, relative to the top edge of the screen.
 */
public void adjustMode (final int x, final int y) {
 // Restrict data editing
 final int flags = viewConfig.isNotEmpty() ? viewConfig.flags : 7;
 // These permissions repeat the checks in beginInteraction and touchDown so that a mode becoming
 // disallowed after a selection change falls back to moving.
 final boolean upSnapAllowed       = (flags & 2) == 2 && viewConfig.orientation != Model3D.Orientation.floor_and_wall;
 final boolean rotationPureBlackAllowed = (flags & 4) == 4 && viewConfig.orientation != Model3D.Orientation.floor_and_wall;
 if (null != mode) {
     switch(mode) {
         case ROTATE:
             if (!rotationPureBlackAllowed) {
            	 // Restrict move
                 setMode(viewConfig.orientation == Model3D.Orientation.floor_and_wall ? Mode.MOVE_SIDE : Mode.MOVE);
             }
             break;
         // MOVE is never checked against the move flag, so an existing move mode is kept.
         case MOVE:
             break;
         case UP:
             if (!upSnapAllowed) {
                 setMode(viewConfig.orientation == Model3D.Orientation.floor_and_wall ? Mode.MOVE_SIDE : Mode.MOVE);
             }
             break;
         default:
             break;
     }

     if (snapEnabled) { snapper.showAt (x, y); }
 }
}


/** Rebuilds the selection box and places the current tool on it. */
public void refreshTool() {
	scene.rebuildSelectionBox();
    if (null != currentTool) {
        if (snapEnabled && engaged && !paused) { 
        	// adjustMode runs only during an active, unpaused interaction with lifting enabled,
        	// using the current pointer position for the panel.
        	adjustMode(Gdx.input.getX(), Gdx.input.getY());  
        }
        currentTool.placeGrid(scene.selectionBox);
    }
}
    
/**
 * Moves the model at regular intervals during a hold by the user.
 *
 */
public class HoldRepeatTask extends Timer.Task {
    
    /** Direction of the held button. */ public Direction direction;
                      // Interaction
    /** Current interaction state. */                                     public Mode      mode;
    /** Is this the first step of the hold? */                   public boolean   first;
    /** Task starting the repetition. */                                                      public LongPressTask longPress;
    /** Button that started the hold. */   public int keyPressed;
    
    /**
     * Start a new interaction.
     * @param mode Current interaction state.
     * @param holdDirection Direction of the held button.
     * @param keyPressed Button that triggered the action.
     */
    public void startHold (final Direction holdDirection, final Mode mode, final int keyPressed) {
        // Resetting the clock lets LongPressTask measure the 0.5 s delay from the latest button
        // press.
        clock.reset(); // StartHold
        this  .direction   = holdDirection;
        this.keyPressed = keyPressed;
        this  .mode        = mode;
        first              = true;
        // Posting only when not already scheduled prevents two repeat loops when buttons are
        // pressed in quick succession.
        if (!this.isScheduled()) { 
        	Timer.post(this);
        }        
    }
    
    @Override public void run() {
        switch(mode) {
            case MOVE:
            case MOVE_SIDE:
                switch(direction){
                    // Each step moves the selection 5 units in screen-aligned 2D; forward is
                    // negative y.
                    case FORWARD: moveTool.alignSelection(new Vector2( 0, -5.0F)); break;
                    case BACKWARD: moveTool.alignSelection(new Vector2( 0,  5.0F)); break;
                    case LEFT:    moveTool.alignSelection(new Vector2(-5.0F,  0)); break;
                    case RIGHT:   moveTool.alignSelection(new Vector2( 5.0F,  0)); break;
                }
                break;

            case ROTATE:
                switch(direction){
                    case FORWARD: {
                    	final RotateController rotate = rotateTool;
                    	final Vector32 center = new Vector32(0.0F);
                    	rotate.objectGroup.toCenteredPos(center);
                    	// Each step rotates by 1 about the up axis through the selection centre,
                    	// and the result is subtracted from the tool's angle.
                    	rotate.angle -= rotate.rotateGroup(rotate.objectGroup.getItems(), 1.0F, rotate.objectGroup.itemManager.selection.orientation, false, center);
                    	final BasicObj obj = (BasicObj) rotate.objectGroup.getItems().get(0);
                    	rotate.objectGroup.recordHistory(rotate.objectGroup.getItems());
                    	rotate.showGuide();
                    	break;
                    }
                    case BACKWARD: {
                    	final RotateController rotate = rotateTool;
                    	final Vector32 center = new Vector32(0.0F);
                    	rotate.objectGroup.toCenteredPos(center);
                    	rotate.angle -= rotate.rotateGroup(rotate.objectGroup.getItems(), -1.0F, rotate.objectGroup.itemManager.selection.orientation, false, center);
                    	final BasicObj obj = (BasicObj) rotate.objectGroup.getItems().get(0);
                    	rotate.objectGroup.recordHistory(rotate.objectGroup.getItems());
                    	rotate.showGuide();
                        break;
                    }
                    default: break;
                }
                break;

            case UP:
                switch(direction){
                    case FORWARD: {
                    	final MovablePelleRix lift = liftTool;
                    	// pressed stays true during the moves and is cleared before placeGrid.
                    	lift.pressed = true;
                    	Vector32 offset = new Vector32(0.0F);
                    	// Offset along the up axis (0: Y, 1: Z)
                    	final int axis = lift.objectGroup.itemManager.selection.orientation.ordinal();
                    	if (axis == 0) { offset = new Vector32(0.0F, 5.0F, 0.0F); }
                    	else if (axis == 1) { offset = new Vector32(0.0F, 0.0F, 5.0F); }
                    	for (int i = 0; i < lift.objectGroup.getItems().size; i++) {
                    		lift.moveObject((FurnitureObj) lift.objectGroup.getItems().get(i), offset, lift.objectGroup.itemManager.selection.orientation, PhysicsMode.NO_PHYSIC);
                    	}
                    	lift.pressed = false;
                    	lift.placeGrid(lift.objectGroup.selectionBox);
                    	lift.objectGroup.recordHistory(lift.objectGroup.getItems());
                        break;
                    }
                    case BACKWARD: {
                    	final MovablePelleRix lift = liftTool;
                    	lift.pressed = true;
                    	Vector32 offset = new Vector32(0.0F);
                    	// Offset along the up axis (0: Y, 1: Z)
                    	final int axis = lift.objectGroup.itemManager.selection.orientation.ordinal();
                    	if (axis == 0) { offset = new Vector32(0.0F, -5.0F, 0.0F); }
                    	else if (axis == 1) { offset = new Vector32(0.0F, 0.0F, -5.0F); }
                    	for (int i = 0; i < lift.objectGroup.getItems().size; i++) {
                    		lift.moveObject((FurnitureObj) lift.objectGroup.getItems().get(i), offset, lift.objectGroup.itemManager.selection.orientation, PhysicsMode.NO_PHYSIC);
                    	}
                    	lift.pressed = false;
                    	lift.placeGrid(lift.objectGroup.selectionBox);
                    	lift.objectGroup.recordHistory(lift.objectGroup.getItems());
                        break;
                    }
                    default: break;
                }
                break;
            default: break;
        }
        // Keep repeating while the button is held
        if (Gdx.input.isButtonPressed(keyPressed)) {
            // The first run performs one step and then waits for LongPressTask, so a short press
            // moves the selection exactly once.
            if (first) {
                // Initialize new task for long press
            		LongPressTask task = new LongPressTask();
                    longPress = task;
                    task.button = keyPressed;
                    clock.running = true;
                    clock.startTime = TimeUtils.millis();
                // The task is new on each hold, so it is never already scheduled and the check
                // always passes.
                if (!task.isScheduled()) Timer.schedule(task, 0.5F);
                first = false;
            } else {
                // Loop
                Timer.schedule(this, Math.min(Gdx.graphics.getDeltaTime(), 0.033333335F));
            }
        }
    }
}
    
    
public class LongPressTask extends Timer.Task {
    /** Button that must stay pressed. */   public int button;
    @Override public void run() {
        if (Gdx.input.isButtonPressed(button)) {
            HoldRepeatTask task = holdTask;
            // Both the clock and the scheduled-state check must pass, so a new press that reset
            // the clock or a loop already running prevents a second repeat chain.
            if (clock.elapsedSeconds() > 0.5F &&     !task.isScheduled()) {
                Timer.schedule(task, Math.min(Gdx.graphics.getDeltaTime(), 0.033333335F));
            }
        }
    }
}
    
    
}
