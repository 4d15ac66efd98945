/*
 * Touch callback driving a PolyShape's state machine: it collects floor corners until the loop
 * closes near the first one. It then takes one height click to add walls and the ceiling edge, and
 * ignores touches once finished.
 */
package app.furniture;

import app.graphics.math.Quaternion2;
import com.badlogic.gdx.utils.Array;
import gfx.math.vector3.Vector32;

public final class ShapeUpdater implements TouchableObj.TouchCallback {
  public final PolyShape owner;

  public ShapeUpdater(PolyShape owner) {
    this.owner = owner;
  }

  @Override
  public final void onTouch(final Vector32 clickPos, final Quaternion2 direction) {
    // Touches are ignored while the support cursor is hidden.
    if (!this.owner.support.getVisibility()) {
      return;
    }

    switch (this.owner.state) {
      case FLOOR_CORNERS:
        // The outline closes with more than three corners and a click within 150 of the first one.
        // For example, with the first corner at (0,0,0), a click at (100,0,100) is about 141.4
        // away and closes it.
        if (this.owner.corners.size > 3
            && (float) Math.sqrt(this.owner.corners.first().dst2(clickPos)) <= 150.0f
        /* Radius to detect end. */) {
          // Appending the first corner again closes the floor loop. The support then moves along
          // the Y axis from that corner to pick a height.
          this.owner.addCorner(this.owner.corners.first());
          this.owner.state = PolyShape.ShapeState.UP_CEILING;
          final SupportObj support = this.owner.support;
          final Vector32 supportPoint = this.owner.corners.first();
          final Vector32 endPoint = new Vector32(Vector32.Y);
          if (support.mode != SupportObj.SupportMode.SUPPORT_AXIS) {
            support.supportPoint = supportPoint;
            support.endPoint = endPoint;
            support.mode = SupportObj.SupportMode.SUPPORT_AXIS;
          }
        } else {
          this.owner.addCorner(clickPos);
        }
        break;
      case UP_CEILING:
        // The height click is clamped so the ceiling never goes below the floor's first corner.
        if (clickPos.y < this.owner.corners.first().y) {
          clickPos.y = this.owner.corners.first().y;
        }
        // The last corner duplicates the first, hence size-1. Reads below cornerNb stay valid
        // while points are appended to the end. The click's y is added as an offset to each
        // corner, e.g. corners at y=0 and a click at y=250 give tops at 250.
        int cornerNb = this.owner.corners.size - 1;
        for (int i = 0; i < cornerNb; ++i) {
          this.owner.corners.add(this.owner.corners.get(i));
          this.owner.corners.add(new Vector32(this.owner.corners.get(i)).add(0.0f, clickPos.y, 0.0f));
          this.owner.corners.add(
              new Vector32(this.owner.corners.get(i + 1)).add(0.0f, clickPos.y, 0.0f));
        }
        // Appending the click redraws the full strip before listening stops and the shape is
        // marked finished.
        this.owner.addCorner(clickPos);
        this.owner.support.listening = false;
        this.owner.state = PolyShape.ShapeState.FINISHED;
        break;
      case FINISHED:
      default:
        break;
    }
  }
}
