/*
 * Emits a new Material2, built from the drag controller's saved triangle, through the controller's
 * pool subject. When either the pool or the saved triangle is null, nothing is emitted and the
 * call does nothing. Rollback is empty.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;
import app.render.model.Material2;
import app.rx.Subject;
import gesture.scene.DragController;

public class CmdUpEditorGetResult extends CmdBase {
    
    public CmdUpEditorGetResult(EditorScreen p) {
        super(p);
        label = "CmdUpEditorGetResult";
    }

    @Override
    public void run() {
        
        final DragController controller = project.arFrameSource.controller;
        final Subject<Material2> pool = controller.pool;
        final Material2 savedTriangle = controller.savedTriangle;
        if (pool != null && savedTriangle != null) {
            pool.emit(new Material2(savedTriangle));
        }
    }

    @Override
    public void rollback() {
    }

}
