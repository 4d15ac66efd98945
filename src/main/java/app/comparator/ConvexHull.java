/*
 * Builds and holds a 3D convex hull's vertex set on top of the inherited builder, with helpers for
 * a support-point search over two hulls and for stepping a closest-feature search over the
 * separate points list. buildHull copies its input into an array, runs build and then triangulate,
 * reads the resulting vertices back into hullPoints and indexes the faces, then refreshes centroid
 * and dimensions. merge and translate change hullPoints in place. buildInitialFace,
 * addFromTwoPoints and splitFace work on points, remove entries from it, and write their result
 * into a vector the caller passes in.
 */
package app.comparator;

import com.badlogic.gdx.Gdx;

import app.collections.InnerArray;
import app.comparator.hull.HalfEdge;
import app.comparator.hull.HullBuilder;
import app.comparator.hull.HullFace;
import app.graphics.math.Quaternion2;
import gfx.math.vector3.Vector32;
import gfx.matrix.Matrix42;
import shader.defaults.ShaderUtils;

import java.util.ArrayList;
import java.util.Vector;

public class ConvexHull extends HullBuilder {
    /**
     * Working list read and shrunk by buildInitialFace, addFromTwoPoints and splitFace;
     * buildInitialFace reads indices 0 to 2, so it needs at least three entries.
     */
    public final ArrayList<Vector32> points;
    /**
     * Arithmetic mean of hullPoints, replaced after each successful build and shifted by
     * translate.
     */
    public Vector32 centroid;
    /** A reference point of the hull, moved and turned together with its vertices. */
    public final Vector32 center = new Vector32(0.0f);
    /**
     * Vertices of the last built hull; while fewer than four points have arrived, it simply
     * accumulates the raw inputs.
     */
    public InnerArray<Vector32> hullPoints;
    /**
     * Size of the axis-aligned bounding box of hullPoints, per axis.
     */
    public Vector32 dimensions;
    public final Vector32 scratch;
    public final Quaternion2 transform;

    /**
     * Three vertex indices taken from a hull face by buildFaces, which keeps only the first three
     * indices of each face.
     */
    public static class Face {
        public int index1;
        public int index2;
        public int index3;

        public Face(final int index1, final int index2, final int index3) {
            this.index1 = index1;
            this.index2 = index2;
            this.index3 = index3;
        }

        @Override
        public String toString() {
            String s = "Face : [";
            s = s + index1 + "," + index2 + "," + index3 + "]";
            return s;
        }
    }

    public static class Triangle {
        public Vector32 vertex1;
        public Vector32 vertex2;
        public Vector32 vertex3;

        public Triangle() {
            this(new Vector32(0.0f), new Vector32(0.0f), new Vector32(0.0f));
        }

        public Triangle(final Vector32 vertex1, final Vector32 vertex2, final Vector32 vertex3) {
            this.vertex1 = vertex1;
            this.vertex2 = vertex2;
            this.vertex3 = vertex3;
        }

        public void set(final Vector32 vertex1, final Vector32 vertex2, final Vector32 vertex3) {
            this.vertex1 = vertex1;
            this.vertex2 = vertex2;
            this.vertex3 = vertex3;
        }

        /**
         * Order-insensitive match: each vertex of this triangle must equal some vertex of the
         * other, so (A,B,C) equals (C,A,B).
         */
        @Override
        public boolean equals(final Object o) {
            if (o == null) {
                return false;
            }
            // Exact class comparison, so an instance of a subclass never equals a Triangle.
            if (Triangle.class != o.getClass()) {
                return false;
            }
            final Triangle other = (Triangle)o;
            return (vertex1.equals(other.vertex1) || vertex1.equals(other.vertex2) || vertex1.equals(other.vertex3)) && (
                vertex2.equals(other.vertex1) || vertex2.equals(other.vertex2) || vertex2.equals(other.vertex3)) && (
                vertex3.equals(other.vertex1) || vertex3.equals(other.vertex2) || vertex3.equals(other.vertex3));
        }

        @Override
        public String toString() {
            String s = "[";
            s = s + vertex1.toString() + "," + vertex2.toString() + "," + vertex3.toString() + ",]";
            return s;
        }
    }


    public ConvexHull() {
        points = new ArrayList<>();
        centroid = new Vector32(0.0f);
        hullPoints = new InnerArray<>(16);
        dimensions = new Vector32(0.0f);
        scratch = new Vector32(0.0f);
        transform = new Quaternion2();
    }

