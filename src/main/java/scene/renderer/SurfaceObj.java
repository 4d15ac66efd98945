/*
 * Subclass of SimpleObj that adds nothing; MaskedObj uses it as a plane's surface quad.
 */
package scene.renderer;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

public class SurfaceObj extends SimpleObj {

  public SurfaceObj(BasicObj parent) {
    super(parent);
  }
}
