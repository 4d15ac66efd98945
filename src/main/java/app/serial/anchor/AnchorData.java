package app.serial.anchor;

import app.scene.serial.EntityRecord;

import java.util.List;

/**
 * A record with one or more anchor ids, plus flags.
 */
public class AnchorData extends EntityRecord {

    /**
     * The ids read from "anchor_id".
     */
    public List<String> anchorIds;

    /**
     * Set from "isShadePoi", or when there are no anchor ids.
     */
    public boolean shadePoi;

    /**
     * This flag is neither read nor written by AnchorSerializer.
     */
    public boolean flagged;
}
