/*
 * Mutable holder of the server's version row: three link strings and a set of boolean switches
 * that the app reads to show or enable features. Every flag is false and every link null until
 * filled.
 */
package com.talrerel.osmose.core.model.objects.server;

import java.io.Serializable;

/**
 * The server's version row: the marker and video links and the features it turns on for the app.
 */
public class Version implements Serializable {
    public String displayedMarkerUrl;
    public String markerUrl;
    public String videoUrl;
    public boolean displayAdvancedSettings;
    public boolean displayCart;
    public boolean displayMainCategories;
    public boolean displayPoic;
    public boolean displayPoii;
    public boolean displayPrimaryButton;
    public boolean displayProjects;
    public boolean displaySecondaryButton;
    public boolean displayWebLinkIn3d;
    public boolean displayWip;
    public boolean enableArOnRooms;
    public boolean enableDefaultShadeCategory;
    public boolean enableI3dbVersion;
    public boolean enableInteractiveMenu;
    public boolean enableMultimeuble;
    public boolean enableMultimeubleWithoutRoom;
    public boolean enablePoiHiding;
    public boolean enableProApp;
    public boolean enableUserCaptures;

    /**
     * Same flag as displayWebLinkIn3d, under the name the version table reads.
     */
    public boolean getDisplayWebLinkIn3D() {
        // The getter ends in a capital D while the field ends in a lowercase d; both read one
        // value.
        return displayWebLinkIn3d;
    }

    /**
     * Same flag as enableArOnRooms, under the name the version table reads.
     */
    public boolean getEnableArOnRoom() {
        // The getter name is singular, while the field it reads is plural.
        return enableArOnRooms;
    }
}
