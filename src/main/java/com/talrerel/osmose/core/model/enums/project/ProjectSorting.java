package com.talrerel.osmose.core.model.enums.project;

/**
 * Orders of the project list, stored by ordinal in the settings; DATE is the default.
 */
public enum ProjectSorting {
    DATE_CREATED_DESC,
    DATE_CREATED_ASC,
    NAME_ASC,
    NAME_DESC,
    SIZE_DESC,
    SIZE_ASC,
    DATE,
}
