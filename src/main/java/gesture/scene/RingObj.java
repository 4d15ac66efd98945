/*
 * Composite scene object that, on construction, attaches a white PelleRix built with 20_000f and
 * 40 to itself.
 */
package gesture.scene;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;

import app.scene.PelleRix;

public class RingObj extends ComposedObj
{
    public RingObj( BasicObj cylinder )
    {
        super( null );

       new PelleRix( this, 20_000f, 40, PelleRix.WHITE);

    }

   
}
