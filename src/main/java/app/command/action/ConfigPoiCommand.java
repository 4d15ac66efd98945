/*
 * Caller fills the public fields before run; run passes both masks, the selected flag and the POI
 * config to the project's selectObject, with true as the fourth argument.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;
import app.ui.poi.PoiViewConfig;

public
class ConfigPoiCommand extends CmdBase {

  public long enabledPoisMask;
  public long lockedPoisMask;
  public boolean selected;
  public PoiViewConfig poi;

  public
  ConfigPoiCommand(final EditorScreen project) {
    super(project);
    this.label = "CmdConfigPOI";
  }

  @Override
  public void run() {
    project.selectObject(enabledPoisMask, lockedPoisMask, selected, true, poi);
  }

  @Override
  public void rollback() {
  }
}
