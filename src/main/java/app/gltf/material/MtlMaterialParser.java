/*
 * Parses Wavefront MTL text line by line into Material2 objects: each newmtl line starts a new
 * material, and later colour, shininess, opacity and texture-map lines fill attributes of that
 * current material. Keywords are matched case-insensitively, and unrecognised lines are ignored.
 * Texture lines go through addTexture, which joins the file name to the MtlContext source folder
 * and reads optional -s and -o options via indexOfToken. Colour lines go through parseColor.
 */
package app.gltf.material;

import app.util.ResourceHelper;
import app.collections.InnerArray;
import graphics.texture.Texture2;
import app.graphics.math.Color2;
import gfx.math.vector2.Vector22;
import model.params.Factory;
import model.context.MtlContext;
import model.data.attribute.AttributeType;
import model.data.material.Material2;
import model.data.texture.TextureDescriptor2;
import app.render.attribute.ShadeTypeAttribute;

/**
 * Reads the materials of a Wavefront MTL text.
 */
public class MtlMaterialParser extends MaterialLoader {
    @Override
    public InnerArray load(Object oo, Factory factory, int numAtt) {
        String data = (String) oo;
        MtlContext ctx = (MtlContext) factory;
        InnerArray materials = new InnerArray(16);
        Material2 current = null;
        int scanindex;
        // the last line, without a following newline, is read as well
        for (int lastindex = 0; lastindex >= 0; lastindex = scanindex) {
            scanindex = data.indexOf("\n", lastindex + 1);
            // When a newline is the text's last character nothing follows it, so the loop stops
            // instead of reading an empty line.
            if (lastindex + 1 >= data.length())
                break;
            // With no further newline, the line runs to the end of the text.
            String line = data.substring((lastindex == 0) ? 0 : lastindex + 1,
                    (scanindex == -1) ? data.length() : scanindex);
            // Lines starting with whitespace, tab or space, are trimmed before splitting.
            if (!line.isEmpty() && Character.isWhitespace(line.charAt(0)))
                line = line.substring(1).trim();
            // Blank lines split to a single empty token and match no case. A trailing carriage
            // return is dropped, because split discards trailing empty strings.
            String[] tokens = line.split("\\s+");
            if (tokens.length < 1)
                continue;
            switch (tokens[0].toLowerCase()) {
                case "newmtl":
                    current = new Material2(ShadeTypeAttribute.DefaultKind.DEFAULT);
                    materials.add(current);
                    String mtlid;
                    if (tokens.length> 1) {
                        // Dots become underscores and the prefix is added once, so "wood.01"
                        // becomes "Material__wood_01". Any name containing "shadow" in any case
                        // collapses to "Material__Shadow", and a newmtl with no name gets the
                        // unprefixed "default".
                        mtlid = tokens[1].replace('.','_');
                        if(!mtlid.contains("Material__")){
                            mtlid = ResourceHelper.concat("Material__",mtlid);
                        }
                        if(mtlid.toLowerCase().contains("shadow"))
                            mtlid ="Material__Shadow";
                    }else{
                        mtlid="default";
                    }
                    current.ids.add(mtlid);
                    break;
                case "kd":
                    // Colour and scalar lines before the first newmtl are skipped, since there is
                    // no current material.
                    if (current != null)
                        current.attributes.put(
                                AttributeType.DIFFUSE_USAGE,
                                new Material2.ColorAttribute2(
                                        parseColor(tokens)));
                    break;
                case "ks":
                    if (current != null)
                        current.attributes.put(
                                AttributeType.SPECULAR_USAGE,
                                new Material2.ColorAttribute2(
                                        parseColor(tokens)));
                    break;
                case "ke":
                    if (current != null)
                        current.attributes.put(
                                AttributeType.EMISSIVE_USAGE,
                                new Material2.ColorAttribute2(
                                        parseColor(tokens)));
                    break;
                case "ns":
                    // Ns is scaled down by 100, so "Ns 50" stores 0.5.
                    if (current != null)
                        current.attributes.put(
                                AttributeType.SHININESS_USAGE,
                                new Material2.FloatAttribute2(Float
                                        .parseFloat(tokens[1]) / 100.0f));
                    break;
                case "d":
                    if (current != null)
                        current.attributes.put(
                                AttributeType.OPACITY_USAGE,
                                new Material2.FloatAttribute2(Float
                                        .parseFloat(tokens[1])));
                    break;
                case "map_ka":
                    addTexture(tokens, current, AttributeType.AMBIENT_TEXTURE_USAGE,
                            ctx);
                    break;
                case "map_kd":
                    addTexture(tokens, current, AttributeType.DIFFUSE_TEXTURE_USAGE,
                            ctx);
                    break;
                case "map_ks":
                    addTexture(tokens, current, AttributeType.SPECULAR_TEXTURE_USAGE,
                            ctx);
                    break;
                case "map_ns":
                    addTexture(tokens, current,
                            AttributeType.SHININESS_TEXTURE_USAGE, ctx);
                    break;
                case "map_d":
                    addTexture(tokens, current, AttributeType.OPACITY_TEXTURE_USAGE,
                            ctx);
                    break;
                case "refl":
                case "map_refl":
                    addTexture(tokens, current,
                            AttributeType.REFLECTION_TEXTURE_USAGE, ctx);
                    break;
                case "map_bump":
                    addTexture(tokens, current, AttributeType.NORMAL_TEXTURE_USAGE,
                            ctx);
                    break;
            }
        }
        return materials;
    }

