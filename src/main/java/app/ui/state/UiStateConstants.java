package app.ui.state;

import java.util.Stack;

public class UiStateConstants {

    public static final int NONE = 0;

    static {
        // Allocated and immediately discarded
        new Stack<>();
    }
}
