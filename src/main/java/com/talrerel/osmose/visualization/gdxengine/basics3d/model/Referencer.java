package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

import com.badlogic.gdx.Gdx;

import app.ar.camera.CameraController;
import shader.defaults.ShaderUtils;
import app.editor.factory.ScreenSize;
import furniture.exception.UnreferencedObjectException;
import scene.objects.composed.SortKeyComparator;
import app.scene.points.PoiObj;
import app.comparator.OrientedBox;
import app.physics.geometry.Ray2;
import gfx.math.vector2.Vector22;
import app.render.model.node.ShaderSource.Intersection;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static global Class referencing 3D objects and physic bodies in order to compute operations
 * such as picking.
 */

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class Referencer {

  /**
   * Global access to the Referencer
   */
  private static Referencer instance;

  /** List of SimpleObj instances in the scene. */
  private final CopyOnWriteArrayList<SimpleObj> pickableArrayList = new CopyOnWriteArrayList<>();

  /** List of PhysicBody instances in the scene. */
  private final CopyOnWriteArrayList<PhysicBody> physicBodyArrayList = new CopyOnWriteArrayList<>();

  /** Camera controller used for picking and object updates */
  private CameraController cameraProvider;

  /** Clear and delete the singleton instance of the Referencer */
  public static void deleteInstance() {
    // Both lists are emptied before the reference is dropped, so holders of the old instance see
    // empty lists.
    if (instance != null) {
      instance.physicBodyArrayList.clear();
      instance.pickableArrayList.clear();
      instance = null;
    }
  }

  public static void addBody(final PhysicBody newBody) {
    final OrientedBox refBox = newBody.getWorldBoundingBox();
    // A body is added only if it is not already listed and its world box is present and valid; a
    // body with a null box is skipped.
    if (!getInstance().physicBodyArrayList.contains(newBody) && refBox != null && refBox.isValid()) {
      getInstance().physicBodyArrayList.add(newBody);
    }
    Gdx.app.debug("Body Ref count +", String.valueOf(getInstance().physicBodyArrayList.size()));
  }

  public static void clear() {
    getInstance().pickableArrayList.clear();
  }

  public static void clearBodies() {
    getInstance().physicBodyArrayList.clear();
  }

  /**
   * Find a referenced object by its name.
   */
  public static Pickable get(final String itemRef) throws UnreferencedObjectException {
    // The match ignores case and returns the first hit, so two objects whose names differ only in
    // case hide each other.
    for (Pickable current : getInstance().pickableArrayList) {
      if (current.getName().equalsIgnoreCase(itemRef)) {
        return current;
      }
    }
    throw new UnreferencedObjectException(itemRef);
  }

  public static PhysicBody getBody(final String itemRef) throws UnreferencedObjectException {
    for (PhysicBody current : getInstance().physicBodyArrayList) {
      if (current.getName().equalsIgnoreCase(itemRef)) {
        return current;
      }
    }
    throw new UnreferencedObjectException(itemRef);
  }

  /**
   * @return The Singleton instance of the Referencer.
   */
  public static Referencer getInstance() {
    if (instance == null) {
      instance = new Referencer();
    }
    return instance;
  }

  public static void removeAll() {
    // The objects are asked to remove themselves before the lists are cleared, and then the
    // singleton is dropped so the next access creates a fresh one.
    for (Pickable pickable : getInstance().pickableArrayList) {
      pickable.remove();
    }
    Referencer.clear();
    clearBodies();
    Referencer.instance = null;
  }

  public static void removeBody(final PhysicBody remove) {
    getInstance().physicBodyArrayList.remove(remove);
    Gdx.app.debug("Body Ref count -", String.valueOf(getInstance().physicBodyArrayList.size()));
  }

  /**
   * Reference the given object for selection, if not already referenced.
   */
  public static void set(final SimpleObj lo) {
    // The copy-on-write list makes each add copy the array, but iterating during a pick stays
    // consistent.
    if (!getInstance().pickableArrayList.contains(lo)) {
      getInstance().pickableArrayList.add(lo);
    }
    Gdx.app.debug("Obj Ref count +", String.valueOf(getInstance().pickableArrayList.size()));
  }

  /**
   * Remove the given object from selection.
   */
  public static void unset(final SimpleObj lo) {
    getInstance().pickableArrayList.remove(lo);
    Gdx.app.debug("Obj Ref count -", String.valueOf(getInstance().pickableArrayList.size()));
  }

  public static void updateAllObjects() {
    getInstance().updateAllRefObjs();
  }

  public CopyOnWriteArrayList<PhysicBody> getBodyList() {
    return this.physicBodyArrayList;
  }

  /**
   * Check for potential PhysicBody picking. Iterates on the existing body list to intersect object
   * with the completion of the ray's trajectory. If several intersection occurs, choose the one
   * being closer to the ray's origin point.
   *
   * @param ray with moving point from the camera direction.
   * @return the intersected PhysicBody if intersection, else a null object reference.
   */
  public PhysicBody pickBody(
      final Ray2 ray,
      final PhysicBody caller
  ) {

    /** Get collision list */
    final Iterator<PhysicBody> refItems = this.physicBodyArrayList.iterator();
    // Keyed by squared distance, so two hits at the same distance overwrite each other and only
    // the last one is kept.
    final SortedMap<Float, Pickable> intersectedObj = new TreeMap<>();

    while (refItems.hasNext()) {
      // Get reference body from list
      Pickable s = refItems.next();

      /*
       * Use the parent when the caller is also a composed object
       */
      if (s instanceof ComposedObj) {
        ComposedObj o = (ComposedObj) s;
        // When the picked object is a sub item referenced as a SimpleObj element.
        if (o.getParent() != null && caller instanceof ComposedObj) {
          // When both are composed objects, a sub-item is replaced by its parent, so a body never
          // hits its own sub-parts through the caller check.
          s = o.getParent();
        }
      }

      /*
       * Bypass the intersection test if its compute with itself !!
       */
      if (s != caller) {
        // Affect box to intersection test body
        OrientedBox box = s.getWorldBoundingBox();

        if (box != null) {
          Ray2.Length computedIntersection = box.rayIntersection(ray);

          if (computedIntersection.isValid()) {

            // Key the body by its squared intersection distance.
            float computedIntersectionSquared =
                computedIntersection.value * computedIntersection.value;
            intersectedObj.put(computedIntersectionSquared, s);
          }
        }
      }
    }

    // Find which body is intersected first.
    if (!intersectedObj.isEmpty()) {
      // The smallest key is the nearest hit. The cast assumes that a substituted parent is also a
      // PhysicBody.
      return (PhysicBody) intersectedObj.get(intersectedObj.firstKey());
    }
    return null;
  }

  public void setCameraProvider(final CameraController cs) {
    this.cameraProvider = cs;
  }

  /**
   * Ask objects to update or not if needed.
   */
  public void updateAllRefObjs() {
    for (Pickable simpleObj : pickableArrayList) {
      simpleObj.update(cameraProvider);
    }
  }

  /**
   * Browse and compute 2D pick operation over all objects.
   */
  private void pickObj2D(final Ticket pk, final float screenX, final float screenY, final boolean selectionMode) {
    ScreenSize dim = (ScreenSize) ShaderUtils.getCamera();

    // The Y axis is flipped because screen Y grows downward while canvas Y grows upward.
    final Vector22 canvasCoord = new Vector22(screenX, dim.getHeight() - screenY);
    for (SimpleObj currentObj : pickableArrayList) {
      /**
       * Skip non selectable objects in selection mode.
       */
      if (!selectionMode || currentObj.isSelectable()) {
        if (currentObj.get2DPick(canvasCoord)) {
          // Every 2D hit shares the key NONE, so the map keeps only the last object that matched.
          pk.objSortedMap.put(Intersection.NONE, currentObj);
        }
      }
    }
  }

  /**
   * Launch 2D then, if nothing was picked, 3D intersection tests at the given screen position.
   *
   * @param screenX
   * @param screenY
   */
  public Ticket pickObj(final float screenX, final float screenY, final boolean selectionMode) {

    final Ticket pk = new Ticket();

    /** 2D picking || POI intersection overlay */
    this.pickObj2D(pk, screenX, screenY, selectionMode);

    // The 3D ray test runs only when the 2D pass found nothing, so 2D overlays take priority.
    if (pk.isEmpty()) {
      /** Detect 3D picking || 3D intersection */
      final Ray2 r = this.cameraProvider.perspectiveCamera.pickRay(screenX, screenY);

      /** Intersect every object with the pick ray */
      for (SimpleObj currentObj : pickableArrayList) {
        /**
         * POI objects are only picked in 2D.
         */
        if (!selectionMode || currentObj.isSelectable()) {
          if(!(currentObj instanceof PoiObj)) {
            Intersection length = currentObj.intersect(r);
            if (length.isValid()) {
              pk.objSortedMap.put(length, currentObj);
            }
          }
        }
      }
    }

    return pk;
  }

  public static class Ticket {

    /**
     * Entries are ordered by the shared comparator, and keys it treats as equal replace each
     * other.
     */
    private final SortedMap<Intersection, SimpleObj> objSortedMap = new TreeMap<>(SortKeyComparator.INSTANCE);

    public void deleteFirstObj() {
      // Throws NoSuchElementException when the ticket is empty.
      this.objSortedMap.remove(this.objSortedMap.firstKey());
    }

    public Iterable<SimpleObj> intersectedSimpleObj() {
      return objSortedMap.values();
    }

    public boolean isEmpty() {
      return objSortedMap.isEmpty();
    }

    /**
     * Returns null when nothing was picked.
     */
    public TicketEntry object() {
      if (!objSortedMap.isEmpty()) {
        final Intersection key = objSortedMap.firstKey();
        return new TicketEntry(key, objSortedMap.get(key));
      }
      return null;
    }

    @Getter
    public static final class TicketEntry {

      /** The picked SimpleObj. */
      private final SimpleObj intersectedObj;

      /** The intersection Data of the Simple object. */
      private final Intersection intersection;

      private TicketEntry(
          final Intersection intersection,
          final SimpleObj intersectedObj
      ) {
        this.intersection = intersection;
        this.intersectedObj = intersectedObj;
      }
    }
  }
}
