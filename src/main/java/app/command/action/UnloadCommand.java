/*
 * Removes either one accessory from a placed object, or the object itself; the object is looked up
 * by anchorId. With an accessory name, the accessory is taken off, the project is told of the
 * change and the accessory is removed. Otherwise, when removeAll is set, the room splitter's cell
 * graph is cleared and split again seeded with this object, and the object is then reported as
 * removed.
 */
package app.command.action;

import app.collections.InnerArray;
import app.command.CmdBase;
import app.editor.controller.EditorScreen;
import app.editor.controller.PlacementManager;
import app.furniture.FurnitureObj;
import app.furniture.GroupObj;
import app.room.split.RoomSplitter;
import com.badlogic.gdx.Gdx;
import furniture.exception.AccessoryPlacementException;
import furniture.exception.UnreferencedObjectException;
import furniture.graph.Edge;
import furniture.graph.Vertex;

public class UnloadCommand extends CmdBase {
  public long furnitureId, anchorId;
  public boolean removeAll;
  public String accessoryName;
  public UnloadCommand(final EditorScreen project) {
    super(project);
    this.label = "CmdUnload";
    this.rollbackOnError = false;
  }

  @Override
  public void run() throws AccessoryPlacementException, UnreferencedObjectException {
    // anchorId, not furnitureId, selects the object; furnitureId only helps identify the
    // accessory.
    final FurnitureObj actualFurnitureObj = project.scene.findObjectById(this.anchorId);
    if (actualFurnitureObj == null)
      throw new UnreferencedObjectException("Furniture ID " + this.anchorId + " does not exist");
    // A null name and an empty name both take the object-removal branch.
    if (accessoryName != null && !accessoryName.isEmpty()) {
      GroupObj accessory = actualFurnitureObj.removeAccessory(accessoryName, furnitureId);
      if (accessory == null) {
        Gdx.app.error("Accessory unload error", "No accessory available to be removed from this anchor");
        throw new AccessoryPlacementException(null, actualFurnitureObj, "No accessory to remove from this anchor");
      }
      project.updateItem(actualFurnitureObj, accessory, false);
      accessory.remove();
    } else {
      if(removeAll) {
        PlacementManager     controller = project.scene;
        RoomSplitter     modelCache = controller.modelCache;
        InnerArray<FurnitureObj> objects    = controller.placedObjects;

        Vertex<?, ?> cell = modelCache.cell;
        // Each edge's links and data are cleared before the list is emptied; the cell then holds
        // only this object as data for the new split.
        for(Edge edges : cell.edges) {
          edges.right = null;
          edges.left = null;
          edges.data = null;
        }
        cell.edges.clear();
        cell.data = null;

        InnerArray<FurnitureObj> data = new InnerArray<>(actualFurnitureObj);
        modelCache.cell.data = data;

        // The splitter's tolerance is set from the object's base position before the rooms are
        // split against the placed objects.
        modelCache.tolerance.set(actualFurnitureObj.getBasePos());
        modelCache.splitRooms(modelCache.cell, data, objects);
      }
      // Runs whether or not removeAll is set.
      project.onObjectRemoved(actualFurnitureObj);
    }
  }

  @Override
  public void rollback() {

  }
}
