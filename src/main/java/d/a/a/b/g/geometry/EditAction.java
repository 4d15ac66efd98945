/*
 * Enumerates four edit commands: clear all, undo, redo and validate.
 */
package d.a.a.b.g.geometry;

public enum EditAction {
    CLEAR_ALL,
    UNDO,
    REDO,
    VALIDATE;

}