    /**
     * Takes the last token as the file name, so options must come before it. fileName keeps its
     * case, while path is the source folder plus one slash plus the lower-cased name. sourceFolder
     * is dereferenced, so it must be non-null here.
     */
    public final void addTexture(String[] tokens, Material2 current, AttributeType usage,
                            MtlContext ctx) {
        TextureDescriptor2 desc = new TextureDescriptor2();
        desc.path = ctx.sourceFolder
                + ((ctx.sourceFolder.isEmpty() || ctx.sourceFolder.endsWith("/")) ? ""
                : "/") + tokens[tokens.length - 1].toLowerCase();
        desc.fileName = tokens[tokens.length - 1];

        // Options are searched only when something besides the keyword and the name is present,
        // and an index above 0 skips the keyword itself. For example, "-s 2 3 wood.png" sets scale
        // (2,3); only the first two values after a flag are read.
        if (tokens.length > 2) {
            int scaleIndex = indexOfToken(tokens, "-s");
            int offsetIndex = indexOfToken(tokens, "-o");
            if (scaleIndex > 0) {
                desc.scale = new Vector22(Float.parseFloat(tokens[scaleIndex + 1]), Float.parseFloat(tokens[scaleIndex + 2]));
            }
            if (offsetIndex > 0) {
                desc.offset = new Vector22(Float.parseFloat(tokens[offsetIndex + 1]), Float.parseFloat(tokens[offsetIndex + 2]));
            }
        }
        if (usage == AttributeType.AMBIENT_TEXTURE_USAGE)
            desc.magFilter = desc.minFilter = Texture2.TextureFilter.LINEAR;
        // Putting the same usage again replaces the earlier texture.
        current.attributes.put(usage, new Material2.TextureAttribute2(desc));
    }

    /**
     * Returns the index of the first exact, case-sensitive match, or -1.
     */
    public final int indexOfToken(String[] tokens, String token) {
        for (int i = 0; i < tokens.length; i++) {
            if (token.equals(tokens[i]))
                return i;
        }
        return -1;
    }

    public final Color2 parseColor(String[] tokens) {
        float r = Float.parseFloat(tokens[1]);
        float g = Float.parseFloat(tokens[2]);
        float b = Float.parseFloat(tokens[3]);
        // Alpha defaults to 1 when only three components are given. Fewer than three components,
        // or non-numeric values, throw out of load.
        float a = (tokens.length > 4) ? Float.parseFloat(tokens[4]) : 1f;
        return new Color2(r, g, b, a);
    }
}
