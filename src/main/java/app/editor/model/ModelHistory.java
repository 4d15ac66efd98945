/*
 * Undo history around a ShapeModel. apply runs an action against the model under a shared lock,
 * and a successful action with the redo flag goes on an undo stack capped at 40 entries and clears
 * the redo stack. Each push then calls updateActions, which works out the available actions and
 * reports them and the points to the listener. The static helpers convert between point lists and
 * the text form x:y;x:y;.
 */
package app.editor.model;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;

import app.editor.action.Action;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Shape model history
 */

public class ModelHistory implements Disposable {

    public final ShapeModel model;
    public final LinkedList<Action> undoActions;
    public final LinkedList<Action> redoActions;
    /**
     * Guards the model and both stacks; Java monitors are reentrant, so the can-methods may relock
     * it inside apply.
     */
    public final Object lock;
    public EditorCallback listener;
    /**
     * The last action list sent, used to skip duplicate setActions calls.
     */
    public List<EditorCallback.Action> pendingUpdate;

    public ModelHistory(ShapeModel model) {
        this.lock = new Object();
        this.undoActions = new LinkedList<>();
        this.redoActions = new LinkedList<>();
        this.model = model;
    }

    public static String toText(List<Vector2> points, int min) {
        final StringBuilder url = new StringBuilder(60);
        // Fewer than min points gives an empty string; (1,2),(3,4),(5,6) with min 3 gives
        // "1.0:2.0;3.0:4.0;5.0:6.0;".
        if (points.size() >= min) {
            for (Vector2 point : points) {
                url.append(point.x);
                url.append(":");
                url.append(point.y);
                url.append(";");
            }
        }
        return url.toString();
    }

    public static List<Vector2> fromText(String url) {
        final List<Vector2> points = new ArrayList<>();
        // split drops the trailing empty entry after the last ';'; an empty string still yields
        // one blank entry, and parseFloat throws NumberFormatException on it.
        for (String point : url.split(";")) {
            final String[] split = point.split(":");
            points.add(new Vector2(Float.parseFloat(split[0]), Float.parseFloat(split[1])));
        }
        return points;
    }

    public final void pushAction(Action action, boolean redo) {
        // offer the new action
        this.undoActions.addFirst(action);
        // remove extra if size is greater than limit
        if (this.undoActions.size() > 40) this.undoActions.removeLast();
        // a new action clears the redo stack
        if (redo) this.redoActions.clear();
        this.updateActions();
    }

    public boolean canClear() {
        synchronized (this.lock) {
            return !this.model.points.isEmpty();
        }
    }

    public boolean canRedo() {
        synchronized (this.lock) {
            return !this.redoActions.isEmpty();
        }
    }

    public boolean canUndo() {
        synchronized (this.lock) {
            return !this.undoActions.isEmpty();
        }
    }

    @Override
    public void dispose() {
        // Clears only the stacks; the model's points stay untouched.
        this.undoActions.clear();
        this.redoActions.clear();
    }

    public void apply(Action action, boolean redo) {
        synchronized (this.lock) {
            // A failed action leaves both stacks unchanged, and redo false applies the change
            // without recording it.
            if (action.apply(this.model) && redo) this.pushAction(action, true);
        }
    }

    /**
     * Update the actions state
     */

    public final void updateActions() {
        // nothing to notify
        if (this.listener == null) return;
        // create the list
        final List<EditorCallback.Action> actions = new ArrayList<>();
        // can undo
        if (this.canUndo()) {
            // Fixed insertion order keeps equal states equal under the list comparison below.
            actions.add(EditorCallback.Action.UNDO);
        }
        // can redo
        if (this.canRedo()) {
            actions.add(EditorCallback.Action.REDO);
        }
        // can clear
        if (this.canClear()) {
            actions.add(EditorCallback.Action.CLEAR_ALL);
        }
        // can validate
        if (this.model.points.size() >= 3) {
            // Three points is the same minimum that toText applies when FillEditor builds snapshot
            // names.
            actions.add(EditorCallback.Action.VALIDATE);
        }
        // if different than before
        if (!actions.equals(this.pendingUpdate)) {
            this.pendingUpdate = actions;
            listener.setActions(actions.toArray(new EditorCallback.Action[actions.size()]));
        }
        // Points are sent on every call, even when the action list has not changed.
        listener.setPoints(this.model.points);
    }

}
