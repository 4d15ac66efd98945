/*
 * Holds a personalization record keyed by an int id: its 3D visualization mode, whether a catalog
 * background is shown, and the background photo, which is attached later through the photo-key
 * interface. Equality and hash use only the id.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableWithKeys;

import app.common.Pair2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Company implements Serializable, PhotoableWithKeys {
    private final int id;
    private final Mode3d visualizationMode;
    private final boolean displayCatalogBackground;
    private Photo catalogBackground;

    public Company(final int id, final String visualizationMode, final boolean displayCatalogBackground) {
        this.id = id;
        final Mode3d mode3d = Mode3d.fromValue(visualizationMode);
        // AR is replaced by VIEWER when the configuration says AR is unavailable; any other parsed
        // mode is kept.
        this.visualizationMode = (mode3d == Mode3d.AR && !ModelConfiguration.isARAvailable) ? Mode3d.VIEWER : mode3d;
        this.displayCatalogBackground = displayCatalogBackground;
    }

    public Photo getCatalogBackground() {
        return this.catalogBackground;
    }

    public int getId() {
        return this.id;
    }

    public Mode3d getVisualizationMode() {
        return this.visualizationMode;
    }

    @Override
    public List<String> photoKeys() {
        final List<String> keys = new ArrayList<>();
        keys.add("catalogbackground");
        return keys;
    }

    @Override
    public Pair2<String, Long> getFileableInfo() {
        // Identifies this object by the label "apppersonalization" and its id widened to long.
        final Pair2<String, Long> callback = new Pair2<>("apppersonalization", (long) getId());
        return callback;
    }

    @Override
    public void setPhoto(final String key, final Photo proPhotoRel) {
        // Keys other than "catalogbackground" are ignored.
        switch (key) {
            case "catalogbackground":
                this.catalogBackground = proPhotoRel;
                break;
        }
    }

    @Override
    public int hashCode() {
        return this.getId();
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == Company.class && ((Company) obj).getId() == this.getId();
    }

    public boolean isDisplayCatalogBackground() {
        return this.displayCatalogBackground;
    }
}
