/*
 * Tracks selected furniture in an array with a parallel id list, and synchronizes on the set
 * itself when changing the ids, the same lock SelectionController takes to copy them. When the set
 * is empty, the id list holds only the sentinel -1. add takes the new object's orientation when
 * the set is empty or currently floor_and_wall. remove adopts the first remaining orientation that
 * is not floor_and_wall, or floor_and_wall if none is left.
 */
package app.visualization.selection;

import com.badlogic.gdx.utils.LongArray;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.furniture.FurnitureObj;
import app.collections.InnerArray;

/**
 * Selected furniture objects, with a parallel id list, the shared orientation and the combined depth flags.
 */
public class SelectionSet {

    // The elements that are selected
    public final InnerArray<FurnitureObj> items      = new InnerArray<>( 16 );
    // Ids of the selected elements; holds only -1 when nothing is selected
    public final LongArray                ids        = new LongArray();
    // Orientation shared by the selection
    public Model3D.Orientation            orientation;
    // Intersection of the depth flags of the selected elements
    public int                            flags;

    public SelectionSet() {

        this.ids.add( -1 );
        this.orientation = Model3D.Orientation.floor;
        // 7 sets the three low bits; recomputeFlags ANDs each item's depth into it, so depths 5
        // and 6 give 4.
        this.flags = 7;
    }

    public void add( FurnitureObj object ) {

        if( this.items.isEmpty() || orientation == Model3D.Orientation.floor_and_wall ) {
            this.orientation = object.orientation;
        }

        synchronized ( this ) {
            // Removing -1 before adding drops the empty sentinel, so ids never mixes the sentinel
            // with real ids.
            this.ids.removeValue( -1l );
            this.items.add( object );
            this.ids.add( object.id );
        }

        recomputeFlags();
    }

    public void clear() {

        // clear resets the ids and the orientation but leaves flags at their previous value.
        this.items.clear();
        synchronized ( this ) {
            this.ids.clear();
            this.ids.add( -1l );
        }
        this.orientation = Model3D.Orientation.floor;
    }

    /**
     * With no items, flags go back to 7.
     */
    public final void recomputeFlags() {

        this.flags = 7;
        for ( FurnitureObj obj : this.items ) {
            this.flags &= obj.depth;
        }
    }

    public boolean contains( FurnitureObj item ) { return this.items.contains(item); }

    public boolean isNotEmpty() { return !this.items.isEmpty(); }

    public void remove( FurnitureObj object ) {

        this.items.remove( object );
        synchronized ( this ) {
            this.ids.removeValue( object.id );
        }

        // When the last item leaves, the sentinel returns, while flags and orientation keep their
        // previous values.
        if( this.items.isEmpty() ) {
            synchronized (this) {
                this.ids.add( -1 );
            }

        } else {

            recomputeFlags();

            for( FurnitureObj other : this.items) {
                Model3D.Orientation comparison = other.orientation;
                if( comparison != Model3D.Orientation.floor_and_wall ) {
                    this.orientation = comparison;
                    return ;
                }
            }

            this.orientation = Model3D.Orientation.floor_and_wall;
        }
    }
}
