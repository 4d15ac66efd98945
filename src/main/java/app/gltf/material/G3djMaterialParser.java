/*
 * Turns the "materials" array of a JSON model tree into a list of Material2 objects. load casts
 * its arguments and passes them to parseMaterials. parseMaterials walks each material element in
 * document order: it builds the shade type from "type", reads the ids, then the optional color,
 * float and boolean attributes, then each texture entry into a TextureDescriptor2 stored under its
 * usage. parseColor and parseVector2 are shared helpers for the color arrays and the UV and size
 * pairs. A malformed required field throws ModelException, which aborts the whole call without
 * returning the materials already built.
 */
package app.gltf.material;

import com.badlogic.gdx.utils.JsonValue;
import app.collections.InnerArray;
import app.graphics.math.Color2;
import gfx.math.vector2.Vector22;
import graphics.texture.Texture2;
import model.error.ModelException;
import model.context.BinaryContext;
import model.params.Factory;
import model.data.attribute.AttributeType;
import model.data.material.Material2;
import model.data.material.Material2.BooleanAttribute;
import model.data.material.Material2.ColorAttribute2;
import model.data.material.Material2.FloatAttribute2;
import model.data.material.Material2.TextureAttribute2;
import model.data.texture.TextureDescriptor2;
import app.render.attribute.ShadeTypeAttribute;

/**
 * Declares no fields of its own, so every value in a parse lives in the locals of parseMaterials
 * or in the context passed to it.
 */
public class G3djMaterialParser extends MaterialLoader {

    /**
     * Accepts three or more entries, and a fourth entry becomes alpha, defaulting to 1. For
     * example, [0.5, 0.2, 0.1] gives (0.5, 0.2, 0.1, 1), and any entries after the fourth are
     * ignored. Fewer than three entries throws.
     */
    public static Color2 parseColor(JsonValue colorArray) {
        if ((colorArray.size < 3)) {
            throw new ModelException("MaterialParserG3DJ",
                colorArray.name + " color size is different of three.");
        }
        return new Color2(
            colorArray.getFloat(0),
            colorArray.getFloat(1),
            colorArray.getFloat(2),
            (colorArray.get(3) != null ? colorArray.getFloat(3) : 1));
    }

    /**
     * A missing value yields the given defaults; for example, an absent "uvScaling" becomes (1,
     * 1). A present value must have exactly two entries, or this throws.
     */
    public static Vector22 parseVector2(JsonValue value, float x, float y) {
        if (value == null) {
            return new Vector22(x, y);
        }
        if (value.size != 2) {
            throw new ModelException("Material Parser", value.name + " Vector size is different of 2");
        }
        return new Vector22(value.getFloat(0), value.getFloat(1));
    }

    /**
     * The int argument is ignored. obj must be a JsonValue and factory a BinaryContext, or the
     * casts throw ClassCastException.
     */
    @Override
    public InnerArray load(Object obj, Factory factory, int unused) {
        return  parseMaterials((JsonValue)obj, (BinaryContext)factory);
    }



