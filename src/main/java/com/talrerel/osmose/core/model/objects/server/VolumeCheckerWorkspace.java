/*
 * Holds a workspace size and a workspace offset as BigDecimal triples and turns each triple into a
 * float vector when asked. The mutable VolumeCheckerWorkspaceTempData is filled first and then
 * passed to the constructor, which copies its six references. mergeWith goes the other way: it
 * copies a built workspace's values back into a holder so they can be changed and used to build a
 * new instance.
 */
package com.talrerel.osmose.core.model.objects.server;

import d.a.a.b.g.geometry.Vector32;

import java.io.Serializable;
import java.math.BigDecimal;

public class VolumeCheckerWorkspace implements Serializable {
  private final BigDecimal workspaceX;
  private final BigDecimal workspaceY;
  private final BigDecimal workspaceZ;
  private final BigDecimal workspaceOffsetX;
  private final BigDecimal workspaceOffsetY;
  private final BigDecimal workspaceOffsetZ;

  /**
   * Only references are copied, so any value left null in tempData stays null here and makes
   * offset() or workspace() throw a NullPointerException when they call floatValue.
   */
  public VolumeCheckerWorkspace(final VolumeCheckerWorkspaceTempData tempData) {
    workspaceX = tempData.workspaceX;
    workspaceY = tempData.workspaceY;
    workspaceZ = tempData.workspaceZ;
    workspaceOffsetX = tempData.workspaceOffsetX;
    workspaceOffsetY = tempData.workspaceOffsetY;
    workspaceOffsetZ = tempData.workspaceOffsetZ;
  }

  /**
   * Each call builds a new vector, and floatValue can drop digits the BigDecimal holds beyond
   * float precision.
   */
  public final Vector32 offset() {
    return new Vector32(
        workspaceOffsetX.floatValue(),
        workspaceOffsetY.floatValue(),
        workspaceOffsetZ.floatValue()
    );
  }

  public final Vector32 workspace() {
    return new Vector32(
        workspaceX.floatValue(),
        workspaceY.floatValue(),
        workspaceZ.floatValue()
    );
  }

  public static final class VolumeCheckerWorkspaceTempData {
    public BigDecimal workspaceX;
    public BigDecimal workspaceY;
    public BigDecimal workspaceZ;
    public BigDecimal workspaceOffsetX;
    public BigDecimal workspaceOffsetY;
    public BigDecimal workspaceOffsetZ;

    public final void mergeWith(final VolumeCheckerWorkspace other) {
      workspaceX = other.workspaceX;
      workspaceY = other.workspaceY;
      workspaceZ = other.workspaceZ;
      workspaceOffsetX = other.workspaceOffsetX;
      workspaceOffsetY = other.workspaceOffsetY;
      workspaceOffsetZ = other.workspaceOffsetZ;
    }
  }
}
