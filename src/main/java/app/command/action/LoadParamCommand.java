/*
 * Loads parametric cupboard models, reusing LoadFileCommand's file handling but changing how
 * objects are built. createPlaceholder requires a Model3DNode and builds a PoiConfig around a
 * CupboardBuilder. createNode looks up the parent cupboard in the scene by parentId, copies its
 * door configuration, adds anchors from the model's items and returns a CupboardDoor. Attachment
 * always passes false for exactNode, and no materials or settings are loaded.
 */
package app.command.action;

import app.collections.InnerArray;
import app.command.action.LoadFileCommand;
import app.cupboard.CupboardBuilder;
import app.cupboard.PoiConfig;
import app.cupboard.door.structure.CupboardDoor;
import app.cupboard.door.structure.DoorConfig;
import app.editor.controller.EditorScreen;
import app.furniture.FurnitureObj;
import app.furniture.GroupObj;
import app.model2.ObjSettings;
import app.render.model.Model3DNode;
import app.serial.anchor.Poi;
import app.serial.anchorset.AnchorSet;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import furniture.exception.AccessoryNoSpaceException;
import furniture.exception.AccessoryPlacementException;

import java.io.File;
import java.util.Map;
import java.util.Objects;

public
class LoadParamCommand extends LoadFileCommand {

  public
  LoadParamCommand(final EditorScreen project) {
    super(project);
    this.label = "CmdLoadParam";
  }

  @Override
  public void attach(
      final FurnitureObj                                  model,
      final GroupObj                                      parent,
      final boolean                                       exactNode,
      final Map<FurnitureObj, InnerArray<GroupObj>>       backrefs,
      final boolean                                       transitive,
      final Model3D.Pose                                  options) throws AccessoryPlacementException, AccessoryNoSpaceException
  {
    // exactNode is replaced by false whatever the caller passes; the other arguments go through
    // unchanged.
    super.attach(model, parent, false, backrefs, transitive, options);
  }

  @Override
  public GroupObj createNode(Model3D<File> model, FurnitureObj parent) {
    // The cupboard is found through model.parentId in the scene, not through the parent argument;
    // a missing object or one that is not a PoiConfig throws.
    FurnitureObj instance = this.project.scene.findObjectById(model.parentId);
    if(!(instance instanceof PoiConfig)) {
      throw new GdxRuntimeException("Not a valid parentInstanceID : should match a Cupboard instance ID");
    }

    /**
     * Copy the door configuration of the parent cupboard.
     * */
    PoiConfig               config    = (PoiConfig)instance;
    // The cupboard builder's walls must be set, or requireNonNull throws before anything is
    // copied.
    DoorConfig              doorConfig = Objects.requireNonNull(config.cupboardBuilder.walls);
    final DoorConfig ret = new DoorConfig();

    // Values are copied into a new DoorConfig before loadAnchors runs on it below.
    ret.size.set(doorConfig.size);
    ret.origin.set(doorConfig.origin);
    ret.width              = doorConfig.width;
    ret.structureAnchors   = new InnerArray<>(doorConfig.structureAnchors);
    ret.femaleAnchors.putAll(doorConfig.femaleAnchors);
    ret.maleAnchors        = new InnerArray<>(doorConfig.maleAnchors);

    // Only Model3DNode models carry items; for other models the copied anchors are used as they
    // are.
    if(model instanceof Model3DNode) {
      Model3DNode actualModel3Dnode = (Model3DNode)model;
      ret.loadAnchors(actualModel3Dnode.items);
    }

    // The parent argument is cast to PoiConfig, so it must be one, even though the door
    // configuration came from the looked-up instance.
    return new CupboardDoor(
      (PoiConfig)parent, ret, model.primary, model.secondary, model.groupId, model.description, model.label, model.renderState
    );
  }

  @Override
  public FurnitureObj createPlaceholder(Model3D<File> model) {
    if(!(model instanceof Model3DNode)) {
      throw new GdxRuntimeException("Not a valid ModelParam instance");
    }
    Model3DNode<File> m = (Model3DNode<File>)model;
    // Every builder input comes from the node: its three offsets, frame and selected indices,
    // group id, primary and secondary files, and items.
    CupboardBuilder builder = new CupboardBuilder(m.offsetX, m.offsetY, m.offsetZ, m.frameIndex, m.selectedIndex, m.groupId, m.primary, m.items, m.secondary);
    return new PoiConfig(null, builder, model.label, model.renderState, new ObjSettings(model));
  }

  @Override
  public Poi loadMaterials(Model3D<File> model) {
    // Both loaders return null, so no Poi or AnchorSet is read even when a secondary file is set;
    // the secondary file goes to the CupboardBuilder instead.
    return null;
  }

  @Override
  public AnchorSet loadSettings(Model3D<File> model) {
    return null;
  }
}
