package app.serial.anchorset;

import com.badlogic.gdx.utils.Array;

/**
 * A list of names kept under the "location" key.
 */
public class Location {


    /**
     * The names read from "location".
     */
    public Array<String> names;

}
