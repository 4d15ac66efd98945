/*
 * Decodes a versioned binary stream of materials into Material2 objects: a material count, then
 * for each material an id, a shade type from version 3, an alpha mode from version 2, and a list
 * of typed attributes. Each attribute is keyed by an alias string from version 2 on, or by a
 * libGDX attribute type number in version 1. Its class byte selects how many payload values follow
 * and which AttributeType slot it fills. Texture paths are joined to the source folder held by the
 * BinaryContext passed as the factory. Every field is read in stream order, so one skipped or
 * extra read shifts all later values.
 */
package app.gltf.material;

import app.util.ResourceHelper;
import app.collections.InnerArray;
import graphics.texture.Texture2;
import app.graphics.math.Color2;
import gfx.math.vector2.Vector22;
import model.error.ModelException;
import model.context.BinaryContext;
import model.params.Factory;
import model.data.attribute.AttributeType;
import model.data.material.Material2;
import model.data.texture.TextureDescriptor2;
import app.render.attribute.ShadeTypeAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the materials of a binary I3DB model.
 */
public class BinaryMaterialParser extends MaterialLoader {
    /**
     * Casts data to a DataInputStream and factory to a BinaryContext, so other argument types fail
     * with a ClassCastException before anything is read. Returns the materials in stream order,
     * and turns an IOException, including an early end of stream, into a ModelException that
     * carries its message.
     */
    @Override
    public InnerArray load(Object data, Factory factory, int version) {
        DataInputStream dis = (DataInputStream) data;
        BinaryContext ctx = (BinaryContext) factory;
        try {
            // The count comes first; zero yields an empty array without reading further.
            int num = dis.readInt();
            InnerArray materials = new InnerArray(num);
            for (int i = 0; i < num; i++) {
                String id = dis.readUTF();
                Material2 mat;
                // Before version 3 no shade type is stored, so the default kind is used and no
                // string is consumed.
                if (version >= 3) {
                    mat = new Material2(ShadeTypeAttribute.fromName(dis.readUTF()));
                } else {
                    mat = new Material2(ShadeTypeAttribute.DefaultKind.DEFAULT);
                }
                mat.ids.add(id);
                if (version >= 2) {
                    String alphamode = dis.readUTF();
                    // The literal "None" leaves alphaMode untouched; any other string is handed to
                    // the inherited parseAlphaMode.
                    if (!alphamode.equals("None")) {
                        mat.alphaMode = parseAlphaMode(alphamode);
                    }
                }
                // Number of attribute records that follow for this material.
                int n = dis.readInt();
                for (int j = 0; j < n; j++) {
                    // from version 2 on attributes are identified by alias, before by their libGDX type
                    String aliasatt = null;
                    // -1 means no libGDX type. From version 2 on it stays -1, so only the alias
                    // comparisons can match; in version 1 aliasatt stays null, so only the type
                    // comparisons can.
                    long att = -1;
                    if (version >= 2) {
                        aliasatt = dis.readUTF();
                    } else if (version >= 1) {
                        att = dis.readLong();
                    } else {
                        // Version 0 or lower is rejected here, which is reached only when a
                        // material has at least one attribute.
                        throw new ModelException(getClass().getName(), "unknown version " + version + ".");
                    }
                    // The class byte selects the payload layout; a value with no case below adds
                    // nothing and reads no payload.
                    final int attclass = dis.readByte();
                    switch (attclass) {
                        case 0:
                            throw new ModelException("Material Parser I3DB", "unknown material attribute : attclass =" + attclass);
                        case 1: {
                            // Because && binds tighter than ||, each test reads as (att >= 0 &&
                            // att == type) or an alias match. The float is read only after a
                            // match, so an unmatched float attribute throws without consuming it.
                            if (att >= 0 && att == FloatAttribute.Shininess || "shininess".equals(aliasatt))
                                mat.attributes.put(AttributeType.SHININESS_USAGE, new Material2.FloatAttribute2(dis.readFloat()));
                            else
                                throw new ModelException("Material Parser I3DB", "unknown material float attribute");
                            break;
                        }
                        case 2: {
                            // All four RGBA floats are read before the key is checked, so the
                            // stream stays aligned even though an unmatched key then throws.
                            Color2 col = new Color2();
                            col.red = dis.readFloat();
                            col.green = dis.readFloat();
                            col.blue = dis.readFloat();
                            col.alpha = dis.readFloat();
                            if (att >= 0 && att == ColorAttribute.Ambient || "ambientColor".equals(aliasatt))
                                mat.attributes.put(AttributeType.AMBIENT_USAGE, new Material2.ColorAttribute2(col));
                            else if (att >= 0 && att == ColorAttribute.Diffuse || "diffuseColor".equals(aliasatt))
                                mat.attributes.put(AttributeType.DIFFUSE_USAGE, new Material2.ColorAttribute2(col));
                            else if (att >= 0 && att == ColorAttribute.Specular || "specularColor".equals(aliasatt))
                                mat.attributes.put(AttributeType.SPECULAR_USAGE, new Material2.ColorAttribute2(col));
                            else if (att >= 0 && att == ColorAttribute.Emissive || "emissiveColor".equals(aliasatt))
                                mat.attributes.put(AttributeType.EMISSIVE_USAGE, new Material2.ColorAttribute2(col));
                            else if (att >= 0 && att == ColorAttribute.Reflection || "reflectionColor".equals(aliasatt))
                                mat.attributes.put(AttributeType.REFLECTION_USAGE, new Material2.ColorAttribute2(col));
                            else
                                throw new ModelException("Material Parser I3DB", "color attribute not implemented");
                            break;
                        }
                        case 3: {
                            String texname = dis.readUTF();
                            // Joins the folder and the lower-cased name with exactly one slash:
                            // folder "models" and name "Wood.PNG" give "models/wood.png", folder
                            // "models/" gives the same, and an empty folder gives "wood.png".
                            if (ctx.sourceFolder != null)
                                texname = ctx.sourceFolder + ((ctx.sourceFolder.isEmpty() || ctx.sourceFolder.endsWith("/")) ? "" : "/") + texname.toLowerCase();
                            TextureDescriptor2 tex = new TextureDescriptor2();
                            // Without a base path, the relative name is lower-cased here; with
                            // one, only the relative part was lower-cased above.
                            tex.path = ctx.sourceFolder != null ? texname : texname.toLowerCase();

                            // This int is read and discarded, but it must still be consumed to
                            // keep offset and scale aligned.
                            dis.readInt();
                            // Java evaluates arguments left to right, so the first float read
                            // becomes x and the second becomes y.
                            tex.offset = new Vector22(dis.readFloat(), dis.readFloat());
                            tex.scale = new Vector22(dis.readFloat(), dis.readFloat());

                            AttributeType usage;
                            if (att >= 0 && att == TextureAttribute.Diffuse || "diffuseTexture".equals(aliasatt))
                                usage = AttributeType.DIFFUSE_TEXTURE_USAGE;
                            else if (att >= 0 && att == TextureAttribute.Specular || "specularTexture".equals(aliasatt))
                                usage = AttributeType.SPECULAR_TEXTURE_USAGE;
                            else if (att >= 0 && att == TextureAttribute.Bump || "bumpTexture".equals(aliasatt))
                                usage = AttributeType.BUMP_TEXTURE_USAGE;
                            else if (att >= 0 && att == TextureAttribute.Ambient || "ambientTexture".equals(aliasatt)) {
                                usage = AttributeType.AMBIENT_TEXTURE_USAGE;
                                // Only ambient textures get linear min and mag filters; the others
                                // keep the descriptor's defaults.
                                tex.magFilter = tex.minFilter = Texture2.TextureFilter.LINEAR;
                            } else if (att >= 0 && att == TextureAttribute.Normal || "normalTexture".equals(aliasatt))
                                usage = AttributeType.NORMAL_TEXTURE_USAGE;
                            else if (att >= 0 && att == TextureAttribute.Emissive || "emissiveTexture".equals(aliasatt))
                                usage = AttributeType.EMISSIVE_TEXTURE_USAGE;
                            else if (att >= 0 && att == TextureAttribute.Reflection || "reflectionTexture".equals(aliasatt))
                                usage = AttributeType.REFLECTION_TEXTURE_USAGE;
                            else if (att >= 0 && att == -1 || "alphaMask".equals(aliasatt))
                                usage = AttributeType.OPACITY_TEXTURE_USAGE;
                            else if ("none".equals(aliasatt))
                                break;
                            else
                                throw new ModelException("Material Parser I3DB", "texture attribute not implemented");
                            // The "none" alias leaves the switch before this put, so its texture
                            // payload is read but no attribute is stored. A later attribute with
                            // the same usage replaces an earlier one.
                            mat.attributes.put(usage, new Material2.TextureAttribute2(tex));
                            break;
                        }
                        case 4: {
                            if (att >= 0 && att == IntAttribute.CullFace ||
                                    "cullface".equals(aliasatt)) {
                                // The stored int is discarded; any cull-face record marks the
                                // material double-sided whatever its value.
                                dis.readInt();
                                mat.attributes.put(AttributeType.DOUBLE_SIDED_USAGE, new Material2.BooleanAttribute(true));
                            } else
                                throw new ModelException("Material Parser I3DB", "unknown material int attribute");
                            break;
                        }
                        case 5: {
                            // The blending record carries one float, which is stored as the
                            // material's opacity.
                            if (att >= 0 && att == BlendingAttribute.Type ||
                                    "blended".equals(aliasatt))
                                mat.attributes.put(AttributeType.OPACITY_USAGE, new Material2.FloatAttribute2(dis.readFloat()));
                            else
                                throw new ModelException("Material Parser I3DB", "unknown material blending attribute");
                            break;
                        }
                        case 6:
                        // Classes 6 and 7 share one layout. It is like class 3, but keeps the
                        // original-case name in fileName and adds an alias int, flags and a UV
                        // scale.
                        case 7: {
                            String relId = dis.readUTF();
                            String path = null;
                            // The path is built as in class 3; without a source folder it falls
                            // back to the lower-cased relative name.
                            if (ctx.sourceFolder != null)
                                path = ctx.sourceFolder + ((ctx.sourceFolder.isEmpty() || ctx.sourceFolder.endsWith("/")) ? "" : "/") + relId
                                        .toLowerCase();
                            TextureDescriptor2 tex = new TextureDescriptor2();
                            if (path == null)
                                path = relId.toLowerCase();
                            tex.path = path;
                            tex.fileName = relId;
                            tex.alias = dis.readInt();
                            tex.offset = new Vector22(dis.readFloat(),   dis.readFloat());
                            tex.scale = new Vector22(dis.readFloat(),  dis.readFloat());

                            // Flags and uvScale follow offset and scale in the stream; changing
                            // this order misreads every later field.
                            tex.flags = dis.readInt();
                            tex.uvScale = new Vector22(dis.readFloat(),  dis.readFloat());

                            AttributeType usage;
                            if (att >= 0 && att == TextureAttribute.Diffuse || "diffuseTexture".equals(aliasatt))
                                usage = AttributeType.DIFFUSE_TEXTURE_USAGE;
                            else if (att >= 0 && att == TextureAttribute.Specular || "specularTexture".equals(aliasatt))
                                usage = AttributeType.SPECULAR_TEXTURE_USAGE;
                            else if (att >= 0 && att == TextureAttribute.Bump || "bumpTexture".equals(aliasatt))
                                usage = AttributeType.BUMP_TEXTURE_USAGE;
                            else if (att >= 0 && att == TextureAttribute.Ambient || "ambientTexture".equals(aliasatt)) {
                                tex.magFilter = tex.minFilter = Texture2.TextureFilter.LINEAR;
                                usage = AttributeType.AMBIENT_TEXTURE_USAGE;
                            } else if (att >= 0 && att == TextureAttribute.Normal || "normalTexture".equals(aliasatt))
                                usage = AttributeType.NORMAL_TEXTURE_USAGE;
                            else if (att >= 0 && att == TextureAttribute.Emissive || "emissiveTexture".equals(aliasatt))
                                usage = AttributeType.EMISSIVE_TEXTURE_USAGE;
                            else if (att >= 0 && att == TextureAttribute.Reflection || "reflectionTexture".equals(aliasatt))
                                usage = AttributeType.REFLECTION_TEXTURE_USAGE;
                            else if (att >= 0 && att == -1 || "alphaMask".equals(aliasatt))
                                usage = AttributeType.OPACITY_TEXTURE_USAGE;
                            else if ("none".equals(aliasatt))
                                break;
                            else
                                throw new ModelException("Material Parser I3DB", "texture attribute not implemented");
                            mat.attributes.put(usage, new Material2.TextureAttribute2(tex));
                            break;
                        }
                    }
                }
                // The material is added only after all its attributes are read, so a throw in
                // mid-material never leaves a half-read entry in the array.
                materials.add(mat);
            }
            return materials;
        } catch (IOException e) {
            throw new ModelException("MaterialParserI3DB", ResourceHelper.newBuilder("error in material reading. ").append(e.getMessage()).toString());
        }
    }

}
