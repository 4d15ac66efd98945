/*
 * Kotlin no-argument function that resolves a value through an AccessoryIndexLoader's dependencies
 * provider on each invoke: kind 0 returns primary() and kind 1 returns secondary(). get() runs on
 * every call, so this class caches nothing.
 */
package unnamed;

import app.datalayer.cached.AccessoryIndexLoader;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ModelLookup extends Lambda implements Function0 {

    public final int kind;
    public final Object loader;

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return ((AccessoryIndexLoader) this.loader)
                        .dependencies.provider
                        .get()
                        .primary();


            case 1:
                return ((AccessoryIndexLoader) this.loader)
                        .dependencies.provider
                        .get()
                        .secondary();


            default:
                // Any other kind value throws NullPointerException.
                throw null;
        }
    }

    public ModelLookup(int kind, Object loader) {
        // Arity 0 matches invoke, which takes no parameters.
        super(0);
        this.kind = kind;
        this.loader = loader;
    }
}
