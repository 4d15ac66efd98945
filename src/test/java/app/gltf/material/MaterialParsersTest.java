/*
 * Each test passes a small inline source to an MTL or glTF material parser and checks the diffuse
 * texture attribute of the first material it returns.
 */
package app.gltf.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.collections.InnerArray;
import com.badlogic.gdx.utils.JsonReader;
import graphics.texture.Texture2.TextureWrap;
import model.binary.BinaryParams;
import model.context.MtlContext;
import model.data.attribute.AttributeType;
import model.data.material.Material2;
import model.data.texture.EmbeddedTextureInfo;
import model.data.texture.TextureDescriptor2;
import org.junit.Test;

/** The 3D view's models (J6) take their textures from the material parsers. */
public class MaterialParsersTest {

    @Test
    public void mtlTextureOnTheLastLineWithoutNewlineKeepsItsFullName() {
        MtlContext context = new MtlContext();
        // The source folder is put before the texture name, which gives the expected path
        // "models/wood.png".
        context.sourceFolder = "models";

        // The map_Kd line comes last and has no newline after it, so the parser has to take the
        // name up to the end of input.
        InnerArray<Material2> materials = new MtlMaterialParser().load(
                "newmtl wood\n  Kd 1 0 0\nmap_Kd wood.png", context, 0);

        Material2 material = materials.get(0);
        TextureDescriptor2 texture = (TextureDescriptor2)
                material.attributes.get(AttributeType.DIFFUSE_TEXTURE_USAGE).value;
        assertEquals("models/wood.png", texture.path);
        // "Kd 1 0 0" must also give a diffuse colour next to the texture.
        assertTrue(material.attributes.containsKey(AttributeType.DIFFUSE_USAGE));
    }

    @Test
    public void gltfImageInABufferViewTakesTheImagesMimeType() {
        BinaryParams<?> bin = new BinaryParams<>("");
        bin.sourceFolder = "models";
        // The four bytes match the byteLength of 4 declared by the single buffer view that holds
        // the image.
        bin.bytes = new byte[] {1, 2, 3, 4};

        InnerArray<Material2> materials = new MaterialParser().load(new JsonReader().parse(
                "{\"images\":[{\"bufferView\":0,\"mimeType\":\"image/jpeg\"}],"
                        + "\"textures\":[{\"source\":0}],"
                        + "\"bufferViews\":[{\"buffer\":0,\"byteLength\":4}],"
                        + "\"materials\":[{\"name\":\"wood\",\"pbrMetallicRoughness\":{\"baseColorTexture\":{\"index\":0}}}]}"),
                bin, 2);

        EmbeddedTextureInfo texture = (EmbeddedTextureInfo)
                materials.get(0).attributes.get(AttributeType.DIFFUSE_TEXTURE_USAGE).value;
        // The format comes from the image's mime type: "image/jpeg" gives "jpg".
        assertEquals("jpg", texture.format);
    }

    @Test
    public void gltfSamplerKeepsItsWrapWhenTheAtlasExtensionIsUsed() {
        BinaryParams<?> bin = new BinaryParams<>("");
        bin.sourceFolder = "models";

        // The extensionsUsed entry turns the atlas extension on. The sampler's wrap value is the
        // one these assertions expect as CLAMP_TO_EDGE on both axes.
        InnerArray<Material2> materials = new MaterialParser().load(new JsonReader().parse(
                "{\"extensionsUsed\":[\"INN_material_atlas_V1\"],"
                        + "\"images\":[{\"uri\":\"wood.png\"}],"
                        + "\"samplers\":[{\"wrapS\":33071,\"wrapT\":33071}],"
                        + "\"textures\":[{\"source\":0,\"sampler\":0}],"
                        + "\"materials\":[{\"name\":\"wood\",\"pbrMetallicRoughness\":{\"baseColorTexture\":{\"index\":0}}}]}"),
                bin, 11);

        TextureDescriptor2 texture = (TextureDescriptor2)
                materials.get(0).attributes.get(AttributeType.DIFFUSE_TEXTURE_USAGE).value;
        assertEquals(TextureWrap.CLAMP_TO_EDGE, texture.uWrap);
        assertEquals(TextureWrap.CLAMP_TO_EDGE, texture.vWrap);
    }
}
