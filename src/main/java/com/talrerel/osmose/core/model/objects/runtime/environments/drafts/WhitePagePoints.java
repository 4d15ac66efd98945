/*
 * Wraps an array of Placeholder values that is compared and hashed element by element. After clear
 * the array is null, so two cleared holders are equal and both hash to 0. copyIn gives the target
 * this holder's own array, so the two then share it.
 */
package com.talrerel.osmose.core.model.objects.runtime.environments.drafts;

import d.a.a.b.g.extras.Placeholder;

import java.io.Serializable;
import java.util.Arrays;

public class WhitePagePoints implements Serializable {
  private Placeholder[] points;

  public final void clear() {
    this.points = null;
  }

  public final void copyIn(final WhitePagePoints o) {
    o.points = this.points;
  }

  @Override
  public boolean equals(final Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    return Arrays.equals(this.points, ((WhitePagePoints) object).points);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(this.points);
  }
}
