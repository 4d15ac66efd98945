package app.visualization.selection;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.LongArray;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.editor.controller.PlacementManager;
import app.editor.controller.SceneObjectListener;
import app.ui.poi.PoiController;
import app.furniture.FurnitureObj;
import app.furniture.GroupObj;
import app.input.ModelTouchController;
import app.tween.ManipulatorController;
import app.collections.InnerArray;
import d.a.e.a.e.h.d.selection.SelectionStyles.SelectionGroup;
import app.rx.BehaviorSubject;

import java.util.Map;

/**
 * Selects furniture objects from pick hits, keeps the selection set and publishes the selected ids.
 */
public class SelectionController
    extends HandlerList.InputHandler
    implements SceneObjectListener
{
    public final SelectionSet selection = new SelectionSet();
    // Whether several objects may be selected at once
    public       boolean multiSelect;
    // While set, picks are ignored
    public       boolean locked;
    // Main input controller
    public final ManipulatorController input;
    public PoiController toolState;
    // Observable selection ids that streams updates to the various listeners
    public final BehaviorSubject<LongArray> snapshot;
    public final PlacementManager host;
    public ModelTouchController navigator;

    public SelectionController( PlacementManager host , ManipulatorController input ) {

        LongArray ids;
        synchronized ( this.selection ) {
            // Copy under the selection lock so the initial snapshot cannot see a half-updated id
            // list.
            ids = new LongArray( this.selection.ids );
        }
        this.snapshot  = new BehaviorSubject<>( ids );
        this.locked    = false;
        this.host      = host;
        this.input     = input;
    }

    /**
     * Resolve an arbitrary object into what the editor handles as a discrete object
     */
    public static FurnitureObj toSelectable(BasicObj obj) {

        // Objects whose root is not furniture give null instead of throwing.
        try {

            if ( obj != null ) {
                return (FurnitureObj) obj.getRootParent();
            }

        } catch ( ClassCastException ignored ) { }

        return null;
    }

    @Override
    public boolean handle( SelectionGroup zone, Referencer.Ticket ticket ) {

        Referencer.Ticket.TicketEntry entry = ticket.object();
        // An empty ticket passes null, which processSelection treats as a click on nothing.
        BasicObj selectedObj = entry != null ? (ComposedObj) entry.getIntersectedObj().getParent() : null;

        return processSelection( zone, selectedObj );
    }

    /**
     * Add an object to the selection; without multi-selection, or while a tool is active, it replaces the selection.
     */
    public void addToSelection( FurnitureObj obj ) {

        // Replace mode: keep one object only; the drag starts at the current pointer unless a tool
        // is active.
        if ( !multiSelect || isToolActive() ) {

            selection.clear();
            selection.add( obj );

            if ( navigator.enabled && !navigator.paused && !isToolActive() ) {
                this.navigator.beginInteraction(
                    Gdx.input.getX(),
                    Gdx.input.getY(),
                    0
                );
                this.navigator.refreshTool();
            }


        } else {

            selection.add( obj );

            if ( navigator.enabled && !navigator.paused ) {
                // In multi-select a new drag starts only if none is running; the tool is refreshed
                // either way.
                if( !navigator.engaged ) {
                    this.navigator.beginInteraction(
                        Gdx.input.getX(),
                        Gdx.input.getY(),
                        0
                    );
                }
                navigator.refreshTool();
            }
        }

        updateSnapshot();
    }

    @Override
    public void dispose() {

        this.selection.clear();

        // The interaction ends only in single-select or tool mode, and only when the POI
        // controller has neither a selection nor a pending replace.
        if( !multiSelect || isToolActive() ) {
            if ( navigator.enabled && !navigator.paused ) {
                if ( !isToolActive() ) {
                    navigator.endInteraction();
                }
            }
        }

        updateSnapshot();

        // Emit the cleared snapshot first, then close the stream.
        if ( snapshot != null ) { snapshot.dispose(); }
    }

    /**
     * Whether anything is selected.
     */
    public boolean hasSelection() { return selection.isNotEmpty(); }

    /**
     * Whether the POI controller has a selection or a pending replace.
     */
    public boolean isToolActive() {

        // A null POI controller counts as no tool.
        return toolState != null && (toolState.hasSelection() || toolState.isPendingReplace());
    }

    @Override
    public void onObjectAdded(GroupObj obj)                    { }

    @Override
    public void onObjectUpdated(FurnitureObj object,
                                GroupObj obj,
                                boolean includesDimensions)
    { }

    @Override
    public void onObjectPlaced(ComposedObj object)             { }

    @Override
    public void onObjectsLoaded(Map<FurnitureObj, InnerArray<GroupObj>> loadedItems) { }

    @Override
    public void onObjectRemoved( ComposedObj object ) {

        FurnitureObj obj = (FurnitureObj) object;
        // The snapshot is refreshed only when a selected object leaves while more than two objects are placed
        if ( !selection.items.contains( obj ) || host.placedObjects.size <= 2 ) {
            selection.remove( obj );
        } else {
            selection.remove( obj );
            updateSnapshot();
        }

        SelectionGroup[] zones = SelectionGroup.values();
        // Only the first two selection groups are processed.
        int    max   = 2;
        // Reached only if the object is still in the selection after the removal above.
        if ( selection.contains( toSelectable( object ) ) ) {

            FurnitureObj filtered = toSelectable( object );

            if ( selection.contains( filtered ) ) {

                for( int i = 0; i < max ; i++) {
                    SelectionGroup zone = zones[i];
                    deselectOthers( zone, filtered );
                    updateSelection( filtered );
                }
            }
        }
    }

    /**
     * Selects or deselects from a pick hit; ignored while locked.
     */
    public boolean processSelection( SelectionGroup zone, BasicObj hit ) {

        // don't process anything if we've suppressed selection
        if ( locked ) { return false; }

        // Resolve the hit regardless of object type
        FurnitureObj selectedObj = toSelectable( hit );
        // Single select/previously selected - or fall through to multiSelect
        boolean captured = false;
        if ( selectedObj != null ) {

            // Test the selection against individual events
            boolean singleSelect = !(multiSelect || selection.items.contains( selectedObj ));

            // Check orientation
            boolean coOrientSelect = true;
            if   ( selection.items.contains( selectedObj ) ) {
                // always reject reselection
                coOrientSelect = false;
            } else {
                // A floor_and_wall object keeps coOrientSelect true and fits any selection;
                // otherwise it must match the selection's orientation, or the selection must be
                // floor_and_wall or empty.
                if ( selectedObj.orientation != Model3D.Orientation.floor_and_wall ) {
                    if ( selectedObj.orientation == selection.orientation
                        || selection.orientation == Model3D.Orientation.floor_and_wall
                        || selection.items.size == 0 ) {
                        coOrientSelect = true;
                    }  else {
                        coOrientSelect = false;
                    }
                }
            }

            if ( singleSelect || coOrientSelect ) {

                if ( !multiSelect ) {

                    // The visible selection is cleared before the new object is selected. With
                    // more than one item they are only deselected, not removed; addToSelection
                    // then clears the set.
                    if ( selection.items.size > 1 ) {
                        for ( FurnitureObj obj : selection.items ) {
                            obj.deselect( zone );
                        }
                    }
                    if ( selection.items.size == 1 ) {
                        selection.items.get(0).deselect( zone );
                        selection.remove( selection.items.get(0) );
                    }
                }

                selectedObj.select( zone );
                addToSelection( selectedObj );
                captured = true;
            }
        }

        // Captured: early return.
        if ( captured ) { return hit != null; }


        // Leave the selection alone while a tool is active
        if ( isToolActive() ) { return hit != null; }

        // Not captured: a reselect, an orientation mismatch or an empty pick; deselect and update
        // the set.
        deselectOthers( zone, selectedObj );
        updateSelection( selectedObj);

        if ( selectedObj == null ) {

            // A pick on nothing ends the interaction
            navigator.endInteraction();

        }

        return hit != null;
    }

    public void updateSnapshot() {

        LongArray ids;
        synchronized ( selection ) {
            ids = new LongArray( selection.ids );
        }
        // Listeners get their own copy, so later changes to the set do not show through the
        // emitted array.
        LongArray value = new LongArray( ids );
        this.snapshot.value = value;
        this.snapshot.hasValue = true;
        this.snapshot.emit( value );
    }

    /**
     * Control the navigator from the multiselection activator
     */
    public void updateNavigatorLock( boolean state ) {

        // Sets this handler's enabled flag.
        this.enabled = state;

        // A single hidden object, or one with a locked descendant, always pauses the navigator,
        // whatever the state.
        if( selection.items.size == 1
            && ( selection.items.get(0).hidden || selection.items.get(0).hasLockedDescendant() )
        ) {
            navigator.paused = true;
        } else {
            navigator.paused = !state;
        }

    }

    public void deselectOthers( SelectionGroup zone, FurnitureObj candidate) {

        // Null given: deselect every placed object
        if ( candidate == null ) {

            for ( FurnitureObj object : host.placedObjects ) {
                object.deselect( zone );
            }

            return;
        }

        boolean multiple = selection.items.size > 1;
        if ( !multiSelect && multiple ) {
            // case multiple selection
            for ( FurnitureObj element : selection.items ) {
                element.deselect( zone );
            }
        }

        // default case: send the deselect event onto the candidate that just got passed
        candidate.deselect( zone );
    }

    /**
     * Performs all selection cleanup procedures and keeps the internal selection set in line
     * with what's visibly selected.
     */
    public void updateSelection(FurnitureObj selectedObj ) {

        // Replace mode empties the set first, so the isNotEmpty branch below is never taken there.
        if ( !multiSelect || isToolActive() ) {

            selection.clear();
            if ( navigator.enabled && !navigator.paused ) {

                if ( selection.isNotEmpty() ) {
                    if( !isToolActive() ) {
                        navigator.beginInteraction(
                            Gdx.input.getX(),
                            Gdx.input.getY(),
                            0
                        );
                        navigator.refreshTool();
                    }
                } else {
                    if ( !isToolActive() ) {
                        navigator.endInteraction();
                    }
                }
            }

        } else {

            // no object given: clear the selection
            if ( selectedObj == null ) {

                selection.clear();

            } else {

                // In multi-select a click on a selected object toggles it off, unless it is locked
                // or hidden.
                if (    selection.items.contains( selectedObj )
                     && !selectedObj.locked
                     && !selectedObj.hidden )
                {
                    selection.remove( selectedObj );

                    if ( navigator.enabled && !navigator.paused && navigator.engaged ) {

                        if ( selection.isNotEmpty() ) {
                            navigator.refreshTool();
                        } else {
                            navigator.endInteraction();
                        }
                    }
                }
            }
        }

        // Every path ends by publishing the ids.
        updateSnapshot();
    }
}
