/*
 * Builds UV mapping data for textures. parseTransform turns a node's rotate, scale and offset
 * values into a 3x3 texture matrix. createTexture makes an embedded texture descriptor whose UV
 * offset and scale come either from such a matrix or from a 4x4 uvTransform in the element's
 * mapping block. When a matrix is passed, the mapping block is not read.
 */
package app.gltf.material;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.JsonValue;

import app.graphics.math.Quaternion2;
import gfx.math.vector2.Vector22;
import gfx.math.vector3.Vector32;
import gfx.matrix.Matrix32;
import gfx.matrix.Matrix42;
import model.binary.ModelBinaryData;
import model.data.texture.EmbeddedTextureInfo;
import gltf.parser.scene.ModelParser;

public abstract class TextureMappingParser extends MaterialLoader<ModelBinaryData, JsonValue> {

    public Matrix32 parseTransform(JsonValue node) {
        Matrix32 matrix = new Matrix32();
        // The rotation is given in degrees and defaults to 0.
        float roationDeg = node.getFloat("rotate", 0);
        float theta = (float) Math.toRadians(roationDeg);
        float cos = (float) Math.cos(theta);
        float sin = (float) Math.sin(theta);

        // Rotation around the z axis
        matrix.values[0] = cos;
        // For rotate 90, cos is 0 and sin is 1, so the upper block becomes values 0, 1, -1, 0
        // before scaling.
        matrix.values[1] = sin;
        matrix.values[2] = 0f;

        matrix.values[3] = -sin;
        matrix.values[4] = cos;
        matrix.values[5] = 0f;

        matrix.values[6] = 0.f;
        matrix.values[7] = 0.f;
        matrix.values[8] = 1.f;

        // The scale multiplies the rotation terms, the offset goes into the last column
        Vector22 scaling = G3djMaterialParser.parseVector2(node.get("scale"), 1f, 1f);
        // The scale multiplies the rotation terms, so both are kept together; with rotate 0 and
        // scale (2,3) the diagonal is 2, 3, 1.
        matrix.values[0] *= scaling.x;
        matrix.values[3] *= scaling.x;
        matrix.values[1] *= scaling.y;
        matrix.values[4] *= scaling.y;

        // A missing offset defaults to (0, 0) and is written into entries 6 and 7.
        Vector22 vec = G3djMaterialParser.parseVector2(node.get("offset"), 0f, 0f);
        matrix.values[6] = vec.x;
        matrix.values[7] = vec.y;
        return matrix;
    }

    /**
     * The UV set index is stored as the alias, and the UV scale starts at (1, 1) unless a matrix
     * or uvTransform supplies one.
     */
    public EmbeddedTextureInfo createTexture(JsonValue element, JsonValue node, Matrix32 m, int coord, ModelBinaryData data){
        EmbeddedTextureInfo mat = new EmbeddedTextureInfo();
        mat.uvOffset = new Vector22();
        mat.uvScale = new Vector22(1.0f, 1.0f);
        mat.alias = coord;

        if (m != null) {
            mat.uvOffset.mul(m);
            // This undoes the scaling from parseTransform: entries 0 and 3 are cos·sx and -sin·sx,
            // so the root is |sx|. Likewise entries 1 and 4 give |sy|, so rotate 30 with scale (2,
            // 3) yields uvScale (2, 3).
            mat.uvScale.x = (float) Math.sqrt((m.values[3] * m.values[3]) + (m.values[0] * m.values[0]));
            mat.uvScale.y = (float) Math.sqrt((m.values[4] * m.values[4]) + (m.values[1] * m.values[1]));
        }  else if (element.get("mapping") != null) {
            JsonValue value = element.get("mapping").get("uvTransform");
            if (value != null) {
                // The 4x4 uvTransform supplies the translation as the UV offset and its scale as
                // the UV scale; its rotation is applied to the offset afterwards.
                Matrix42 mtx = ModelParser.createMatrix(value);
                Vector32 size = new Vector32(0);
                mtx.getTranslation(size);
                mat.uvOffset.x = size.x;
                mat.uvOffset.y = size.y;
                mtx.getScale(size);
                mat.uvScale.x = size.x;
                mat.uvScale.y = size.y;
                // We compute the rotation value
                Quaternion2 quaternion = new Quaternion2();
                mtx.getRotation(quaternion, false);
                Matrix32 mmm = new Matrix32();
                // Only the angle about the Z axis is used from the decomposed rotation.
                float rotAngle = quaternion.angleDeg(Vector32.Z);
                float c = MathUtils.cosDeg(rotAngle);
                float s = MathUtils.sinDeg(rotAngle);
                float omc = 1.0f - c;
                final float x = Vector32.Z.x;
                final float y = Vector32.Z.y;
                final float z = Vector32.Z.z;
                // With the axis fixed at (0, 0, 1), these axis-angle terms reduce to a plain 2D
                // rotation: c, -s, 0 / s, c, 0 / 0, 0, 1.
                mmm.values[0] = omc * x * x + c;
                mmm.values[1] = omc * x * y - z * s;
                mmm.values[2] = y * s + omc * z * x;
                mmm.values[3] = z * s + omc * x * y;
                mmm.values[4] = omc * y * y + c;
                mmm.values[5] = omc * y * z - x * s;
                mmm.values[6] = omc * z * x - y * s;
                mmm.values[7] = x * s + omc * y * z;
                mmm.values[8] = omc * z * z + c;
                mat.uvOffset.mul(mmm);
            }
        }
        return mat;
    }

}
