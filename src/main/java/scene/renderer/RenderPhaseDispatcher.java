/*
 * Keeps one stack of Runnable tasks per render phase and drains a phase's stack when the lifecycle
 * callback mapped to it is called. show runs PRE_RENDER, setEnabled RENDER, hide2 BEGIN_RENDER,
 * resume UPDATE, pause END_RENDER, update2 BEGIN_UPDATE, clear END_UPDATE and dispose3
 * POST_RENDER. Other classes queue work by adding straight into the public map's stacks.
 */
package scene.renderer;

import app.editor.controller.ViewLifecycle;

import java.util.EnumMap;
import java.util.Stack;

/**
 * Runs the tasks queued for a {@link RenderPhase} when the matching lifecycle callback fires.
 */
public final class RenderPhaseDispatcher implements ViewLifecycle {

  /**
   * The constructor fills every phase, so get never returns null for a phase here.
   */
  public final EnumMap<RenderPhase, Stack<Runnable>> stacksByPhase = new EnumMap<>(RenderPhase.class);

  private RenderPhaseDispatcher() {
    RenderPhase[] phases = RenderPhase.values();
    // Eight iterations match the eight RenderPhase constants, giving each phase an empty stack.
    for (int i = 0; i < 8; i++) {
      stacksByPhase.put(phases[i], new Stack<>());
    }
  }
  
  /**
   * Holder idiom: the single instance is built when Holder is first accessed, and class
   * initialization makes that happen once.
   */
  public static final class Holder {
    public static final RenderPhaseDispatcher instance = new RenderPhaseDispatcher();
  }

  @Override
  public void init() { }

  @Override
  public void show() {
    runPhase(RenderPhase.PRE_RENDER);
  }

  @Override
  public void setEnabled(boolean paused) {
    runPhase(RenderPhase.RENDER);
  }

  @Override
  public void resize(int width, int height) { }

  /** Pops and runs every task queued for the phase. */
  public final void runPhase(RenderPhase phase) {
    Stack<Runnable> stack = stacksByPhase.get(phase);
    // pop takes the top, so tasks added with add(0, ...) run in insertion order: adding A then B
    // at index 0 gives [B, A], and A runs first. Tasks pushed onto this stack while it drains also
    // run before the method returns.
    while (!stack.isEmpty()) {
      stack.pop().run();
    }
  }

  @Override
  public void hide2() {
    runPhase(RenderPhase.BEGIN_RENDER);
  }

  @Override
  public void resume() {
    runPhase(RenderPhase.UPDATE);
  }

  @Override
  public void pause() {
    runPhase(RenderPhase.END_RENDER);
  }

  @Override
  public void update2() {
    runPhase(RenderPhase.BEGIN_UPDATE);
  }

  @Override
  public void clear() {
    runPhase(RenderPhase.END_UPDATE);
  }

  @Override
  public void dispose3() {
    runPhase(RenderPhase.POST_RENDER);
  }

  /**
   * The places of defined dispatch.
   */
  public enum RenderPhase {
    
    PRE_RENDER,

    BEGIN_RENDER,

    RENDER,

    END_RENDER,

    POST_RENDER,

    BEGIN_UPDATE,

    UPDATE,

    END_UPDATE,
  }
}