    /**
     * With fewer than four input points nothing is built yet; e.g. passing 3 points stores them,
     * and a later call with 1 more brings hullPoints to 4 and triggers the recursive build, which
     * takes the else branch.
     */
    public void buildHull(final InnerArray<Vector32> pts) {
        try {
            final int length = pts.size;
            if (length < 4) {
                hullPoints.addAll(pts);
                if (hullPoints.size >= 4) {
                    buildHull(hullPoints);
                }
            } else {
                // The builder takes a plain array, so the iterator's elements are copied into one
                // of exactly pts.size slots.
                final Vector32[] vertices = new Vector32[length];
                int count = 0;
                final InnerArray.InnerArrayIterator<Vector32> iterator = new InnerArray.InnerArrayIterator<>(pts);
                while (iterator.hasNext()) {
                    vertices[count] = iterator.next();
                    ++count;
                }
                // The order matters: extractVertices and buildFaces read builder state
                // (numVertices, pointBuffer, vertexPointIndices, hullFaces) that build and
                // triangulate fill in.
                build(vertices);
                triangulate();
                hullPoints = extractVertices();
                buildFaces();
            }
            // Runs for both branches; with an empty hullPoints the centroid divides 0 by 0 and
            // comes out NaN.
            centroid = computeCentroid();
            dimensions = computeExtent();
        } catch (Exception e) {
            Gdx.app.error("ConvexHull", "Error in build");
        }
    }


