/*
 * Handles a pick ticket for the POI editor. It first scans the intersected simple objects for a
 * config point, records it unless it is already in focus mode, and passes it to the POI controller
 * to focus. Otherwise it resolves the hit to its furniture root and an optional group root.
 * Depending on the POI controller's state, it then focuses that group's POI, calls select2, or
 * adds the root to the placement selection while a replace is pending. recordChange projects a POI
 * onto the screen and emits either a Marker (info points) or a ChangeRecord (config points), and
 * may switch the toolbar mode. dispose releases both subjects.
 */
package app.visualization.selection;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;

import app.assets.Assets;
import app.editor.factory.ScreenSize;
import app.ar.camera.CameraController;
import app.editor.controller.PlacementManager;
import app.ui.poi.PoiController;
import app.furniture.FurnitureObj;
import app.furniture.GroupObj;
import app.scene.points.ConfigPoint;
import app.scene.points.InfoPoint;
import app.scene.points.PoiObj;
import app.model2.ObjSettings;
import shader.defaults.ShaderUtils;
import app.editor.toolbar.AccessoryMenu;
import app.graphics.math.Quaternion2;
import gfx.math.vector2.Vector22;
import gfx.math.vector3.Vector32;
import d.a.e.a.e.h.d.selection.SelectionStyles.SelectionGroup;
import app.rx.PublishSubject;
import studio.room.planner.view.gdx.screen.EngineContext;

import java.io.Serializable;
import java.util.List;

/**
 * Handles clicks on points of interest and furniture, updating the POI controller
 * and publishing markers and change records.
 */

public class EditRecorder extends HandlerList.InputHandler {

    public CameraController controller;
    /**
     * POI controller that handle and recordChange both query and drive; it is dereferenced without
     * a null check, so it must be set before the first pick.
     */
    public PoiController toolState;
    /**
     * Emits one Marker for each recorded InfoPoint.
     */
    public final PublishSubject<Marker>       markers = new PublishSubject<>();
    /**
     * Emits one ChangeRecord for each recorded ConfigPoint that passes the isSelectable2 gate in
     * recordChange.
     */
    public final PublishSubject<ChangeRecord> records = new PublishSubject<>();
    /** Whether the POI controller is showing a selection (its dimensions or POIs); set by PoiController. */
    public boolean selecting;
    /** Camera context of the editor screen this layer picks in (set by EditorScreen). */
    public EngineContext engineContext;

