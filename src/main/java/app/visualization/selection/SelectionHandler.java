/*
 * Routes picks to a flip widget. When the widget is visible and holds a furniture object, a hit on
 * that object, or on a group part of the same root that the object finds by id, shows the widget,
 * stores the hit as its pickable, refreshes its values and selects the hit with its parts. Scene
 * events keep the widget in step: an added group or a non-dimensional update under its object's
 * root resets the widget's object, and removing that object hides the widget.
 */
package app.visualization.selection;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;

import app.editor.controller.SceneObjectListener;
import app.furniture.FurnitureObj;
import app.furniture.GroupObj;
import app.ui.flip.FlipWidget;
import app.collections.InnerArray;
import d.a.e.a.e.h.d.selection.SelectionStyles.SelectionGroup;

import java.util.Map;

public class SelectionHandler extends HandlerList.InputHandler
                              implements SceneObjectListener {

    public final FlipWidget controller;


    public SelectionHandler( FlipWidget controller ) {
        this.controller = controller;
    }

    @Override
    public boolean handle( SelectionGroup zone, Referencer.Ticket ticket ) {

        // An empty ticket is left to other handlers; ticket.object() is only read after this
        // check.
        if ( ticket.isEmpty() ) return false;

        // hit its parent
        ComposedObj selected = (ComposedObj) ticket.object().getIntersectedObj().getParent();

        if ( selected instanceof FurnitureObj && controller.getVisibility() ) {

            boolean captured = false;
            FlipWidget widget = controller;
            FurnitureObj flipped = widget.style;

            if ( flipped != null ) {

                // repeat case (another part of the flipped piece of furniture)
                if ( selected instanceof GroupObj ) {

                    FurnitureObj tool = (GroupObj) selected;
                    // A group part matches when it shares its root id with the flipped object and
                    // the flipped object can find it by id.
                    boolean matching = tool.getRootParent().id == flipped.getRootParent().id
                                    && flipped.findById( tool.id ) != null;

                    captured = matching || selected == flipped;

                } else {
                    captured = selected == flipped;
                }

                if ( captured ) {

                    widget.show();
                    widget.pickable = selected;
                    widget.updateValues();

                }
            }

            if ( captured ) {
                ComposedObj current = controller.style;
                // When the hit is a different part, the widget's current object is deselected
                // first, so the hit part's selection replaces it.
                if ( selected != current ) current.deselect( zone );
                ((FurnitureObj) selected).selectWithParts( zone );
                return true;
            }
        }

        return false;
    }

    @Override
    public void onObjectPlaced(ComposedObj object) { }

    @Override
    public void onObjectAdded( GroupObj obj ) {

        FurnitureObj group = obj.getRootParent();
        FlipWidget widget = controller;
        FurnitureObj flipped = widget.style;

        // auto update instance from given event
        if ( group == flipped ) {
            widget.setObject( flipped );
        }
    }

    @Override
    public void onObjectUpdated(FurnitureObj object, GroupObj obj,
                                boolean includesDimensions)
    {
        // Updates that include dimensions leave the widget alone.
        FurnitureObj flipped = controller.style;

        // auto update instance from given event
        if (    !includesDimensions
             && flipped != null
             && object.getRootParent() == flipped )
        {
            FlipWidget widget = controller;
            widget.setObject( widget.style );
        }
    }

    @Override
    public void onObjectRemoved( ComposedObj selection ) {

        // auto close widget from given event
        FlipWidget widget = controller;
        // Removing the flipped object closes the widget.
        if ( selection == widget.style ) {
            widget.hide();
        }
    }

    @Override
    public void dispose() {

    }

    @Override
    public void onObjectsLoaded(Map<FurnitureObj, InnerArray<GroupObj>> loadedItems) {

    }
}
