/*
 * External storage directory kinds, defined here as constants only.
 */
package com.talrerel.osmose.core.model.enums.application;

public enum ExternalDirectoryType {
  DOWNLOADS, DOWNLOADS_GENERAL,
  SCREENSHOTS;
}
