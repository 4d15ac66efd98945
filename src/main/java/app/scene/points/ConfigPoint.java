/*
 * A configuration point on a furniture object, whose PointMode decides the icon drawn.
 * onModeChanged rebuilds the render component for the current mode, and setMode triggers it unless
 * the point is focused. attachToAnchor places a point against a group anchor or at its fallback
 * position, depending on the global config mode and on whether the anchor's world box is rotated.
 * While screenUpdating is false, setPoiScale always applies zero, and update also shrinks
 * unselectable points outside debug mode.
 */
package app.scene.points;

import app.ar.camera.CameraController;
import app.ui.poi.PoiController;
import app.platform.client.visual.scene.control.poi.PoiFlags;
import app.ui.poi.PoiViewConfig;
import app.ui.editor.EditorScene;
import app.ui.editor.draw.PointRender;
import app.furniture.FurnitureObj;
import app.furniture.GroupObj;
import app.view.overlay.GeometryUtils;
import app.serial.anchor.AnchorData;
import app.comparator.OrientedBox;
import app.collections.InnerArray;
import app.ecs.render.RenderComponent;
import app.ecs.render.RenderComponents;
import app.graphics.math.Quaternion2;
import gfx.math.vector3.Vector32;

import java.util.ArrayList;
import java.util.List;

