/*
 * Static helpers that connect the model data layer to the libGDX renderer. They build textured
 * quads with per-vertex tangent frames and turn Material2 attribute maps into libGDX material
 * attributes for the classic and PBR shading paths. Within one material call, each texture path is
 * loaded once through the TextureProvider. Meshes with more vertices than a signed short can index
 * are split recursively through extractMeshPart. The request helpers all read the shared
 * CommandFactory.instance, which hasInstance lets callers test first, and queue commands on it.
 */
package app.command;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.google.common.annotations.GwtIncompatible;

import app.command.action.LoadMaskCommand;
import app.command.action.SelectionColorCommand;
import app.command.action.UnloadCommand;
import app.collections.InnerArray;
import app.graphics.math.Color2;
import app.material.attributes.AttributeRegistry;
import app.material.attributes.BlendingWrapper;
import app.material.attributes.ColorWrapper;
import app.material.attributes.FloatWrapper;
import app.material.attributes.IntWrapper;
import app.material.attributes.TextureWrapper;
import app.render.attribute.ShadeTypeAttribute;
import d.a.e.a.e.h.d.selection.SelectionStyles;
import gfx.attribute.ShadeVersionAttribute;
import gfx.math.vector2.Vector22;
import gfx.math.vector3.Vector32;
import graphics.texture.Texture2;
import graphics.texture.TextureProvider;
import model.data.Mesh2;
import model.data.attribute.AttributeType;
import model.data.material.Material2;
import model.data.texture.TextureDescriptor2;
import shader.defaults.ShaderUtils;

import java.util.Map;

/**
 * Holds only static methods and nested callback interfaces, and keeps no state of its own.
 */
public final class ModelUtils {

   /**
    * Emits one quad that shares a single normal across its four corners, given in order v0..v3.
    * The edges v0→v1 and v0→v3 set the UV proportions, and rect(i1, i2, i3, i0) joins the four
    * vertices into the face.
    */
   public static void addQuad(MeshPartBuilder meshPartBuilder, Vector32 v0, Vector32 v1, Vector32 v2, Vector32 v3, Vector32 normal) {
      if (meshPartBuilder != null) {
         Vector32 v = new Vector32(v1);
         v.subVector(v0);

         // Scales the UV range so the texture repeats along the longer edge instead of stretching.
         // With |v0v1| = 2 and |v0v3| = 4 the ratio is 2, giving maxU = 2 and maxV = 1. With
         // lengths 4 and 2 the ratio is 0.5, giving maxU = 1 and maxV = 2.
         float maxU = 1f;
         float maxV = 1f;
         float len1 = v.len();
         v = new Vector32(v3);
         v.subVector(v0);
         float len2 = v.len();
         float ratioSize = len2 / len1;
         if (ratioSize > 1)
            maxU *= ratioSize;
         else
            maxV /= ratioSize;

         meshPartBuilder.setUVRange(0, 0, maxU, maxV);
      }

      short i0, i1, i2, i3;

      // The tangent runs along v0→v3, the edge whose corners differ in the first UV coordinate (0
      // at v0, 1 at v3). The binormal comes from the normal and this tangent through crossVector,
      // so all four vertices share one frame.
      Vector32 tangent = new Vector32(v3);
      tangent.subVector(v0);
      tangent.normalize();

      Vector32 binormal = new Vector32(normal);
      binormal.crossVector(tangent);
      binormal.normalize();

      // One scratch vector is reused for all four corners, and each vertex gets its own normalized
      // position as its last three floats.
      Vector32 tempForNormalizing = new Vector32(0f);

      tempForNormalizing.setVector(v0);
      tempForNormalizing.normalize();
      // Floats go in the order position, normal, tangent, binormal, UV, normalized position, and
      // must match the vertex attributes the builder was started with. The returned short is the
      // vertex index that rect uses below.
      i0 = meshPartBuilder.vertex(v0.x, v0.y, v0.z, normal.x, normal.y, normal.z, tangent.x, tangent.y, tangent.z, binormal.x, binormal.y, binormal.z, 0, 0,
            tempForNormalizing.x, tempForNormalizing.y, tempForNormalizing.z);

      tempForNormalizing.setVector(v1);
      tempForNormalizing.normalize();
      i1 = meshPartBuilder.vertex(v1.x, v1.y, v1.z, normal.x, normal.y, normal.z, tangent.x, tangent.y, tangent.z, binormal.x, binormal.y, binormal.z, 0, 1,
            tempForNormalizing.x, tempForNormalizing.y, tempForNormalizing.z);

      tempForNormalizing.setVector(v2);
      tempForNormalizing.normalize();
      i2 = meshPartBuilder.vertex(v2.x, v2.y, v2.z, normal.x, normal.y, normal.z, tangent.x, tangent.y, tangent.z, binormal.x, binormal.y, binormal.z, 1, 1,
            tempForNormalizing.x, tempForNormalizing.y, tempForNormalizing.z);

      tempForNormalizing.setVector(v3);
      tempForNormalizing.normalize();
      i3 = meshPartBuilder.vertex(v3.x, v3.y, v3.z, normal.x, normal.y, normal.z, tangent.x, tangent.y, tangent.z, binormal.x, binormal.y, binormal.z, 1, 0,
            tempForNormalizing.x, tempForNormalizing.y, tempForNormalizing.z);

      // The index order i1, i2, i3, i0 fixes the winding of the emitted face, so changing it
      // changes which side faces outward.
      meshPartBuilder.rect(i1, i2, i3, i0);
   }

