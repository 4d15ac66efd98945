/*
 * Turns the materials, textures, images and samplers of a glTF JSON document into engine
 * materials. load first builds one texture descriptor per entry of the textures array. Each
 * descriptor is a stream over the binary buffer, a decoded data URI, or a plain path for an
 * external file. load then walks the materials, attaching colours, factors and per-use copies of
 * those descriptors made by parseTexture. load stores the JSON root, binary parameters and
 * extension handlers in fields, and parseTexture reads the source folder and handlers from them,
 * so it must only run once load has set them. Extension handlers are called for samplers, for
 * texture references and for each finished material.
 */
package app.gltf.material;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.JsonValue;

import app.collections.InnerArray;
import app.graphics.math.Color2;
import gfx.math.vector2.Vector22;
import graphics.texture.Texture2.TextureFilter;
import graphics.texture.Texture2.TextureWrap;
import gltf.loader.extension.ExtensionHandler;
import gltf.parser.scene.GltfMaterialParser;
import model.binary.BinaryParams;
import model.data.attribute.AttributeType;
import model.data.texture.EmbeddedTextureInfo;
import model.data.material.Material2;
import model.data.texture.TextureDescriptor2;
import model.error.ModelException;
import app.render.attribute.ShadeTypeAttribute.DefaultKind;
import shader.defaults.ShaderUtils;

import java.io.ByteArrayInputStream;

public class MaterialParser extends MaterialLoader<BinaryParams,JsonValue> {

    /**
     * Set at the start of load; parseTexture iterates these handlers for every texture reference
     * it copies.
     */
    public InnerArray<ExtensionHandler> extensions;
    public JsonValue root;
    /**
     * Binary parameters for the current load, used both for the buffer bytes behind bufferView
     * images and for the source folder that parseTexture prefixes to paths.
     */
    public BinaryParams data;

    /**
     * Four values are read as RGBA; any other size is read as RGB with alpha 1, so [1, 0.5, 0]
     * becomes the opaque colour (1, 0.5, 0, 1).
     */
    public Color2 parseColor(JsonValue value) {
        if (value.size == 4) {
            return new Color2(value.getFloat(0), value.getFloat(1), value.getFloat(2), value.getFloat(3));
        } else {
            return new Color2(value.getFloat(0), value.getFloat(1), value.getFloat(2), 1.0f);
        }
    }

    /**
     * Maps a GL filter constant from a sampler to the engine filter; any value outside the six GL
     * filter constants throws a ModelException, which aborts the whole load.
     */
    public TextureFilter parseFilter(int mode) {
        switch (mode) {
            case GL20.GL_NEAREST: {
                return TextureFilter.NEAREST;
            }
            case GL20.GL_NEAREST_MIPMAP_NEAREST: {
                return TextureFilter.NEAREST_MIPMAP_NEAREST;
            }
            case GL20.GL_LINEAR_MIPMAP_NEAREST: {
                return TextureFilter.LINEAR_MIPMAP_NEAREST;
            }
            case GL20.GL_NEAREST_MIPMAP_LINEAR: {
                return TextureFilter.NEAREST_MIPMAP_LINEAR;
            }
            case GL20.GL_LINEAR_MIPMAP_LINEAR: {
                return TextureFilter.LINEAR_MIPMAP_LINEAR;
            }
            case GL20.GL_LINEAR: {
                return TextureFilter.LINEAR;
            }
            default: {
                throw new ModelException(MaterialParser.class.getName(), "Unknown filter type :" + mode);
            }
        }
    }

