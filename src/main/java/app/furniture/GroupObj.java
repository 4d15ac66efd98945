package app.furniture;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import gfx.math.vector3.Vector32;

/**
 * Furniture node grouping children; its own bounds are just its offset.
 */
public class GroupObj extends FurnitureObj {

  public final String label;
  public int index;
  public boolean flagA, flagC, flagD, isRoot;
  /** Set once the group has been removed from the scene (see remove()). */
  public boolean removed;
  /** Whether the group sits in an anchor slot of its parent (FurnitureObj.placeAccessory sets it, removeAccessory clears it). */
  public boolean anchored;

  public GroupObj(
      FurnitureObj parent, long id, String label, String name, FurnitureType furnitureType) {
    // Throws NullPointerException if parent is null; the group shares its parent's config.
    super(parent, id, name, furnitureType, parent.config);
    this.label = label;
  }

  @Override
  public void setMainObj(SimpleObj mainObj) {
    this.mainObj = mainObj;
  }

  public void clearFlag() {
    // Clears the static flag shared by every FurnitureObj, not just this group.
    FurnitureObj.flag = false;
  }

  @Override
  public FurnitureObj getFlooringRoot() {
    // Walks up the parents until a group marked isRoot is found.
    if (isRoot) {
      return this;
    } else {
      return getParent().getFlooringRoot();
    }
  }

  @Override
  public Vector32 computeBounds() {
    return offset;
  }

  @Override
  public void translateShadows(Vector32 offset) {
    // Shadows are only moved here when accessories do not imply motion.
    if (!type.accessoryImpliesMotion) {
      for (BasicObj obj : getComposedChildren()) {
        obj.translateShadows(offset);
      }
    }
  }

  @Override
  public void remove() {
    removed = true;
    super.remove();
  }

  @Override
  public GroupObj getParentAccessory() {
    return this;
  }
}
