package app.filepicker.model;

import java.util.HashMap;

/**
 * Model representing the selected files/folders and the count of checked items.
 */
@SuppressWarnings("WeakerAccess")
public class SelectedFiles {
    /**
     * A static map keyed by path: each path counts once, and the selection outlives any adapter.
     */
    public static HashMap<String,FileItem> files = new HashMap<>();
    public static int count() {
        return files.size();
    }
}
