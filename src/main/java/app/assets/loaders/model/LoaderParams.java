/*
 * Wraps a Factory config as libGDX loader parameters; each loader reads it back through
 * parameter.config.
 */
package app.assets.loaders.model;

import com.badlogic.gdx.assets.AssetLoaderParameters;

import model.params.Factory;

public class LoaderParams<DataType, P extends Factory<DataType>>
    extends AssetLoaderParameters<DataType> {

    public final P config;

    public LoaderParams(P config) {
        this.config = config;
    }
}
