/*
 * Computes the convex hull of a 3D point set. build wraps each input point in a HullVertex,
 * derives a tolerance from the coordinate range and starts the hull with a tetrahedron of four
 * far-apart points. It then grows the hull by one outside point at a time and finally turns the
 * index triangles into linked HullFace objects. While building, faces are plain int[3] arrays of
 * input indices, wound so that a positive signed distance means a point sees the face. build must
 * run before triangulate, and each build overwrites every result field and renumbers the
 * HullVertex indices.
 */
package app.comparator.hull;

import gfx.math.vector3.Vector32;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Convex hull of a point set, built incrementally: a first tetrahedron over four extreme points,
 * then each point outside the current hull replaces the faces it sees by a fan of faces from their
 * horizon to itself.
 *
 * <p>After {@link #build}, pointBuffer holds every input point (in input order), vertexPointIndices
 * the pointBuffer index of each of the numVertices hull vertices, and hullFaces the faces, whose
 * half-edges start at hull vertices numbered by their position in vertexPointIndices.
 */
public class HullBuilder {
    public HullVertex[] pointBuffer = new HullVertex[0];
    public int[] vertexPointIndices = new int[0];
    /**
     * Count of entries in vertexPointIndices; collectFaces sets both together.
     */
    public int numVertices;
    /**
     * Final, so build and triangulate empty and refill this one Vector rather than replacing it,
     * and a caller holding it sees the new faces.
     */
    public final Vector<HullFace> hullFaces = new Vector<>();

    /** Points this close to a face plane count as lying on it. */
    public double tolerance;

    /**
     * Builds the hull of the points. Throws IllegalArgumentException for fewer than four points or
     * when all of them are coincident, colinear or coplanar.
     */
    public void build(final Vector32[] points) {
        if (points.length < 4) {
            throw new IllegalArgumentException("A hull needs at least four points, got " + points.length);
        }
        pointBuffer = new HullVertex[points.length];
        for (int i = 0; i < points.length; ++i) {
            pointBuffer[i] = new HullVertex(points[i], i);
        }
        // The maxima start at 0 and take absolute values, so negative coordinates count by their
        // size and all-zero input gives a tolerance of 0; with coordinates up to 10 on each axis
        // the tolerance is 3 * 1.2e-7 * 30 = 1.08e-5.
        float maxX = 0, maxY = 0, maxZ = 0;
        for (Vector32 p : points) {
            maxX = Math.max(maxX, Math.abs(p.x));
            maxY = Math.max(maxY, Math.abs(p.y));
            maxZ = Math.max(maxZ, Math.abs(p.z));
        }
        // A few float roundings of the largest coordinates.
        tolerance = 3 * 1.2e-7 * (maxX + maxY + maxZ);

        // used marks the four tetrahedron corners so the loop skips them; every other point goes
        // through addPoint once, in input order, and a point found inside is never looked at
        // again, which holds because the hull only grows.
        final boolean[] used = new boolean[points.length];
        final List<int[]> faces = firstTetrahedron(points, used);
        for (int p = 0; p < points.length; ++p) {
            if (!used[p]) {
                addPoint(faces, points, p);
            }
        }
        collectFaces(faces);
    }

    /** Splits every face of more than three vertices into a fan of triangles. */
    public void triangulate() {
        // The triangles are collected apart and swapped in at the end, because hullFaces cannot be
        // changed while the loop iterates over it; faces of at most three vertices are kept as the
        // same objects.
        final Vector<HullFace> triangles = new Vector<>();
        for (HullFace face : hullFaces) {
            if (face.vertexCount <= 3) {
                triangles.add(face);
                continue;
            }
            // A face of n vertices becomes n - 2 triangles fanned from its first vertex: for v0 v1
            // v2 v3 the loop makes (v0, v1, v2) and (v0, v2, v3), then stops when edge.next is
            // back at the first edge.
            final HalfEdge first = face.firstEdge;
            for (HalfEdge edge = first.next; edge.next != first; edge = edge.next) {
                triangles.add(new HullFace(first.vertex, edge.vertex, edge.next.vertex));
            }
        }
        hullFaces.clear();
        hullFaces.addAll(triangles);
    }

    /**
     * Picks i0 with the smallest x, i1 farthest from i0, i2 farthest from the line i0-i1 and i3
     * farthest from their plane. Each candidate must beat the tolerance; when none does, the
     * exception is thrown before used is touched.
     */
    private List<int[]> firstTetrahedron(final Vector32[] points, final boolean[] used) {
        int i0 = 0;
        for (int i = 1; i < points.length; ++i) {
            if (points[i].x < points[i0].x) i0 = i;
        }
        int i1 = -1;
        double best = tolerance;
        for (int i = 0; i < points.length; ++i) {
            final double d = length(sub(points[i], points[i0]));
            if (d > best) {
                best = d;
                i1 = i;
            }
        }
        if (i1 < 0) throw new IllegalArgumentException("Input points are coincident");

        final double[] axis = sub(points[i1], points[i0]);
        int i2 = -1;
        // The cross product's length is |axis| times the point's distance from the line, so
        // scaling the bound by |axis| requires that distance to exceed tolerance.
        best = tolerance * length(axis);
        for (int i = 0; i < points.length; ++i) {
            final double d = length(cross(axis, sub(points[i], points[i0])));
            if (d > best) {
                best = d;
                i2 = i;
            }
        }
        if (i2 < 0) throw new IllegalArgumentException("Input points are colinear");

        final int[] base = {i0, i1, i2};
        int i3 = -1;
        best = tolerance;
        for (int i = 0; i < points.length; ++i) {
            // Absolute value, since i3 may lie on either side of the base plane; the faces'
            // orientation is settled below.
            final double d = Math.abs(distance(base, points, points[i]));
            if (d > best) {
                best = d;
                i3 = i;
            }
        }
        if (i3 < 0) throw new IllegalArgumentException("Input points are coplanar");

        used[i0] = used[i1] = used[i2] = used[i3] = true;
        final List<int[]> faces = new ArrayList<>();
        // Each row holds one face and then the corner opposite it.
        final int[][] tetra = {{i0, i1, i2, i3}, {i0, i1, i3, i2}, {i0, i2, i3, i1}, {i1, i2, i3, i0}};
        for (int[] t : tetra) {
            final int[] face = {t[0], t[1], t[2]};
            // Faces point outward: the fourth vertex must lie behind each of them.
            if (distance(face, points, points[t[3]]) > 0) {
                // Swapping the last two vertices reverses the winding and so the normal, which
                // puts the opposite corner at a negative distance.
                face[1] = t[2];
                face[2] = t[1];
            }
            faces.add(face);
        }
        return faces;
    }

    /**
     * Removes every face the point sees and closes the hole with triangles from the horizon to the
     * point. Edges are stored directed, from face[k] to face[k+1], and two outward-wound
     * neighbours run their shared edge in opposite directions, which the horizon test relies on.
     */
    private void addPoint(final List<int[]> faces, final Vector32[] points, final int p) {
        final Set<Long> visibleEdges = new HashSet<>();
        final List<int[]> visible = new ArrayList<>();
        for (int[] face : faces) {
            // Strictly more than tolerance above the plane; a point within tolerance of a face
            // does not see it.
            if (distance(face, points, points[p]) > tolerance) {
                visible.add(face);
                for (int k = 0; k < 3; ++k) {
                    // The key is unique for a directed pair because to stays below points.length:
                    // with 10 points, edge 3 to 7 is 37 and 7 to 3 is 73.
                    visibleEdges.add(edgeKey(face[k], face[(k + 1) % 3], points.length));
                }
            }
        }
        // Inside the hull, or on it: nothing to add.
        if (visible.isEmpty()) return;

        final List<int[]> horizon = new ArrayList<>();
        for (int[] face : visible) {
            for (int k = 0; k < 3; ++k) {
                final int a = face[k];
                final int b = face[(k + 1) % 3];
                // An edge whose other side is not seen from the point borders the hole.
                if (!visibleEdges.contains(edgeKey(b, a, points.length))) {
                    // The horizon edge keeps the direction it had in the removed face, so the new
                    // face a, b, p is wound the same way and faces outward.
                    horizon.add(new int[] {a, b});
                }
            }
        }
        final Iterator<int[]> iterator = faces.iterator();
        while (iterator.hasNext()) {
            // contains compares int[] by identity, which finds these faces because visible holds
            // the very arrays taken from faces.
            if (visible.contains(iterator.next())) iterator.remove();
        }
        for (int[] edge : horizon) {
            faces.add(new int[] {edge[0], edge[1], p});
        }
    }

    /**
     * Numbers the hull vertices in the order they first appear in faces: faces {4,1,7},{1,4,2}
     * give point 4 number 0, 1 number 1, 7 number 2 and 2 number 3. Points on no face keep their
     * input index and are left out of vertexPointIndices.
     */
    private void collectFaces(final List<int[]> faces) {
        final int[] hullIndex = new int[pointBuffer.length];
        java.util.Arrays.fill(hullIndex, -1);
        final List<Integer> hullPoints = new ArrayList<>();
        for (int[] face : faces) {
            for (int p : face) {
                if (hullIndex[p] < 0) {
                    hullIndex[p] = hullPoints.size();
                    hullPoints.add(p);
                }
            }
        }
        numVertices = hullPoints.size();
        vertexPointIndices = new int[numVertices];
        for (int i = 0; i < numVertices; ++i) {
            vertexPointIndices[i] = hullPoints.get(i);
            // The same HullVertex objects go into the faces built below, so the faces' half-edges
            // carry these hull numbers.
            pointBuffer[hullPoints.get(i)].index = i;
        }
        hullFaces.clear();
        for (int[] face : faces) {
            hullFaces.add(new HullFace(pointBuffer[face[0]], pointBuffer[face[1]], pointBuffer[face[2]]));
        }
    }

    private static long edgeKey(final int from, final int to, final int count) {
        return (long) from * count + to;
    }

    /** Signed distance of the point to the plane of the face, positive on its outer side. */
    private static double distance(final int[] face, final Vector32[] points, final Vector32 point) {
        // The normal follows the face's winding, so the sign tells the side, and dividing by its
        // length turns the dot product into a distance; a zero-area face returns 0, which counts
        // as on the plane.
        final double[] normal = cross(sub(points[face[1]], points[face[0]]), sub(points[face[2]], points[face[0]]));
        final double length = length(normal);
        if (length == 0) return 0;
        final double[] offset = sub(point, points[face[0]]);
        return (normal[0] * offset[0] + normal[1] * offset[1] + normal[2] * offset[2]) / length;
    }

    private static double[] sub(final Vector32 a, final Vector32 b) {
        // Each coordinate is widened before subtracting, so the difference of two floats is not
        // rounded back to float.
        return new double[] {(double) a.x - b.x, (double) a.y - b.y, (double) a.z - b.z};
    }

    private static double[] cross(final double[] a, final double[] b) {
        return new double[] {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    private static double length(final double[] v) {
        return Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
    }
}
