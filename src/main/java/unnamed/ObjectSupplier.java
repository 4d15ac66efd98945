/*
 * Kotlin no-argument supplier that returns the stored value cast to p0.a.a.a.v0.b.n0. Modes 0 and
 * 1 return the same value and any other mode throws; a value of another type makes invoke throw
 * ClassCastException.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ObjectSupplier extends Lambda implements Function0 {
  public final int mode;
  public final Object value;

  public ObjectSupplier(int mode, Object value) {
    super(0);
    this.mode = mode;
    this.value = value;
  }

  @Override
  public final Object invoke() {
    int mode = this.mode;
    if (mode != 0) {
      if (mode == 1) {
        return (p0.a.a.a.v0.b.n0) this.value;
      }

      throw null;
    }

    return (p0.a.a.a.v0.b.n0) this.value;
  }
}
