/*
 * Four formats in two styles, and each style has a plain form and an email form.
 */
package com.talrerel.osmose.core.model.enums.application;

/**
 * Text formats; ModelApp.formatText makes BOLD and BOLD_EMAIL bold, ITALIC and ITALIC_EMAIL italic.
 */
public enum FormatType {
    BOLD,
    BOLD_EMAIL,
    ITALIC,
    ITALIC_EMAIL,
}
