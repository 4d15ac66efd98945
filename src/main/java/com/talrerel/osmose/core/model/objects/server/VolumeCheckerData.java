/*
 * Holds the size and the offset of a 3D volume as BigDecimal values and returns them as float
 * Vector32s. VolumeCheckerDataTempData collects the six values one by one or copies them all from
 * an existing instance with mergeWith; the constructor then takes them once.
 */
package com.talrerel.osmose.core.model.objects.server;

import d.a.a.b.g.geometry.Vector32;

import java.io.Serializable;
import java.math.BigDecimal;

/** Size and offset of a volume to check. */
public class VolumeCheckerData implements Serializable {
    private final BigDecimal sizeX;
    private final BigDecimal sizeY;
    private final BigDecimal sizeZ;
    private final BigDecimal offsetX;
    private final BigDecimal offsetY;
    private final BigDecimal offsetZ;

    public VolumeCheckerData(final VolumeCheckerDataTempData tempData) {
        this.sizeX = tempData.sizeX;
        this.sizeY = tempData.sizeY;
        this.sizeZ = tempData.sizeZ;
        this.offsetX = tempData.offsetX;
        this.offsetY = tempData.offsetY;
        this.offsetZ = tempData.offsetZ;
    }

    public final Vector32 dimensions() {
        // Each call builds a new vector, rounding every BigDecimal to float; all three size fields
        // must be set.
        return new Vector32(sizeX.floatValue(), sizeY.floatValue(), sizeZ.floatValue());
    }

    public final Vector32 offset() {
        // All three offset fields must be set, since each is converted with floatValue().
        return new Vector32(offsetX.floatValue(), offsetY.floatValue(), offsetZ.floatValue());
    }

    public static final class VolumeCheckerDataTempData {
        public BigDecimal sizeX;
        public BigDecimal sizeY;
        public BigDecimal sizeZ;
        public BigDecimal offsetX;
        public BigDecimal offsetY;
        public BigDecimal offsetZ;

        /**
         * Overwrites all six fields with the other instance's values, including nulls, so it fully
         * replaces whatever was set before rather than filling only the gaps.
         */
        public final void mergeWith(final VolumeCheckerData other) {
            this.sizeX = other.sizeX;
            this.sizeY = other.sizeY;
            this.sizeZ = other.sizeZ;
            this.offsetX = other.offsetX;
            this.offsetY = other.offsetY;
            this.offsetZ = other.offsetZ;
        }
    }
}
