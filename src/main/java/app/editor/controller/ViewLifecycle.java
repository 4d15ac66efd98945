/*
 * Callbacks a view implements; redo alone has a default, which does nothing.
 */
package app.editor.controller;

/** Lifecycle callbacks of a view. */
public interface ViewLifecycle {
  void show();

  void init();

  void update2();

  void hide2();

  void setEnabled(boolean hidden);

  void resize(int i, int j);

  void clear();

  default void redo() {}

  void pause();

  void resume();

  void dispose3();
}