   /**
    * Configures one texture's sampling and stores it on the material as a TextureWrapper attribute
    * of the given type. nbAtlas is the number of frames laid along U, with 1 meaning no atlas.
    */
   public static void applyTexture(Texture2 texture, TextureDescriptor2 descriptor, long type, int nbAtlas, Material material) {

      // The cast requires texture to be an app.render.texture.TextureWrapper, because its libGDX
      // TextureDescriptor is what the material attribute references.
      final app.render.texture.TextureWrapper gdxTexture = (app.render.texture.TextureWrapper) texture;
      final TextureDescriptor<Texture> textureDescriptor = gdxTexture.descriptor;

      texture.setFilter(descriptor.minFilter, descriptor.magFilter); // by default
      texture.setWrap(descriptor.uWrap, descriptor.vWrap);

      // Atlas textures override the descriptor's wrap and filter with mirrored repeat, mipmapped
      // minification and linear magnification. These settings live on the shared Texture2, so
      // every material using the same loaded texture sees whichever values were set last.
      if (nbAtlas > 1) {
         texture.setWrap(Texture2.TextureWrap.MIRRORED_REPEAT, Texture2.TextureWrap.MIRRORED_REPEAT);
         texture.setFilter(Texture2.TextureFilter.NEAREST_MIPMAP_LINEAR, Texture2.TextureFilter.LINEAR);
      }

      // Missing offset, scale and size fall back to 0, 1 and the texture's pixel size, so a
      // descriptor with none of them maps the whole texture unscaled.
      float offsetU, offsetV, scaleU, scaleV, u, v;
      Vector22 uwv = descriptor.uvOffset;
      offsetU = uwv == null ? 0f : uwv.x;
      offsetV = uwv == null ? 0f : uwv.y;

      uwv = descriptor.uvScale;
      scaleU = uwv == null ? 1f : uwv.x;
      scaleV = uwv == null ? 1f : uwv.y;

      uwv = descriptor.size;
      u = uwv == null ? texture.getWidth() : uwv.x;
      v = uwv == null ? texture.getHeight() : uwv.y;

      int channel = descriptor.channel;
      TextureWrapper tAttribute = new TextureWrapper(type, textureDescriptor, offsetU, offsetV, scaleU, scaleV, u, v, channel, descriptor.alias);
      tAttribute.descriptor = texture;
      tAttribute.inverted = nbAtlas > 1;
      // Sets the local atlas window. With nbAtlas = 4, localOffsetU and localScaleU are both 0.25
      // while V keeps offset 0 and scale 1. With nbAtlas = 1 both U values are 1 and inverted is
      // false.
      tAttribute.localOffsetU = 1f / (float) nbAtlas;
      tAttribute.localOffsetV = 0f;
      tAttribute.localScaleU = 1f / (float) nbAtlas;
      tAttribute.localScaleV = 1f;

      // Material.set replaces any attribute already present with the same type key, so a later
      // call for the same type wins.
      material.set(tAttribute);

   }

