/*
 * Starts a drawing tool by reporting a begin action to the API client when clicked. Nine shared
 * instances map onto five actions, so several instances send the same action: 2, 5 and 7 start
 * drawing, 3 and 8 the line editor, 0 and 4 the eraser fix, 1 the whitepage and 6 verticality. The
 * click does nothing else; what follows depends on how the API client handles the action.
 */
package unnamed;

import android.view.View;

import app.controller2.AppController;
import app.view.ActionListener.Action;

public final class ToolStartClickListener implements View.OnClickListener {
    public static final ToolStartClickListener TOOL_ERASER_FIX;
    public static final ToolStartClickListener TOOL_WHITEPAGE;
    public static final ToolStartClickListener TOOL_DRAWING;
    public static final ToolStartClickListener TOOL_LINE_EDITOR;
    public static final ToolStartClickListener TOOL_ERASER_FIX_ALT;
    public static final ToolStartClickListener TOOL_DRAWING_ALT;
    public static final ToolStartClickListener TOOL_VERTICALITY;
    public static final ToolStartClickListener TOOL_DRAWING_ALT2;
    public static final ToolStartClickListener TOOL_LINE_EDITOR_ALT;

    /**
     * Chooses the action in onClick. The constructor accepts any int, but values outside 0 to 8
     * throw, and only when clicked.
     */
    public final int toolIndex;

    static {
        TOOL_ERASER_FIX = new ToolStartClickListener(0);
        TOOL_WHITEPAGE = new ToolStartClickListener(1);
        TOOL_DRAWING = new ToolStartClickListener(2);
        TOOL_LINE_EDITOR = new ToolStartClickListener(3);
        TOOL_ERASER_FIX_ALT = new ToolStartClickListener(4);
        TOOL_DRAWING_ALT = new ToolStartClickListener(5);
        TOOL_VERTICALITY = new ToolStartClickListener(6);
        TOOL_DRAWING_ALT2 = new ToolStartClickListener(7);
        TOOL_LINE_EDITOR_ALT = new ToolStartClickListener(8);
    }

    public ToolStartClickListener(int paramInt) {
        this.toolIndex = paramInt;
    }

    @Override
    public final void onClick(View paramView) {
        AppController controller;
        Action action;
        switch (toolIndex) {
            default:
                throw null;
            case 8:
            case 3:
                controller = AppController.instance;
                action = Action.LINE_EDITOR_BEGIN;
                break;
            case 7:
            case 5:
            case 2:
                controller = AppController.instance;
                action = Action.DRAWING_BEGIN;
                break;
            case 6:
                controller = AppController.instance;
                action = Action.VERTICALITY_BEGIN;
                break;
            case 4:
            case 0:
                controller = AppController.instance;
                action = Action.ERASER_FIX_BEGIN;
                break;
            case 1:
                controller = AppController.instance;
                action = Action.WHITEPAGE_BEGIN;
                break;
        }
        // A single onAction call is made after the switch, so each case only has to pick the
        // action.
        AppController.getApiClient().onAction(action);
    }
}
