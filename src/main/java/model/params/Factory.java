package model.params;

/**
 * Parameters that a loader takes for one asset of type T; each kind of load extends it with its
 * own settings.
 */
public class Factory<T> {

    /**
     * Folder of the file being loaded; the paths that the file names are resolved against it.
     */
    public String sourceFolder;
}
