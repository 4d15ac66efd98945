package app.serial.anchorset;

import com.badlogic.gdx.utils.Array;

/**
 * A male location together with a list of female anchor points.
 */
public class AnchorSet {

    public Location male;

    public Array<AnchorPoint> female = new Array<>();


    /**
     * Finds a female anchor point by id, ignoring case.
     *
     * @param name The id to look for.
     * @return The matching anchor point, or null if there is none.
     */
    public AnchorPoint findByName(String name) {
        for (AnchorPoint point : female) {
            // Throws if a point has a null id. A null name matches nothing and gives null.
            if (point.id.equalsIgnoreCase(name))
                return point;
        }
        return null;
    }
}
