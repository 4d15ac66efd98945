package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

import lombok.Setter;

/**
 * SimpleObj base render attributes, defining the render behavior of the node.
 */
public class RenderAttribute {
  /**
   * True by default.
   */
  @Setter
  private boolean opacity = true;
  @Setter
  private boolean rotateUV = false;

  public boolean getOpacity() {
    return opacity;
  }

  public boolean getRotateUV() {
    return rotateUV;
  }
}
