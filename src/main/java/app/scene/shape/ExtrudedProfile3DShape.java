/*
 * Turns an outline of points into a prism for the stencil pass. The registered factory
 * triangulates the outline's x and y into a front cap, copies it along Z by the depth as a back
 * cap, and joins the two with one quad per segment. A BoundingBox collects every emitted vertex.
 * When a shadow is requested and the texture holder has a texture, that box is grown to place a
 * flat textured frame at the top or bottom of the shape. The model is wrapped in a ModelResource,
 * cached on the entity and owned by the new shape, which disposes it.
 */
package app.scene.shape;

import app.assets.descriptors.ContentDescriptor;
import app.collections.InnerArray;
import app.ecs.Entity;
import app.material.attributes.BlendingWrapper;
import app.material.attributes.ColorWrapper;
import app.material.attributes.TextureWrapper;
import app.render.material.TaggedMaterial;
import app.render.model.texture.TextureHolder;
import app.render.model2.Drawable2;
import app.render.stencil.Representation3D;
import app.render.stencil.StencilPass;
import app.scene.model.ModelResource;
import app.util.ResourceHelper;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.ShortArray;
import engine.ecs.cache.CacheSystem;
import engine.ecs.cache.ResourceCache;
import gfx.math.vector3.Vector32;

import java.util.Objects;

/**
 * Builds a 3D model by extruding a profile along the Z axis, with an optional shadow plane.
 */
public class ExtrudedProfile3DShape extends app.render.stencil.Representation3D
{
    /**
     * INSTANCE FIELD
     */
    public final Drawable2 drawable;

    /**
     * STATIC METHODS AND FIELDS
     */
    public static final long typeId = Representation3D.registerStencil("ExtrudedProfile3D", new ExtrudedProfile3DFactory());

