package app.filepicker.callback;

/**
 * Callback for notifying that multiple paths have been selected.
 */
public interface PathsCallback {
    /**
     * Called when multiple paths were selected by the user.
     */
    void onPathsSelected(String[] paths);
}
