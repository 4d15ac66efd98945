/*
 * Builds a composed 3D object from a bottom and a top profile point array, then hands each
 * non-empty array to a PanelShader child that registers extruded-profile parameters with
 * EditorScene. Both shaders share one ambient-occlusion texture, the panel width and the material
 * id. Top points are copied, rotated and lifted by the panel height plus an optional offset.
 * Bottom points are used as given. After the children are created, the object is shifted by half
 * its width and height and its materials are backed up. setMaterialId later rewrites the material
 * ids on the children's stencil models.
 */
package app.cupboard;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Material;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Shadable;

import app.furniture.FurnitureObj;
import app.furniture.ShadableObj;
import app.ecs.Entity;
import app.render.stencil.Representation3D;
import app.render.stencil.StencilPass;
import app.collections.InnerArray;
import app.graphics.math.Quaternion2;
import gfx.math.vector3.Vector32;
import app.render.model.texture.TextureHolder;
import app.scene.model.ModelSceneInstance;
import app.scene.shape.ExtrudedProfile3DShape.ExtrudedProfileParams;
import app.ui.editor.EditorScene;
import model.data.attribute.AttributeType;

/** 3D cupboard object. */
public class CupboardPanels extends ComposedObj implements Shadable {
  public final float width;
  public final float height;
  public final TextureHolder aoTexture;
  public final InnerArray<Vector32> bottomPoints;
  public InnerArray<Vector32> topPoints;
  public final boolean shaded;
  public final String materialId;

  public CupboardPanels(
      final FurnitureObj furniture,
      final float width,
      final float height,
      final InnerArray<Vector32> bottomPoints,
      final InnerArray<Vector32> topPoints,
      final String materialId,
      final boolean shaded,
      final Vector32 anchorSet) {
    super(furniture);
    this.width = width;
    this.height = height;
    this.shaded = shaded;

    // A null anchorSet becomes a zero offset, so the top profile is then raised by the height
    // alone.
    final Vector32 offset = anchorSet == null ? new Vector32(0) : anchorSet;
    aoTexture = new TextureHolder(new Texture("3d/profiles/materials/ao_uv.jpg"));

    this.bottomPoints = bottomPoints;
    if (topPoints != null) {
      final Quaternion2 insideOutTurning = new Quaternion2();

      // Top profile points are raised by the panel height plus the offset
      final Vector32 raisePoints = new Vector32(Vector32.Y);
      raisePoints.scale(height);
      raisePoints.addVector(offset);

      // Each top point is copied before it is rotated and moved, so the caller's array is left
      // unchanged. bottomPoints, by contrast, is stored by reference.
      final InnerArray<Vector32> outs = new InnerArray<>(16);
      for (final Vector32 point : topPoints) {
        final Vector32 p = new Vector32(point);
        p.rotate(insideOutTurning);
        p.addVector(raisePoints);
        outs.add(p);
      }
      this.topPoints = outs;
    }

    this.materialId = materialId;
    // A shader layer is only created for a non-null, non-empty array, so a missing top or bottom
    // profile produces no layer for it.
    if (this.bottomPoints != null && !this.bottomPoints.isEmpty())
      new PanelShader(
          this,
          aoTexture,
          this.width,
          TextureHolder.VerticalAlignment.BOTTOM,
          this.bottomPoints,
          materialId,
          this.shaded);
    if (this.topPoints != null && !this.topPoints.isEmpty())
      new PanelShader(
          this,
          aoTexture,
          this.width,
          TextureHolder.VerticalAlignment.TOP,
          this.topPoints,
          materialId,
          this.shaded);
    // Moves the object by (width/2, -height/2, 0) once both layers exist.
    setPosition(this.width / 2f, -this.height / 2f, 0, false);
    // Records the current materials only after both shader layers have been created.
    backupMaterials();
  }

  /**
   * Only children that are Entity instances with a stencil component are changed. Every material
   * of their model instance gets the new id, and the backup is refreshed afterwards. The final
   * materialId field is not changed.
   */
  public void setMaterialId(final String materialId) {
    for (final BasicObj e : getComposedChildren()) {
      if (!(e instanceof Entity)) continue;
      final Representation3D stencil = (Representation3D) e.getComponent(StencilPass.stencilComponentId);
      if (stencil == null) continue;
      for (final Material mat : ((ModelSceneInstance) stencil.model).instance.materials)
        mat.id = materialId;
    }
    backupMaterials();
  }

  /** Profile layer. */
  public static class PanelShader extends ShadableObj {

    /**
     * Registers this layer with EditorScene together with the texture, profile, width, alignment,
     * material id and shaded flag it was given.
     */
    public PanelShader(
        final BasicObj father,
        final TextureHolder texture,
        final float width,
        final TextureHolder.VerticalAlignment alignment,
        final InnerArray<Vector32> profile,
        final String materialId,
        final boolean shaded) {
      super(father);
      EditorScene.addListener(
          this,
          new ExtrudedProfileParams(
              texture, profile, width, alignment, materialId, shaded));
    }
  }

  /**
   * Each attribute hook is left empty, so attribute data sent to this object is ignored.
   */
  @Override
  public <Data> void createAttribute(
      final AttributeType what, final Data withWhichData) {
    // DO NOTHING
  }

  @Override
  public <Data> void createAttribute(
      final String idAttribute,
      final AttributeType what,
      final Data withWhichData) {
    // DO NOTHING
  }

  @Override
  public <Data> void updateAttribute(
      final String idAttribute,
      final AttributeType what,
      final Data withWhichData) {
    // DO NOTHING
  }
}
