/*
 * Has only two constants: SERVER_CAPTURE is the same object as CAPTURE, so values() holds two
 * entries and SERVER_CAPTURE.name() gives CAPTURE.
 */
package com.talrerel.osmose.core.model.enums.category_child;

/**
 * Kinds of children shown in a category.
 */
public enum ChildType {
    FURNITURE,
    CAPTURE;

    /** A server's capture is listed as a capture. */
    public static final ChildType SERVER_CAPTURE = CAPTURE;
}