    @Override
    public InnerArray<Material2> load(JsonValue data, BinaryParams bin, int version) {
        root = data;
        this.data = bin;
        // Handlers are parsed from the whole document before any texture is built, because
        // applySampler is called inside the texture loop.
        extensions = (InnerArray) GltfMaterialParser.parseExtensions(data);
        InnerArray<Material2> materials = new InnerArray<Material2>(16);
        InnerArray<TextureDescriptor2> textures = new InnerArray<TextureDescriptor2>(16);
        int index;
        // One counter serves both embedded branches, so generated paths stay unique: a buffer
        // image followed by a data URI image gives unnamed_texture_0 and unnamed_texture_1.
        int noName = 0;
        JsonValue samplers;
        JsonValue texturesElement = data.get("textures");
        JsonValue images = data.get("images");
        samplers = data.get("samplers");
        if (texturesElement != null) {
            if (images == null) {
                throw new ModelException("Material Parser GLTF", "Texture element found, but the images section are missing");
            }
            // Descriptors are appended in the order of the textures array, which is what lets
            // parseTexture resolve a material's "index" by position.
            for (JsonValue element = texturesElement.child; element != null; ) {
                JsonValue v = images.get(element.getInt("source"));
                TextureDescriptor2 desc;
                v = v.get("bufferView");
                if (v != null) {
                    EmbeddedTextureInfo texInfo = new EmbeddedTextureInfo();

                    desc = texInfo;
                    JsonValue bufferView = data.get("bufferViews").get(v.asInt());
                    int offset = bufferView.getInt("byteOffset", 0);
                    int length = bufferView.getInt("byteLength");
                    // The stream already starts at the view's byteOffset inside the buffer, so the
                    // descriptor records offset 0 relative to the stream.
                    texInfo.stream = new ByteArrayInputStream(this.data.bytes, offset, length);
                    texInfo.byteOffset = 0;
                    texInfo.byteLength = length;
                    // Any mimeType other than image/jpeg is treated as png.
                    texInfo.format = images.get(element.getInt("source")).getString("mimeType").equals("image/jpeg") ? "jpg" : "png";
                    desc.path = new StringBuilder("unnamed_texture_").append(noName++).toString();

                } else {
                    String uri = images.get(element.getInt("source")).getString("uri");
                    if (uri.startsWith("data:")) {
                        EmbeddedTextureInfo texInfo = new EmbeddedTextureInfo();

                        desc = texInfo;
                        // Only the text after the last comma is decoded as Base64, which skips the
                        // "data:<mime>;base64," header.
                        byte[] binData = Base64Coder.decode(uri.substring(uri.lastIndexOf(",") + 1));
                        texInfo.stream = new ByteArrayInputStream(binData);
                        texInfo.byteOffset = 0;
                        texInfo.byteLength = binData.length;
                        // The MIME type is taken between the first colon and the first semicolon,
                        // so "data:image/jpeg;base64,..." yields "image/jpeg" and format "jpg".
                        texInfo.format = uri.substring(uri.indexOf(":") + 1, uri.indexOf(";")).equals("image/jpeg") ? "jpg" : "png";
                        texInfo.path = new StringBuilder("unnamed_texture_").append(noName++).toString();
                    } else {
                        // External images keep their URI as the path; parseTexture later
                        // lower-cases it and joins it to the source folder.
                        desc = new TextureDescriptor2();
                        desc.path = uri;
                    }
                }
                desc.name = element.getString("name", "unnamed_texture");
                if (samplers != null) {
                    // A texture without a sampler key uses sampler 0 whenever a samplers array
                    // exists.
                    JsonValue sampler = samplers.get(element.getInt("sampler", 0));
                    // A sampler lacking filter keys gets LINEAR for both filters. This differs
                    // from the no-samplers branch below, where the min filter is
                    // LINEAR_MIPMAP_LINEAR.
                    desc.magFilter = parseFilter(sampler.getInt("magFilter", GL20.GL_LINEAR));
                    desc.minFilter = parseFilter(sampler.getInt("minFilter", GL20.GL_LINEAR));
                    // Below version 11, the wrap modes are not read and both axes repeat.
                    if (version >= 11) {
                        desc.uWrap = parseWrap(sampler.getInt("wrapS", GL20.GL_REPEAT));
                        desc.vWrap = parseWrap(sampler.getInt("wrapT", GL20.GL_REPEAT));
                    } else {
                        desc.uWrap = desc.vWrap = TextureWrap.REPEAT;
                    }
                } else {
                    desc.magFilter = TextureFilter.LINEAR;
                    desc.minFilter = TextureFilter.LINEAR_MIPMAP_LINEAR;
                    desc.vWrap = desc.uWrap = TextureWrap.REPEAT;
                }
                // Handlers run after the defaults above are set, so they see them and can
                // overwrite them.
                for (ExtensionHandler extension : extensions) {
                    extension.applySampler(element, desc);
                }
                textures.add(desc);
                element = element.next;
            }
        }
        JsonValue material = data.get("materials");
        index = 0;
        if (material != null) {
            JsonValue values = material.child;
            while (values != null) {
                Material2 mat = new Material2(DefaultKind.PBR);
                // Retrieving the material name
                JsonValue element = values.get("name");
                // Material aliases from the extra section
                JsonValue extra = values.get("extra");
                // When an extra block is present, its id list supplies the aliases and the name
                // field is not used at all.
                if (extra != null) {
                    JsonValue ids = extra.get("id");
                    if (ids != null) {
                        ids = ids.child;
                        while (ids != null) {
                            mat.ids.add(ids.asString());
                            ids = ids.next;
                        }
                    }
                    JsonValue envCoeff = extra.get("environmentLight");
                    if (envCoeff != null) {
                        mat.attributes.put(AttributeType.ENVIRONMENT_COEFF, new Material2.FloatAttribute2(envCoeff.asFloat()));
                    }
                } else {
                    // No extra, just look for the name
                    if (element != null) {
                        // Whitespace is stripped and the name is split on commas, so "Wood, Oak
                        // Dark" gives the ids "Wood" and "OakDark".
                        String s = values.getString("name").replaceAll("\\s+", "");
                        mat.ids.appendArray(s.split(","));
                    } else {
                        // index advances only for materials with neither extra nor name, giving
                        // UnnamedMaterial0, UnnamedMaterial1 and so on.
                        mat.ids.add(new StringBuilder("UnnamedMaterial").append(index++).toString());
                    }
                }

                JsonValue pbr = values.get("pbrMetallicRoughness");
                if (pbr != null) {
                    JsonValue baseColorFactor = pbr.get("baseColorFactor");
                    if (baseColorFactor != null) {
                        mat.attributes.put(AttributeType.DIFFUSE_USAGE, new Material2.ColorAttribute2(parseColor(baseColorFactor)));
                    }
                    JsonValue baseColorTexture = pbr.get("baseColorTexture");
                    if (baseColorTexture != null) {
                        mat.attributes.put(AttributeType.DIFFUSE_TEXTURE_USAGE, new Material2.TextureAttribute2(parseTexture(baseColorTexture, textures)));
                    }
                    // Metallic and roughness are always set when a pbrMetallicRoughness block
                    // exists, defaulting to 1.
                    mat.attributes.put(AttributeType.METALLIC_USAGE, new Material2.FloatAttribute2(pbr.getFloat("metallicFactor", 1f)));
                    mat.attributes.put(AttributeType.ROUGHNESS_USAGE, new Material2.FloatAttribute2(pbr.getFloat("roughnessFactor", 1f)));
                    JsonValue metallicRoughnessTexture = pbr.get("metallicRoughnessTexture");
                    if (metallicRoughnessTexture != null) {
                        mat.attributes.put(AttributeType.METALLIC_ROUGHNESS_TEXTURE_USAGE, new Material2.TextureAttribute2(parseTexture(metallicRoughnessTexture, textures)));
                    }
                }
                JsonValue normalTexture = values.get("normalTexture");
                if (normalTexture != null) {
                    mat.attributes.put(AttributeType.NORMAL_TEXTURE_USAGE, new Material2.TextureAttribute2(parseTexture(normalTexture, textures)));
                }
                JsonValue occlusionTexture = values.get("occlusionTexture");
                if (occlusionTexture != null) {
                    // parseTexture returns a new descriptor, so forcing linear filtering here
                    // leaves other materials that use the same texture unaffected.
                    TextureDescriptor2 tx = parseTexture(occlusionTexture, textures);
                    tx.magFilter = tx.minFilter = TextureFilter.LINEAR;
                    mat.attributes.put(AttributeType.AMBIENT_TEXTURE_USAGE, new Material2.TextureAttribute2(tx));
                }
                JsonValue emissiveTexture = values.get("emissiveTexture");
                if (emissiveTexture != null) {
                    mat.attributes.put(AttributeType.EMISSIVE_TEXTURE_USAGE, new Material2.TextureAttribute2(parseTexture(emissiveTexture, textures)));
                }
                JsonValue emissiveFactor = values.get("emissiveFactor");
                if (emissiveFactor != null) {
                    mat.attributes.put(AttributeType.EMISSIVE_USAGE, new Material2.ColorAttribute2(parseColor(emissiveFactor)));
                }
                JsonValue alphaMode = values.get("alphaMode");
                if (alphaMode != null && alphaMode.asString().equals("BLEND")) {
                    mat.alphaMode = AlphaMode.ALPHA_MODE_DEFAULT;
                }
                JsonValue alphaCutoff = values.get("alphaCutoff");
                // A MASK material without alphaCutoff gets a cutoff of 0.5.
                if (alphaMode != null && alphaMode.asString().equals("MASK")) {
                    if (alphaCutoff != null) {
                        mat.attributes.put(AttributeType.ALPHA_MASK_USAGE, new Material2.FloatAttribute2(alphaCutoff.asFloat()));
                    } else {
                        mat.attributes.put(AttributeType.ALPHA_MASK_USAGE, new Material2.FloatAttribute2(0.5f));
                    }
                }
                JsonValue doubleSided = values.get("doubleSided");
                if (doubleSided != null) {
                    mat.attributes.put(AttributeType.DOUBLE_SIDED_USAGE, new Material2.BooleanAttribute(doubleSided.asBoolean()));
                }
                // Handlers receive the finished core attributes, the texture list and this parser,
                // so they can call parseTexture themselves.
                for (ExtensionHandler ex : extensions) {
                    ex.loadTextures(values, textures, this, mat);
                }
                materials.add(mat);
                values = values.next;
            }
        } else {
            // Fallback when the document has no materials: one white material with roughness and
            // metallic both 1.
            Material2 mat = new Material2(DefaultKind.PBR);
            mat.ids.add("default_material");
            Float n = 1.0f;
            mat.attributes.put(AttributeType.DIFFUSE_USAGE, new Material2.ColorAttribute2(new Color2(n)));
            mat.attributes.put(AttributeType.ROUGHNESS_USAGE, new Material2.FloatAttribute2(n));
            mat.attributes.put(AttributeType.METALLIC_USAGE, new Material2.FloatAttribute2(n));
            materials.add(mat);
        }
        return materials;
    }

