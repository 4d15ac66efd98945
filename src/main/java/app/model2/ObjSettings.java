package app.model2;

import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.ui.poi.PoiViewConfig;
import gfx.math.vector3.Vector32;

/** Box configuration for display/picking. */
public class ObjSettings {
  /** Minimum point. */
  public final Vector32 minPoint;

  /** Maximum point. */
  public final Vector32 maxPoint;

  /** Computed from both points and the model position. */
  public final Vector32 bounds;

  /** Offset of the object. */
  public final Vector32 offset;

  /** What kind of unit we use to configure dimension. */
  public final Model3D.DimensionUnit dimensionUnit;

  /** Display dimension labels ? */
  public final boolean hasLabels;

  /** Display markers ? */
  public final boolean hasMarkers;

  /** Marker center. */
  public final Model3D.MarkerCenter markerCenter;

  /** AxisPositions. */
  public final Model3D.AxisPosition xAxisPosition;

  public final Model3D.AxisPosition yAxisPosition;
  public final Model3D.AxisPosition zAxisPosition;

  public final PoiViewConfig labelStyle;

  public final boolean mirrored;

  public final boolean autoFit;

  /** Whether the object is locked, so its panels cannot be configured. */
  public final boolean locked;

  /** Whether the object (and the groups under it) can be selected. */
  public final boolean enabled;

  /** Whether the model is built as a group of parts. */
  public final boolean grouped;

  /** Whether the model has shade zones. */
  public final boolean hasZones;

  /** Whether the model offers points of interest: accessory targets or shade zones. */
  public final boolean hasPois;

  public ObjSettings(Model3D obj) {
    final Vector3 objMin = obj.origin;
    minPoint = new Vector32(objMin.x, objMin.y, objMin.z);
    final Vector3 objMax = obj.size;
    maxPoint = new Vector32(objMax.x, objMax.y, objMax.z);
    final Vector32 size = new Vector32(minPoint);
    // bounds = min - position - max. For example, min (0,0,0), position (1,0,0) and max (2,3,4)
    // give (-3,-3,-4), so the components are not positive sizes.
    size.sub(obj.getPosition().x, obj.getPosition().y, obj.getPosition().z);
    size.subVector(maxPoint);
    bounds = size;
    dimensionUnit = obj.unit;
    hasLabels = obj.hasLabels;
    hasMarkers = obj.longPressConfiguration;
    // Null placement settings fall back to defaults: marker CENTER, x CENTER, y FRONT, z CENTER.
    markerCenter = (obj.markerCenter == null) ? Model3D.MarkerCenter.CENTER : obj.markerCenter;
    xAxisPosition = (obj.xAxis == null) ? Model3D.AxisPosition.CENTER : obj.xAxis;
    yAxisPosition = (obj.yAxis == null) ? Model3D.AxisPosition.FRONT : obj.yAxis;
    zAxisPosition = (obj.zAxis == null) ? Model3D.AxisPosition.CENTER : obj.zAxis;
    offset =
        (obj.offset != null) ? new Vector32(obj.offset.x, obj.offset.y, obj.offset.z) : new Vector32(0);
    mirrored = obj.mirrored;
    labelStyle = obj.uiConfig;
    autoFit = obj.autoFit;
    locked = obj.locked;
    enabled = obj.selectable;
    grouped = obj.grouped;
    hasZones = obj.zones != null && !obj.zones.isEmpty();
    hasPois = hasZones || obj.accessoriesIntoIds != null && !obj.accessoriesIntoIds.isEmpty();
  }
}
