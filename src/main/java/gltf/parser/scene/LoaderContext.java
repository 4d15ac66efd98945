/*
 * Holds the material loader, binary source and parsed data that scene loaders share, all set
 * together in the constructor.
 */
package gltf.parser.scene;

import model.params.Factory;
import app.gltf.material.MaterialLoader;

public abstract class LoaderContext<P extends Factory, DataContent> {
    public MaterialLoader<P, DataContent> reader;
    public P source;
    public DataContent data;

    public LoaderContext(MaterialLoader<P, DataContent> reader, P source, DataContent data) {
        this.reader = reader;
        this.source = source;
        this.data = data;
    }
}
