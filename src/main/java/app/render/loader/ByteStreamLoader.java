/*
 * Loads a Drawable2 from binary model data through a BinaryModelLoader wrapping a ModelLoader,
 * with StreamParams as the default parameters; readInput chooses where the bytes come from.
 */
package app.render.loader;

import app.assets.loaders.model.BaseDataLoader;
import app.render.model2.Drawable2;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import gltf.loader.BinaryModelLoader;
import model.params.Factory;
import model.binary.StreamParams;
import model.loader.ModelLoader;

import java.io.InputStream;

public class ByteStreamLoader extends BaseDataLoader.DescriptorLoader {

    public ByteStreamLoader(FileHandleResolver resolver, boolean flipColor) {
        super(resolver,
                Drawable2.class,
                new BinaryModelLoader(new ModelLoader()),
                new StreamParams(""),
                flipColor
        );
    }

    /**
     * A stream already held in the StreamParams is used first, and the file is opened with
     * handle.read() only when that stream is null; params must be a StreamParams or the cast
     * throws.
     */
    @Override
    public Object readInput(FileHandle handle, Factory params) {
        InputStream input = ((StreamParams) params).stream;
        return input == null ? handle.read() : input;
    }
}