    public static class ExtrudedProfile3DFactory implements StencilPass.StencilFactory
    {
        @Override
        public app.render.stencil.Representation3D create(Entity entity, StencilPass.StencilKey stencilKey)
        {
            // The key must be an ExtrudedProfileParams; any other StencilKey type throws
            // ClassCastException here.
            ExtrudedProfileParams profileKey = (ExtrudedProfileParams) stencilKey;

            // The name is built from a prefix and the current time in milliseconds, and this
            // descriptor later becomes the cache key for the finished model.
            ContentDescriptor descriptor = ContentDescriptor.textures(ResourceHelper.newBuilder("internal_profileExtruded_").append( (System.currentTimeMillis()) ).toString(), null, true);
            TextureHolder texture = profileKey.texture;
            InnerArray<Vector32> profile = profileKey.profile;
            float extrusionLength = profileKey.depth;
            String materialId = profileKey.materialName;
            TextureHolder.VerticalAlignment axis = profileKey.axis;
            boolean withShadow = profileKey.withShadow;
            // Checked before any geometry is built, so a null holder fails even when no shadow is
            // requested; only the holder's inner texture may be null.
            Objects.requireNonNull(texture);

            BoundingBox boundingBox = new BoundingBox();
            // inf() inverts the box so the first ext call sets both corners; until a point is
            // added, isValid() is false, which keeps an empty profile out of the shadow block.
            boundingBox.inf();

            ModelBuilder modelBuilder = new ModelBuilder();
            MeshBuilder meshBuilder   = new MeshBuilder();

            modelBuilder.begin();

            // Each vertex call below supplies 14 floats in this attribute order: position 3,
            // normal 3, binormal 3, tangent 3, UV 2.
            meshBuilder.begin(new VertexAttributes(new VertexAttribute[]
                    {
                            VertexAttribute.Position(), VertexAttribute.Normal(), VertexAttribute.Binormal(), VertexAttribute.Tangent(),
                            VertexAttribute.TexCoords(0)
                    }), GL20.GL_TRIANGLES);

            meshBuilder.part("extrusion", GL20.GL_TRIANGLES);

            /**
             * Triangulate the profile outline (x, y) for the end caps.
             */
            float[] outline = new float[profile.size * 2];
            // Only x and y go to the triangulator, so the caps assume the outline lies in a plane
            // of constant z. The triangulator returns index triples into the point list, and fewer
            // than three points yield no cap triangles.
            int offset = 0;
            for (int i = 0; i < profile.size; i += 1)
            {
                outline[offset++] = profile.get(i).x;
                outline[offset++] = profile.get(i).y;
            }
            ShortArray indices = new EarClippingTriangulator().computeTriangles(outline);

            /**
             * Front cap vertices at the profile itself.
             */
            for (int i = 0; i < profile.size; i += 1)
            {
                Vector32 currentProfilePoint = profile.get(i);

                // The front cap faces -Z. These are the first n vertices added after begin, so
                // their indices 0..n-1 match the triangulator's point indices directly.
                meshBuilder.vertex(currentProfilePoint.x, currentProfilePoint.y, currentProfilePoint.z, 0, 0, -1, 1, 0, 0, 0, -1, 0, 0, 0);

                boundingBox.ext(currentProfilePoint.x, currentProfilePoint.y, currentProfilePoint.z);
            }

            /**
             * Front cap triangles.
             */
            for (int i = 0; i < indices.size; i += 3)
            {
                meshBuilder.triangle(indices.get(i), indices.get(i + 1), indices.get(i + 2));
            }

            /**
             * Back cap vertices, moved along the extrusion direction.
             */
            for (int i = 0; i < profile.size; i += 1)
            {
                // Each back vertex is the profile point shifted by depth along Z; with depth 2,
                // the point (1,0,0) becomes (1,0,2).
                Vector32 bottomFaceVertex = new Vector32(profile.get(i));
                Vector32 extrusionOffset = new Vector32(Vector32.Z);
                extrusionOffset.scl(extrusionLength);
                bottomFaceVertex.add(extrusionOffset);

                // Normal +Z, binormal -X, tangent +Y, UV (0,0); these vertices occupy indices
                // n..2n-1.
                meshBuilder.vertex(bottomFaceVertex.x, bottomFaceVertex.y, bottomFaceVertex.z, 0, 0, 1, -1, 0, 0, 0, 1, 0, 0, 0);

                boundingBox.ext(bottomFaceVertex.x, bottomFaceVertex.y, bottomFaceVertex.z);
            }

            /**
             * Back cap triangles with reversed winding.
             */
            for (int i = 0; i < indices.size; i += 3)
            {
                // Adding profile.size maps each triangulator index to its back copy, and the
                // reversed triple flips the winding so this cap faces the other way. Indices are
                // shorts, so 2n must stay within short range.
                meshBuilder.triangle((short) (indices.get(i + 2) + profile.size), (short) (indices.get(i + 1) + profile.size), (short) (indices.get(i) + profile.size));
            }

            Vector32 extrusionAlongNormal = new Vector32(Vector32.Z);
            extrusionAlongNormal.scl(extrusionLength);

            // Side normals per segment: cross-product of the segment direction and the extrusion direction.
            InnerArray<Vector32> tangentsAtVertices = new InnerArray<>(16);
            for (int i = 0; i < profile.size - 1; i += 1)
            {
                Vector32 vectorResult = new Vector32(profile.get(i + 1));
                vectorResult.sub(new Vector32(profile.get(i)));
                vectorResult.nor();

                Vector32 normalVector = new Vector32(extrusionAlongNormal);
                normalVector.nor();
                vectorResult.crs(normalVector);
                vectorResult.nor();

                tangentsAtVertices.add(vectorResult);
            }

            // Total polyline length, used to spread U from 1 down to 0 along the outline. factor
            // gives V the same scale: with length 4 and depth 2, factor is 0.5, so U and V both
            // change by 0.25 per unit.
            float profileLength = 0;
            for (int i = 1; i < profile.size; i += 1)
            {
                profileLength += profile.get(i - 1).dst(profile.get(i));
            }
            float assumedTextureHeight = extrusionAlongNormal.len();
            float factor = assumedTextureHeight / profileLength;

            // Side walls, one quad per profile segment.
            float uCoord = 1.0f;
            for (int i = 0; i < profile.size - 1; i += 1)
            {
                // j and k are the neighbouring segments, wrapping so the first and last segments
                // neighbour each other as in a closed outline. With n=5 (segments 0-3), i=0 uses
                // j=3 and k=1, and i=3 uses j=2 and k=0. With n=2, all three refer to segment 0.
                int j = i > 0 ? i - 1 : profile.size - 2;
                int k = i < profile.size - 2 ? i + 1 : 0;
                // These hold segment normals from the list above, not profile points.
                Vector32 forwardProfilePoint = tangentsAtVertices.get(j);
                Vector32 currentProfilePoint = tangentsAtVertices.get(i);
                Vector32 nextProfilePoint    = tangentsAtVertices.get(k);

                // Blend with the neighbouring segment's normal where the profile bends only slightly.
                Vector32 centroid1 = new Vector32(currentProfilePoint);
                Vector32 centroid2 = new Vector32(currentProfilePoint);

                // A dot product above 0.7 means the two normals differ by less than about 45.6
                // degrees. The shared edge then gets their average for smooth shading, while a
                // sharper bend keeps the segment's own normal and shows a hard edge. centroid1
                // serves the segment's start and centroid2 its end.
                if (forwardProfilePoint.dot(currentProfilePoint) > 0.7f)
                {
                    centroid1 = new Vector32(forwardProfilePoint);
                    centroid1.add(currentProfilePoint);
                    centroid1.scl(0.5f);
                }

                if (nextProfilePoint.dot(currentProfilePoint) > 0.7f)
                {
                    centroid2 = new Vector32(nextProfilePoint);
                    centroid2.add(currentProfilePoint);
                    centroid2.scl(0.5f);
                }

                // Points from the segment's end back to its start; crossing it with each edge
                // normal gives normal1 and normal2.
                Vector32 tangent = new Vector32(profile.get(i));
                tangent.sub(profile.get(i + 1));
                tangent.nor();

                Vector32 normal1 = new Vector32(centroid1);
                normal1.crs(tangent);
                normal1.nor();

                Vector32 normal2 = new Vector32(centroid2);
                normal2.crs(tangent);
                normal2.nor();

                float length = new Vector32(profile.get(i)).dst(profile.get(i + 1));

                // Corners are emitted as start-bottom, start-top, end-top, end-bottom and are not
                // shared with neighbouring quads, so each quad keeps its own normals and U at a
                // shared corner. Each vertex passes centroid as normal, tangent as binormal, and
                // normal1 or normal2 as tangent.
                short[] buildOrder = new short[4];
                Vector32 bottomPointOne = new Vector32(profile.get(i));
                buildOrder[0] = meshBuilder.vertex(bottomPointOne.x, bottomPointOne.y, bottomPointOne.z, centroid1.x, centroid1.y, centroid1.z,
                        tangent.x, tangent.y, tangent.z, normal1.x, normal1.y, normal1.z, uCoord, 0);

                Vector32 topPointOne = new Vector32(profile.get(i));
                topPointOne.add(extrusionAlongNormal);
                buildOrder[1] = meshBuilder.vertex(topPointOne.x, topPointOne.y, topPointOne.z, centroid1.x, centroid1.y, centroid1.z,
                        tangent.x, tangent.y, tangent.z, normal1.x, normal1.y, normal1.z, uCoord, factor);

                Vector32 topPointTwo = new Vector32(profile.get(i + 1));
                topPointTwo.add(extrusionAlongNormal);
                // Updated between the start pair and the end pair, so the start edge keeps the old
                // U and the end edge gets the new one. Top vertices get V = factor and bottom
                // vertices V = 0.
                uCoord -= (length / profileLength);
                buildOrder[2] = meshBuilder.vertex(topPointTwo.x, topPointTwo.y, topPointTwo.z, centroid2.x, centroid2.y, centroid2.z,
                        tangent.x, tangent.y, tangent.z, normal2.x, normal2.y, normal2.z, uCoord, factor);

                Vector32 bottomPointTwo = new Vector32(profile.get(i + 1));
                buildOrder[3] = meshBuilder.vertex(bottomPointTwo.x, bottomPointTwo.y, bottomPointTwo.z, centroid2.x, centroid2.y, centroid2.z,
                        tangent.x, tangent.y, tangent.z, normal2.x, normal2.y, normal2.z, uCoord, 0);

                // Passing the corners in reverse emission order sets the winding of each side
                // quad.
                meshBuilder.rect(buildOrder[3], buildOrder[2], buildOrder[1], buildOrder[0]);

                boundingBox.ext(bottomPointOne.x, bottomPointOne.y, bottomPointOne.z);
                boundingBox.ext(topPointOne.x, topPointOne.y, topPointOne.z);
                boundingBox.ext(topPointTwo.x, topPointTwo.y, topPointTwo.z);
                boundingBox.ext(bottomPointTwo.x, bottomPointTwo.y, bottomPointTwo.z);
            }
            // The extrusion part gets an opaque red diffuse under the requested material id; the
            // texture is used only by the shadow part.
            Material material = new Material(materialId, new Attribute[]{ new ColorWrapper(ColorAttribute.Diffuse, 1, 0, 0, 1) } );
            // end() returns the finished mesh, leaving the builder free for the shadow mesh below.
            modelBuilder.part("Extrusion", meshBuilder.end(), GL20.GL_TRIANGLES, material);

            // ==========================================================================================
            // Shadow Planes

            if ( boundingBox.isValid() && texture.texture != null 
                && withShadow)
            {
                // Quads around the bounding box, textured with the holder's texture.
                VertexAttributes attributes = new VertexAttributes(new VertexAttribute[]
                        {
                                VertexAttribute.Position(), VertexAttribute.Normal(), VertexAttribute.TexCoords(0)
                        });
                meshBuilder.begin(attributes, GL20.GL_TRIANGLES);
                meshBuilder.part("shadow_plane", GL20.GL_TRIANGLES);
                
                // Read before the box is grown below, so it is the height of the extruded shape
                // and also the width of the frame.
                float boxHeight = boundingBox.getHeight();
                // Inner-edge vertices get U = 1 and outer ones U = 0, so the texture runs across
                // the frame's width while V stays 0.
                Vector2 cornerOne = new Vector2(1.0f, 0.0f);
                Vector2 cornerTwo = new Vector2(0.0f, 0.0f);

                MeshPartBuilder.VertexInfo v1 = new MeshPartBuilder.VertexInfo();
                MeshPartBuilder.VertexInfo v2 = new MeshPartBuilder.VertexInfo();
                MeshPartBuilder.VertexInfo v3 = new MeshPartBuilder.VertexInfo();
                MeshPartBuilder.VertexInfo v4 = new MeshPartBuilder.VertexInfo();
                MeshPartBuilder.VertexInfo v5 = new MeshPartBuilder.VertexInfo();
                MeshPartBuilder.VertexInfo v6 = new MeshPartBuilder.VertexInfo();
                MeshPartBuilder.VertexInfo v7 = new MeshPartBuilder.VertexInfo();
                MeshPartBuilder.VertexInfo v8 = new MeshPartBuilder.VertexInfo();

                v1.hasUV = true;
                v1.hasNormal = true;
                v1.hasPosition = true;

                v2.hasUV = true;
                v2.hasNormal = true;
                v2.hasPosition = true;

                v3.hasUV = true;
                v3.hasNormal = true;
                v3.hasPosition = true;

                v4.hasUV = true;
                v4.hasNormal = true;
                v4.hasPosition = true;

                v5.hasUV = true;
                v5.hasNormal = true;
                v5.hasPosition = true;

                v6.hasUV = true;
                v6.hasNormal = true;
                v6.hasPosition = true;

                v7.hasUV = true;
                v7.hasNormal = true;
                v7.hasPosition = true;

                v8.hasUV = true;
                v8.hasNormal = true;
                v8.hasPosition = true;

                // Alignment is chosen by declaration order of the enum constants.
                switch (axis.ordinal())
                {
                    case 0:
                    {
                        Vector3 topPointOne = boundingBox.getCorner010(new Vector3());
                        Vector3 topPointTwo = boundingBox.getCorner011(new Vector3());
                        Vector3 topPointThree = boundingBox.getCorner110(new Vector3());
                        Vector3 topPointFour = boundingBox.getCorner111(new Vector3());

                        // ext with a radius grows the box to hold a sphere around each bottom
                        // corner, so x and z widen by boxHeight on every side while the top y
                        // stays put. For a box x 0..2, y 0..1, z 0..3, the y=1 corners join an
                        // outer ring at y=1 spanning x -1..3 and z -1..4.
                        boundingBox.ext(boundingBox.getCorner000(new Vector3()), boxHeight);
                        boundingBox.ext(boundingBox.getCorner001(new Vector3()), boxHeight);
                        boundingBox.ext(boundingBox.getCorner100(new Vector3()), boxHeight);
                        boundingBox.ext(boundingBox.getCorner101(new Vector3()), boxHeight);

                        Vector3 baseCorner1 = boundingBox.getCorner010(new Vector3());
                        Vector3 baseCorner2 = boundingBox.getCorner011(new Vector3());
                        Vector3 baseCorner3 = boundingBox.getCorner110(new Vector3());
                        Vector3 baseCorner4 = boundingBox.getCorner111(new Vector3());

                        Vector3 down = Vector3.Y.cpy().scl(-1.0f);

                        v1.position.set(topPointOne);
                        v1.normal.set(down);
                        v1.setUV(cornerOne);

                        v2.position.set(topPointTwo);
                        v2.normal.set(down);
                        v2.setUV(cornerOne);

                        v3.position.set(topPointFour);
                        v3.normal.set(down);
                        v3.setUV(cornerOne);

                        v4.position.set(topPointThree);
                        v4.normal.set(down);
                        v4.setUV(cornerOne);

                        v5.position.set(baseCorner1);
                        v5.normal.set(down);
                        v5.setUV(cornerTwo);

                        v6.position.set(baseCorner2);
                        v6.normal.set(down);
                        v6.setUV(cornerTwo);

                        v7.position.set(baseCorner4);
                        v7.normal.set(down);
                        v7.setUV(cornerTwo);

                        v8.position.set(baseCorner3);
                        v8.normal.set(down);
                        v8.setUV(cornerTwo);

                        // Each rect joins one inner edge to the matching outer edge, so four quads
                        // form a flat frame. Case 1 lists the same corners in reverse, so the two
                        // frames wind opposite ways.
                        meshBuilder.rect(v1, v2, v6, v5);
                        meshBuilder.rect(v2, v3, v7, v6);
                        meshBuilder.rect(v3, v4, v8, v7);
                        meshBuilder.rect(v4, v1, v5, v8);
                        break;
                    }

                    case 1:
                    {
                        Vector3 topPointOne = boundingBox.getCorner000(new Vector3());
                        Vector3 topPointTwo = boundingBox.getCorner001(new Vector3());
                        Vector3 topPointThree = boundingBox.getCorner100(new Vector3());
                        Vector3 topPointFour = boundingBox.getCorner101(new Vector3());

                        // Mirrors case 0 with spheres around the top corners, so the bottom y
                        // stays and x and z widen by boxHeight. In the example above, the y=0
                        // corners join a ring at y=0 spanning x -1..3 and z -1..4. The grown box
                        // is not read after this switch.
                        boundingBox.ext(boundingBox.getCorner010(new Vector3()), boxHeight);
                        boundingBox.ext(boundingBox.getCorner011(new Vector3()), boxHeight);
                        boundingBox.ext(boundingBox.getCorner110(new Vector3()), boxHeight);
                        boundingBox.ext(boundingBox.getCorner111(new Vector3()), boxHeight);

                        Vector3 baseCorner1 = boundingBox.getCorner000(new Vector3());
                        Vector3 baseCorner2 = boundingBox.getCorner001(new Vector3());
                        Vector3 baseCorner3 = boundingBox.getCorner100(new Vector3());
                        Vector3 baseCorner4 = boundingBox.getCorner101(new Vector3());

                        Vector3 up = Vector3.Y.cpy();

                        v1.position.set(topPointOne);
                        v1.normal.set(up);
                        v1.setUV(cornerOne);

                        v2.position.set(topPointTwo);
                        v2.normal.set(up);
                        v2.setUV(cornerOne);

                        v3.position.set(topPointFour);
                        v3.normal.set(up);
                        v3.setUV(cornerOne);

                        v4.position.set(topPointThree);
                        v4.normal.set(up);
                        v4.setUV(cornerOne);

                        v5.position.set(baseCorner1);
                        v5.normal.set(up);
                        v5.setUV(cornerTwo);

                        v6.position.set(baseCorner2);
                        v6.normal.set(up);
                        v6.setUV(cornerTwo);

                        v7.position.set(baseCorner4);
                        v7.normal.set(up);
                        v7.setUV(cornerTwo);

                        v8.position.set(baseCorner3);
                        v8.normal.set(up);
                        v8.setUV(cornerTwo);

                        meshBuilder.rect(v5, v6, v2, v1);
                        meshBuilder.rect(v6, v7, v3, v2);
                        meshBuilder.rect(v7, v8, v4, v3);
                        meshBuilder.rect(v8, v5, v1, v4);
                        break;
                    }
                }

                Mesh mesh = meshBuilder.end();
                // DepthTestAttribute(false) turns off depth writes for the frame, and the holder's
                // texture fills the ambient texture slot of a TaggedMaterial named
                // Material__Shadow.
                Attribute[] attributes2 = new Attribute[]
                        {
                                new BlendingWrapper( GL20.GL_ZERO, GL20.GL_SRC_COLOR, 1.0f ),
                                new DepthTestAttribute(false),
                                new ColorWrapper( ColorAttribute.Diffuse, Color.WHITE),
                                new ColorWrapper( ColorAttribute.Emissive, Color.WHITE),
                                new TextureWrapper( TextureAttribute.Ambient, texture.texture )
                        };
                
                Material shadowMat = new TaggedMaterial("Material__Shadow", attributes2);
                modelBuilder.part("shadow_plane", mesh, GL20.GL_TRIANGLES, shadowMat);
            }

            // ==========================================================================================

            Model model = modelBuilder.end();
            // The result is stored in the entity's ResourceCache under the timestamped descriptor,
            // so the entity must carry the CacheSystem component for the cast and store to
            // succeed.
            ModelResource result = new ModelResource(model, descriptor, false);

            ((ResourceCache) entity.getComponent(CacheSystem.componentId)).store(descriptor, result);

            return new ExtrudedProfile3DShape(entity, result);
        }
    }

