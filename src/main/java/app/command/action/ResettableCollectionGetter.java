package app.command.action;

import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import gfx.model.binary.BinaryCache;
import app.command.action.LoadJsonCommand.LoaderRegistry;

/**
 * Each load resets the cached items, so any caller still iterating the same collection from an
 * earlier load sees it reset as well.
 */
public final class ResettableCollectionGetter implements LoaderRegistry.FileContentLoader {
  @Override
  public final Object load(Model3D model) {
    ((BinaryCache) model.modelData).items.reset();
    // Throws ClassCastException when the payload is not a BinaryCache.
    return ((BinaryCache) model.modelData).items;
  }

  public static final ResettableCollectionGetter INSTANCE = new ResettableCollectionGetter();
}
