package app.debug;

/**
 * The editor's debug log handle (EditorScreen.LOG); the touch picker takes it when a press on a
 * furniture item is not handled.
 */
public final class DebugLog {
}
