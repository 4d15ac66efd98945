/*
 * Two entry lists filled by PoiSerializer; each default InnerArray stays when its key is absent.
 */
package app.serial.anchor;

import app.collections.InnerArray;

public class Poi {
    /**
     * Entries under "information".
     */
    public InnerArray<PlainAnchor> information = new InnerArray<>(16);

    /**
     * Entries under "configuration".
     */
    public InnerArray<AnchorData> configuration = new InnerArray<>(16);
}
