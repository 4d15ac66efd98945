/*
 * Factory whose create always returns its registry's screenFactory, so every caller shares one
 * StyleFactory.
 */
package app.editor.factory;

import app.feature.Registry;

public final class PageEditorFactory implements Registry.Factory {
    public final FactoryRegistry registry;

    public PageEditorFactory(FactoryRegistry registry) {
        this.registry = registry;
    }

    @Override
    public final Object create() {
        return registry.screenFactory;
    }
}