    /**
     * Writes into normal the negation of the point of the triangle formed by points 0 to 2 that
     * lies nearest the origin, or, for degenerate input, a value from the reduced point set.
     */
    public final void buildInitialFace(final Vector32 normal) {
        final Vector32 neg_dis = Vector32.X;

        Vector32 a = new Vector32(points.get(0));
        Vector32 b = new Vector32(points.get(1));
        Vector32 c = new Vector32(points.get(2));


        Vector32 ab = new Vector32(b);
        ab.subVector(a);

        Vector32 ac = new Vector32(c);
        ac.subVector(a);

        Vector32 w = new Vector32(ab);
        w.normalize();
        Vector32 v = new Vector32(ac);
        v.normalize();

        w.crossVector(v);
        w.normalize();

        // Degenerate case: the first three points are collinear or coincide
        if(w.isZero()) {
            // Duplicates are dropped across the whole points list, using tolerance 0.1 against
            // each point already kept, so more than three distinct points can remain.
            ArrayList<Vector32> non_duplicates = new ArrayList<>();
            for(Vector32 point : points) {
                boolean add = true;
                for(Vector32 point1 : non_duplicates) {
                    if(point.epsilonEquals(point1, 0.1f)) {
                        add = false;
                        break;
                    }
                }
                if(add) {
                    non_duplicates.add(point);
                }
            }
            points.clear();
            points.addAll(non_duplicates);
            if(points.size() == 2) {
                addFromTwoPoints(normal);
            }
            else if(points.size() == 3) {
                // n uses the copies a, b, c taken before deduplication.
                Vector32 n = new Vector32(ab);
                n.crossVector(ac);

                boolean on_triangle = ShaderUtils.isZero(n.len2());
                // For collinear points, a positive ab·ac means b and c lie on the same side of a:
                // e.g. a=(0,0,0), b=(1,0,0), c=(2,0,0) gives 2 > 0 and |ab| < |ac|, so b is
                // removed and the outer pair a, c stays; with b=(-1,0,0), c=(1,0,0) the dot is -1
                // and a, lying between them, is removed.
                on_triangle = on_triangle && ab.dotVector(ac) > 0;
                if(on_triangle) {
                    if(ab.len() > ac.len()) {
                        // Removal matches by equals on the copied vector.
                        points.remove(c);
                    }
                    else {
                        points.remove(b);
                    }
                }
                else {
                    points.remove(a);
                }
                addFromTwoPoints(normal);
            }
            else {
                // Reached for one remaining point or for more than three; the first point is
                // written as is, not negated.
                normal.setVector(points.get(0));
                Vector32 singular_point = points.get(0);
            }
        }
        else {
            // Move the triangle to the origin and rotate it into a plane to find the closest feature
            Vector32 n = new Vector32(0);
            // v0 keeps the original a so the chosen point can be moved back to world space at the
            // end.
            Vector32 v0 = new Vector32(a);
            // n starts as the origin expressed relative to a, and goes through every rotation the
            // triangle does.
            n.setVector(a);
            n.scale(-1.0f);
            b.subVector(a);
            c.subVector(a);
            a.subVector(a);
            Quaternion2 quaternion2 = new Quaternion2();
            Vector32 b_dir = new Vector32(b);
            b_dir.normalize();
            // First rotation turns edge ab onto the Z axis.
            Quaternion2 rotation_quat_1 = quaternion2.setFromVectors(b_dir, Vector32.Z);
            b.rotate(rotation_quat_1);
            c.rotate(rotation_quat_1);
            n.rotate(rotation_quat_1);
            Vector32 vstay = new Vector32(c);
            vstay.scaleComponents(0.0f, 1.0f, 1.0f);
            Quaternion2 second_rotation_quat = new Quaternion2();
            // When c has no Y component after the first rotation, a fixed X-to-Y turn is used,
            // since the XY direction of c cannot be turned onto a zero Y axis.
            boolean in_plane_2d = vstay.y == 0.0f;
            if(in_plane_2d) {
                second_rotation_quat.setFromVectors(Vector32.X, Vector32.Y);
            }
            else {
                Vector32 c_dir = new Vector32(c);
                c_dir.scaleComponents(1.0f, 1.0f, 0.0f);
                c_dir.normalize();
                vstay.scaleComponents(0.0f, 1.0f, 0.0f);
                vstay.normalize();
                // Both vectors lie in the XY plane, so this turn is about Z and keeps b on the Z
                // axis while bringing c into the plane x = 0.
                second_rotation_quat.setFromVectors(c_dir, vstay);
            }
            b.rotate(second_rotation_quat);
            c.rotate(second_rotation_quat);
            n.rotate(second_rotation_quat);
            Vector32 projected = new Vector32(n);
            // With the triangle now in the plane x = 0, zeroing x projects the origin onto that
            // plane.
            projected.x = 0.0f;
            // The HullMath scratch vectors are shared statics, so any other user of them
            // overwrites these values.
            HullMath.scratchA.setVector(a);
            HullMath.scratchA.subVector(projected);
            HullMath.scratchB.setVector(b);
            HullMath.scratchB.subVector(projected);
            HullMath.scratchC.setVector(c);
            HullMath.scratchC.subVector(projected);
            float ab_ = HullMath.scratchA.dotVector(HullMath.scratchB);
            float ac_ = HullMath.scratchA.dotVector(HullMath.scratchC);
            float bc_ = HullMath.scratchB.dotVector(HullMath.scratchC);
            float cc_ = HullMath.scratchC.dotVector(HullMath.scratchC);
            float bb_ = HullMath.scratchB.dotVector(HullMath.scratchB);
            // A sign test on dot products of the vertices, taken relative to the projected point,
            // decides whether that point counts as inside the triangle.
            boolean in_plane = !(ac_ * bc_ - ab_ * cc_ < 0.0f || ab_ * bc_ - ac_ * bb_ < 0.0f);
            if(in_plane) {
                // Undoing the rotations in reverse order (second, then first) and adding v0 maps
                // the point back to world space.
                second_rotation_quat.conjugate();
                projected.rotate(second_rotation_quat);
                rotation_quat_1.conjugate();
                projected.rotate(rotation_quat_1);

                projected.addVector(v0);
                normal.setVector(projected);
                normal.scale(-1.0f);
            }
            else {
                // Outside the triangle, the closest point on each of the three edges is found in
                // the rotated frame and the nearest one wins; ties favour ab, then ac.
                Vector32 ba_intersect = HullMath.rayEdgeIntersect(a, b, projected);
                float ba_distance = (float)Math.sqrt(ba_intersect.dst2(projected));
                Vector32 ca_intersect = HullMath.rayEdgeIntersect(a, c, projected);
                float ca_distance = (float) Math.sqrt(ca_intersect.dst2(projected));
                Vector32 bc_intersect = HullMath.rayEdgeIntersect(b, c, projected);
                float bc_distance = (float)Math.sqrt(bc_intersect.dst2(projected));
                if(ba_distance <= ca_distance && ba_distance <= bc_distance) {
                    second_rotation_quat.conjugate();
                    ba_intersect.rotate(second_rotation_quat);
                    rotation_quat_1.conjugate();
                    ba_intersect.rotate(rotation_quat_1);
                    ba_intersect.addVector(v0);
                    normal.setVector(ba_intersect);
                    normal.scale(-1.0f);
                }
                else if(ca_distance <= ba_distance && ca_distance <= bc_distance) {
                    second_rotation_quat.conjugate();
                    ca_intersect.rotate(second_rotation_quat);
                    rotation_quat_1.conjugate();
                    ca_intersect.rotate(rotation_quat_1);

                    ca_intersect.addVector(v0);

                    normal.setVector(ca_intersect);
                    normal.scale(-1.0f);
                }
                else if(bc_distance <= ca_distance && bc_distance <= ba_distance) {
                    second_rotation_quat.conjugate();
                    bc_intersect.rotate(second_rotation_quat);
                    rotation_quat_1.conjugate();
                    bc_intersect.rotate(rotation_quat_1);

                    bc_intersect.addVector(v0);

                    normal.setVector(bc_intersect);
                    normal.scale(-1.0f);
                }
            }
        }
    }
    /**
     * Sets normal to the negated closest point to the origin on segment ab; e.g. a=(1,-1,0),
     * b=(1,1,0) gives closest point (1,0,0) and normal (-1,0,0).
     */
    public final void addFromTwoPoints(final Vector32 normal) {
        Vector32 a = new Vector32(points.get(0));
        Vector32 b = new Vector32(points.get(1));
        Vector32 ab = new Vector32(b);
        ab.subVector(a);
        if(ab.isZero()) {
            // With both points equal there is no segment, and the point itself is written without
            // negation.
            normal.setVector(a);
        }
        else {
            Vector32 intersection = HullMath.rayEdgeIntersect(a, b, new Vector32(0));
            normal.setVector(intersection);
            normal.scale(-1.0f);
        }
    }
    /**
     * Determinant of the 4x4 matrix whose columns (or rows) are the points with a trailing 1,
     * which is six times the signed volume of tetrahedron abcd and zero when the points are
     * coplanar; transposing does not change a determinant, so the storage order Matrix42 uses does
     * not affect the result.
     */
    public final float computeDeterminant(final Vector32 a, final Vector32 b, final Vector32 c, final Vector32 d) {
        final float data[] = new float[]{a.x, b.x, c.x, d.x, a.y, b.y, c.y, d.y, a.z, b.z, c.z, d.z, 1, 1, 1, 1};
        final Matrix42 m = new Matrix42(data);
        return m.det();
    }

