/*
 * Holds one browser entry's path, flags, name and modification time, and orders entries so that
 * directories come before files, each group sorted by lowercased name.
 */
package app.filepicker.model;

import java.util.Locale;

/**
 * Model representing a file item in the file picker browser.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class FileItem implements Comparable {

    public String path;
    public boolean hidden;
    public boolean directory;
    public String name;
    public long lastModified;

    @Override
    public int compareTo(Object other) {
        // Any argument that is not a FileItem throws ClassCastException here.
        FileItem item = (FileItem) other;
        if (item.directory && directory) {
            return name.toLowerCase().compareTo(item.name.toLowerCase(Locale.getDefault()));
        } else if (!item.directory && !directory) {
            return name.toLowerCase().compareTo(item.name.toLowerCase(Locale.getDefault()));
        } else if (item.directory && !directory) {
            // Here the other item is a folder and this one is a file, so a file a.txt against
            // folder z yields 1 and the folder sorts first.
            return 1;
        } else {
            return -1;
        }
    }
}
