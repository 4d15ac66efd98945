/*
 * Collects the result of a rotation. The offset is a plain mutable field. The target list is
 * created empty with the object and its reference is final, so callers add targets to it instead
 * of replacing it.
 */
package com.talrerel.osmose.core.model.utils.parts;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a shade rotation: the new rotation offset and the 3D targets to rotate.
 */
public class ShadeRotationData {
  public float newRotationOffset;
  public final List<ShadeRotationTarget> rotations = new ArrayList<>();

  /**
   * A 3D target of a rotated shade, with the instance id of the shade's parent.
   */
  public static class ShadeRotationTarget {
    public final String target;
    public final long parentId;

    public ShadeRotationTarget(String target, long parentId) {
      this.target = target;
      this.parentId = parentId;
    }
  }
}
