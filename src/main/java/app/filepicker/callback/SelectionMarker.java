/*
 * Declares an empty type; FileListAdapter holds one in a public field.
 */
package app.filepicker.callback;

public interface SelectionMarker {
}