    /**
     * Starts from infinities so the first vertex sets both bounds; an empty hullPoints yields
     * -Infinity on every axis.
     */
    public final Vector32 computeExtent() {
        float max_x = Float.NEGATIVE_INFINITY;
        float max_y = Float.NEGATIVE_INFINITY;
        float max_z = Float.NEGATIVE_INFINITY;
        float min_x = Float.POSITIVE_INFINITY;
        float min_y = Float.POSITIVE_INFINITY;
        float min_z = Float.POSITIVE_INFINITY;

        InnerArray.InnerArrayIterator<Vector32> vert_iter =
                new InnerArray.InnerArrayIterator<>(hullPoints);
        while(vert_iter.hasNext()) {
            Vector32 vertex = vert_iter.next();
            min_x = Math.min(vertex.x, min_x);
            min_y = Math.min(vertex.y, min_y);
            min_z = Math.min(vertex.z, min_z);
            max_x = Math.max(vertex.x, max_x);
            max_y = Math.max(vertex.y, max_y);
            max_z = Math.max(vertex.z, max_z);
        }
        return new Vector32(max_x - min_x, max_y - min_y, max_z - min_z);
    }
    /**
     * Support point of the difference of the two hulls: this hull's extreme point along direction
     * minus the other's extreme point along the reverse; e.g. vertices x=0,2 here and x=5,6 there
     * with direction (1,0,0) give (2,0,0) - (5,0,0) = (-3,0,0).
     */
    public final Vector32 findSupportPoint(final ConvexHull other, final Vector32 direction,
                                      final ArrayList<Vector32> buffer,
                                      final ArrayList<Vector32> other_buffer) {
        buffer.clear();
        other_buffer.clear();
        buffer.addAll(findExtremePoints(direction));
        Vector32 n_dir = new Vector32(direction);
        n_dir.scale(-1.0f);
        other_buffer.addAll(other.findExtremePoints(n_dir));
        // Only the first extreme point of each list is used; an empty hull on either side makes
        // get(0) throw.
        Vector32 v1 = buffer.get(0);
        Vector32 v2 = new Vector32(v1);
        v2.subVector(other_buffer.get(0));
        return v2;
    }
    /**
     * Copies of the other hull's vertices are appended, so other is left unchanged; the rebuild
     * happens only once at least four points are present.
     */
    public ConvexHull merge(final ConvexHull other) {
        hullPoints.addAll(other.copyPoints());
        if(hullPoints.size >= 4) {
            buildHull(hullPoints);
        }
        return this;
    }
    /**
     * Each vertex is copied, so changes to the result do not reach hullPoints.
     */
    public InnerArray<Vector32> copyPoints() {
        final InnerArray<Vector32> new_points = new InnerArray<>(16);
        final InnerArray.InnerArrayIterator<Vector32> iterator =
                new InnerArray.InnerArrayIterator<>(hullPoints);
        while (iterator.hasNext()) {
            Vector32 point = iterator.next();
            new_points.add(new Vector32(point));
        }
        return new_points;
    }
    public final InnerArray<Face> buildFaces() {
        InnerArray<Face> faces = new InnerArray<>(16);
        // One int array per face, holding that face's vertex indices in edge-loop order.
        int[][] points = new int[hullFaces.size()][];
        int null_count = 0;
        for (HullFace halfFace : (Vector<HullFace>) hullFaces) {
            points[null_count] = new int[halfFace.vertexCount];
            HalfEdge currentEdge = halfFace.firstEdge;
            int i = 0;
            // Follows next links around the face until returning to firstEdge, collecting one
            // vertex index per edge.
            do {
                int index = currentEdge.vertex.index;
                points[null_count][i] = index;
                ++i;
                currentEdge = currentEdge.next;
            } while (currentEdge != halfFace.firstEdge);
            ++null_count;
        }
        // Only the first three indices of each face are kept; buildHull runs triangulate before
        // this.
        for (int i = 0; i < points.length; i++) {
            faces.add(new Face(points[i][0], points[i][1], points[i][2]));
        }
        return faces;
    }
    /**
     * Returns every vertex whose dot product with direction equals the maximum, compared by exact
     * float equality; e.g. for direction (0,1,0) and vertex heights 1, 3, 3, both height-3
     * vertices come back.
     */
    public final ArrayList<Vector32> findExtremePoints(final Vector32 direction) {
        final ArrayList<Vector32> extreme_points = new ArrayList<>();
        // Works on copies, so returned points are not the vectors stored in hullPoints; an empty
        // hull gives an empty list.
        final InnerArray<Vector32> vertices = copyPoints();
        float highest = Float.NEGATIVE_INFINITY;
        final InnerArray.InnerArrayIterator<Vector32> iterator = new InnerArray.InnerArrayIterator<>(vertices);
        while (iterator.hasNext()) {
            Vector32 vertex = iterator.next();
            final float result = vertex.dotVector(direction);
            if (result > highest) {
                highest = result;
                extreme_points.clear();
                extreme_points.add(vertex);
            } else if (result == highest) {
                extreme_points.add(vertex);
            }
        }
        return extreme_points;
    }

