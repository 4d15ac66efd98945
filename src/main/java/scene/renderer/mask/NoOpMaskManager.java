/*
 * Implements MaskManager with empty bodies, giving a manager that never crops, queues tasks or
 * holds masks.
 */
package scene.renderer.mask;

import app.furniture.FurnitureObj;
import ar.evtelin.ChangeType;
import ar.evtelin.Tracked;

/**
 * Mask manager that does nothing.
 */
public class NoOpMaskManager implements MaskManager {

  @Override
  public void applyCrop(FurnitureObj target) { }

  @Override
  public void clearCrop(Iterable<? extends FurnitureObj> objects) { }

  @Override
  public void dispose() { }

  @Override
  public void update(Tracked target, ChangeType change, Iterable<? extends FurnitureObj> objects) { }
}
