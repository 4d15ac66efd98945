/*
 * Two values that choose how product references are written: DEFAULT or the one alternative mode.
 */
package com.talrerel.osmose.core.model.enums.references;

/**
 * How product references are written.
 */
public enum ReferencesMode {
    DEFAULT,
    STRESSLESS,
}