    /**
     * Reads only the "materials" child of rootElement and uses context for the texture folder and
     * the image-info switch.
     */
    public InnerArray parseMaterials(JsonValue rootElement, BinaryContext context) {
        // Holds the current texture entry's "type"; it is reassigned for every texture before it
        // is read.
        String texture;
        InnerArray materials = new InnerArray<Material2>(16);

        JsonValue materialElements = rootElement.get("materials");

        // With no "materials" key the empty list is returned, not null.
        if (materialElements == null) {
            return materials;
        }

        // Children form a linked list through child and next, so the loop ends when next is null.
        JsonValue materialElement = materialElements.child;
        while (materialElement != null) {
            // A material without "type" is passed to fromName as "default".
            String type = materialElement.getString("type", "default");
            Material2 material = new Material2(ShadeTypeAttribute.fromName(type));

            // Parse ID
            JsonValue value = materialElement.get("id");
            // An id array is converted as a whole; any conversion failure is rethrown as
            // ModelException carrying the original message.
            if (value.isArray()) {
                try {
                    material.ids = new InnerArray<String>(value.size);
                    String[] ids = value.asStringArray();
                    material.ids.appendArray(ids);
                } catch (RuntimeException e) {
                    throw new ModelException(
                        G3djMaterialParser.class.getName(), rootElement.name + " Material need a valid id array :" +
                        e.getMessage());
                }
            } else if (value.isString()) {
                // A single string id becomes a one-element id list.
                String id = value.asString();
                material.ids = new InnerArray<>(16);
                material.ids.add(id);
            } else {
                throw new ModelException(
                    G3djMaterialParser.class.getName(),
                    rootElement.name + " Material need an id as an Array or a String");
            }

            // parse Diffuse
            value = materialElement.get("diffuse");
            // Each color key is optional, and an absent key adds no attribute for that usage.
            if (value != null) {
                material.attributes.put(
                    AttributeType.DIFFUSE_USAGE,
                    new ColorAttribute2(
                        parseColor(value)));
            }

            // parse ambient
            value = materialElement.get("ambient");
            if (value != null) {
                material.attributes.put(
                    AttributeType.AMBIENT_USAGE,
                    new ColorAttribute2(
                        parseColor(value)));
            }

            // parse emissive
            value = materialElement.get("emissive");
            if (value != null) {
                material.attributes.put(
                    AttributeType.EMISSIVE_USAGE,
                    new ColorAttribute2(
                        parseColor(value)));
            }

            // parse specular
            value = materialElement.get("specular");
            if (value != null) {
                material.attributes.put(
                    AttributeType.SPECULAR_USAGE,
                    new ColorAttribute2(
                        parseColor(value)));
            }

            // parse reflection
            value = materialElement.get("reflection");
            if (value != null) {
                material.attributes.put(
                    AttributeType.REFLECTION_USAGE,
                    new ColorAttribute2(
                        parseColor(value)));
            }

            // parse shininess
            material.attributes.put(
                AttributeType.SHININESS_USAGE,
                new FloatAttribute2(
                    materialElement.getFloat("shininess", 0.0f)));

            // parse diffuse_coeff
            value = materialElement.get("diffuseCoeff");
            // Shininess above is always stored (0 when absent), but each coefficient here is
            // stored only when its key exists.
            if (value != null) {
                material.attributes.put(
                    AttributeType.DIFFUSE_COEF_USAGE,
                    new FloatAttribute2(value.asFloat()));
            }

            // parse specular_coeff
            value = materialElement.get("specularCoeff");
            if (value != null) {
                material.attributes.put(
                    AttributeType.SPECULAR_COEF_USAGE,
                    new FloatAttribute2(value.asFloat()));
            }

            // parse Opacity
            value = materialElement.get("opacity");
            // Opacity is read with asFloat, so the key holds a single number, not an array.
            if (value != null) {
                material.attributes.put(
                    AttributeType.OPACITY_USAGE,
                    new FloatAttribute2(value.asFloat()));
            }

            // parse alphaMode
            String alphaMode = materialElement.getString("alpha_mode", (String)null);
            // Without "alpha_mode" the material keeps whatever alphaMode its constructor set.
            if (alphaMode != null)
                material.alphaMode = parseAlphaMode(alphaMode);

            // parse alpha mask
            value = materialElement.get("alpha_mask");
            // The alpha mask and double-sided flags are stored only when their keys are present.
            if (value != null) {
                material.attributes.put(
                    AttributeType.ALPHA_MASK_USAGE,
                    new BooleanAttribute(value.asBoolean()));
            }

            // parse DoubleSided
            value = materialElement.get("double_sided");
            if (value != null) {
                material.attributes.put(AttributeType.DOUBLE_SIDED_USAGE, new BooleanAttribute(value.asBoolean()));
            }

            value = materialElement.get("textures");
            // Each texture entry adds one attribute to the material.
            if (value != null) {
                JsonValue textureElement = value.child;
                while (textureElement != null) {
                    // A fresh descriptor per entry keeps the settings of one texture from leaking
                    // into the next.
                    TextureDescriptor2 textureDescriptor = new TextureDescriptor2();
                    // parse the id
                    String id = textureElement.getString("id", null);
                    // Both "id" and "filename" are required; the filename check runs only after an
                    // id is found.
                    if (id == null) {
                        throw new ModelException(G3djMaterialParser.class.getName(), "Material's texture has no id.");
                    } else {
                        textureDescriptor.id = id;
                    }
                    // parse the filename
                    String fileName = textureElement.getString("filename", null);
                    if (fileName == null) {
                        throw new ModelException(
                            G3djMaterialParser.class.getName(),
                            "Material's Texture " + id + " needs a filename.");
                    } else {
                        // Only the file name is lowercased, and a slash is inserted only when the
                        // folder is non-empty and lacks one. For example, "models" plus "Tex.PNG"
                        // gives "models/tex.png", "models/" gives the same, and "" gives
                        // "tex.png".
                        textureDescriptor.path = context.sourceFolder +
                            (context.sourceFolder.isEmpty() || context.sourceFolder.endsWith("/") ? "" : "/") +
                            fileName.toLowerCase();
                    }
                    // parse the uv translate vector
                    textureDescriptor.uvOffset =
                        parseVector2(
                            textureElement.get("uvTranslation"),
                            0.0f,
                            0.0f);

                    // parse the uv scale vector
                    textureDescriptor.uvScale =
                        parseVector2(
                            textureElement.get("uvScaling"),
                            1.0f,
                            1.0f);

                    // parse the uvMapping index
                    textureDescriptor.alias = textureElement.getInt("uvMap", 0);

                    // parse image size
                    if (context.useImageInfo) {
                        // Image data is read only when the context enables it; otherwise size and
                        // dpi keep their descriptor defaults. A present resolution must hold
                        // exactly two entries.
                        JsonValue size = textureElement.get("image_resolution");
                        if (size != null) {
                            textureDescriptor.size = parseVector2(size, 0, 0);
                        }
                        JsonValue dpi = textureElement.get("dpi");
                        if (dpi != null) {
                            // asInt reads "dpi" as a single number.
                            textureDescriptor.dpi = dpi.asInt();
                        }

                    }

                    // parse the type
                    texture = textureElement.getString("type", null);
                    // A missing type throws, and the message uses the already validated id.
                    if (texture == null) {
                        throw new ModelException(
                            G3djMaterialParser.class.getName(),
                            "Material's texture " + textureDescriptor.id + " needs a type.");

                    }
                    AttributeType attribute;
                    // Maps the type string to a texture usage. "TRANSPARENCY" maps to the opacity
                    // texture usage, and any unlisted string falls to UNKNOWN_USAGE, which is
                    // still stored.
                    switch (texture) {
                        case "DIFFUSE":
                            attribute = AttributeType.DIFFUSE_TEXTURE_USAGE;
                            break;
                        case "SPECULAR":
                            attribute = AttributeType.SPECULAR_TEXTURE_USAGE;
                            break;
                        case "EMISSIVE":
                            attribute = AttributeType.EMISSIVE_TEXTURE_USAGE;
                            break;
                        case "BUMP":
                            attribute = AttributeType.BUMP_TEXTURE_USAGE;
                            break;
                        case "NORMAL":
                            attribute = AttributeType.NORMAL_TEXTURE_USAGE;
                            break;
                        case "SHININESS":
                            attribute = AttributeType.SHININESS_TEXTURE_USAGE;
                            break;
                        case "TRANSPARENCY":
                            attribute = AttributeType.OPACITY_TEXTURE_USAGE;
                            break;
                        case "REFLECTION":
                            attribute = AttributeType.REFLECTION_TEXTURE_USAGE;
                            break;
                        case "AMBIENT":
                            attribute = AttributeType.AMBIENT_TEXTURE_USAGE;
                            break;
                        default:
                            attribute = AttributeType.UNKNOWN_USAGE;
                            break;
                    }
                    // Only ambient textures get LINEAR for both the magnification and the
                    // minification filter; other types keep the descriptor's own filters.
                    if (attribute == AttributeType.AMBIENT_TEXTURE_USAGE)
                        textureDescriptor.magFilter =
                            textureDescriptor.minFilter = Texture2.TextureFilter.LINEAR;

                    // The attribute is keyed by usage, so the texture's type decides the slot it
                    // fills.
                    material.attributes.put(attribute, new TextureAttribute2(textureDescriptor));
                    textureElement = textureElement.next;
                }
            }
            // Materials are appended in the order they appear in the JSON.
            materials.add(material);
            materialElement = materialElement.next;

        }
        return materials;
    }
}
