/*
 * Tri-state auto-apply setting: DEFAULT defers to the caller's fallback, while the other two
 * constants force a fixed answer.
 */
package com.talrerel.osmose.core.model.utils.parts;

public enum AutoApplyMode {
  FORCE_AUTOAPPLY(false, true),
  FORCE_NO_AUTOAPPLY(false, false),
  DEFAULT(true, false);

  private final boolean isDefault;
  private final boolean shouldAutoApply;

  AutoApplyMode(boolean isDefault, boolean shouldAutoApply) {
    this.isDefault = isDefault;
    this.shouldAutoApply = shouldAutoApply;
  }

  public final boolean autoApplies(final boolean fallbackValue) {
    // For example, DEFAULT.autoApplies(true) returns true, but
    // FORCE_NO_AUTOAPPLY.autoApplies(true) returns false.
    return isDefault ? fallbackValue : shouldAutoApply;
  }
}
