/*
 * Reacts to render-mode changes by switching the shared DragController on or off, and copies an
 * attached material's pose into its savedTriangle. The controller field must be assigned before
 * any callback arrives and is cleared by dispose.
 */
package gesture.scene;

import com.badlogic.gdx.utils.Disposable;

import ar.evtelin.Callback;
import app.render.background.BackgroundCallback;
import app.render.model.Material2;
import app.ui.render.RenderModeListener;
import app.ui.render.RenderModeManager.RenderMode;
import gfx.math.vector3.Vector32;

public class SceneController implements RenderModeListener, BackgroundCallback, Disposable
{
    public DragController        controller;
    
    public SceneController() {
       
    }
    
    @Override
    public void dispose() {
        controller = null;
    }
    

    @Override
    public void attach( Material2 n ) {
        controller.savedTriangle.position.set( n.position );
        controller.savedTriangle.rotation.set( n.rotation );
        controller.savedTriangle.scale.set( n.scale );
    }

    @Override
    public void detach( Material2 n ) { }

    @Override
    public void onModeEntered( RenderMode current, RenderMode nextMode ) { }

    @Override
    public void onModeChangedWithContext( RenderMode current, RenderMode nextMode, Callback def ) {
        
        // Dragging is enabled only when entering Y-up edition from freeze or the white-page
        // viewer; entering it from any other mode leaves the controller as it was.
        if(  (current == RenderMode.RENDER_MODE_FREEZE || current == RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER)  && nextMode == RenderMode.RENDER_MODE_Y_UP_EDITION )
        {
            controller.enabled = true;
            controller.ring.show();
            
            // Horizontal viewing direction, and its perpendicular in the ground plane
            Vector32 target =  controller.camera.perspectiveCamera.getDirection();
            // Zeroing y and normalizing keeps only the horizontal heading, so pans stay on the
            // ground plane; offsetX is created before crossVector is applied to target, which then
            // gives the perpendicular axis.
            target.y = 0.0F;
            target.normalize();
            controller.offsetX  =  new Vector32(target);
            
            target.crossVector( new Vector32(Vector32.Y) );
            controller.offsetY =  new Vector32(target);
        }
        
         if(  nextMode != RenderMode.RENDER_MODE_Y_UP_EDITION )
         {
             controller.enabled = false;
             controller.ring.hide();
             controller.offsetX = null;
             controller.offsetY = null;
         }
        
    }

    @Override
    public void onModeChanged( RenderMode current, RenderMode n ) {
        
    }

}
