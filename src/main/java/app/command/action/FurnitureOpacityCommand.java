/*
 * Finds a root object by objectId in the project's scene, then that root's child by furnitureId.
 * It creates the blending-usage attribute on the child from the blending and visible flags, and a
 * group child then refreshes its layout. A missing root makes run throw
 * UnreferencedObjectException before anything changes.
 */
package app.command.action;

import app.command.Command;
import app.editor.controller.EditorScreen;
import app.furniture.FurnitureObj;
import app.furniture.group.GroupContainer;
import furniture.exception.UnreferencedObjectException;
import model.data.attribute.AttributeType;

/**
 * Sets the opacity of a furniture part.
 */
public class FurnitureOpacityCommand extends Command {

  /** The visible. */
  public boolean visible;

  /** The furniture id. */
  public long furnitureId;

  /** The object id. */
  public long objectId;

  /** The blending flag. */
  public boolean blending;

  /**
   * Instantiates a new furniture opacity command.
   *
   * @param c the editor screen
   */
  public FurnitureOpacityCommand(EditorScreen c) {
    super(c);
    label = "CmdSetOpacity";
  }

  @Override
  public void run() throws UnreferencedObjectException {
    long objectKey = objectId;
    FurnitureObj root = project.scene.findObjectById(objectKey);

    if (root == null) {
      String message = "Furniture ID ";
      throw new UnreferencedObjectException(message + objectKey + " does not exist");
    }

    long furnitureKey = furnitureId;
    // The child is searched for under that root only.
    FurnitureObj furnitureObj = root.findChildById(furnitureKey);

    boolean blendingValue = blending;
    boolean visibleValue = visible;

    AttributeType usage = AttributeType.BLENDING_USAGE;

    // Set the new opacity
    furnitureObj.createAttributes(blendingValue, usage, visibleValue);
    // Groups lay out their members again after the attribute change.
    if (furnitureObj instanceof GroupContainer) {
      ((GroupContainer) furnitureObj).refreshLayout();
    }
  }

  @Override
  public void rollback() {}

  @Override
  public String toString() {
    // Prints visible, objectId, furnitureId and blending separated by bars. For example, "
    // [true|12|34|false ]" is a visible, non-blending part 34 under object 12.
    return new StringBuilder(50)
        .append(super.toString())
        .append(" [")
        .append(visible ? "true" : "false")
        .append("|")
        .append(objectId)
        .append("|")
        .append(furnitureId)
        .append("|")
        .append(!blending ? "false" : "true")
        .append(" ]")
        .toString();
  }
}
