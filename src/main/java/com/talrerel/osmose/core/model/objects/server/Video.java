/*
 * A catalog video is built from VideoTempData with fixed id, name, reference, position and
 * catalog; its Photo and VideoFile are attached afterwards through setters and may stay null.
 * Paths for both are resolved through Model.files(). Equality and hashing use the id alone.
 * Ordering follows the catalog's video sorting, read lazily and cached, for Videos with different
 * ids.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.interfaces.VideoableSingle;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;

import app.common.CommonUtils;
import app.common.Pair2;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * <p/>
 * Defines a video in the Catalog.
 * One video has one {@link #videoFile} and one {@link #photo}.
 * <p/>
 * Equality is based on the id only.
 */
public final class Video implements Serializable, Comparable<Video>, PhotoableSingle, VideoableSingle, ItemSorting.Sortable {
    private final long id;
    public final String name;
    public final String reference;
    private final long position;
    private final Catalog catalog;
    /**
     * Photo of the video
     */
    private Photo photo;
    /**
     * Filled on the first call to sortingOrder() from the catalog's video sorting.
     */
    private SortingOrder cachedSorting;
    private VideoFile videoFile;

    public Video(final VideoTempData vtd) {
        this.id = vtd.id;
        this.name = vtd.name;
        this.reference = vtd.reference;
        this.position = vtd.position;
        this.catalog = vtd.catalog;
    }

    /**
     * The catalog must be non-null once ordering reaches this method. When the catalog gives no
     * video sorting, the cache stays null, so the catalog is asked again on each later call and
     * NAME_ASC is used in the meantime.
     */
    private SortingOrder sortingOrder() {
        if (cachedSorting == null) {
            cachedSorting = catalog.sorting().videos;
        }
        return cachedSorting == null ? SortingOrder.NAME_ASC : cachedSorting;
    }

    @Override public boolean equals(final Object o) {
        if (o == null || o.getClass() != Video.class) {
            return false;
        }
        if (o == this) {
            return true;
        }
        final Video video = (Video) o;
        return video.id == id;
    }

    @Override public Pair2<String, Long> getFileableInfo() {
        return new Pair2<>("video", id);
    }

    @Override public int                        hashCode() {
        return CommonUtils.combineHash(0, id);
    }

    @Override public Photo                      photo() {
        return photo;
    }

    public final String photoPathOrUrl() {
        // Returns null when no photo has been attached.
        return photo == null ? null : Model.files().filePathOrUrl(photo.asDocument());
    }

    @Override public void                       setPhoto(final Photo photo) {
        this.photo = photo;
    }

    @Override public void                       setVideo(final VideoFile videoFile) {
        this.videoFile = videoFile;
    }

    @Override public String                     sortingName() {
        return name;
    }

    @Override public long                       sortingPosition() {
        return position;
    }

    @Override public BigDecimal                 sortingPrice() {
        // Every video reports a zero price, so sorting by price does not tell videos apart.
        return BigDecimal.ZERO;
    }

    @Override public String                     toString() {
        return "Video{" +
            "id=" + id +
            ", name='" + name + '\'' +
            ", videoFile=" + videoFile +
            '}';
    }

    @Override public VideoFile                  videoFile() {
        return videoFile;
    }

    public final String videoPathOrUrl() {
        return videoFile == null ? null : Model.files().filePathOrUrl(videoFile.asDocument());
    }

    @Override public int  compareTo(final Video another) {
        // Equal ids return 0 without reading the catalog. For different ids, the catalog ordering
        // decides, and if it finds the two equal (for example the same name under NAME_ASC) the id
        // comparison is kept, so two distinct videos never compare as 0.
        int ret = CommonUtils.compareNullSafe(id, another.id);
        if (ret != 0) {
            // different videos are ordered by the catalog sorting, falling back to the id order
            int sorted = ItemSorting.compare(this, another, sortingOrder());
            if (sorted != 0) {
                ret = sorted;
            }
        }
        return ret;
    }

    /** Bridge to {@link ItemSorting} */
    @Override public String sortingFamily() {
        // Every video reports the same empty family to ItemSorting.
        return "";
    }

    /**
     * Mutable holder filled by the loader and read once by the Video constructor.
     */
    public static class VideoTempData {
        public long id;
        public String name;
        public String reference;
        public long position;
        /**
         * Catalog of the video.
         */
        public Catalog catalog;
    }
}
