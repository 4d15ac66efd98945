/*
 * Turns the "materials" array of a JSON model into a list of Phong Material2 objects, one per
 * entry, in array order. load first reads colors, opacity, transparency and shininess straight
 * into attributes. It then parses the optional UV transforms so the texture steps can use them,
 * and resolves each map index against the root "textures" array through createTexture.
 * createTexture adds a byte range to the parent's texture info, and every texture reads from the
 * one binary selected by model.binaryIndex.
 */
package app.gltf.material;

import app.collections.InnerArray;
import model.params.Factory;
import model.binary.ModelBinaryData;
import model.data.attribute.AttributeType;
import model.data.material.Material2;
import model.data.texture.EmbeddedTextureInfo;
import app.render.attribute.ShadeTypeAttribute;
import app.graphics.math.Color2;
import gfx.matrix.Matrix32;
import com.badlogic.gdx.utils.JsonValue;

public class ArrayMaterialLoader extends TextureMappingParser {
    public ArrayMaterialLoader() {
        super();
    }

    @Override
    public InnerArray<Material2> load(JsonValue root, ModelBinaryData model, int mask) {
        // Sixteen is the initial capacity passed to InnerArray; when root has no "materials" entry
        // this array is returned with no elements.
        InnerArray<Material2> materials = new InnerArray<>(16);
        JsonValue materialRefs  = root.get("materials");
        if (materialRefs != null) {

            for (int matCount = 0; matCount < materialRefs.size; matCount++) {
                JsonValue mat = materialRefs.get(matCount);
                Material2 material = new Material2(ShadeTypeAttribute.DefaultKind.PHONG);
                // Ids come from the array position, so the entry at index 2 gets "material-2",
                // which is also its index in the returned list.
                material.ids.add("material-" + (matCount));
                JsonValue value = mat.get("diffuseColor");
                if (value != null) {
                    material.attributes.put(AttributeType.DIFFUSE_USAGE,
                            new Material2.ColorAttribute2( new Color2(value.getFloat(0),
                            value.getFloat(1), value.getFloat(2), 1f)));
                }

                value = mat.get("opacity");
                if (value != null) {
                    material.attributes.put(AttributeType.OPACITY_USAGE,
                            new Material2.FloatAttribute2(value.asFloat()));
                }

                // Unlike the optional keys around it, this attribute is put on every material; a
                // missing "transparent" flag yields false.
                material.attributes.put(AttributeType.ALPHA_MASK_USAGE,
                        new Material2.BooleanAttribute(mat.getBoolean("transparent", false)));
                value = mat.get("specularColor");
                if (value != null) {
                    material.attributes.put(AttributeType.SPECULAR_USAGE,
                            new Material2.ColorAttribute2( new Color2(value.getFloat(0),
                            value.getFloat(1), value.getFloat(2), 1f)));
                }

                // Shininess is scaled by 1/255, so 64 becomes about 0.251; when shininessInSpecMap
                // is true no shininess attribute is set, even though the value is present.
                value = mat.get("shininess");
                if (value != null) {
                    boolean shininessInSpecMap = mat.getBoolean("shininessInSpecMap", false);
                    if (!shininessInSpecMap)
                        material.attributes.put(AttributeType.SHININESS_USAGE,
                                new Material2.FloatAttribute2(value.asFloat() / 255f));
                }

                // Both transforms are parsed before any texture step because the diffuse, normal
                // and specular maps share uv0Operator and the light map uses uv1Operator; each
                // stays null when its key is absent.
                value = mat.get("uv0Operator");
                JsonValue uv1ValueOperator = mat.get("uv1Operator");
                Matrix32 uv0Operator = null;
                Matrix32 uv1Operator = null;

                if (value != null) {
                    uv0Operator = parseTransform(value);
                }

                if (uv1ValueOperator != null) {
                    uv1Operator = parseTransform(uv1ValueOperator);
                }

                // A map value is an integer index into root "textures", which must exist once any
                // map is present. After the texture, DIFFUSE_USAGE is put again with Color2(1f),
                // later than the diffuseColor step and under the same key.
                value = mat.get("diffuseMap");
                if (value != null) {
                    JsonValue textures = root.get("textures");
                    JsonValue albedoTextureValue = textures.get(value.asInt());
                    material.attributes.put(AttributeType.DIFFUSE_TEXTURE_USAGE, new Material2.TextureAttribute2(createTexture(albedoTextureValue, root, uv0Operator, 0, model)));
                    material.attributes.put(AttributeType.DIFFUSE_USAGE, new Material2.ColorAttribute2( new Color2(1f)));
                }


                // The light map is the one map bound to UV set 1 with uv1Operator.
                value = mat.get("lightMap");
                if (value != null) {
                    JsonValue textures = root.get("textures");
                    JsonValue ambientTextureValue = textures.get(value.asInt());
                    material.attributes.put(AttributeType.AMBIENT_TEXTURE_USAGE, new Material2.TextureAttribute2( createTexture(ambientTextureValue, root, uv1Operator, 1, model)));
                }


                // Refraction ratio maps are stored as REFLECTION_TEXTURE_USAGE, with no transform
                // and UV set 0.
                value = mat.get("refractionRatioMap");
                if (value != null) {
                    JsonValue textures = root.get("textures");
                    JsonValue envTextureValue = textures.get(value.asInt());
                    material.attributes.put(AttributeType.REFLECTION_TEXTURE_USAGE, new Material2.TextureAttribute2( createTexture(envTextureValue, root, null, 0, model)));
                }


                value = mat.get("normalMap");
                if (value != null) {
                    JsonValue textures = root.get("textures");
                    JsonValue normalTextureValue = textures.get(value.asInt());
                    material.attributes.put(AttributeType.NORMAL_TEXTURE_USAGE, new Material2.TextureAttribute2(createTexture(normalTextureValue, root, uv0Operator, 0, model)));
                }


                value = mat.get("specularMap");
                if (value != null) {
                    JsonValue textures = root.get("textures");
                    JsonValue specularTextureValue = textures.get(value.asInt());
                    material.attributes.put(AttributeType.SPECULAR_TEXTURE_USAGE, new Material2.TextureAttribute2( createTexture(specularTextureValue, root, uv0Operator, 0, model)));
                }

                materials.add(material);
            }
        }
        return materials;
    }

    @Override
    public EmbeddedTextureInfo createTexture(JsonValue textureDesc, JsonValue allTexturesRef, Matrix32 transform,
                                         int uvIndex, ModelBinaryData model) {
        // The parent builds the base info from the transform and UV index; the lines below then
        // point it at a slice of the model binary.
        EmbeddedTextureInfo texRef = super.createTexture(textureDesc, allTexturesRef, transform, uvIndex, model);
        // The descriptor supplies only "offset" and "size", and getInt without a default requires
        // both keys to be present.
        texRef.data = model.binaries[model.binaryIndex];
        texRef.byteOffset = textureDesc.getInt("offset");
        texRef.byteLength = textureDesc.getInt("size");
        // Path and name get the same synthetic key: offset 1024 and size 2048 give
        // "texture__offset:1024;length:2048", so two textures share a key only when their byte
        // ranges match.
        texRef.path = texRef.name = "texture__offset:" + texRef.byteOffset + ";length:" + texRef.byteLength;
        texRef.format = textureDesc.getString("format", "jpg");
        return texRef;
    }
}
