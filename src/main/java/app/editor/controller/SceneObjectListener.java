package app.editor.controller;

import app.collections.InnerArray;
import app.furniture.FurnitureObj;
import app.furniture.GroupObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;

import java.util.Map;

public interface SceneObjectListener {
  void onObjectAdded(GroupObj group);

  /**
   * Gives the incoming object and the group already placed that it updates.
   */
  void onObjectUpdated(
      FurnitureObj newIncoming, GroupObj oldAlreadyPlaced, boolean skipKey);

  /** An object leaves the scene (the scene drops it from its placed objects). */
  void onObjectRemoved(ComposedObj group);

  /**
   * Each loaded object maps to the groups created for it.
   */
  void onObjectsLoaded(Map<FurnitureObj, InnerArray<GroupObj>> mapped);

  /** An object enters the scene (the scene places it, or takes it as its room). */
  void onObjectPlaced(ComposedObj piece);
}
