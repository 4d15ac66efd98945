/*
 * Stores selectAll as the selection manager's multiSelect flag. The selection is moved only when
 * the selected object is in the first group and either its root is not selectable or a zone id is
 * set. In multi-select mode the selection moves from the object to its root; otherwise it moves
 * from the root back to the object, carrying the zone id in both cases.
 */
package app.command.action;

import app.command.Command;
import app.ui.poi.PoiController;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import d.a.e.a.e.h.d.selection.SelectionStyles;

/**
 * Select or unselect all zone.
 */
public class SelectAllZoneCommand extends Command {

  /** true will select all zone, false will unselect them */
  public boolean selectAll = false;

  /**
   * Instantiates a new select all zone command.
   *
   * @param c the gl screen controller
   */
  public SelectAllZoneCommand(app.editor.controller.EditorScreen c) {
    super(c);
    label = "CmdSelectAllZone";
  }

  @Override
  public void run() {
    PoiController selectionManager = project.selectionManager;
    // The flag is stored before the selection check, so it is kept even when nothing is selected.
    selectionManager.multiSelect = selectAll;
    if (selectionManager.hasSelection()) {
      ComposedObj teststyle = selectionManager.selectedObj;
      SelectionStyles.SelectionGroup selectionGroup = SelectionStyles.SelectionGroup.SELECTION_GROUP_1;
      if (teststyle.isSelected(selectionGroup)
          && (!selectionManager.selectedObj.getRootParent().selectable
              || selectionManager.zoneId != null)) {
        // This reads back the flag set above, so it always equals selectAll.
        if (selectionManager.multiSelect) {
          selectionManager.selectedObj.deselect(selectionGroup);
          selectionManager.selectedObj.getRootParent().select(selectionGroup, selectionManager.zoneId);
        } else {
          selectionManager.selectedObj.getRootParent().deselect(selectionGroup);
          selectionManager.selectedObj.select(selectionGroup, selectionManager.zoneId);
        }
      }
    }
  }

  @Override
  public void rollback() {}
}
