/*
 * Copies the x, y and z of the direction vector into the zoomRange vector of the shared
 * EditorScene, one component at a time. The scene therefore keeps its own vector rather than
 * holding direction itself. Rollback does nothing.
 */
package app.command.action;

import app.command.Command;
import app.editor.controller.EditorScreen;
import app.ui.editor.EditorScene;
import com.badlogic.gdx.math.Vector3;
import gfx.math.vector3.Vector32;

/**
 * Class SetLightDirection.
 */
public class LightDirectionCommand extends Command {

  public Vector3 direction;

  /**
   * Instantiates a new sets the light direction.
   *
   * @param c the editor screen
   */
  public LightDirectionCommand(EditorScreen c) {
    super(c);
    label = "CmdSetLightDirection";
  }

  @Override
  public void run() {
    EditorScene instance = EditorScene.getInstance();
    Vector3 lightDirection = direction;
    float directionX = lightDirection.x;
    float directionY = lightDirection.y;
    float directionZ = lightDirection.z;
    Vector32 zoomRange = instance.zoomRange;
    zoomRange.x = directionX;
    zoomRange.y = directionY;
    zoomRange.z = directionZ;
  }

  @Override
  public void rollback() {}

  @Override
  public String toString() {
    // Uses the vector's own text, so a null direction fails here as it does in run.
    return new StringBuilder(50)
        .append(super.toString())
        .append(" [")
        .append(direction.toString())
        .append(" ]")
        .toString();
  }
}