   /**
    * Computes the Euclidean distance in float and widens the result to double; for example, (3,4)
    * and (0,0) give 5. Both deltas return 0 when either vector is null, so a null argument yields
    * 0 rather than an exception.
    */
   public static double distance(Vector2 pos1, Vector2 pos2) {
      float dx = deltaX(pos1, pos2);
      float dy = deltaY(pos1, pos2);
      return Math.sqrt(dx * dx + dy * dy);
   }

   public static float deltaX(Vector2 pos1, Vector2 pos2) {
      return (pos1 != null && pos2 != null) ? pos1.x - pos2.x : 0f;
   }

   public static float deltaY(Vector2 pos1, Vector2 pos2) {
      return (pos1 != null && pos2 != null) ? pos1.y - pos2.y : 0f;
   }

   /**
    * Translates a classic-path Material2 into libGDX attributes on materialModel. Each usage is
    * looked up by its AttributeType and skipped when absent. The casts assume each usage holds the
    * subtype shown, and a different subtype throws ClassCastException.
    */
   public static void applyMaterial(Material2 materialWebAdapter, TextureProvider tp, Material materialModel, int shadeVerion) {

      materialModel.set(new ShadeVersionAttribute(ShadeVersionAttribute.SHADE_VERSION, shadeVerion));

      /////////////
      // Ambient //
      //////////

      final Material2.Attribute2 aAttribute = materialWebAdapter.attributes.get(AttributeType.AMBIENT_USAGE);
      if (aAttribute != null) {
         materialModel.set(new ColorWrapper(ColorAttribute.Ambient,
               ((Material2.ColorAttribute2) aAttribute).value.red, ((Material2.ColorAttribute2) aAttribute).value.green,
               ((Material2.ColorAttribute2) aAttribute).value.blue, ((Material2.ColorAttribute2) aAttribute).value.alpha));
      }

      /////////////
      // Diffuse //
      /////////////

      final Material2.Attribute2 dAttribute = materialWebAdapter.attributes.get(AttributeType.DIFFUSE_USAGE);

      if (dAttribute != null) {
         materialModel.set(new ColorWrapper(ColorAttribute.Diffuse,
               ((Material2.ColorAttribute2) dAttribute).value.red, ((Material2.ColorAttribute2) dAttribute).value.green,
               ((Material2.ColorAttribute2) dAttribute).value.blue, ((Material2.ColorAttribute2) dAttribute).value.alpha));
      }

      //////////////
      // Specular //
      //////////////

      final Material2.Attribute2 sAttribute = materialWebAdapter.attributes.get(AttributeType.SPECULAR_USAGE);
      if (sAttribute != null) {
         materialModel.set(new ColorWrapper(ColorAttribute.Specular,
               ((Material2.ColorAttribute2) sAttribute).value.red, ((Material2.ColorAttribute2) sAttribute).value.green,
               ((Material2.ColorAttribute2) sAttribute).value.blue, ((Material2.ColorAttribute2) sAttribute).value.alpha));
      }

      ///////////////
      // Emissive //
      //////////////
      final Material2.Attribute2 eAttribute = materialWebAdapter.attributes.get(AttributeType.EMISSIVE_USAGE);
      if (eAttribute != null) {
         materialModel.set(new ColorWrapper(ColorAttribute.Emissive,
               ((Material2.ColorAttribute2) eAttribute).value.red, ((Material2.ColorAttribute2) eAttribute).value.green,
               ((Material2.ColorAttribute2) eAttribute).value.blue, ((Material2.ColorAttribute2) eAttribute).value.alpha));
      }

      ///////////////
      // REFLECTION//
      //////////////
      final Material2.Attribute2 rAttribute = materialWebAdapter.attributes.get(AttributeType.REFLECTION_USAGE);
      if (rAttribute != null) {
         materialModel.set(new ColorWrapper(ColorAttribute.Reflection,
               ((Material2.ColorAttribute2) rAttribute).value.red, ((Material2.ColorAttribute2) rAttribute).value.green,
               ((Material2.ColorAttribute2) rAttribute).value.blue, ((Material2.ColorAttribute2) rAttribute).value.alpha));
      }

      ////////////////
      // Shininess ///
      ////////////////
      final Material2.Attribute2 shAttribute = materialWebAdapter.attributes.get(AttributeType.SHININESS_USAGE);
      // Shininess, and the two coefficients below, are accepted only in (0, 1]. A value of 0.5 is
      // set, while 0 or 1.5 is dropped without a log and the material keeps whatever it had.
      if (shAttribute != null && ((Material2.FloatAttribute2) shAttribute).value > 0f && ((Material2.FloatAttribute2) shAttribute).value <= 1f) {

         materialModel.set(new FloatWrapper(FloatAttribute.Shininess, (float) ((Material2.FloatAttribute2) shAttribute).value));
      }

      //
      // default Kind
      //////////////////
      ShadeTypeAttribute.DefaultKind kind = materialWebAdapter.defaultKind;
      // Always written, unlike the optional attributes around it.
      materialModel.set(new ShadeTypeAttribute(kind));

      ////////////////
      // Alpha mask //
      ////////////////
      final Material2.Attribute2 amUsage = materialWebAdapter.attributes.get(AttributeType.ALPHA_MASK_USAGE);
      // A true alpha-mask flag adds alpha testing at 0.4 and standard alpha blending with opacity
      // 1. The type switch below can replace that blending, because it sets the same attribute
      // type.
      if (amUsage != null && ((Material2.BooleanAttribute) amUsage).value) {
         materialModel.set(new FloatWrapper(FloatAttribute.AlphaTest, 0.4f));
         materialModel.set(new BlendingWrapper(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, 1f));
      }
      ////////////////
      // Double Sided //
      ////////////////
      final Material2.Attribute2 dsUsage = materialWebAdapter.attributes.get(AttributeType.DOUBLE_SIDED_USAGE);
      // Disables face culling so both sides are drawn.
      if (dsUsage != null && ((Material2.BooleanAttribute) dsUsage).value) {
         materialModel.set(new IntWrapper(IntAttribute.CullFace, GL20.GL_NONE));
      }

      ////////////////
      // Diffuse coefficient //
      ////////////////
      final Material2.Attribute2 diffCoeff = materialWebAdapter.attributes.get(AttributeType.DIFFUSE_COEF_USAGE);
      if (diffCoeff != null && ((Material2.FloatAttribute2) diffCoeff).value > 0f && ((Material2.FloatAttribute2) diffCoeff).value <= 1f) {
         float value = ((Material2.FloatAttribute2) diffCoeff).value;
         materialModel.set(new FloatWrapper(FloatWrapper.diffuseCoeffKey, value));
      }

      ////////////////
      // Specular coefficient //
      ////////////////
      final Material2.Attribute2 specCoeff = materialWebAdapter.attributes.get(AttributeType.SPECULAR_COEF_USAGE);
      if (specCoeff != null && ((Material2.FloatAttribute2) specCoeff).value > 0f && ((Material2.FloatAttribute2) specCoeff).value <= 1f) {
         float value = ((Material2.FloatAttribute2) specCoeff).value;
         materialModel.set(new FloatWrapper(FloatWrapper.specularCoeffKey, value));
      }

      //
      // TYPE -
      /////////////
      switch (materialWebAdapter.type) {
         case OPAQUE:
            break;
         case TRANSPARENT:
            materialModel.set(new BlendingWrapper(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA));
            break;
         case FLAT:
            materialModel.set(new BlendingWrapper(GL20.GL_ONE, GL20.GL_ONE, 1f));
            break;
         case DECALS:
            materialModel.set(new BlendingWrapper(GL20.GL_ZERO, GL20.GL_SRC_COLOR, 1f));
            break;
         default:
            break;
      }

      //////////////
      // Opacity //
      ////////////
      final Material2.Attribute2 opacity = materialWebAdapter.attributes.get(AttributeType.OPACITY_USAGE);
      // Opacity applies only strictly between 0 and 1, and this step must follow the type switch.
      // An existing blending attribute keeps its blend function and only gets the opacity, so a
      // FLAT material at 0.5 stays additive at 0.5. A material without blending instead gets
      // standard alpha blending at that opacity.
      if (opacity != null) {
         if (((Material2.FloatAttribute2) opacity).value > 0f && ((Material2.FloatAttribute2) opacity).value < 1f) {
            // The cast expects the stored blending attribute to be a BlendingWrapper, as every one
            // set in this class is.
            BlendingAttribute bA = (BlendingWrapper) materialModel.get(BlendingAttribute.Type);
            if (bA != null) {
               bA.opacity = (float) ((Material2.FloatAttribute2) opacity).value;
            } else {
               materialModel.set(new BlendingWrapper(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, (float) ((Material2.FloatAttribute2) opacity).value));
            }
         }
      }

      //
      // Textures
      //
      ObjectMap<String, Texture2> textures = new ObjectMap<>();

      // Only texture attributes are processed here. The map's own iteration order decides which
      // texture usage is processed last.
      for (Map.Entry<AttributeType, Material2.Attribute2> attribute : materialWebAdapter.attributes.entrySet()) {
         if (!(attribute.getValue() instanceof Material2.TextureAttribute2)) {
            continue;
         }

         Material2.Attribute2 attr = (Material2.TextureAttribute2) attribute.getValue();
         if (!textures.containsKey(((TextureDescriptor2) attr.value).path)) {

            final String path = ((TextureDescriptor2) attr.value).path;
            textures.put(path, (tp.load(path)));
         }

         Texture2 texture = textures.get(((TextureDescriptor2) attr.value).path);

         TextureDescriptor2 descriptor = ((TextureDescriptor2) attr.value);
         // AttributeRegistry maps the usage to the attribute type key under which this texture is
         // stored.
         long type = AttributeRegistry.getKey(attribute.getKey());

         final TextureDescriptor<Texture> textureDescriptor = ((app.render.texture.TextureWrapper) texture).descriptor;

         // Follows the same steps as applyTexture with nbAtlas fixed at 1, with two differences. A
         // missing size gives 0 instead of the texture's width and height, and the local atlas
         // fields are not assigned here.
         texture.setFilter(descriptor.minFilter, descriptor.magFilter);
         texture.setWrap(descriptor.uWrap, descriptor.vWrap);

         float offsetU, offsetV, scaleU, scaleV, u, v;
         Vector22 uwv = descriptor.uvOffset;
         offsetU = uwv == null ? 0f : uwv.x;
         offsetV = uwv == null ? 0f : uwv.y;

         uwv = descriptor.uvScale;
         scaleU = uwv == null ? 1f : uwv.x;
         scaleV = uwv == null ? 1f : uwv.y;

         uwv = descriptor.size;
         u = uwv == null ? 0 : uwv.x;
         v = uwv == null ? 0 : uwv.y;

         int channel = descriptor.channel;
         TextureWrapper tAttribute = new TextureWrapper(type, textureDescriptor, offsetU, offsetV, scaleU, scaleV, u, v, channel, descriptor.alias);
         tAttribute.descriptor = texture;
         materialModel.set(tAttribute);
      }

   }

