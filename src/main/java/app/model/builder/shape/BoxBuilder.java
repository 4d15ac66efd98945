/*
 * Builds a box mesh from a BoxSpec and adds it to the model as one part. Eight corners of a unit
 * cube centred on zero are rotated by a matrix set from spec.end, then shifted by spec.start, so
 * the box is always one unit per side and only its orientation and position vary. Six quads are
 * emitted, one per face, each with a normal found from the difference of two opposite face
 * centres. The finished mesh is added as part "box3d" in a new node, using a material that carries
 * only spec.materialId.
 */
package app.model.builder.shape;

import static app.command.ModelUtils.addQuad;

import scene.model.asset.ModelAssetManager.ModelPartBuilder;
import gfx.math.vector3.Vector32;
import gfx.matrix.Matrix42;
import gfx.model.Component;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

public final class BoxBuilder implements ModelPartBuilder {

    @Override
    public void build(final Component component, final ModelBuilder modelBuilder) {
        // Any component that is not a BoxSpec fails here with ClassCastException.
        final BoxSpec spec = (BoxSpec) component;

        final MeshBuilder mb = new MeshBuilder();

        // Create a new mesh builder and start it

        final VertexAttributes attributes = new VertexAttributes(
            VertexAttribute.Position(),
            VertexAttribute.Normal(),
            VertexAttribute.Binormal(),
            VertexAttribute.Tangent(),
            VertexAttribute.TexCoords(0),
            new VertexAttribute(32, 3, "a_alignedNormal"));

        // The vertex layout includes a custom three-float attribute named a_alignedNormal
        // alongside the standard ones; begin must run before any part or quad is added.
        mb.begin(attributes, GL20.GL_TRIANGLES);

        // This part name lives inside the MeshBuilder only; the model part added at the end is
        // named separately.
        mb.part("box3D", GL20.GL_TRIANGLES);

        final Vector32 origin = spec.start;
        final Vector32 r = spec.end;

        final float sx = r.x;
        final float sy = r.y;
        final float sz = r.z;

        // Predefine cube corner points
        final Vector32 A000 = new Vector32(0f);
        final Vector32 A001 = new Vector32(0f);
        final Vector32 A010 = new Vector32(0f);
        final Vector32 A011 = new Vector32(0f);

        final Vector32 A100 = new Vector32(0f);
        final Vector32 A101 = new Vector32(0f);
        final Vector32 A110 = new Vector32(0f);
        final Vector32 A111 = new Vector32(0f);

        // The three components of spec.end feed the rotation, not a size, so the end vector sets
        // orientation.
        final Matrix42 rotate = new Matrix42();
        rotate.setRotation(sx, sy, sz);

        // Define each point
        A000.setValues(-0.5f, -0.5f, -0.5f);
        // Corner names read their digits as (z, x, y): A001 is y = +0.5, A010 is x = +0.5, A100 is
        // z = +0.5. Rotating before translating keeps the box turning about its own centre; the
        // reverse order would swing it around the world origin.
        A000.mul(rotate);
        A000.add(origin.x, origin.y, origin.z);

        A001.setValues(-0.5f, +0.5f, -0.5f);
        A001.mul(rotate);
        A001.add(origin.x, origin.y, origin.z);

        A010.setValues(+0.5f, -0.5f, -0.5f);
        A010.mul(rotate);
        A010.add(origin.x, origin.y, origin.z);

        A011.setValues(+0.5f, +0.5f, -0.5f);
        A011.mul(rotate);
        A011.add(origin.x, origin.y, origin.z);

        A100.setValues(-0.5f, -0.5f, +0.5f);
        A100.mul(rotate);
        A100.add(origin.x, origin.y, origin.z);

        A101.setValues(-0.5f, +0.5f, +0.5f);
        A101.mul(rotate);
        A101.add(origin.x, origin.y, origin.z);

        A110.setValues(+0.5f, -0.5f, +0.5f);
        A110.mul(rotate);
        A110.add(origin.x, origin.y, origin.z);

        A111.setValues(+0.5f, +0.5f, +0.5f);
        A111.mul(rotate);
        A111.add(origin.x, origin.y, origin.z);

        final Vector32 n = new Vector32(0f);
        final Vector32 s = new Vector32(0f);

        // -z / +z faces
        n.setVector(A000);
        // Centre of the z = -0.5 face minus centre of the z = +0.5 face; translation cancels out,
        // so only rotation affects the result. Unrotated: (0,0,-0.5) - (0,0,0.5) = (0,0,-1).
        n.lerp(A011, 0.5f);
        s.setVector(A100);
        s.lerp(A111, 0.5f);
        n.subVector(s);
        n.normalize();
        addQuad(mb, A000, A001, A011, A010, n);

        // Flipping the same normal serves the opposite face, so it need not be recomputed.
        n.scale(-1f);
        addQuad(mb, A101, A100, A110, A111, n);

        // -y / +y faces
        n.setVector(A000);
        // A000 and A110 share y = -0.5, and A001 and A111 share y = +0.5, so n points toward -y;
        // unrotated it is (0,-1,0).
        n.lerp(A110, 0.5f);
        s.setVector(A001);
        s.lerp(A111, 0.5f);
        n.subVector(s);
        n.normalize();
        addQuad(mb, A100, A000, A010, A110, n);

        n.scale(-1f);
        addQuad(mb, A001, A101, A111, A011, n);

        // -x / +x faces
        n.setVector(A000);
        // A000 and A101 share x = -0.5, and A010 and A111 share x = +0.5, so n points toward -x;
        // unrotated it is (-1,0,0).
        n.lerp(A101, 0.5f);
        s.setVector(A010);
        s.lerp(A111, 0.5f);
        n.subVector(s);
        n.normalize();
        addQuad(mb, A100, A101, A001, A000, n);

        n.scale(-1f);
        addQuad(mb, A010, A011, A111, A110, n);

        // A material built from an id alone has no colour or texture attributes.
        final Material material = new Material(spec.materialId);

        // Opening a new node keeps the box part from joining whatever node was current.
        modelBuilder.node();

        // Push to model builder
        modelBuilder.part("box3d", mb.end(), GL20.GL_TRIANGLES, material);
    }

    /**
     * Input for BoxBuilder: start is the box centre, end is passed to setRotation, and materialId
     * becomes the material's id.
     */
    public static final class BoxSpec implements Component {

        public final Vector32 start = new Vector32(0f);

        public final Vector32 end = new Vector32(0f);

        public String materialId;

    }

}
