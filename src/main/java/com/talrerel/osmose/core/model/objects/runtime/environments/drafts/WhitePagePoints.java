package com.talrerel.osmose.core.model.objects.runtime.environments.drafts;

import d.a.a.b.g.extras.Placeholder;

import java.io.Serializable;

/**
 * Holds the placed points of a white page draft. Null means none have been set.
 */
public class WhitePagePoints implements Serializable {
  private Placeholder[] points;

  public final void clear() {
    this.points = null;
  }

  public final void copyIn(final WhitePagePoints o) {
    // Shares the same array with o rather than copying its elements.
    o.points = this.points;
  }
}
