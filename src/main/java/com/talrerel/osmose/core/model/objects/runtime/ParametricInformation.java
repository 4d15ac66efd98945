/*
 * Holds the fixed dimensions and door layout of a parametric furniture configuration, built
 * through one factory method per supported type. The constructor derives one target suffix per
 * door panel and sets exactly one of the two door-width fields, marking the other with -1. Only
 * configurationInstanceId can change, and copyWith produces a new instance that carries a given
 * id.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.talrerel.osmose.core.model.enums.furniture.ParametricType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ParametricInformation implements Serializable {
    private final List<String> suffixesForTarget = new ArrayList<>();
    public final ParametricType type;
    /**
     * Stays -1 until it is assigned directly or set on a copy made by copyWith.
     */
    public long configurationInstanceId = -1;
    public final float depth;
    public final float height;
    public final float width;
    public final int doorPanelCount;
    public final float computedIndividualDoorWidth;
    public final int fixedIndividualDoorWidth;

    private ParametricInformation(ParametricType type, float depth, float height, float width, int doorPanelCount, int fixedIndividualDoorWidth) {
        this.type = type;
        this.depth = depth;
        this.height = height;
        this.width = width;
        this.doorPanelCount = doorPanelCount;
        // Builds the suffixes "0" up to the panel count minus one; for three panels that is "0",
        // "1" and "2".
        for (Integer i = 0; i < doorPanelCount; i++) {
            suffixesForTarget.add(i.toString());
        }
        switch (type) {
            case OPTIMUM_CLASSIC:
                // The width is split evenly: a width of 240 over 3 panels gives 80. Because this
                // is float division, zero panels yields infinity or NaN instead of an exception.
                computedIndividualDoorWidth = width / doorPanelCount;
                this.fixedIndividualDoorWidth = -1;
                break;
            case OPTIMUM_OPTISSIME:
                this.fixedIndividualDoorWidth = fixedIndividualDoorWidth;
                computedIndividualDoorWidth = -1.f;
                break;
            default:
                throw new IllegalArgumentException("Unsupported type : " + type);
        }
    }

    public static ParametricInformation optimumClassic(float depth, float height, float width, int doorPanelCount) {
        // The trailing 0 has no effect, because the classic branch stores -1 as the fixed width.
        return new ParametricInformation(ParametricType.OPTIMUM_CLASSIC, depth, height, width, doorPanelCount, 0);
    }

    public static ParametricInformation optimumOptissime(float depth, float height, float width, int doorPanelCount, int fixedIndividualDoorWidth) {
        return new ParametricInformation(ParametricType.OPTIMUM_OPTISSIME, depth, height, width, doorPanelCount, fixedIndividualDoorWidth);

    }

    public final ParametricInformation copyWith(long configurationInstanceId) {
        // Rebuilds from the stored values, so the suffixes are created again and the door widths
        // computed again. A classic instance passes its -1 fixed width, which the classic branch
        // discards.
        final ParametricInformation output = new ParametricInformation(type, depth, height, width, doorPanelCount, fixedIndividualDoorWidth);
        output.configurationInstanceId = configurationInstanceId;
        return output;
    }

    public final List<String> suffixesForTargets() {
        // Returns the internal list itself, so changes made by callers show up in this instance.
        return suffixesForTarget;
    }
}