    public final InnerArray<Vector32> extractVertices() {
        // Each of the first numVertices entries of vertexPointIndices selects a point in
        // pointBuffer, whose coordinates are packed three floats per vertex.
        float[] temp = new float[numVertices * 3];
        for (int i = 0; i < numVertices; ++i) {
            Vector32 vertex = pointBuffer[vertexPointIndices[i]].point;
            temp[i * 3] = vertex.x;
            temp[i * 3 + 1] = vertex.y;
            temp[i * 3 + 2] = vertex.z;
        }
        InnerArray<Vector32> vertices = new InnerArray<>(16);
        for (int i = 0; i < temp.length; i += 3) {
            vertices.add(new Vector32(temp[i], temp[i + 1], temp[i + 2]));
        }
        return vertices;
    }

    /**
     * Mean of the vertices, not the volume centroid; e.g. (0,0,0), (2,0,0), (0,2,0) and (0,0,2)
     * give (0.5,0.5,0.5).
     */
    public final Vector32 computeCentroid() {
        float x = 0.0F;
        float y = 0.0F;
        float z = 0.0F;
        for (int i = 0; i < hullPoints.size; ++i) {
            x += hullPoints.get(i).x;
            y += hullPoints.get(i).y;
            z += hullPoints.get(i).z;
        }
        return new Vector32(x / hullPoints.size, y / hullPoints.size, z / hullPoints.size);
    }


