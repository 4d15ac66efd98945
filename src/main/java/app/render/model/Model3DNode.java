/*
 * Model3D node that adds a 3D offset, a list of items, a selected item index and a frame index.
 * selectedIndex starts at -1, which matches no array index.
 */
package app.render.model;

import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

public class Model3DNode<T> extends Model3D<T> {
    public float offsetX;
    public float offsetY;
    public float offsetZ;
    public Array<T> items;
    public int selectedIndex = -1;
    public int frameIndex;

    public Model3DNode(T id, T parentID, String name, Type type, String data) {
        super(id, parentID, name, type, data);
    }
}
