/*
 * Holds one camera capture received from the server: a description, lens values (focal length and
 * sensor height), a position, four rotation components and an optional photo. The constructor
 * copies every value from a ServerCaptureTempData. initAsEmpty prepares that temp data with zeros
 * and an empty description. position() and rotation() turn the stored BigDecimal components into
 * float-based geometry objects on each call. The photo is the only mutable state: it is set after
 * construction through setPhoto, and mainPhoto and photoToDisplay return null until it has been
 * set.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.category_child.ChildType;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.Capture;

import app.common.Pair2;
import d.a.a.b.g.geometry.FloatColor;
import d.a.a.b.g.geometry.Vector32;

import java.math.BigDecimal;

public class ServerCapture extends CategoryChild implements Capture, PhotoableSingle {
    private Photo photo;
    private final String description;
    private final BigDecimal focalLength;
    private final BigDecimal sensorHeight;
    private final BigDecimal positionX;
    private final BigDecimal positionY;
    private final BigDecimal positionZ;
    private final BigDecimal rotationW;
    private final BigDecimal rotationX;
    private final BigDecimal rotationY;
    private final BigDecimal rotationZ;

    public ServerCapture(ServerCaptureTempData tempData) {
        super(ChildType.SERVER_CAPTURE, tempData);
        this.description = tempData.description;
        // Each null number becomes zero, so the floatValue calls in position() and rotation()
        // never dereference null. The description is copied as given and can be null.
        this.focalLength = tempData.focalLength != null ? tempData.focalLength : BigDecimal.ZERO;
        this.sensorHeight = tempData.sensorHeight != null ? tempData.sensorHeight : BigDecimal.ZERO;
        this.positionX = tempData.positionX != null ? tempData.positionX : BigDecimal.ZERO;
        this.positionY = tempData.positionY != null ? tempData.positionY : BigDecimal.ZERO;
        this.positionZ = tempData.positionZ != null ? tempData.positionZ : BigDecimal.ZERO;
        this.rotationW = tempData.rotationW != null ? tempData.rotationW : BigDecimal.ZERO;
        this.rotationX = tempData.rotationX != null ? tempData.rotationX : BigDecimal.ZERO;
        this.rotationY = tempData.rotationY != null ? tempData.rotationY : BigDecimal.ZERO;
        this.rotationZ = tempData.rotationZ != null ? tempData.rotationZ : BigDecimal.ZERO;
    }

    public String description() {
        return this.description;
    }

    public BigDecimal focalLength() {
        return this.focalLength;
    }

    @Override
    public Pair2<String, Long> getFileableInfo() {
        // Identifies this object to file handling by the kind "capture" together with its id.
        return new Pair2<>("capture", id());
    }

    @Override
    public String mainPhoto() {
        // Resolves the photo through filePathOrUrl, while photoToDisplay uses file() on the same
        // document. Both return null when no photo is set.
        return photo != null ? Model.files().filePathOrUrl(photo.asDocument()) : null;
    }

    @Override
    public String name() {
        return this.name;
    }

    @Override
    public Photo photo() {
        return this.photo;
    }

    @Override
    public String photoToDisplay() {
        return this.photo != null ? Model.files().file(photo.asDocument()) : null;
    }

    public Vector32 position() {
        // A new Vector32 is built on each call. floatValue narrows each component, so for example
        // 0.1 stored exactly becomes the nearest float.
        return new Vector32(positionX.floatValue(), positionY.floatValue(), positionZ.floatValue());
    }

    public FloatColor rotation() {
        // FloatColor receives X, Y and Z first and W last, while the fields list W first. Keep
        // this argument order whenever either side changes.
        return new FloatColor(rotationX.floatValue(), rotationY.floatValue(), rotationZ.floatValue(), rotationW.floatValue());
    }

    public BigDecimal sensorHeight() {
        return this.sensorHeight;
    }

    @Override
    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    @Override
    public SortingOrder sortingOrder(ItemSorting sorting) {
        // Captures use the serverCaptures entry of whatever ItemSorting is passed in.
        return sorting.serverCaptures;
    }

    @Override
    public BigDecimal sortingPrice() {
        // Captures carry no price, so any price-based ordering sees every capture as zero.
        return BigDecimal.ZERO;
    }

    public static class ServerCaptureTempData extends CategoryChildTempData {
        public BigDecimal focalLength;
        public BigDecimal sensorHeight;
        public String description;
        public BigDecimal positionX;
        public BigDecimal positionY;
        public BigDecimal positionZ;
        public BigDecimal rotationW;
        public BigDecimal rotationX;
        public BigDecimal rotationY;
        public BigDecimal rotationZ;

        @Override
        public void initAsEmpty() {
            // The superclass defaults are applied before the capture fields are filled with zeros
            // and an empty description.
            super.initAsEmpty();
            this.description = "";
            BigDecimal defaultValue = BigDecimal.ZERO;
            this.focalLength = defaultValue;
            this.sensorHeight = defaultValue;
            this.positionX = defaultValue;
            this.positionY = defaultValue;
            this.positionZ = defaultValue;
            this.rotationW = defaultValue;
            this.rotationX = defaultValue;
            this.rotationY = defaultValue;
            this.rotationZ = defaultValue;
        }
    }
}
