/*
 * Run copies enabled into a static field, so the value holds for every reader of PoiDisplayFlags
 * until it is set again. Rollback leaves it unchanged.
 */
package app.command.action;

import app.command.Command;
import app.editor.controller.EditorScreen;
import app.ui.poi.PoiDisplayFlags;

/** Sets the global {@link PoiDisplayFlags#enabled} flag. */
public class SceneFlagCommand extends Command {

  public boolean enabled;

  public SceneFlagCommand(EditorScreen ctx) {
    super(ctx);
  }

  @Override
  public void run() {
    PoiDisplayFlags.enabled = enabled;
  }

  @Override
  public void rollback() {}
}