    /**
     * False when dimensions is zero, as for a hull whose points all coincide.
     */
    public boolean hasExtent() {
        return !dimensions.isZero();
    }

    @Override
    public String toString() {
        String output = "Hull : [";
        for (int i = 0; i < hullPoints.size; ++i) {
            output += hullPoints.get(i).toString() + (i == (hullPoints.size - 1) ? "" : ",");
        }
        output += "]";
        return output;
    }

    /**
     * Moves the vertices, centroid and center in place; dimensions is unchanged by a translation, and the
     * hull faces are not rebuilt.
     */
    public ConvexHull translate(Vector32 offset) {
        InnerArray.InnerArrayIterator<Vector32> iterator = new InnerArray.InnerArrayIterator<>(
                hullPoints);
        while (iterator.hasNext()) {
            Vector32 vertex = iterator.next();
            // The stored vectors are changed in place, so lists returned earlier by copyPoints do
            // not move.
            vertex.addVector(offset);
        }
        centroid.addVector(offset);
        center.addVector(offset);
        return this;
    }

    // Reduces a triangle of points to the part facing away from the first point and sets the next direction;
    // returns the triangle normal only when the whole triangle is kept
    public final Vector32 splitFace(final Vector32 normal, final Vector32 farthest_point,
                               final Vector32 current_point,
                               final Vector32 next_normal) {
        // Stays null when the search falls into an edge or vertex case; it is set only when the
        // whole triangle is kept.
        Vector32 intermediate_normal = null;
        final Vector32 neg_normal = new Vector32(normal);
        neg_normal.scale(-1.0f);
        // f and e are the other two points, each taken relative to normal; ef_normal is their
        // cross product, normal to the triangle.
        Vector32 f = new Vector32(current_point);
        f.subVector(normal);
        Vector32 e = new Vector32(farthest_point);
        e.subVector(normal);
        Vector32 ef_normal = new Vector32(e);
        ef_normal.crossVector(f);
        Vector32 ef_ef_normal = new Vector32(ef_normal);
        ef_ef_normal.crossVector(f);
        // (e×f)×f lies in the triangle's plane perpendicular to f; a positive dot with -normal
        // means the target lies beyond that side.
        if (ef_ef_normal.dotVector(neg_normal) > 0) {
            final float dot = f.dotVector(neg_normal);
            // If the target lies ahead along f, the edge toward current_point is kept and the next
            // direction (f×-n)×f points from that edge toward -normal; otherwise the same test
            // runs on e, and failing both, only the first point remains and -normal is the
            // direction.
            if (dot > 0) {
                points.remove(farthest_point);
                Vector32 fn_normal = new Vector32(f);
                fn_normal.crossVector(neg_normal);
                fn_normal.crossVector(f);
                next_normal.setVector(fn_normal);
            } else {
                final float dot1 = e.dotVector(neg_normal);
                if (dot1 > 0) {
                    points.remove(current_point);
                    Vector32 en_normal = new Vector32(e);
                    en_normal.crossVector(neg_normal);
                    en_normal.crossVector(e);
                    next_normal.setVector(en_normal);
                } else {
                    points.remove(farthest_point);
                    points.remove(current_point);
                    next_normal.setVector(neg_normal);
                }
            }
            return intermediate_normal;
        }
        // e×(e×f) is the in-plane perpendicular on the far side of e, used the same way for the
        // other edge.
        Vector32 first_split_normal = new Vector32(e);
        first_split_normal.crossVector(ef_normal);
        if (first_split_normal.dotVector(neg_normal) > 0) {
            final float ed = e.dotVector(neg_normal);
            if (ed > 0) {
                points.remove(current_point);
                Vector32 enNor = new Vector32(e);
                enNor.crossVector(neg_normal);
                enNor.crossVector(e);
                next_normal.setVector(enNor);
            } else {
                points.remove(farthest_point);
                points.remove(current_point);
                next_normal.setVector(neg_normal);
            }
            return intermediate_normal;
        }
        // The target lies over the triangle itself, so ef_normal is flipped if needed to face
        // -normal, and that same flipped object is returned while next_normal gets its values.
        if (ef_normal.dotVector(neg_normal) > 0) {
            next_normal.setVector(ef_normal);
            intermediate_normal = ef_normal;
        } else {
            ef_normal.scale(-1.0f);
            next_normal.setVector(ef_normal);
            intermediate_normal = ef_normal;
        }
        return intermediate_normal;
    }


}
