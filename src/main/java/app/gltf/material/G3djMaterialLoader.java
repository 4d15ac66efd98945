/*
 * Builds Phong Material2 objects from the "materials" entries of a JSON model whose textures point
 * at images stored in named binaries. load walks the materials in order; entries typed "Phong" get
 * color, opacity, shininess and texture attributes, and other types are added with an id alone.
 * Texture references go through createTexture, which resolves the texture's "image" against root
 * "images" and reads its binary slice. It sets sampling through parseTextureFilter and
 * parseTextureWrap. parseTransform reads the nine-number UV transform arrays that the texture
 * steps pass on.
 */
package app.gltf.material;

import app.collections.InnerArray;
import graphics.texture.Texture2;
import model.params.Factory;
import model.binary.ModelBinaryData;
import model.data.attribute.AttributeType;
import model.data.material.Material2;
import model.data.texture.EmbeddedTextureInfo;
import app.render.attribute.ShadeTypeAttribute;
import app.graphics.math.Color2;
import gfx.matrix.Matrix32;
import com.badlogic.gdx.utils.JsonValue;

public class G3djMaterialLoader extends TextureMappingParser {
    public G3djMaterialLoader() {
        super();
    }

    @Override
    public InnerArray<Material2> load(JsonValue root, ModelBinaryData model, int mask) {
        JsonValue jsonMats = root.get("materials");
        InnerArray<Material2> materials = new InnerArray<>(16);
        if (jsonMats != null) {
            int index = 0;
            // child()/next() walks the entries in order; this walk works whether "materials" is a
            // JSON array or an object.
            for (JsonValue mat = jsonMats.child(); mat != null; mat = mat.next()) {
                Material2 material = new Material2(ShadeTypeAttribute.DefaultKind.PHONG);
                // A named material gets its name plus its position, so "wood" at position 3
                // becomes "wood-3", and an unnamed one becomes "material-3"; the suffix keeps ids
                // distinct when names repeat.
                final String id = mat.getString("name", null);
                if (id != null)
                    material.ids.add(id + "-" + index);
                else
                    material.ids.add("material-" + index);



                // The type is required: getString without a default fails when the key is absent,
                // and a null string cannot be switched on.
                String ml = mat.getString("type");

                // only Phong materials get attributes; the other types keep just their id
                switch (ml){
                    case "Phong":{
                        JsonValue value = mat.get("color");
                        if (value != null) {
                            material.attributes.put(AttributeType.DIFFUSE_USAGE,
                                    new Material2.ColorAttribute2(new Color2(value.getFloat(0),
                                            value.getFloat(1), value.getFloat(2), 1f)));
                        }

                        value = mat.get("opacity");
                        if (value != null) {
                            material.attributes.put(AttributeType.OPACITY_USAGE,
                                    new Material2.FloatAttribute2(value.asFloat()));
                        }

                        value = mat.get("specular");
                        if (value != null) {
                            material.attributes.put(AttributeType.SPECULAR_USAGE,
                                    new Material2.ColorAttribute2( new Color2(value.getFloat(0),
                                            value.getFloat(1), value.getFloat(2), 1f)));
                        }

                        // Shininess is divided by 255, so 128 becomes about 0.502; it is skipped
                        // entirely when shininessInSpecMap is true.
                        value = mat.get("shininess");
                        if (value != null) {
                            boolean shininessInSpecMap = mat.getBoolean("shininessInSpecMap", false);
                            if (!shininessInSpecMap)
                                material.attributes.put(AttributeType.SHININESS_USAGE,
                                        new Material2.FloatAttribute2(value.asFloat() / 255f));
                        }


                        // Both transforms are parsed before the maps so the diffuse, normal and
                        // specular maps can share uv0Transform while the light map takes
                        // uv1Transform; each stays null when absent.
                        value = mat.get("uv0Transform");
                        JsonValue uv1Value = mat.get("uv1Transform");
                        Matrix32 uv0Transform = null;
                        Matrix32 uv1Transform = null;

                        if (value != null) {
                            uv0Transform = parseTransform(value);
                        }
                        if (uv1Value != null) {
                            uv1Transform = parseTransform(uv1Value);
                        }

                        // Map values are integer indices into root "textures", which must exist
                        // once a map is present. DIFFUSE_USAGE is put again here with Color2(1f),
                        // after the "color" step and under the same key.
                        value = mat.get("diffuseMap");
                        if (value != null) {
                            JsonValue texArray = root.get("textures");

                            JsonValue texture = texArray.get(value.asInt());
                            material.attributes.put(AttributeType.DIFFUSE_TEXTURE_USAGE, new Material2.TextureAttribute2(createTexture(texture, root, uv0Transform, 0, model)));
                            material.attributes.put(AttributeType.DIFFUSE_USAGE, new Material2.ColorAttribute2( new Color2(1f)));
                        }


                        value = mat.get("lightMap");
                        if (value != null) {
                            JsonValue texArray = root.get("textures");

                            JsonValue texture = texArray.get(value.asInt());
                            material.attributes.put(AttributeType.AMBIENT_TEXTURE_USAGE, new Material2.TextureAttribute2(createTexture(texture, root, uv1Transform, 1, model)));
                        }




                        // Environment maps get no transform and UV set 0, like the other loaders'
                        // reflection maps.
                        value = mat.get("envMap");
                        if (value != null) {
                            JsonValue texArray = root.get("textures");

                            JsonValue texture = texArray.get(value.asInt());
                            material.attributes.put(AttributeType.REFLECTION_TEXTURE_USAGE, new Material2.TextureAttribute2(createTexture(texture, root, null, 0, model)));
                        }



                        value = mat.get("normalMap");
                        if (value != null) {
                            JsonValue texArray = root.get("textures");

                            JsonValue texture = texArray.get(value.asInt());
                            material.attributes.put(AttributeType.NORMAL_TEXTURE_USAGE, new Material2.TextureAttribute2(createTexture(texture, root, uv0Transform, 0, model)));
                        }



                        value = mat.get("specularMap");
                        if (value != null) {
                            JsonValue texArray = root.get("textures");

                            JsonValue texture = texArray.get(value.asInt());
                            material.attributes.put(AttributeType.SPECULAR_TEXTURE_USAGE, new Material2.TextureAttribute2(createTexture(texture, root, uv0Transform, 0, model)));
                        }


                    }


                    // The Phong case has no break, so it falls through these empty labels to
                    // default; every type leaves the switch through the same break.
                    case "Physical":

                    case "LineBasic":

                    case "PointBasic":

                    case "MeshBasic":

                    default:{
                        break;
                    }
                }


                // The index grows for every material of every type, so the suffix in each id
                // equals that material's position in the returned array.
                index++;
                materials.add(material);
            }
        }
        return materials;
    }