    /**
     * Holds the profile array by reference, so changes to it before create runs shape the mesh.
     * The profile needs at least three points for caps and two for any side wall.
     */
    public static class ExtrudedProfileParams extends StencilPass.StencilKey
    {
        public final TextureHolder texture;
        public final app.collections.InnerArray<Vector32> profile;
        public final float depth;
        public final TextureHolder.VerticalAlignment axis;
        public final String materialName;
        public final boolean withShadow;

        public ExtrudedProfileParams(TextureHolder texture, InnerArray<Vector32> controlPoints, float depth, TextureHolder.VerticalAlignment axis, final String materialName, final boolean withShadow)
        {
            super(typeId);

            this.texture = texture;
            this.profile = controlPoints;
            this.depth = depth;
            this.axis = axis;
            this.materialName = materialName;
            this.withShadow = withShadow;
        }
    }

    /**
     * CONSTRUCTORS
     */
    private ExtrudedProfile3DShape(Entity entity, Drawable2 drawable)
    {
        // The cast requires a ModelResource, which the factory always passes; its backupData goes
        // to the base constructor.
        super(entity, ((ModelResource)drawable).backupData);
        this.drawable = drawable;
    }

    
    /**
     * INSTANCE METHODS
     */
    @Override
    public void dispose()
    {
        // Releases the model resource that this shape received from the factory.
        drawable.dispose();
    }
}
