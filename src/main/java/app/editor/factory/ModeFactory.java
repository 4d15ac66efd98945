/*
 * Factory whose create always returns its registry's meshLoader, so every caller gets the same
 * ComponentRegistry.
 */
package app.editor.factory;

import app.feature.Registry;

public final class ModeFactory implements Registry.Factory {
    public final FactoryRegistry registry;

    public ModeFactory(FactoryRegistry registry) {
        this.registry = registry;
    }

    @Override
    public final Object create() {
        return registry.meshLoader;
    }
}
