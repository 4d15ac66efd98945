/*
 * Two ecotax modes, with no server strings or custom lookup methods.
 */
package com.talrerel.osmose.core.model.enums.prices;

public enum EcotaxMode {
    ALREADY_INCLUDED,
    TO_INCLUDE
}
