package app.scene;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import d.a.e.a.e.h.d.selection.SelectionRenderPass;
import d.a.e.a.e.h.d.selection.SelectionState;
import app.graphics.math.Color2;
import app.scene.model.primitive.Lines3D;
import app.ui.editor.EditorScene;
import app.view.overlay.EditorIcons;
import app.view.overlay.PhysicsMode;
import gfx.math.vector3.Vector32;
import graphics.texture.Texture2;
import scene.quad.Quad3D;
import shader.defaults.ShaderUtils;

/** Floor / workplane. */
public class PelleRix extends SimpleObj {

  public static final Color2 WHITE = new Color2(1f, 1f, 1f, 1f);
  public static final Color2 GREEN = new Color2(0.223f, 0.905f, 0.094f, 1f);

  private boolean gridTextureLoaded;

  /**
   * Build a textured grid plane that cannot be picked.
   *
   * @param parent Parent object.
   * @param orientation Floor normal alignment.
   * @param position Scene position.
   */
  public PelleRix(
      final BasicObj parent,
      final float groundSize,
      final Model3D.Orientation orientation,
      final Vector32 position) {
    super(parent);
    setName("PelleRix");
    final Vector32 planeNormal = new Vector32(0f);
    boolean isWireFrame;
    // Orientations are matched by their declaration order.
    switch (orientation.ordinal()) {
      case 0:
        isWireFrame = position.y < -1;
        planeNormal.setVector(Vector32.Y);
        // The caller's position vector is modified: y is fixed at -0.5, after the wireframe check
        // has read the original y.
        position.y = -0.5f;
        break;
      case 1:
        isWireFrame = false;
        planeNormal.setVector(Vector32.Z);
        // For ordinal 1 the caller's position is also changed: z moves forward by one.
        position.z += 1;
        break;
      case 3:
        isWireFrame = position.y < -1;
        planeNormal.setVector(Vector32.Y);
        position.y = -0.5f;
        break;
      default:
        isWireFrame = false;
        // An unknown orientation only logs an error. The plane is still built with a zero normal.
        ShaderUtils.log("[PelleRix] : Error, orientation not recognized");
    }
    EditorScene.addListener(
        this,
        new Quad3D.Quad3DState(
            25000f,
            25000f,
            planeNormal,
            (Texture2) EditorScene.getInputSystem().load(EditorIcons.gridTexture),
            new Vector32(position),
            groundSize,
            isWireFrame));
    ((SelectionState) requireComponent(SelectionRenderPass.typeId)).setEnabled(false);
    setPhysicMode(PhysicsMode.NO_PHYSIC);
    setPhysicalSupport(false);
    setSelectable(false);
    gridTextureLoaded = true;
  }

  @Override
  public void remove() {
    super.remove();
    // This releases the grid texture loaded in the first constructor; the line-grid constructor
    // loads nothing.
    if (gridTextureLoaded) {
      gridTextureLoaded = false;
      EditorScene.getInputSystem().unload(EditorIcons.gridTexture);
    }
  }

  /**
   * Build a grid with discrete lines.
   *
   * @param parent Parent object.
   * @param size Size of the grid.
   * @param nSubDiv Number of subdivisions.
   * @param color Color of the grid lines.
   */
  public PelleRix(final BasicObj parent, final float size, final int nSubDiv, Color2 color) {
    super(parent);
    final Vector32 gridStartPoint = new Vector32(0f);
    final Vector32 gridEndPoint = new Vector32(0f);
    Lines3D.Lines3DData linesData = new Lines3D.Lines3DData();
    float sqSize = size / 2.0f;
    // An odd subdivision count is rounded up to even so that a line falls exactly on the centre.
    // For example, 5 becomes 6, giving 7 positions and a step of size/6.
    int x = nSubDiv % 2 != 0 ? nSubDiv + 1 : nSubDiv;
    int z = nSubDiv % 2 != 0 ? nSubDiv + 1 : nSubDiv;
    // Vertical lines
    for (int i = 0; i < z + 1; ++i) {
      // The centre line is skipped here and drawn afterwards in green.
      if (i == z / 2) continue;
      // Positions run from -size/2 to +size/2. For example, size 10 and z 6 give -5, -3.33, ...,
      // +5.
      float zPos = (sqSize / (z / 2.0f)) * (i) - sqSize;
      gridStartPoint.setValues(-sqSize, 0, zPos);
      gridEndPoint.setValues(sqSize, 0, zPos);
      linesData.addLineBetween(gridStartPoint, gridEndPoint, color);
    }
    // Horizontal lines
    for (int i = 0; i < x + 1; ++i) {
      if (i == x / 2) continue;
      float xPos = (sqSize / (x / 2.0f)) * (i) - sqSize;
      gridStartPoint.setValues(xPos, 0, sqSize);
      gridEndPoint.setValues(xPos, 0, -sqSize);
      linesData.addLineBetween(gridStartPoint, gridEndPoint, color);
    }
    // Lines in the middle
    gridStartPoint.setValues(-sqSize, 0, 0);
    gridEndPoint.setValues(sqSize, 0, 0);
    // The centre lines get copies of the shared work vectors; the loop lines reuse the same
    // vectors, which relies on addLineBetween reading their values at call time.
    linesData.addLineBetween(
        new Vector32(gridStartPoint), new Vector32(gridEndPoint), GREEN);
    gridStartPoint.setValues(0, 0, sqSize);
    gridEndPoint.setValues(0, 0, -sqSize);
    linesData.addLineBetween(new Vector32(gridStartPoint), new Vector32(gridEndPoint), GREEN);
    linesData.lineWidth = 5;

    // Add it to the scene as a grid.
    EditorScene.addListener(this, linesData);

    setPhysicalSupport(false);
    setPhysicMode(PhysicsMode.NO_PHYSIC);
    setSelectable(false);
  }
}
