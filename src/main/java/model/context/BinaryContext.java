/*
 * The folder serves both as the BinaryParams path and as sourceFolder. BinaryModelLoader and the
 * G3DJ loaders cast their source to this type.
 */
package model.context;

import model.binary.BinaryParams;

/**
 * Load parameters of a model or material file read with its own folder as the base of the
 * texture paths it names.
 */
public class BinaryContext<T> extends BinaryParams<T> {

    /**
     * Whether the textures' image resolution and dpi are read from the file.
     */
    public boolean useImageInfo;

    public BinaryContext(String sourceFolder) {
        super(sourceFolder);
        this.sourceFolder = sourceFolder;
    }
}