public class ConfigPoint
extends PoiObj {
    /**
     * onModeChanged maps these constants by ordinal, so reordering them changes which icon each
     * mode gets.
     */
    public enum PointMode {
        ADD_ACCESSORY,
        CONFIG,
        SHADE;

    }

    public GroupObj anchor;
    public Vector32 fallbackPosition;
    public boolean anchorRequired;
    public final List<String> anchorIds;
    public final List<String> anchorNames;
    public boolean nameOnly;
    public boolean visible = true;
    public boolean copied;
    public boolean enabled;
    /** False for an add-accessory point lying inside another child's box of a grouped parent. */
    public boolean reachable = true;
    public PointMode pointMode;

    /**
     * With no anchor, the point drops any anchor, goes to its fallback position outside config
     * mode, takes ADD_ACCESSORY and resumes screen updating. In config mode it takes the anchor in
     * CONFIG mode and stops updating if the anchor is hidden, unless all POIs are shown. Otherwise
     * a rotated box places it on the box, keeping its mode, and an unrotated box falls back
     * without touching screenUpdating.
     */
    public static void attachToAnchor(final ConfigPoint pointObj, final GroupObj anchor,
                                      final List<? extends ConfigPoint> otherPoints,
                                      final PoiViewConfig.PoiDisplayMode displayMode) {
        if (anchor == null) {
            pointObj.anchor = null;
            if (!PoiFlags.configMode) {
                pointObj.setPosition(pointObj.fallbackPosition, false);
            }
            pointObj.setMode(PointMode.ADD_ACCESSORY);
            pointObj.screenUpdating = true;
        } else {
            if (PoiFlags.configMode) {
                pointObj.anchor = anchor;
                if (displayMode != PoiViewConfig.PoiDisplayMode.ALL_POI) {
                    final GroupObj anchor2 = anchor;
                    if (anchor2.hidden) {
                        pointObj.screenUpdating = false;
                    }
                }
                pointObj.setMode(PointMode.CONFIG);
            } else {
                final OrientedBox originalBox = anchor.getWorldBoundingBox();
                if (originalBox.isRotated()) {
                    final Vector32 start = originalBox.getCorner();
                    final Vector32 y = originalBox.getOrigin();
                    final Vector32 offset = originalBox.getAxisZ();
                    // Example: with origin.x 40 the point moves 20 along the box Z axis. A clash
                    // then means a neighbour within 4 in x, and moving 4 along X from that start.
                    offset.scale(y.x / 2.0f);
                    start.addVector(offset);
                    pointObj.setPosition(start, false);
                    final Vector32 pos = pointObj.getWorldPosition();
                    final Vector32 other = new Vector32(0.0f);
                    // the points are expected to come as an InnerArray
                    for (int i = 0; i < ((InnerArray<? extends ConfigPoint>) otherPoints).size; ++i) {
                        other.setVector(otherPoints.get(i).getWorldPosition());
                        if (otherPoints.get(i) != pointObj) {
                            // Neighbours scaled to almost zero are ignored unless their parent is
                            // this anchor.
                            if (otherPoints.get(i).scale <= 0.001f) {
                                if (otherPoints.get(i).getParent() != anchor) {
                                    continue;
                                }
                            }
                            // A clash is a neighbour within a tenth of the box origin's x and y.
                            // The point then moves along the box X axis by origin.x / 10, and
                            // only the first clash is handled.
                            if (Math.abs(pos.x - other.x) < y.x / 10.0f) {
                                if (Math.abs(pos.y - other.y) < y.y / 10.0f) {
                                    Vector32 ax = originalBox.getAxisX();
                                    ax.scale(y.x / 10.0f);
                                    ax.addVector(start);
                                    pointObj.setPosition(ax, false);
                                    break;
                                }
                            }
                        }
                    }
                    // The placed point keeps the anchor but stops screen updating, so setPoiScale
                    // passes zero.
                    pointObj.anchor = anchor;
                    pointObj.screenUpdating = false;
                } else {
                    pointObj.anchor = null;
                    pointObj.setPosition(pointObj.fallbackPosition, false);
                    pointObj.setMode(PointMode.ADD_ACCESSORY);
                }
            }
        }
    }

    /**
     * Calls dispatchToEntity for the render key, then registers a new component typed by ordinal:
     * ADD_ACCESSORY gives ADD, CONFIG gives ACCESSORY_CONFIG, and any other mode gives SHADE.
     */
    @Override
    public final void onModeChanged() {
        PoiType type = null;
        EditorScene.dispatchToEntity(this, RenderComponents.RENDER_KEY);
        switch (this.pointMode.ordinal()) {
            case 0: {
                type = PoiType.ADD;
                break;
            }
            case 1: {
                type = PoiType.ACCESSORY_CONFIG;
                break;
            }
            default: {
                type = PoiType.SHADE;
                break;
            }
        }
        PointRender.PointRenderComponent pointRender = new PointRender.PointRenderComponent(type, this.scale);
        pointRender.setPosition(this.screenPosition.x, this.screenPosition.y);
        EditorScene.addListener(this, pointRender);
    }

    @Override
    public void setPoiScale(float scale) {
        if (this.screenUpdating) {
            super.setPoiScale(scale);
        } else {
            super.setPoiScale(0.0f);
        }
    }

    /**
     * Overwrites the position vector itself with unit Z rotated by the point's rotation, leaving
     * it at length one.
     */
    public void applyRotationOffset() {
        Vector32 lookVector = this.position;
        Vector32 direction = new Vector32(Vector32.Z);
        Quaternion2 rotation = this.getRotation();
        direction.rotate(new Quaternion2(rotation));
        direction.normalize();
        lookVector.setVector(direction);
    }

    public boolean hasAnchor() {
        return this.anchor != null;
    }

    /**
     * Only a disabled point on a mirrored parent is unselectable.
     */
    public boolean isSelectable2() {
        if (this.getParent().config.mirrored && !this.enabled) {
            return false;
        }
        return true;
    }

    /**
     * A name-only point without ids checks the parent's zones, and an anchored point needs its
     * anchor to have both a shade and zones. Otherwise GeometryUtils checks the parent's zones
     * against the ids, using anchorRequired.
     */
    public boolean hasVisibleAnchors() {
        FurnitureObj obj = this.getParent();
        if (this.nameOnly && this.anchorIds.isEmpty()) {
            return !obj.zoneIds.isEmpty();
        }
        if (this.hasAnchor()) {
            GroupObj group = this.anchor;
            if (group.shadowState.hasShade && !group.zoneIds.isEmpty()) {
                return true;
            }
            return false;
        }
        return GeometryUtils.containsAny(obj.zoneIds, this.anchorIds, this.anchorRequired);
    }

    /**
     * The mode is always stored, but rendering is rebuilt only outside POI_FOCUS.
     */
    public void setMode(PointMode pointMode) {
        this.pointMode = pointMode;
        if (this.mode != PoiController.PoiState.POI_FOCUS) {
            this.onModeChanged();
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ConfigPoint");
        sb.append(this.copied ? "copied" : "").append(" (anchorIds : ").append(this.anchorIds).append(", anchorNames : ");
        sb.append(this.anchorNames).append(")");
        return sb.toString();
    }

    /**
     * After the base update, a point that is updating and rendered shrinks to zero when
     * unselectable, except in debug mode.
     */
    @Override
    public void update(CameraController camera) {
        super.update(camera);
        RenderComponent  renderComponent = (RenderComponent) this.getComponent(RenderComponents.RENDER_KEY);
        if (this.screenUpdating) {
            if (renderComponent != null) {
                if (!this.isSelectable2() && this.mode != PoiController.PoiState.POI_DEBUG) {
                    this.setPoiScale(0.0f);
                }
            }
        }
    }

    /**
     * A single-id point in SHADE mode. nameOnly is set only after the render component is built.
     */
    public ConfigPoint(String anchorId, FurnitureObj parent) {
        super(parent);
        this.anchorIds = new ArrayList<>();
        this.anchorNames = new ArrayList<>();
        this.enabled = true;
        this.anchorIds.add(anchorId);
        this.pointMode = PointMode.SHADE;
        this.onModeChanged();
        this.nameOnly = true;
    }

    public ConfigPoint(AnchorData data, FurnitureObj parent) {
        super(parent);
        // The list from data is shared, not copied, so a change made through either reference
        // shows in both. No ids gives SHADE, otherwise ADD_ACCESSORY.
        this.anchorIds = data.anchorIds;
        this.anchorNames = new ArrayList<>();
        this.enabled = true;
        this.setName(data.name);
        if (this.anchorIds.isEmpty()) {
            this.pointMode = PointMode.SHADE;
        } else {
            this.pointMode = PointMode.ADD_ACCESSORY;
        }
        this.onModeChanged();
    }
}