    /**
     * Returns true when the pick was consumed here and false when it was left unhandled.
     */
    @Override
    public boolean handle( SelectionGroup zone, Referencer.Ticket ticket ) {

        // Config points are checked before any furniture, so a click that hits both goes to the
        // point; the first config point in the intersection list wins.
        for ( BasicObj hit : ticket.intersectedSimpleObj() ) {
            if ( hit instanceof ConfigPoint ) {

                // Record
                PoiObj poi = (PoiObj) hit;
                // A point already in focus mode is not recorded again, but it is still refocused
                // and the result of that call is returned.
                if ( poi.mode != PoiController.PoiState.POI_FOCUS ) {
                    recordChange( poi );
                }

                // Respond
                return this.toolState.setFocusedPoi( (ConfigPoint) hit );

            }
        }

        // With no config point and nothing hit the pick is not handled; ticket.object() is only
        // read after this check.
        if ( ticket.isEmpty() ) { return false; }

        Referencer.Ticket.TicketEntry hitObj = ticket.object();

        BasicObj raw = hitObj.getIntersectedObj();
        // The parent of the intersected mesh is cast to furniture, and this throws if it is not.
        // Its root parent provides the settings that gate the group choice below.
        FurnitureObj candidate = (FurnitureObj) raw.getParent();
        FurnitureObj parent = candidate.getRootParent();
        ObjSettings config = parent.config;

        // A group marked as direct target is used as is.
        // Else, outside all-POI mode and when the settings allow it, take the accessory above the flooring root
        GroupObj rootObj = null;
        // rootObj stays null when neither path applies, and it is passed to select2 as null.
        if ( candidate instanceof GroupObj && ((GroupObj) candidate).isRoot ) {
            rootObj = (GroupObj) candidate;
        } else {
            if ( !this.toolState.isAllPoiMode( parent ) && config.mirrored ) {
                FurnitureObj flooring = candidate.getFlooringRoot();
                if ( flooring.getParentAccessory() != null ) {
                    rootObj = flooring.getParentAccessory();
                }
            }
        }

        // The whole furniture branch runs only when bit 0x40 of Assets.flags is clear; when that
        // bit is set, every furniture click returns false.
        if ( ( Assets.flags & 0x40 ) != 0x40 ) {

            // A locked descendant or an existing POI selection routes the click through the POI
            // controller; the pending-replace path is reached only when neither holds.
            if ( parent.hasLockedDescendant() || this.toolState.hasSelection() ) {

                PoiController ref = this.toolState;
                boolean isRootConfigured = parent.hasVisiblePoi() || ref.hasToolbarAccess( parent );
                // A root with no visible POI and no toolbar access clears the focus and leaves the
                // click unhandled.
                if ( !isRootConfigured ) {

                    this.toolState.setFocusedPoi( null );
                    return false;
                }
                // outside all-POI mode, drop a root object that has no POI
                if ( !(this.toolState.isAllPoiMode( parent ) || rootObj == null ) ) {
                if ( rootObj.getParent().findPoiFor( rootObj ) == null ) { rootObj = null; } }

                // In all-POI mode, a visible POI found for the group root is recorded and focused,
                // which ends the click; an absent or hidden POI falls through to select2.
                if ( this.toolState.isAllPoiMode(parent) && rootObj != null) {
                    ConfigPoint secondaryPoi = rootObj.getParent().findPoiFor( rootObj );
                    if ( secondaryPoi != null && secondaryPoi.visible ) {
                        recordChange( secondaryPoi );
                        this.toolState.setFocusedPoi( secondaryPoi );
                        return true;
                    }

                } else {
                    // refocus the focused POI when it has no anchor
                    if ( this.toolState.poiState == PoiController.PoiState.POI_FOCUS
                        && this.toolState.hasToolbarAccess( parent )
                        && !this.toolState.focusedPoi.hasAnchor() ) {
                        toolState.setFocusedPoi( this.toolState.focusedPoi );
                    }
                }

                // A POI pick is the first pick of an object with locked descendants while nothing
                // is selected; it makes the controller's visibility subject emit true.
                boolean isPoiPick = false;
                if ( !this.toolState.hasSelection() && parent.hasLockedDescendant() ) {
                    isPoiPick = true;
                }

                if ( isPoiPick ) { this.toolState.visibleSubject.setValue( true ); }

                // in all-POI mode a click on the already selected object changes nothing
                if ( !this.toolState.isAllPoiMode( parent ) || isPoiPick || candidate != this.toolState.selectedObj ) {
                    // Receives the root parent, the group root (possibly null), the label of the
                    // hit intersection and the POI-pick flag; the click counts as handled whether
                    // or not this runs.
                    this.toolState.select2( parent, rootObj, hitObj.getIntersection().label, isPoiPick, true );
                }

                return true;
            }

            // While a replace is pending, the root parent joins the placement selection unless the
            // item manager is locked or the root is already selected in this zone; its dimensions
            // are then shown and the click is consumed.
            if ( this.toolState.isPendingReplace() ) {
                PlacementManager placement = this.toolState.view;
                if ( !placement.itemManager.locked && !parent.isSelected( zone ) ) {
                    placement.itemManager.addToSelection( parent );
                }
                this.toolState.showDimensions( parent.id, true, false );
                return true;
            }
        }

        return false;
    }

