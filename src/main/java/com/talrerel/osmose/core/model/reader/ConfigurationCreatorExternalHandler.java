/*
 * Callbacks that ConfigCreatorImpl uses to skip queueing parts the handler reports as downloaded
 * and to log non-fatal error messages.
 */
package com.talrerel.osmose.core.model.reader;

public interface ConfigurationCreatorExternalHandler {
  boolean isAccessoryDownloaded(final long accessoryId);
  boolean isShadeDownloaded(final long shadeId);
  void logNonFatalMessage(final String message);
}
