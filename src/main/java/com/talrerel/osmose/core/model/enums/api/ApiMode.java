/*
 * Two values, one for each download protocol of the catalogue: the platform's own API and the
 * second mode.
 */
package com.talrerel.osmose.core.model.enums.api;

/**
 * Protocol the catalogue is downloaded with: the platform's own API, or the second (HomeByMe) mode.
 */
public enum ApiMode {
    TALREREL,
    HOME_BY_ME
}
