/*
 * Declares three model kinds with lowercase names, so name() returns them lowercase.
 */
package com.talrerel.osmose.core.model.enums.enums_3d;

public enum ModelType { furniture, accessory, shade }
