package app.filepicker.model;

import java.io.File;

/**
 * Model representing the configuration object for the file browser.
 */
@SuppressWarnings("WeakerAccess")
public class BrowserConfig {
    public File rootDir;
    public File currentDir;
    public File startDir;

    // list of file extensions that should be visible in the file listing
    public String[] extensions;

    /**
     * All three directories start at /mnt. extensions stays null, which FileExtensionFilter
     * replaces with its own default.
     */
    public BrowserConfig() {

        rootDir = new File("/mnt");
        currentDir = new File("/mnt");

        startDir = new File("/mnt");
        // init default extensions as null, which will bypass filter
        extensions = null;
    }
}
