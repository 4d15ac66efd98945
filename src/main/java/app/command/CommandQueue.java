/*
 * Keeps the editor's commands and, on each update2 call, empties the pending deque. A command
 * whose position counter has reached zero is executed, and any other has its counter lowered by
 * one and goes back on the deque. The executed and undone stacks are not used by update2. Every
 * other lifecycle callback here does nothing.
 */
package app.command;

import app.editor.controller.ViewLifecycle;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;
import furniture.exception.ExceptionReporter;
import furniture.exception.FurnitureException;

import java.io.FileNotFoundException;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Holds the pending commands and executes them once their delay has run out.
 */
public class CommandQueue implements ViewLifecycle {
    public final LinkedBlockingDeque<Command> pending = new LinkedBlockingDeque<>();
    public final Stack<Command> executed = new Stack<>();
    public final Stack<Command> undone = new Stack<>();

    /**
     * Executes the pending commands whose delay is zero; the others are queued again with their delay decreased.
     */
    @Override
    public void update2() {
        // Deferred commands are collected here and appended only after the loop, because putting
        // them straight back on pending would make the while loop take them again without end.
        LinkedBlockingDeque<Command> addLater = new LinkedBlockingDeque<>();
        try {
            while (!pending.isEmpty()) {
                Command cmd = pending.removeFirst();
                // position counts down update calls: a command queued with position 2 is put back
                // on the next two updates and runs on the third.
                if (cmd.position == 0) {
                    try {
                        // A command that throws one of the listed exceptions is logged and
                        // reported but not queued again, so the rest of the deque is still
                        // processed.
                        cmd.execute(false);
                    } catch (GdxRuntimeException | FileNotFoundException | FurnitureException e) {
                        Gdx.app.error("Command Flush", "[DO] error : " + e.getMessage() + " on command : " + cmd.toString());
                        e.printStackTrace();
                        ExceptionReporter.report(e);
                    }
                } else {
                    cmd.position--;
                    addLater.add(cmd);
                }
            }
        } finally {
            // Runs in finally so that if another exception escapes execute, the commands already
            // deferred still return to pending, in their original order.
            while (!addLater.isEmpty()) {
                pending.add(addLater.removeFirst());
            }
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void show() {
    }

    @Override
    public void hide2() {
    }

    @Override
    public void dispose3() {
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void init() {
    }

    @Override
    public void clear() {
    }
}