    /**
     * Builds a per-reference copy of a texture descriptor built by load, carrying over format,
     * sampler settings and buffer data, and adding the texture-coordinate set and extra data from
     * the reference.
     */
    public TextureDescriptor2 parseTexture(JsonValue value, InnerArray<TextureDescriptor2> textures) {
        // The index must point into the list load built from the textures array; an index outside
        // it fails here.
        TextureDescriptor2 source = textures.get(value.getInt("index"));
        TextureDescriptor2 dest;
        if (source instanceof EmbeddedTextureInfo) {
            EmbeddedTextureInfo texInfo = new EmbeddedTextureInfo();
            dest = texInfo;
            EmbeddedTextureInfo embeddedSource = (EmbeddedTextureInfo) source;
            texInfo.format = embeddedSource.format;
            texInfo.byteLength = embeddedSource.byteLength;
            texInfo.byteOffset = embeddedSource.byteOffset;
            // Embedded copies refer to the same stream object as their source descriptor.
            texInfo.stream = embeddedSource.stream;
        } else {
            dest = new TextureDescriptor2();
        }

        dest.name = source.name;
        // Source paths are lower-cased and joined to the source folder with exactly one slash; an empty
        // folder or one ending in "/" gets no separator, so "models" and "a.png" give
        // "models/a.png".
        dest.path = data.sourceFolder + ((data.sourceFolder.isEmpty() || data.sourceFolder.endsWith("/")) ? "" : "/") + source.path.toLowerCase();
        // texCoord selects the UV set and defaults to 0; it is stored as the alias.
        dest.alias = value.getInt("texCoord", 0);
        // UV offset and scale are reset to identity values here, so only the transform handlers
        // below can change them.
        dest.uvOffset = new Vector22(0.0f);
        dest.uvScale = new Vector22(1.0f);
        dest.size = null;
        dest.dpi = 0;
        dest.uWrap = source.uWrap;
        dest.vWrap = source.vWrap;
        dest.minFilter = source.minFilter;
        dest.magFilter = source.magFilter;
        // Normal scale and occlusion strength are only reported in the log and have no effect on
        // the descriptor.
        if (value.get("scale") != null) {
            ShaderUtils.log("WARNING : Normal texture scale is not yet managed by this parser");
        }
        if (value.get("strength") != null) {
            ShaderUtils.log("WARNING : Ambient texture strength is not yet managed by this parser");
        }
        // Optional extra data supplies dpi and a two-value pixel resolution; without it, size
        // stays null and dpi stays 0.
        JsonValue extra = value.get("extra");
        if (extra != null) {
            dest.dpi = extra.getInt("dpi", 0);
            JsonValue res = extra.get("resolution");
            if (res != null) {
                dest.size = new Vector22();
                dest.size.x = res.getInt(0);
                dest.size.y = res.getInt(1);
            }
        }
        // Handlers run last, so any UV transform they apply overrides the identity values set
        // above.
        for (ExtensionHandler handler : extensions) {
            handler.applyTransform(value, dest);
        }
        return dest;
    }

    /**
     * Maps a GL wrap constant to the engine wrap mode; anything other than repeat, mirrored repeat
     * or clamp-to-edge throws a ModelException.
     */
    public TextureWrap parseWrap(int wrap) {
        switch (wrap) {
            case GL20.GL_REPEAT: {
                return TextureWrap.REPEAT;
            }
            case GL20.GL_MIRRORED_REPEAT: {
                return TextureWrap.MIRRORED_REPEAT;
            }
            case GL20.GL_CLAMP_TO_EDGE: {
                return TextureWrap.CLAMP_TO_EDGE;
            }
            default: {
                throw new ModelException(MaterialParser.class.getName(), "Unknown wrap type :" + wrap);
            }
        }
    }

}
