package com.talrerel.osmose.core.model.enums.category_child;

/**
 * Kinds of children shown in a category.
 */
public enum ChildType {
    FURNITURE,
    CAPTURE,
}