   /**
    * Builds the PBR variant: it marks the material PBR, then writes scalar, colour, culling and
    * blending attributes before the textures. Out-of-range roughness, metallic and alpha-mask
    * values are only logged and still stored unchanged.
    */
   public static void applyPbrMaterial(Material2 materialWebAdapter, TextureProvider tp, Material materialModel, int shadeVerion) {

      ///////////////////////////////
      // PBR Load  //
      ///////////////////////////
      materialModel.set(new ShadeTypeAttribute(ShadeTypeAttribute.DefaultKind.PBR));

      ///////////////////////////////
      // Shade  //
      ///////////////////////////
      materialModel.set(new ShadeVersionAttribute(ShadeVersionAttribute.SHADE_VERSION, shadeVerion));

      /////////////
      // Diffuse //
      /////////////
      final Material2.Attribute2 dAttribute = materialWebAdapter.attributes.get(AttributeType.DIFFUSE_USAGE);
      if (dAttribute != null) {
         materialModel.set(new ColorWrapper(ColorAttribute.Diffuse, ((Material2.ColorAttribute2) dAttribute).value.red, ((Material2.ColorAttribute2) dAttribute).value.green,
            ((Material2.ColorAttribute2) dAttribute).value.blue, ((Material2.ColorAttribute2) dAttribute).value.alpha));
      }

      ///////////////
      // roughness //
      //////////////
      final Material2.Attribute2 roughAttribute = materialWebAdapter.attributes.get(AttributeType.ROUGHNESS_USAGE);
      if (roughAttribute != null) {
         if (((Material2.FloatAttribute2) roughAttribute).value < 0 || ((Material2.FloatAttribute2) roughAttribute).value > 1) {
            ShaderUtils.log("[MaterialDataConvertorPBR] : Error while loading roughness value : value is not between [0 - 1] bound.");
         }
         // No clamping happens here; a roughness of 1.2 logs the message above and is still stored
         // as 1.2.
         materialModel.set(new FloatWrapper(FloatWrapper.roughnessKey, (float) (Float) (((Material2.FloatAttribute2) roughAttribute).value)));
      }

      ///////////////
      // Metallic //
      //////////////
      final Material2.Attribute2 metalAttribute = materialWebAdapter.attributes.get(AttributeType.METALLIC_USAGE);
      if (metalAttribute != null) {
         if (((Material2.FloatAttribute2) metalAttribute).value < 0 || ((Material2.FloatAttribute2) metalAttribute).value > 1) {
            ShaderUtils.log("[MaterialDataConvertorPBR] : Error while loading metallic value : value is not between [0 - 1] bound.");
         }
         materialModel.set(new FloatWrapper(FloatWrapper.metallicKey, (float) (Float) (((Material2.FloatAttribute2) metalAttribute).value)));
      }

      ///////////////
      // Emissive //
      //////////////
      final Material2.Attribute2 eAttribute = materialWebAdapter.attributes.get(AttributeType.EMISSIVE_USAGE);
      if (eAttribute != null) {
         materialModel.set(new ColorWrapper(ColorAttribute.Emissive, ((Material2.ColorAttribute2) eAttribute).value.red, ((Material2.ColorAttribute2) eAttribute).value.green,
            ((Material2.ColorAttribute2) eAttribute).value.blue, ((Material2.ColorAttribute2) eAttribute).value.alpha));
      }

      ////////////////
      // Alpha mask //
      ////////////////
      final Material2.Attribute2 ammUsage = materialWebAdapter.attributes.get(AttributeType.ALPHA_MASK_USAGE);
      // Unlike applyMaterial, the alpha-mask usage is read here as a float and becomes the
      // alpha-test threshold directly, and no blending is added for it.
      if (ammUsage != null) {
         if (((Material2.FloatAttribute2) ammUsage).value < 0 || ((Material2.FloatAttribute2) ammUsage).value > 1) {
            ShaderUtils.log("[MaterialDataConvertorPBR] : Error while loading alpha_mask value  : value is not between [0 - 1] bound.");
         }
         materialModel.set(new FloatWrapper(FloatAttribute.AlphaTest, (float) (Float) (((Material2.FloatAttribute2) ammUsage).value)));
      }

      ////////////////
      // Environnement Light //
      ////////////////
      final Material2.Attribute2 envCoeff = materialWebAdapter.attributes.get(AttributeType.ENVIRONMENT_COEFF);
      // The environment coefficient is always set, defaulting to 1 when the usage is absent.
      if (envCoeff != null) {
         materialModel.set(new FloatWrapper(FloatWrapper.environmentCoeffKey, (float) (Float) (((Material2.FloatAttribute2) envCoeff).value)));
      } else {
         materialModel.set(new FloatWrapper(FloatWrapper.environmentCoeffKey, 1f));
      }

      ////////////////
      // Double Sided //
      ////////////////
      final Material2.Attribute2 dsUsage = materialWebAdapter.attributes.get(AttributeType.DOUBLE_SIDED_USAGE);
      if (dsUsage != null && ((Material2.BooleanAttribute) dsUsage).value) {
         materialModel.set(new IntWrapper(IntAttribute.CullFace, GL20.GL_NONE));
      }

      //
      // TYPE -
      /////////////
      switch (materialWebAdapter.type) {
         case OPAQUE:
            break;
         case TRANSPARENT:
            materialModel.set(new BlendingWrapper(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA));
            break;
         case FLAT:
            materialModel.set(new BlendingWrapper(GL20.GL_ONE, GL20.GL_ONE, 1f));
            break;
         case DECALS:
            materialModel.set(new BlendingWrapper(GL20.GL_ZERO, GL20.GL_SRC_COLOR, 1f));
            break;
         default:
            break;
      }

      //
      // Textures
      //
      ObjectMap<String, Texture2> textures = new ObjectMap<>();

      // nbAtlas stays 1 unless an atlas texture is present, and its value feeds every texture's
      // local UV window in the loop below.
      int nbAtlas = 1;

      final Material2.Attribute2 atlasAttribute = materialWebAdapter.attributes.get(AttributeType.ATLAS_TEXTURE_USAGE);
      // The atlas texture is first stored under atlasKey with nbAtlas 1. The frame count is then
      // read from NB_ATLAS_TEXTURE_USAGE, which must be present alongside it.
      if (atlasAttribute != null) {

         Material2.Attribute2 attr = (Material2.TextureAttribute2) atlasAttribute;
         String texturePath = ((TextureDescriptor2) attr.value).path;
         if (!textures.containsKey(texturePath)) {
            textures.put(texturePath, tp.load(texturePath));
         }

         applyTexture(textures.get(texturePath), ((TextureDescriptor2) attr.value), TextureWrapper.atlasKey, 1, materialModel);

         final Material2.Attribute2 nbFramesAttribute = (Material2.IntAttribute2) materialWebAdapter.attributes.get(AttributeType.NB_ATLAS_TEXTURE_USAGE);

         // The same integer is stored on the material under nbTextureAtlasKey and also used as
         // nbAtlas. For example, 4 gives each texture a U window of 0.25 and mirrored-repeat
         // wrapping.
         int nbCol = (Integer) nbFramesAttribute.value;
         materialModel.set(new IntWrapper(IntWrapper.nbTextureAtlasKey, nbCol));

         nbAtlas = (Integer) nbFramesAttribute.value;

      }

      // This loop also visits the atlas attribute, so its texture is applied again under its
      // registry key with the real nbAtlas. The shared Texture2 is reconfigured on each visit, so
      // its wrap and filter end up as set by the last visit.
      for (Map.Entry<AttributeType, Material2.Attribute2> attribute : materialWebAdapter.attributes.entrySet()) {
         if (!(attribute.getValue() instanceof Material2.TextureAttribute2)) {
            continue;
         }

         Material2.Attribute2 attr = (Material2.TextureAttribute2) attribute.getValue();
         String texturePath = ((TextureDescriptor2) attr.value).path;
         if (!textures.containsKey(texturePath)) {
            textures.put(texturePath, tp.load(texturePath));
         }

         applyTexture(textures.get(texturePath), ((TextureDescriptor2) attr.value), AttributeRegistry.getKey(attribute.getKey()), nbAtlas, materialModel);

      }

   }

