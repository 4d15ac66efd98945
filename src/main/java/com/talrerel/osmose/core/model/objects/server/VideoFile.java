/*
 * Wraps one Document as a video file. Equality and hashing come from the document's database id,
 * while ordering uses the document position first and then its URL. Every method reads
 * baseDocument, so it must be non-null.
 */
package com.talrerel.osmose.core.model.objects.server;

import app.common.CommonUtils;

import java.io.Serializable;

/**
 * <p/>
 * A video file, backed by a {@link Document}.
 */
public final class VideoFile implements Serializable, Comparable<VideoFile> {
    private final Document baseDocument;

    public VideoFile(final Document baseDoc) {
        this.baseDocument = baseDoc;
    }

    public final Document asDocument() {
        return this.baseDocument;
    }

    @Override public final boolean equals(Object o) {
        if (o == null || o.getClass() != VideoFile.class) return false;
        if (o == this) return true;

        final VideoFile videoFile = (VideoFile) o;
        // Two wrappers around different Document objects are equal when their database ids match.
        return CommonUtils.equalsNullSafe(baseDocument.dbId(), videoFile.baseDocument.dbId());
    }

    @Override public final int hashCode() {
        return CommonUtils.combineHash(0, baseDocument.dbId());
    }

    public final long position() {
        return this.baseDocument.position();
    }

    @Override public String toString() {
        return baseDocument.toString();
    }

    public final String url() {
        return baseDocument.url();
    }

    /**
     * A null argument sorts before this file. Equal positions are broken by URL, with a null URL
     * first: positions 2 and 2 with URLs null and "x" give -1.
     */
    @Override public final int compareTo(final VideoFile another) {
        if (another == null) return 1;
        int ret = Long.compare(position(), another.position());

        if (ret == 0 && !CommonUtils.equalsNullSafe(url(), another.url())) {
            ret = url() == null ? -1 : another.url() == null ? 1 : url().compareTo(another.url());
        }

        return ret;
    }
}
