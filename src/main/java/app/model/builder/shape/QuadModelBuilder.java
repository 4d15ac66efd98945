/*
 * Builds one model node holding a single quad from an ExtendedEnvironment component. The
 * component's flags first shape a TaggedMaterial (texture region, flat diffuse color, depth test,
 * alpha test, blending). A triangle mesh part is then opened under the node id, and the four
 * corners are emitted as one rectangle. Each corner has its own position, UV and optional color,
 * but all four share one normal.
 */
package app.model.builder.shape;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder.VertexInfo;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

import gfx.model.Component;
import gfx.model.Environment2.ExtendedEnvironment;
import graphics.texture.TextureRegion2;
import scene.model.asset.ModelAssetManager.ModelPartBuilder;
import app.render.material.TaggedMaterial;
import app.render.texture.TextureWrapper;

public final class QuadModelBuilder implements ModelPartBuilder {
    @Override
    public void build(Component component, ModelBuilder builder) {
        // The cast requires every component handed to this builder to be an ExtendedEnvironment;
        // any other type throws ClassCastException.
        ExtendedEnvironment environment = (ExtendedEnvironment) component;
        TaggedMaterial material = new TaggedMaterial();

        TextureRegion2 textureRegion = environment.material;

        if (textureRegion != null) {
            // The region's texture must be a TextureWrapper, and the GL Texture inside its
            // descriptor is the one sampled.
            final Texture texture = ((TextureWrapper)textureRegion.texture).descriptor.texture;
            // This uses the float constructor, so uvMin and uvMax are normalized UV corners, not
            // pixel coordinates.
            final TextureRegion region = new TextureRegion(texture,
                    textureRegion.uvMin.x, textureRegion.uvMin.y, textureRegion.uvMax.x, textureRegion.uvMax.y);

            material.set(new app.material.attributes.TextureWrapper(TextureAttribute.Diffuse, region));
            // ModelBuilder.manage adds the texture to the built model's disposables, so it is
            // released with the model, but only when depthTest is set.
            if (environment.depthTest)
                builder.manage(texture);
        }

        // The enabled flag picks the color source: one diffuse color on the material here, or
        // per-vertex colors in the loop below.
        if (!environment.enabled)
            material.set(ColorAttribute.createDiffuse(environment.matrix.red, environment.matrix.green, environment.matrix.blue, environment.matrix.alpha));
        // A depth function of 0 turns depth testing off for this material.
        if (!environment.visible) material.set(new DepthTestAttribute(0));
        // An alpha test threshold of 0.01 discards fragments that are almost fully transparent.
        material.set(new FloatAttribute(FloatAttribute.AlphaTest, .01f));
        if (environment.culled) material.set(new BlendingAttribute(true, environment.opacity));

        // The node id is assigned inside the call, so the new part is created under a node already
        // named after the component.
        MeshPartBuilder meshBuilder = builder.part(builder.node().id = environment.id, GL20.GL_TRIANGLES, VertexAttributes.Usage.Position | VertexAttributes.Usage.ColorUnpacked | VertexAttributes.Usage.Normal | VertexAttributes.Usage.TextureCoordinates, material);

        VertexInfo[] vertices = new VertexInfo[4];
        for (int i = 0; i < 4; i++) {
            vertices[i] = new VertexInfo();
            vertices[i].setPos(environment.vectors[i].x, environment.vectors[i].y, environment.vectors[i].z);
            vertices[i].setUV(environment.ranges[i].x, environment.ranges[i].y);
            vertices[i].setNor(environment.vector.x, environment.vector.y, environment.vector.z);
            // Vertex Colors
            if (environment.enabled) {
                vertices[i].setCol(environment.matrices[i].red, environment.matrices[i].green, environment.matrices[i].blue, environment.matrices[i].alpha);
            }
        }
        // The rect call emits two triangles, and their winding follows the order of the vectors
        // array.
        meshBuilder.rect(vertices[0], vertices[1], vertices[2], vertices[3]);
    }
}
