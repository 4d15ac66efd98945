/*
 * Holds editor texture and icon descriptors, all created once when the class initializes. The
 * static block builds each one through loadTexture or loadIcon, which put the file name under the
 * textures or icons folder. It also sets defaultRotation from Vector32.X and -90.
 */
package app.view.overlay;

import com.badlogic.gdx.graphics.Color;
import app.assets.descriptors.SourcedDescriptor;
import app.graphics.math.Quaternion2;
import gfx.math.vector3.Vector32;

/** Texture and icon descriptors used by the editor. */
public final class EditorIcons {

  public static final SourcedDescriptor gridTexture;

  @Deprecated
  public static final SourcedDescriptor explodeIcon;


  @Deprecated
  public static final SourcedDescriptor resetCameraIcon;

  @Deprecated
  public static final SourcedDescriptor testIcon;

  @Deprecated
  public static final SourcedDescriptor undoIcon;

  @Deprecated
  public static final SourcedDescriptor redoIcon;

  @Deprecated
  public static final SourcedDescriptor menuIcon;

  public static final Quaternion2 defaultRotation;

  static {
    loadTexture("sol_carrelage.png");
    loadTexture("wall-texture_2.jpg");
    gridTexture = loadTexture("grille.png");

    explodeIcon = loadIcon("eclatement.png");
    resetCameraIcon = loadIcon("resetcamera.png");
    loadIcon("move.png");
    loadIcon("resize.png");
    loadIcon("rotate.png");
    testIcon = loadIcon("test.png");

    loadIcon("add.png");

    undoIcon = loadIcon("undo.png");
    redoIcon = loadIcon("redo.png");

    menuIcon = loadIcon("menu.png");

    new Color(.1f, .1f, .1f, .8f);

    defaultRotation = new Quaternion2(Vector32.X, -90);
  }

  /**
   * Builds a descriptor under 3d/textures/ with null and true as the other fromSource arguments;
   * for example, "grille.png" becomes "3d/textures/grille.png".
   */
  public static SourcedDescriptor loadTexture(String path) {
    return SourcedDescriptor.fromSource("3d/textures/" + path, null, true);
  }

  /**
   * Same as loadTexture but under 3d/icons/, so "undo.png" becomes "3d/icons/undo.png".
   */
  public static SourcedDescriptor loadIcon(String path) {
    return SourcedDescriptor.fromSource("3d/icons/" + path, null, true);
  }
}