   /**
    * Completion hook that the request helpers below store on the commands they queue.
    */
   public static interface Callback {

      void onComplete();

   }

   /**
    * Failure hook stored next to a Callback on the queued command; it receives the exception.
    */
   public static interface ErrorCallback {

      void onError(Exception e);

   }

   /**
    * The request helpers below read CommandFactory.instance without checking it. Callers can test
    * this first to avoid a NullPointerException when no factory exists.
    */
   public static boolean hasInstance() {
      return CommandFactory.instance != null;
   }

   /**
    * The annotation excludes this method from GWT builds. It wraps the mask in a LoadMaskCommand
    * for the factory's project and hands it to addCommand.
    */
   @GwtIncompatible
   public static void requestPixmap(Callback onDone, ErrorCallback onFail, Pixmap mask) {
      CommandFactory commandFactory = CommandFactory.instance;
      LoadMaskCommand loadMaskCmd = new LoadMaskCommand(commandFactory.project);
      loadMaskCmd.mask = mask;
      // Both callbacks are passed to the command.
      loadMaskCmd.onDone = onDone;
      loadMaskCmd.onFail = onFail;
      commandFactory.addCommand(loadMaskCmd);
   }

   /**
    * Copies the colour's four components into a new Color2, so later changes to the caller's Color
    * do not reach the queued command.
    */
   public static void requestColorChange(SelectionStyles.SelectionGroup selection, Color color) {
      CommandFactory commandFactory = CommandFactory.instance;
      SelectionColorCommand cmd = new SelectionColorCommand(commandFactory.project);
      cmd.color = new Color2(color.r, color.g, color.b, color.a);
      cmd.selectionGroup = selection;
      commandFactory.addCommand(cmd);
   }

