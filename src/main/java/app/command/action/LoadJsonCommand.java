/*
 * Loads models whose sources are string references and implements the same ShadeTargetsMapper
 * hooks with content loaded up front. The placeholder and node hooks normalize the reference to
 * forward slashes, ask the shared static LoaderRegistry for content chosen by the path's
 * extension, and wrap it in a Drawable2-typed ContentDescriptor held by a LabelObj. The secondary
 * string is parsed as JSON into a Poi or an AnchorSet.
 */
package app.command.action;

import app.assets.descriptors.ContentDescriptor;
import app.assets.descriptors.SourcedDescriptor;
import model.params.Factory;
import app.editor.controller.EditorScreen;
import app.furniture.FurnitureObj;
import app.furniture.GroupObj;
import app.furniture.LabelObj;
import app.furniture.group.RootGroup;
import app.model2.ObjSettings;
import app.render.model2.Drawable2;
import app.serial.anchor.Poi;
import app.serial.anchorset.AnchorSet;
import app.core.viewer.gdx.engine.command.action.ShadeTargetsMapper;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import graphics.ext.TextureBase;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Matcher;

public final
class LoadJsonCommand extends ShadeTargetsMapper<String> {
  /**
   * Static, so one registry and its public, mutable loader map serve every instance of this
   * command.
   */
  public static final LoaderRegistry loaderRegistry = new LoaderRegistry();
  public LoadJsonCommand(final EditorScreen project) {
    super(project);
    this.label = "CmdLoadJson";
  }

  @Override
  public FurnitureObj createPlaceholder(final Model3D<String> model) {
    final String path = model.reference.replaceAll(Matcher.quoteReplacement(File.separator), "/");
    // Content is loaded here, before the placeholder exists, so the reference must end in an
    // extension registered in loaderRegistry.
    final Object content = loaderRegistry.loadContent(path, model);
    final ContentDescriptor<Object> descriptor =
        new ContentDescriptor<>(path, model.modelData, content, Drawable2.class, false);
    final FurnitureObj result;
    if (model.grouped)
      result = new RootGroup(
          null, model.groupId, model.label, model.renderState, new ObjSettings(model));
    else
      result = new FurnitureObj(
          null, model.groupId, model.label, model.renderState, new ObjSettings(model));
    result.setMainObj(new LabelObj(result, descriptor));
    return result;
  }

  @Override
  public GroupObj createNode(final Model3D<String> model, final FurnitureObj parent) {
    final GroupObj result;
    final String path = model.reference.replaceAll(Matcher.quoteReplacement(File.separator), "/");
    if (model.grouped)
      result = app.furniture.group.GroupObj.create(parent, model.groupId, model.description, model.label, model.renderState);
    else
      result = new GroupObj(parent, model.groupId, model.description, model.label, model.renderState);
    final Factory factory = model.modelData;
    final Object content = loaderRegistry.loadContent(path, model);
    final ContentDescriptor<Object> descriptor =
        new ContentDescriptor<>(path, factory, content, Drawable2.class, false);
    result.setMainObj(new LabelObj(result, descriptor));
    return result;
  }

  /**
   * A null path yields no descriptor. The descriptor carries model.primary as its content and
   * TextureBase as its type, unlike the Drawable2 content used above.
   */
  @Override
  public SourcedDescriptor createDescriptor(final Model3D<String> model) {
    // Separators are only replaced for a non-null reference; a null one passes through and makes
    // the method return null.
    final String path = model.reference != null ? model.reference.replaceAll(Matcher.quoteReplacement(File.separator), "/") :
                        model.reference;
    return path == null ? null :
           new ContentDescriptor<>(path, model.modelData, model.primary, TextureBase.class, false);
  }

  @Override
  public Poi loadMaterials(final Model3D<String> model) {
    // Here secondary is JSON text handed straight to fromJson rather than a file path, and only
    // null counts as absent.
    if (model.secondary == null) return null;
    return json().fromJson(Poi.class, model.secondary);
  }

  @Override
  public AnchorSet loadSettings(final Model3D<String> model) {
    if (model.secondary == null) return null;
    return json().fromJson(AnchorSet.class, model.secondary);
  }

  /** Picks the content loader by the file extension of the model path. */
  public static final class LoaderRegistry {
    public final HashMap<String, FileContentLoader> loaders = new HashMap<>();
    public LoaderRegistry() {
      FileContentLoader loader = ModelFieldGetter.INSTANCE;
      // The .g3dj, .gltf and .obj extensions share one ModelFieldGetter instance; each of the
      // other four extensions maps to its own getter singleton.
      loaders.put(".g3dj", loader);
      loaders.put(".gltf", loader);
      loaders.put(".obj", loader);
      loaders.put(".glb", ByteBufferGetter.INSTANCE);
      loaders.put(".3dx", ModelComponentGetter.INSTANCE);
      loaders.put(".bm3", ModelDataGetter.INSTANCE);
      loaders.put(".i3db", ResettableCollectionGetter.INSTANCE);
    }

    public Object loadContent(final String path, final Model3D<String> model) {
      // The key keeps the dot and is matched case-sensitively: models/chair.glb gives .glb, while
      // CHAIR.GLB gives .GLB and finds no entry; a path without a dot makes lastIndexOf return -1,
      // and substring then throws.
      final String key = path.substring(path.lastIndexOf('.'));
      return loaders.get(key).load(model);
    }

    @FunctionalInterface
    public interface FileContentLoader<FileContent> {
      /**
       * Receives the whole model rather than the path, so the path only decides which loader runs.
       */
      FileContent load(final Model3D<String> model);
    }
  }
}
