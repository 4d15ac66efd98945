/*
 * Wraps a PolyShape as a SupportListener so a SupportObj can hold it as owner and cast back to
 * reach the shape.
 */
package app.furniture;

public final class OwnerRef implements SupportObj.SupportListener {
  public final PolyShape owner;

  public OwnerRef(PolyShape owner) {
    this.owner = owner;
  }
}
