/*
 * Accepts readable directories, and any other entry only when its lowercased name ends with one of
 * the configured extensions. When the config has no extensions, the list holds a single empty
 * string, which every name ends with, so every entry passes.
 */
package app.filepicker.filter;

import app.filepicker.model.BrowserConfig;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * File filter implementation that filters based on file type.
 */

public class FileExtensionFilter implements FileFilter {
    // File extensions that filters the file
    public final String[] extensions;
    /**
     * Kept, but accept reads only the extensions copied above.
     */
    public BrowserConfig config;

    public FileExtensionFilter(BrowserConfig config) {
        String[] exts = config.extensions;
        if (exts != null) {

            extensions = exts;
        } else {
            extensions = new String[]{""};
        }
        this.config = config;
    }

    @Override
    public boolean accept(File pathname) {
        // An unreadable directory goes to the extension test, so with extensions {".txt"} an
        // unreadable folder named docs is rejected. Only the name is lowercased, not the
        // extensions.
        if (!(pathname.isDirectory() && pathname.canRead())) {
            String name = pathname.getName().toLowerCase(Locale.getDefault());

            for (String ext : extensions) {
                if (name.endsWith(ext)) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }
}
