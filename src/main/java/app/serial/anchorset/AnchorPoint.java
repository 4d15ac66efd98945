package app.serial.anchorset;

import app.scene.serial.EntityRecord;

import com.badlogic.gdx.math.Vector3;

/**
 * An entity record with a location and an optional symmetry vector.
 */
public class AnchorPoint extends EntityRecord {

    public Location location;

    /**
     * Read from the optional "SYMMETRY" array.
     */
    public Vector3 symmetry;
}