    /**
     * Info points always pass the gate, while config points are recorded only when isSelectable2
     * accepts their root parent.
     */
    public void recordChange( PoiObj poi ) {

        FurnitureObj object    = poi.getParent();
        FurnitureObj parentObj = object.getRootParent();
        boolean isConfigPoint  = poi instanceof ConfigPoint;

        if ( !isConfigPoint || this.toolState.isSelectable2( parentObj ) ) {

            // -1 stands for a missing parent accessory or root in the emitted record or marker.
            long parent = -1;
            long root   = -1;
            if( object.getParentAccessory() != null ) { parent = object.getParentAccessory().id; }
            if( parentObj != null)                    { root   = parentObj.id;                   }

            // The camera is cast to ScreenSize to read the viewport height used for the y flip.
            float height = ((ScreenSize) ShaderUtils.getCamera()).getHeight();

            Vector32 offset = poi.getWorldPosition();
            // The world position is projected through the scene's perspective camera. Example:
            // with a height of 800 and a projected y of 200, the screen point gets y = 600.
            offset = this.toolState.scene.perspectiveCamera.project(new Vector32(offset.x, offset.y, offset.z));

            // Flip y so the screen position is measured from the top
            Vector22 screen = new Vector22( Float.valueOf( offset.x ), Float.valueOf( height - offset.y ) );

            if ( poi instanceof InfoPoint ) {

                InfoPoint point = (InfoPoint) poi;

                // A marker carries the point id and the root id, or -1 when there is no root.
                this.markers.emit( new Marker( point.pointId, root, screen, point.getPosition(), point.getRotation() ) );

            } else if ( isConfigPoint ) {

                ConfigPoint point = (ConfigPoint) poi;

                // ADD is kept when the point mode ordinal is neither 1 nor 2.
                ChangeType type = ChangeType.ADD; // By default ...

                // mode ordinal 1 records a replace, ordinal 2 a shade
                switch ( point.pointMode.ordinal() ) {
                    case 1:
                        // Ordinal 1 records POI_CLASSIC in all-POI mode and REPLACE otherwise. The
                        // toolbar switches to REPLACE only when the toolbar is reachable and the
                        // shadow state has a replace; otherwise it falls back to FREE.
                        type = this.toolState.isAllPoiMode( parentObj ) ? ChangeType.POI_CLASSIC : ChangeType.REPLACE;
                        if ( this.toolState.hasToolbarAccess( parentObj ) && object.shadowState.hasReplace ) {
                            this.toolState.toolbar.setMode( AccessoryMenu.Mode.REPLACE );
                        } else {
                            this.toolState.toolbar.setMode( AccessoryMenu.Mode.FREE );
                        }
                        break;

                    case 2:
                        type = ChangeType.SHADE;
                        // The toolbar switches to SHADE only when the toolbar is reachable and the
                        // shadow state has a shade; otherwise it falls back to FREE.
                        if ( this.toolState.hasToolbarAccess( parentObj ) && object.shadowState.hasShade ) {
                            this.toolState.toolbar.setMode( AccessoryMenu.Mode.SHADE );
                        } else {
                            this.toolState.toolbar.setMode( AccessoryMenu.Mode.FREE );
                        }
                        break;
                }

                // The record joins the point's anchor ids and names and its anchorRequired flag
                // with the accessory id, the root id and the chosen change type.
                ChangeRecord change = new ChangeRecord(
                    point.anchorIds,
                    point.anchorNames,
                    point.getName(),
                    parent,
                    root,
                    screen,
                    point.anchorRequired,
                    point.getPosition(),
                    point.getRotation(),
                    type
                );
                this.records.emit( change );
            }
        }
    }

    @Override
    public void dispose() {

        // Both subjects are released, so no marker or record can be emitted after disposal.
        this.records.dispose();
        this.markers.dispose();
    }

    /**
     * Stores the anchor ids as objectNames, the anchor names as childNames, the accessory and root
     * ids, anchorRequired as visible, and the change type.
     */
    public static class ChangeRecord implements Serializable {

        public List<String> objectNames;
        public List<String> childNames;

        public long parentId;
        public long rootId;

        public boolean visible;
        public ChangeType changeType;

        public ChangeRecord(
            List<String> objectNames,
            List<String> childNames,
            String label,
            long parentId,
            long rootId,
            Vector22 canvas,
            boolean visible,
            Vector32 pos,
            Quaternion2 rota,
            ChangeType changeType
        ) {
            this.objectNames = objectNames;
            this.childNames = childNames;

            this.parentId = parentId;
            this.rootId = rootId;

            this.visible = visible;
            this.changeType = changeType;
        }

        /**
         * Fills the same fields as the long constructor, reading them directly from a config
         * point.
         */
        public ChangeRecord( ConfigPoint point, long parent, long p, Vector22 canvas, ChangeType type ) {

            this.objectNames = point.anchorIds;
            this.childNames = point.anchorNames;

            String label = point.getName();

            this.parentId = parent;
            this.rootId = p;

            this.visible = point.anchorRequired;

            Vector32  pos   = point.getPosition();
            Quaternion2 rota  = point.getRotation();

            this.changeType = type;
        }
    }

    /**
     * Keeps the label and the id passed as parent; recordChange passes the point id and the root
     * id.
     */
    public static class Marker {
        public String label;
        public long object;

        public Marker( String label, long parent, Vector22 canvas, Vector32 pos, Quaternion2 rota ) {
            this.label  = label;
            this.object = parent;
        }
    }

    /**
     * recordChange produces ADD by default, REPLACE or POI_CLASSIC for mode ordinal 1, and SHADE
     * for ordinal 2.
     */
    public enum ChangeType {
        SHADE,
        REPLACE,
        ADD,
        DELETE,
        POI_CLASSIC
    }
}
