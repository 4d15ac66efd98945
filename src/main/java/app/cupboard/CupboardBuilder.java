package app.cupboard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;

import app.core.viewer.gdx.engine.command.action.ShadeTargetsMapper;
import app.serial.anchorset.AnchorSet;
import app.assets.descriptors.SourcedDescriptor;
import app.collections.InnerArray;
import app.render.mesh.MeshData;
import app.ui.editor.EditorScene;
import app.furniture.cupboard.door.parts.DoorPartType;
import app.cupboard.door.structure.DoorConfig;
import gfx.math.vector2.Vector22;
import gfx.math.vector3.Vector32;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CupboardBuilder implements Disposable {
  /**
   * Shared by every builder; offsetFor reads it, and the constructor rebuilds it if it was set to
   * null or emptied.
   */
  public static Map<String, Vector22> profileOffsets = buildProfiles();
  public Materials materials = new Materials();
  public Vector32 origin = new Vector32(0);
  public InnerArray<Vector32> topPoints;
  public InnerArray<Vector32> bottomPoints;
  public float width;
  public float height;
  public float depth;
  public int count;
  public AnchorSet profile;
  public long revision;
  public DoorConfig walls;

  /**
   * Builds the cupboard configuration and loads its part meshes.
   *
   * @param width width of the cupboard.
   * @param height height of the cupboard.
   * @param depth depth of the cupboard.
   * @param count number of doors.
   * @param iconHeight height of the icons.
   * @param revision revision id of the furniture.
   * @param icons door icons of the furniture.
   * @param resources resource files of the furniture; the part meshes among them are loaded.
   * @param anchors anchor set file of the furniture.
   */
  public CupboardBuilder(
      final float width,
      final float height,
      final float depth,
      final int count,
      final float iconHeight,
      final long revision,
      final File icons,
      final Array<File> resources,
      final File anchors) {
    // Read before the resource loop, so a null anchors file fails here, before any mesh is loaded.
    final String anchorsPath = anchors.getAbsolutePath();
    // Get AV parts from resources
    for (final File resource : resources) {
      // Files whose name defineType does not recognise are skipped without loading.
      final DoorPartType type = DoorPartType.defineType(resource.getName());
      if (type != null) {
        final SourcedDescriptor descriptor =
            SourcedDescriptor.mesh(resource.getAbsolutePath(), false);
        final MeshData meshData = (MeshData) EditorScene.getRenderSystem().load(descriptor);
        switch (type) {
          case TOP_AV:
            // TOP_AV points are shifted down by half the mesh height, so the mesh's vertical
            // extent is measured from its upper edge rather than its centre.
            final float halfHeightTop = MeshData.getSize(meshData.points).y / 2f;
            final InnerArray<Vector32> newTopPoints = new InnerArray<Vector32>(16);
            // Copies are taken so the loaded mesh points stay unchanged; when several TOP_AV files
            // are present, the last one wins.
            for (final Vector32 p : meshData.points) {
              final Vector32 np = new Vector32(p);
              np.sub(0, halfHeightTop, 0);
              newTopPoints.add(np);
            }
            topPoints = newTopPoints;
            break;
          case BOTTOM_AV:
            // BOTTOM_AV points are shifted up by half the mesh height, the mirror of the top case.
            final float halfHeightBottom = MeshData.getSize(meshData.points).y / 2f;
            final InnerArray<Vector32> newBottomPoints = new InnerArray<Vector32>(16);
            for (final Vector32 p : meshData.points) {
              final Vector32 np = new Vector32(p);
              np.add(0, halfHeightBottom, 0);
              newBottomPoints.add(np);
            }
            bottomPoints = newBottomPoints;
            break;
          default:
            break;
        }
      }
    }
    // Checked only after all meshes are loaded, so a failing anchor file still costs the loads
    // above.
    if (anchorsPath.isEmpty()) throw new CupboardException("Cupboard anchor file empty or null");
    if (profileOffsets == null || profileOffsets.isEmpty()) profileOffsets = buildProfiles();
    this.width = width;
    this.height = height;
    this.depth = depth;
    this.count = count;
    this.profile = ShadeTargetsMapper.createJson().fromJson(AnchorSet.class, Gdx.files.absolute(anchorsPath));
    this.revision = revision;
    // Needs a BOTTOM_AV resource; without one bottomPoints is null here. Example: height 2500 and
    // a bottom profile 40 high give a door height of 2450.
    final float doorHeight = height - MeshData.getSize(bottomPoints).y - 10f;
    this.walls =
        new DoorConfig(
            icons, iconHeight, doorHeight, resources, materials);
  }

  /**
   * Gets the profile offset for a given part resource name.
   *
   * @param partName Name of the part file.
   * @return The profile offset as a {@link Vector32}, or a zero vector if no profile matches.
   */
  public static Vector32 offsetFor(String partName) {
    // Make sure the name has no .extension
    final int index = partName.lastIndexOf(".");
    // Only the last extension is stripped, and a leading dot (index 0) is kept, so ".x" stays
    // ".x".
    if (index > 0) partName = partName.substring(0, index);
    // The lowercase name must contain the profile key
    for (final Map.Entry<String, Vector22> entry : profileOffsets.entrySet()) {
      // Keys are lowercase, so only the part name is lowered. HashMap order is unspecified, so a
      // name containing two keys may match either one.
      if (partName.toLowerCase().contains(entry.getKey())) {
        // Both components are negated and z is always zero; for example an offset of (-5, -9)
        // returns (5, 9, 0).
        return new Vector32(-entry.getValue().x, -entry.getValue().y, 0);
      }
    }
    // A fresh zero vector for an unknown part, so callers may change the result freely.
    return new Vector32(0);
  }

  /**
   * Actually builds the profile map.
   *
   * @return a Map of String (key) and Vector22 (offset).
   */
  public static Map<String, Vector22> buildProfiles() {
    // A new map on every call; it is assigned to profileOffsets both at class load and when the
    // constructor finds the shared map empty.
    final Map<String, Vector22> map = new HashMap<>();
    map.put("p_opm_aci_p7000_v01", new Vector22(0f, -13f));
    map.put("p_opm_aci_p2000", new Vector22(0f, -10f));
    map.put("p_opm_aci_p8000", new Vector22(-5f, -9f));
    map.put("p_opm_aci_railbas_v02", new Vector22(0f, 0f));
    map.put("p_opm_aci_railhaut", new Vector22(0f, 0f));
    map.put("p_opm_aci_traverse10mm_v01", new Vector22(0f, -5f));
    map.put("p_opm_aci_h_pvc", new Vector22(0f, 0f));
    map.put("p_opm_alu_h_v01", new Vector22(0f, 0f));
    map.put("p_opm_alu_bahia", new Vector22(1f, -5f));
    map.put("p_opm_alu_eden", new Vector22(3f, -9f));
    map.put("p_opm_alu_montant_shaker", new Vector22(-1f, 13f));
    map.put("p_opm_alu_profil_fin", new Vector22(-8f, -12f));
    map.put("p_opm_alu_railbas_v01l1530", new Vector22(0f, 0f));
    map.put("p_opm_alu_railhaut", new Vector22(0f, 0f));
    map.put("p_opm_alu_rio_v01", new Vector22(1f, 0f));
    map.put("p_opm_alu_s13000_v01", new Vector22(-4f, 3f));
    map.put("p_opm_alu_s9000_v01", new Vector22(-5f, 8f));
    map.put("p_opm_alu_sileo", new Vector22(1f, -5f));
    map.put("p_opm_alu_smart_v01", new Vector22(-4f, -1f));
    map.put("p_opm_alu_traverse10mm_v01", new Vector22(0f, -6f));
    return map;
  }

  @Override
  public void dispose() {}

  public static class CupboardException extends GdxRuntimeException {
    public CupboardException(final String exception) {
      super(exception);
    }
  }
}
