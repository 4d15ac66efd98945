/*
 * Sets the editor scene's outline quality. Framebuffer mode is chosen when the filter is enabled,
 * and box mode when it is disabled while framebuffer mode is the current one.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;
import app.render.shader4.ValueHolder;
import d.a.e.a.e.h.d.selection.SelectionStyles;
import d.a.e.a.e.h.d.selection.SelectionStyles.OutlineMode;
import app.ui.editor.EditorScene;

public class CmdPostFilter extends CmdBase {

    /**
     * Defaults to false, so a command sent without setting this field takes the disable branch.
     */
    public boolean filterEnabled = false;

    public CmdPostFilter(EditorScreen p) {
        super(p);
        label = "CmdPostFilter";
    }

    @Override
    public void run() {
        if (filterEnabled) {
            EditorScene.setQuality(OutlineMode.FRAMEBUFFER_MODE);
        } else if (((ValueHolder.ValueBox<OutlineMode>) SelectionStyles.outlineMode).value == OutlineMode.FRAMEBUFFER_MODE) {
            // only fall back to box outlines when the framebuffer mode is active
            EditorScene.setQuality(OutlineMode.BOX_MODE);
        }
    }

    @Override
    public void rollback() {
    }
}
