/*
 * Loads models whose sources are java.io.File values by supplying the ShadeTargetsMapper hooks
 * that build placeholders, group nodes, descriptors and the secondary JSON data. Each hook first
 * turns the file's absolute path into a forward-slash path by replacing the platform separator.
 * The placeholder and node hooks wrap a textures ContentDescriptor in a LabelObj set as the main
 * object, while createDescriptor builds a models descriptor for the same path.
 */
package app.command.action;

import app.assets.descriptors.ContentDescriptor;
import app.assets.descriptors.SourcedDescriptor;
import app.core.viewer.gdx.engine.command.action.ShadeTargetsMapper;
import app.editor.controller.EditorScreen;
import app.furniture.FurnitureObj;
import app.furniture.GroupObj;
import app.furniture.LabelObj;
import app.furniture.group.RootGroup;
import app.model2.ObjSettings;
import app.serial.anchor.Poi;
import app.serial.anchorset.AnchorSet;
import com.badlogic.gdx.Gdx;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import java.io.File;
import java.util.regex.Matcher;

public
class LoadFileCommand extends ShadeTargetsMapper<File> {
  public
  LoadFileCommand(final EditorScreen project) {
    super(project);
    this.label = "CmdLoad";
  }

  @Override
  public FurnitureObj createPlaceholder(final Model3D<File> model) {
    // On Windows C:\m\a.obj becomes C:/m/a.obj: quoteReplacement doubles the backslash, and that
    // pair, used as a regex, matches one backslash; with a forward-slash separator the path is
    // unchanged.
    final ContentDescriptor descriptor = ContentDescriptor.textures(model.primary.getAbsolutePath()
        .replaceAll(Matcher.quoteReplacement(File.separator), "/"), model.modelData, false);
    final FurnitureObj result;
    // Grouped models get a RootGroup placeholder, others a plain FurnitureObj; both have a null
    // parent and carry ObjSettings built from the model.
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
  public GroupObj createNode(final Model3D<File> model, final FurnitureObj parent) {
    final String path = model.primary.getAbsolutePath().replaceAll(Matcher.quoteReplacement(File.separator), "/");
    final GroupObj result;
    if (model.grouped)
      result = app.furniture.group.GroupObj.create(parent, model.groupId, model.description, model.label, model.renderState);
    else
      result = new GroupObj(parent, model.groupId, model.description, model.label, model.renderState);
    final ContentDescriptor descriptor = ContentDescriptor.textures(path, model.modelData, false);
    result.setMainObj(new LabelObj(result, descriptor));
    return result;
  }

  @Override
  public Poi loadMaterials(final Model3D<File> model) {
    // A missing secondary file, or one whose absolute path is empty, yields null and nothing is
    // read; otherwise the file is parsed as JSON through Gdx.files.absolute.
    if (model.secondary == null || model.secondary.getAbsolutePath().isEmpty()) return null;
    return json().fromJson(Poi.class, Gdx.files.absolute(
        model.secondary.getAbsolutePath().replaceAll(Matcher.quoteReplacement(File.separator), "/")));
  }

  @Override
  public AnchorSet loadSettings(Model3D<File> model) {
    // Same guard as loadMaterials, but the same secondary file is parsed here as an AnchorSet
    // instead of a Poi.
    if (model.secondary == null || model.secondary.getAbsolutePath().isEmpty()) return null;
    return json().fromJson(AnchorSet.class, Gdx.files.absolute(
        model.secondary.getAbsolutePath().replaceAll(Matcher.quoteReplacement(File.separator), "/")));
  }

  @Override
  public SourcedDescriptor createDescriptor(Model3D<File> model) {
    // Returns null when there is no primary file; uses ContentDescriptor.models rather than the
    // textures factory used by the other hooks.
    return model.primary == null ? null : ContentDescriptor.models(
        model.primary.getAbsolutePath().replaceAll(Matcher.quoteReplacement(File.separator), "/"), model.modelData, false);
  }
}
