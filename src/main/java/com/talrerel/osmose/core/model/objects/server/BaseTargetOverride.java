/*
 * Holds replacement values for a base target, copied from a mutable BaseTargetOverrideTemp. As in
 * BaseTarget, the raw config target string is split into a set once at construction, and
 * OverrideType names which value Configuration resolves.
 */
package com.talrerel.osmose.core.model.objects.server;

import java.io.Serializable;
import java.util.Set;

import static app.common.StringUtils.splitToSet;

/**
 * Values overriding those of a base target.
 */
public class BaseTargetOverride implements Serializable {
    public final String name, guidance, rawConfigTarget;
    public final Set<String> rawConfigTargets;
    public final Float rotationIncrement;

    public BaseTargetOverride(BaseTargetOverrideTemp temp) {
        this.name = temp.name;
        this.guidance = temp.guidance;
        this.rotationIncrement = temp.rotationIncrement;
        this.rawConfigTarget = temp.configTarget;
        this.rawConfigTargets = splitToSet(rawConfigTarget);
    }

    /** Defines value that can be overriden. */
    public enum OverrideType { CONFIG_TARGET, CONFIG_TARGETS, GUIDANCE, NAME, ROTATION_INCREMENT; }

    /**
     * Mutable input for the constructor, which copies its fields.
     */
    public static class BaseTargetOverrideTemp implements Serializable {
        public Float rotationIncrement;
        public String name, guidance, configTarget;
    }

}