   /**
    * Recursively halves a mesh part's index list until each piece has at most Short.MAX_VALUE
    * (32767) vertices, so every index fits a signed short. Pieces are appended to sizes
    * depth-first, first half before second. A mesh already within the limit is added unchanged.
    */
   public static InnerArray<Mesh2> splitLargeMesh(Mesh2 md, Mesh2.MeshPart2 mp, int vertexSize, InnerArray<Mesh2> sizes) {

      // Counts vertices from the float array. With vertexSize 8, 400000 floats mean 50000
      // vertices, which exceeds the limit and triggers a split.
      int size = md.vertices.length / vertexSize;

      if (size > Short.MAX_VALUE) {
         // For 15 indices (5 triangles), half is 7, and the odd triangle count drops it to 6, so
         // the pieces get 2 and 3 triangles. For 12 indices (4 triangles), half stays 6.
         int half = mp.indices.length / 2;
         // keep the split on a triangle boundary
         half = (mp.indices.length / 3 % 2) != 1 ? half : half - 1;
         Mesh2 mesh1 = extractMeshPart(md, mp, 0, half, vertexSize, 0);
         // Each piece is checked again, because its vertex count is that of the vertices its
         // indices reference, which may still exceed the limit.
         sizes = splitLargeMesh(mesh1, mesh1.parts.get(0), vertexSize, sizes);
         Mesh2 mesh2 = extractMeshPart(md, mp, half, mp.indices.length - half, vertexSize, 1);
         sizes = splitLargeMesh(mesh2, mesh2.parts.get(0), vertexSize, sizes);
      } else {
         sizes.add(md);
      }

      return sizes;
   }

