/*
 * A checkbox listener that adds or removes one file's entry, keyed by its path, in a static
 * selection map shared by every listener.
 */
package app.filepicker.listener;

import com.github.angads25.filepicker.widget.MaterialCheckbox;
import com.github.angads25.filepicker.widget.OnCheckedChangeListener;

import app.filepicker.model.FileItem;
import app.filepicker.model.SelectedFiles;

/**
 * Marks a file as selected while its row's box is checked, and unmarks it when the box is
 * cleared.
 */
public class FileMarkListener implements OnCheckedChangeListener {
    private final String path;
    private final FileItem item;

    public FileMarkListener(String path, FileItem item) {
        this.path = path;
        this.item = item;
    }

    @Override
    public void onCheckedChanged(MaterialCheckbox checkbox, boolean isChecked) {
        if (isChecked) {
            // The entry is keyed by this listener's path and holds its item, so checking the same
            // path again replaces the entry rather than adding one.
            SelectedFiles.files.put(path, item);
        } else {
            // Only the path is needed to remove the entry, whatever item it holds.
            SelectedFiles.files.remove(path);
        }
    }
}
