/*
 * Represents a product collection built from CollectionTempData. Descriptive texts, provider and
 * designer details and the active and web flags are fixed at construction, while the photo is set
 * later through PhotoableSingle. Identity is the id alone: equals, hashCode and compareTo use it
 * and nothing else.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle;

import app.common.Pair2;

import java.io.Serializable;

public class FCollection implements Serializable, Comparable<FCollection>, PhotoableSingle {
    public static class CollectionTempData {
        public long id;
        public String name;
        public String reference;
        public String observation;
        public String technicalInformation;
        public String technicalDescription;
        public String style;
        /**
         * Boxed, so a collection may have no provider id.
         */
        public Long providerId;
        public String providerName;
        public String designerName;
        public String congres;
        public boolean isActive;
        public boolean isWebSendingEnabled;
    }

    private final long id;
    private final String name;
    private final String reference;
    private final String observation;
    private final String technicalInformation;
    private final String technicalDescription;
    private final String style;
    private final Long providerId;
    private final String providerName;
    private final String designerName;
    private final String congres;
    private final boolean isActive;
    private final boolean isWebSendingEnabled;

    /**
     * The only mutable field; null until setPhoto is called.
     */
    private Photo photo;

    public FCollection(final CollectionTempData tempData) {
        this.id = tempData.id;
        this.name = tempData.name;
        this.reference = tempData.reference;
        this.observation = tempData.observation;
        this.technicalInformation = tempData.technicalInformation;
        this.technicalDescription = tempData.technicalDescription;
        this.style = tempData.style;
        this.providerId = tempData.providerId;
        this.providerName = tempData.providerName;
        this.designerName = tempData.designerName;
        this.congres = tempData.congres;
        this.isActive = tempData.isActive;
        this.isWebSendingEnabled = tempData.isWebSendingEnabled;
    }

    public String name() {
        return this.name;
    }

    public String observation() {
        return this.observation;
    }

    public String technicalInformation() {
        return this.technicalInformation;
    }

    public String style() {
        return this.style;
    }

    public Long providerId() {
        return this.providerId;
    }

    public String providerName() {
        return this.providerName;
    }

    public String designerName() {
        return this.designerName;
    }

    public String congres() {
        return this.congres;
    }

    public long id() {
        return this.id;
    }

    @Override
    public Photo photo() {
        return this.photo;
    }

    @Override
    public boolean equals(final Object obj) {
        // Requires the exact FCollection class, so a subclass instance never equals one.
        return obj != null && obj.getClass() == FCollection.class && ((FCollection) obj).id == this.id;
    }

    @Override
    public int hashCode() {
        // Keeps only the low 32 bits of the id, so ids that differ only above bit 31 share a hash;
        // equals still tells them apart.
        return (int) this.id;
    }

    @Override
    public void setPhoto(final Photo proPhotoRel) {
        this.photo = proPhotoRel;
    }

    public String technicalDescription() {
        return this.technicalDescription;
    }

    public String reference() {
        return reference;
    }

    public boolean isActive() {
        return this.isActive;
    }

    @Override
    public int compareTo(final FCollection that) {
        // Numeric id order, consistent with equals: 0 only for equal ids. Example: ids 5 and 12
        // give a negative value.
        return Long.compare(this.id, that.id);
    }

    public boolean isWebSendingEnabled() {
        return isWebSendingEnabled;
    }

    @Override
    public Pair2<String, Long> getFileableInfo() {
        // Pairs the label "collection" with the id, in the same form Category uses with
        // "category".
        return new Pair2<>("collection", id());
    }
}
