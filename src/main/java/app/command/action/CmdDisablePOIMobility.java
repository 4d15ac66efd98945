/*
 * Sets the static PoiMobility.disabled switch to the requested value. Rollback writes the opposite
 * value, not the value held before run.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;
import app.ui.poi.PoiMobility;

public class CmdDisablePOIMobility extends CmdBase {

    public boolean disabled;

    public CmdDisablePOIMobility(EditorScreen p) {
        super(p);
        label = "CmdDisablePOIMobility";
    }

    @Override
    public void run() {
        PoiMobility.disabled = disabled;
    }

    @Override
    public void rollback() {
        PoiMobility.disabled = !disabled;
    }

}