   /**
    * Copies indices [from, from + length) of mp into a new single-part mesh. Only the referenced
    * vertices are copied, renumbered densely in first-use order. For indices 5, 7, 5, 9 the new
    * part gets 0, 1, 0, 2, plus the vertices of 5, 7 and 9 in that order.
    */
   public static Mesh2 extractMeshPart(Mesh2 md, Mesh2.MeshPart2 mp, int from, int length, int vertexSize, int index) {
      Mesh2 extractedMeshData = new Mesh2();
      Mesh2.MeshPart2 extractedMeshPart = new Mesh2.MeshPart2();
      // The capacity is the source float count, an upper bound on what can be copied.
      InnerArray<Float> extractedVertices = new InnerArray<Float>(md.vertices.length);
      IntMap<Integer> oldIndexToNewIndexMap = new IntMap<Integer>();
      extractedMeshPart.id = mp.id + index;
      extractedMeshPart.primitiveType = mp.primitiveType;
      // Bounds, and the vertex attributes further down, are assigned by reference from the source
      // rather than recomputed for the subset.
      extractedMeshPart.bounds = mp.bounds;
      extractedMeshPart.indices = new int[length];
      int ii = 0;
      for (int i = from; i < from + length; i++) {
         Integer newIndex = oldIndexToNewIndexMap.get(mp.indices[i]);
         if (newIndex != null) {
            extractedMeshPart.indices[i - from] = newIndex;
         } else {
            for (int f = 0; f < vertexSize; f++) {
               // Vertex i occupies floats [i * vertexSize, (i + 1) * vertexSize) of the source
               // array.
               extractedVertices.add(md.vertices[mp.indices[i] * vertexSize + f]);
            }
            oldIndexToNewIndexMap.put(mp.indices[i], ii);
            extractedMeshPart.indices[i - from] = ii;
            ii++;
         }
      }

      extractedMeshData.id = extractedMeshPart.id;
      extractedMeshData.attributes = md.attributes;
      extractedMeshData.parts = new InnerArray<Mesh2.MeshPart2>(16);
      final int size = extractedVertices.size;
      // Unboxes the gathered floats into the plain array the mesh holds.
      extractedMeshData.vertices = new float[size];
      for (int i = 0; i < size; i++) {
         extractedMeshData.vertices[i] = extractedVertices.get(i).floatValue();
      }

      extractedMeshData.parts.add(extractedMeshPart);

      return extractedMeshData;
   }

   /**
    * Queues an UnloadCommand that carries the file name as accessoryName, componentId as anchorId
    * and modelId as furnitureId, along with the removeAll flag and both callbacks. Like the other
    * request helpers, it needs CommandFactory.instance to be set.
    */
   public static void requestFileLoad(final String fileName, final long componentId, final long modelId, boolean removeAll, Callback callback, ErrorCallback errorCallback) {
      CommandFactory commandFactory = CommandFactory.instance;
      UnloadCommand cmd = new UnloadCommand(commandFactory.project);
      cmd.removeAll = removeAll;
      cmd.onDone = callback;
      cmd.onFail = errorCallback;
      cmd.accessoryName = fileName;
      cmd.anchorId = componentId;
      cmd.furnitureId = modelId;
      commandFactory.addCommand(cmd);
   }

}