    @Override
    public Matrix32 parseTransform(JsonValue transform) {
        // The nine floats are copied in index order 0 to 8 into the array given to Matrix32;
        // getFloat fails if the JSON array has fewer than nine entries, and any extra entries are
        // ignored.
        final float[] v = new float[9];
        v[0] = transform.getFloat(0);
        v[1] = transform.getFloat(1);
        v[2] = transform.getFloat(2);
        v[3] = transform.getFloat(3);
        v[4] = transform.getFloat(4);
        v[5] = transform.getFloat(5);
        v[6] = transform.getFloat(6);
        v[7] = transform.getFloat(7);
        v[8] = transform.getFloat(8);
        return new Matrix32(v);
    }



    @Override
    public EmbeddedTextureInfo createTexture(JsonValue textureDesc, JsonValue allTexturesRef, Matrix32 transform,
                                                                  int uvIndex, ModelBinaryData model) {
        EmbeddedTextureInfo texRef = super.createTexture(textureDesc, allTexturesRef, transform, uvIndex, model);

        // Missing filter keys default to LINEAR and missing wrap keys to REPEAT; a spelling these
        // parsers do not list gives null rather than an error.
        texRef.minFilter = parseTextureFilter(textureDesc.getString("minFilter", "LINEAR"));
        texRef.magFilter = parseTextureFilter(textureDesc.getString("magFilter", "LINEAR"));
        texRef.uWrap = parseTextureWrap(textureDesc.getString("uWrap", "REPEAT"));
        texRef.vWrap = parseTextureWrap(textureDesc.getString("vWrap", "REPEAT"));

        // allTexturesRef is the whole root here, so the texture's "image" index selects an entry
        // of root "images", which holds the binary index and the byte range.
        JsonValue image = allTexturesRef.get("images").get(textureDesc.getInt("image"));

        // One "binary" index selects both the data and its name in binaryNames: name "scene.bin",
        // offset 0 and length 5120 give the path "scene.bin__offset:0;length:5120".
        texRef.data = model.getBinary(image.getInt("binary"));
        texRef.byteOffset = image.getInt("byteOffset");
        texRef.byteLength = image.getInt("byteLength");
        texRef.path = model.binaryNames.get(image.getInt("binary")) + "__offset:" + texRef.byteOffset + ";length:" + texRef.byteLength;
        // Unlike the path, the name comes from the image and is empty when the image has none; the
        // format defaults to "jpg".
        texRef.name = image.getString("name", "");
        texRef.format = image.getString("format", "jpg");

        return texRef;
    }


    /**
     * Matching is exact and case-sensitive, so "linear" or any other unlisted string returns null,
     * and a null argument throws in the switch.
     */
    public final Texture2.TextureFilter parseTextureFilter (final String filter) {
        switch (filter) {
            case "NEAREST" : return Texture2.TextureFilter.NEAREST;
            case "LINEAR" : return Texture2.TextureFilter.LINEAR;
            case "NEAREST_MIPMAP_NEAREST" : return Texture2.TextureFilter.NEAREST_MIPMAP_NEAREST;
            case "NEAREST_MIPMAP_LINEAR" : return Texture2.TextureFilter.NEAREST_MIPMAP_LINEAR;
            case "LINEAR_MIPMAP_NEAREST" : return Texture2.TextureFilter.LINEAR_MIPMAP_NEAREST;
            case "LINEAR_MIPMAP_LINEAR" : return Texture2.TextureFilter.LINEAR_MIPMAP_LINEAR;
        }
        return null;
    }

    /**
     * Same contract as parseTextureFilter: only the three listed names map to a wrap, and anything
     * else yields null.
     */
    public final Texture2.TextureWrap parseTextureWrap (final String wrap) {
        switch (wrap) {
            case "REPEAT" : return Texture2.TextureWrap.REPEAT;
            case "CLAMP_TO_EDGE" : return Texture2.TextureWrap.CLAMP_TO_EDGE;
            case "MIRRORED_REPEAT" : return Texture2.TextureWrap.MIRRORED_REPEAT;
        }
        return null;
    }
}
