package app.comparator;

import app.physics.geometry.Ray2;
import com.badlogic.gdx.math.Rectangle;
import app.render.scene2.Pointer.Camera2;
import app.graphics.math.Quaternion2;
import gfx.math.vector3.Vector32;
import gfx.matrix.Matrix42;
import app.editor.factory.ScreenSize;
import shader.defaults.ShaderUtils;

import java.util.List;
import java.util.Objects;

public class OrientedBox {

    /** Local (unrotated) bounds: min, max, center and size */
    public final BoxFrame bounds;

    /** Local z axis - transformed to world space */
    public final Vector32 axisZ;
    /** Local x axis - transformed to world space */
    public final Vector32 axisX;
    /** Local y axis - transformed to world space */
    public final Vector32 axisY;
    /** Box center in world space */
    public final Vector32 center;
    /** World transform built from the axes and center */
    public final Matrix42 rotation;

    /** Inverse world matrix for transforming points in world to local space */
    public final Matrix42 worldMatrix = new Matrix42();

    public OrientedBox() {
        bounds = new BoxFrame();
        axisZ = new Vector32(Vector32.X);
        axisX = new Vector32(Vector32.Y);
        axisY = new Vector32(Vector32.Z);
        center = new Vector32(0);
        rotation = new Matrix42();
    }

    public OrientedBox(Vector32 size) {
        this();
        setAxesAndBounds(size, new Vector32(Vector32.X), new Vector32(Vector32.Y), new Vector32(Vector32.Z), new Vector32(0));
    }

    public OrientedBox(OrientedBox other) {
        this();
        setFrom(other);
    }

    /**
     * The axis arguments are normalized in place, so the caller's vectors are modified.
     */
    public OrientedBox(Vector32 size, Vector32 xAxis, Vector32 yAxis, Vector32 zAxis, Vector32 center) {
        this();
        xAxis.normalize();
        yAxis.normalize();
        zAxis.normalize();
        setAxesAndBounds(size, xAxis, yAxis, zAxis, center);
    }

    public OrientedBox setFrom(OrientedBox other) {
        // Copies the other box's size, axes and center
        return setAxesAndBounds(other.getOrigin(), other.axisX, other.axisY, other.axisZ, new Vector32(other.center));
    }

    /**
     * Builds an axis-aligned box spanning two points. Example: start (0, 0, 0) and end (2, 4, 6)
     * give size (2, 4, 6) and center (1, 2, 3). If end is below start on an axis the size there is
     * negative, which swaps min and max.
     */
    public OrientedBox setFromEndpoints(Vector32 start, Vector32 end) {
        return setAxesAndBounds(
                new Vector32(end).subVector(start),
                Vector32.X, Vector32.Y, Vector32.Z,
                new Vector32(end).addVector(start).scale(0.5f));
    }

    /**
     * Size is split symmetrically around the local origin, so bounds.center is always zero here
     * and the world center comes only from the center argument. Example: size (2, 4, 6) gives min
     * (-1, -2, -3) and max (1, 2, 3). The axes are copied and normalized, so passing this box's
     * own axis fields is allowed.
     */
    public OrientedBox setAxesAndBounds(Vector32 size, Vector32 xAxis, Vector32 yAxis, Vector32 zAxis, Vector32 center) {

        this.bounds.min.setVector(new Vector32(size).scale(-1f/2));
        this.bounds.max.setVector(new Vector32(size).scale(1f/2));
        this.bounds.size.setVector(bounds.max).subVector(bounds.min);
        this.bounds.center.setVector(bounds.max).addVector(bounds.min).scale(0.5f);
        this.axisX.setVector(xAxis).normalize();
        this.axisY.setVector(yAxis).normalize();
        this.axisZ.setVector(zAxis).normalize();
        this.center.setVector(center);
        updateMatrix();
        return this;
    }

    public OrientedBox setBounds(Vector32 size) {
        return setAxesAndBounds(size, axisX, axisY, axisZ, center);
    }

    /**
     * Sets the orientation from the quaternion, keeping the center
     */
    public void rotate(Quaternion2 q) {
        axisX.setVector(new Vector32(Vector32.X).rotate(q));
        axisY.setVector(new Vector32(Vector32.Y).rotate(q));
        axisZ.setVector(new Vector32(Vector32.Z).rotate(q));
        updateMatrix();
    }

    public OrientedBox setCenter(Vector32 position) {
        center.setVector(position);
        updateMatrix();
        return this;
    }

    /**
     * Moves the center by delta rather than setting it.
     */
    public OrientedBox setCenterFromVector(Vector32 delta) {
        center.add(delta.x, delta.y, delta.z);
        updateMatrix();
        return this;
    }

    /**
     * Writes a column-major affine transform: columns 0..2 are the world-space axes and column 3
     * is the center, so multiplying a local point by rotation gives its world position. Every
     * method that changes an axis or the center must call this, or rotation and worldMatrix go
     * stale.
     */
    public void updateMatrix() {
        // Set transformation matrix for point-vector transforms
        rotation.values[0] = axisX.x;
        rotation.values[4] = axisY.x;
        rotation.values[8] = axisZ.x;
        rotation.values[12] = center.x;

        rotation.values[1] = axisX.y;
        rotation.values[5] = axisY.y;
        rotation.values[9] = axisZ.y;
        rotation.values[13] = center.y;

        rotation.values[2] = axisX.z;
        rotation.values[6] = axisY.z;
        rotation.values[10] = axisZ.z;
        rotation.values[14] = center.z;

        rotation.values[3] = 0;
        rotation.values[7] = 0;
        rotation.values[11] = 0;
        rotation.values[15] = 1;

        // worldMatrix is the inverse of rotation and maps world points into local box space;
        // containsPoint, rayIntersection and expandToInclude rely on it. If the axes are parallel
        // or zero the matrix is singular and the inverse is not meaningful.
        worldMatrix.set(rotation.values);
        worldMatrix.invert();
    }

    /** Bounding box aligned to world axes */
    public BoxFrame toAabb() {
        BoxFrame aabb = new BoxFrame();
        if (isRotated()) {
            for (Vector32 corner : getCorners()) {
                aabb.include(corner);
            }
        }
        return aabb;
    }

    /**
     * Because bounds.center is zero in local space, this returns the world position of the box
     * center.
     */
    public Vector32 getCorner() {
        Vector32 corner = new Vector32(bounds.center); // obb local box center
        corner.mul(rotation);
        return corner;
    }

    /** Vector between the two boxes' surfaces along the line joining their centers */
    public Vector32 getIntersectionPoint(OrientedBox other) {

        Vector32 x = getCorner(); // world center of this box
        Vector32 y = other.getCorner(); // world center of the other box

        Ray2 aray = new Ray2(y, new Vector32(x).subVector(y));
        Ray2 bray = new Ray2(x, new Vector32(y).subVector(x));

        Ray2.Length ac = rayIntersection(aray);
        Ray2.Length bc = other.rayIntersection(bray);

        Vector32 intersect = bray.pointAt(bc.value);
        intersect.subVector(aray.pointAt(ac.value));
        return intersect;
    }

    /**
     * Runs the same axis tests as separatingAxisResult but without the 0.001 tolerance and with an
     * additional containment-style condition on every axis, and returns only whether a collision
     * result was produced.
     */
    public boolean overlaps(OrientedBox other) {
        // Half sizes
        Vector32 size = getOrigin();
        size.scale(0.5f);
        Vector32 sizeOther = other.getOrigin();
        sizeOther.scale(0.5f);

        // Vector between the two centers
        Vector32 axisOfSeparation = other.getCorner();
        axisOfSeparation.subVector(getCorner());
        // Check if the two OBBs are close enough for an intersection
        if ((size.len() + sizeOther.len()) < axisOfSeparation.len()) return CollisionResult.NO_COLLISION.hasCollision();

        // Rotation matrix from a to b
        Matrix42 dMat = new Matrix42(this.worldMatrix).mul(other.rotation);

        // Precomputed absolute values of the rotation matrix elements
        Matrix42 dMatAbs = new Matrix42();

        // Absolute values give the projected half-extent of a box onto an axis regardless of axis
        // sign.
        for (int i = 0; i < dMat.values.length; i++) dMatAbs.values[i] = Math.abs(dMat.values[i]);

        Vector32 collisionAxis = new Vector32(0);
        float[] fSizeA = new float[] { size.x, size.y, size.z };
        Vector32[] aAxis = new Vector32[] { axisX, axisY, axisZ };
        float depth = Float.POSITIVE_INFINITY;

        // Each axis also requires one projection to fit inside the other
        for (int q = 0; q < 3; q++) {
            float proj = sizeOther.dot(dMatAbs.values[q], dMatAbs.values[q + 4], dMatAbs.values[q + 8]);
            float axisP = Math.abs(aAxis[q].dotVector(axisOfSeparation));

            if (fSizeA[q] + proj < axisP || fSizeA[q] - axisP < proj) return CollisionResult.NO_COLLISION.hasCollision();

            collisionAxis.setVector(aAxis[q]);
            float dir = Math.signum(collisionAxis.dotVector(axisOfSeparation));
            collisionAxis.scale(dir != 0 ? -dir : 1);// Point out of the object
            depth = fSizeA[q] + proj - axisP;
        }

        float[] fSizeB = new float[] { sizeOther.x, sizeOther.y, sizeOther.z };
        Vector32[] bAxis = new Vector32[] { other.axisX, other.axisY, other.axisZ };

        for (int q = 0; q < 3; q++) {
            float proj = size.dot(dMatAbs.values[q * 4], dMatAbs.values[q * 4 + 1], dMatAbs.values[q * 4 + 2]);
            float rotatedProj = Math.abs(bAxis[q].dotVector(axisOfSeparation));

            if (fSizeB[q] + proj < rotatedProj || proj - rotatedProj < fSizeB[q]) return CollisionResult.NO_COLLISION.hasCollision();

            collisionAxis.setVector(bAxis[q]);
            float dir = Math.signum(collisionAxis.dotVector(axisOfSeparation));
            collisionAxis.scale(dir != 0 ? -dir : 1);// Point out of the object
            depth = fSizeA[q] + proj - rotatedProj;
        }

        for (int i = 0; i < 3; i++) {
            int iOne = (i + 1) % 3;
            int iTwo = (i + 2) % 3;

            for (int j = 0; j < 3; j++) {
                int jIdx = j * 4;
                float projA = fSizeA[i] * dMatAbs.values[iTwo + jIdx] + fSizeA[iTwo] * dMatAbs.values[i + jIdx];
                float projB = fSizeB[(j + 1) % 3] * dMatAbs.values[(jIdx + 8) % 12 + (iOne)]
                            + fSizeB[(j + 2) % 3] * dMatAbs.values[((jIdx + 4) % 12) + (iOne)];

                float rotatedProj = Math.abs(
                      (dMat.values[iTwo + jIdx] * aAxis[i].dotVector(axisOfSeparation))
                    - (dMat.values[i + jIdx] * aAxis[iTwo].dotVector(axisOfSeparation)));

                if (projA + projB < rotatedProj || projA - rotatedProj < projB) return CollisionResult.NO_COLLISION.hasCollision();
            }
        }

        collisionAxis.scale((float) Math.max(depth, 0.01));
        return new CollisionResult(collisionAxis).hasCollision();
    }

    /**
     * The 0.000001 tolerance lets points lying on a face count as inside despite rounding from the
     * inverse transform.
     */
    public boolean containsPoint(Vector32 point) {
        // Transform the point into the OBB's local coordinate system
        Vector32 localPoint = new Vector32(point).mul(worldMatrix);
        // Check if the point lies within the AABB in local space
        return localPoint.x >= bounds.min.x - 0.000001 &&
                localPoint.x <= bounds.max.x + 0.000001 &&
                localPoint.y >= bounds.min.y - 0.000001 &&
                localPoint.y <= bounds.max.y + 0.000001 &&
                localPoint.z >= bounds.min.z - 0.000001 &&
                localPoint.z <= bounds.max.z + 0.000001;
    }

    /** Whether every corner of the other box lies inside this box. */
    public boolean contains(OrientedBox other) {
        for (Vector32 corner : other.getCorners()) {
            if (!containsPoint(corner)) return false;
        }
        return true;
    }

    /**
     * Floor footprint of the box in world space: x and width along x, y and height along z, the
     * form BoxFrame.add(Rectangle) reads.
     */
    public Rectangle getRectangle() {
        float minX = Float.POSITIVE_INFINITY, minZ = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY, maxZ = Float.NEGATIVE_INFINITY;
        for (Vector32 corner : getCorners()) {
            minX = Math.min(minX, corner.x);
            maxX = Math.max(maxX, corner.x);
            minZ = Math.min(minZ, corner.z);
            maxZ = Math.max(maxZ, corner.z);
        }
        return new Rectangle(minX, minZ, maxX - minX, maxZ - minZ);
    }

    /**
     * Two boxes are equal when every corner of this box matches some corner of the other within
     * 0.0001, regardless of corner order.
     */
    @Override
    public boolean equals(Object other) {
        // Check if the other object is of the same type
        if (!(other instanceof OrientedBox)) return false;

        // Casting to OBB type for comparison
        OrientedBox otherBox = (OrientedBox) other;

        // Get the corners of both oriented boxes
        Vector32[] corners1 = getCorners();
        Vector32[] corners2 = otherBox.getCorners();

        // Compare each corner of this box with corners of the other box
        for (Vector32 corner1 : corners1)
        {
            boolean found = false;
            for (Vector32 corner2 : corners2) if (corner1.epsilonEquals(corner2, 0.0001f)) {
                found = true;
                break; // Corner found in the other box
            }
            if (!found) {
                return false; // This corner is not in the other box
            }
        }

        // All corners matched
        return true;
    }

    public OrientedBox copy() {
        return new OrientedBox(getOrigin(), new Vector32(axisX), new Vector32(axisY), new Vector32(axisZ), new Vector32(center));
    }

    public Vector32 getOrigin() {
        // Copy of the local box size
        return new Vector32(bounds.size);
    }

    /** Expands this box to contain the other box */
    public void union(OrientedBox other) {

        if (isRotated() || isDegenerate()) {
            Vector32[] corners = other.getCorners();
            OrientedBox result = copy();
            for (Vector32 point : corners) result.expandToInclude(point);
            setFrom(result);
        }
        // This box is empty: take the other one if it is not empty too
        else if (other.isRotated() || other.isDegenerate()) setFrom(other);
    }

    /**
     * Points already inside leave the box unchanged. The bounds grow in local space, then the box
     * is re-centered so the local bounds become symmetric again, with the new center mapped back
     * to world space.
     */
    public void expandToInclude(Vector32 point) {
        if (containsPoint(point)) return;
        // Grow the local bounds and move the center accordingly
        if (isRotated() || isDegenerate()) {
            Vector32 m = new Vector32(point).mul(worldMatrix);
            bounds.include(m);
            setAxesAndBounds(getOrigin(), axisX, axisY, axisZ, new Vector32(bounds.center).mul(rotation));
        } else {
            // Empty box: start from the single point
            setFromEndpoints(point, point);
        }
    }

    public Vector32 getAxisX() {
        return new Vector32(axisX);
    }

    public Vector32 getAxisY() {
        return new Vector32(axisY);
    }

    public Vector32 getAxisZ() {
        return new Vector32(axisZ);
    }

    /**
     * Index bits 0, 1 and 2 choose min or max for x, y and z. Example: i = 5 (binary 101) takes
     * max.x, min.y, max.z.
     */
    public Vector32[] getCorners() {
        Vector32[] minMax = new Vector32[] {
                bounds.min, bounds.max
        };
        Vector32[] corners = new Vector32[8];
        // Bits 0, 1 and 2 of the index pick min or max for x, y and z
        for (int i = 0; i < 8; i++) {
            Vector32 c = new Vector32(minMax[i & 1].x, minMax[i >> 1 & 1].y, minMax[i >> 2 & 1].z);
            c.mul(rotation);
            corners[i] = c;
        }
        return corners;
    }

    /** Picks for each axis the on-screen edge with the lowest y, then the nearest depth */
    public void collectVisibleEdges(List<Edge> result, Camera2 view) {

        while (result.size() < 3) result.add(null);

        // Screen space size
        float sw = ((ScreenSize) ShaderUtils.getCamera()).getWidth();
        float sh = ((ScreenSize) ShaderUtils.getCamera()).getHeight();

        Edge[] list = this.getEdges();

        // Test each axis quad for edge that is visible
        for (int i = 0; i < 3; i++) {

            int idx = i * 4;
            float minYZ = Float.MAX_VALUE;
            float minZZ = Float.MAX_VALUE;

            for (int j = idx; j < idx + 4; j++) {

                Edge e = list[j];
                // Project both end points to the screen
                Vector32 pointA = view.project(new Vector32(e.start));
                Vector32 pointB = view.project(new Vector32(e.end));
                boolean startVisible = (pointA.x > 0) && (pointA.x < sw) && (pointA.y > 0) && (pointA.y < sh);
                boolean endVisible = (pointB.x > 0) && (pointB.x < sw) && (pointB.y > 0) && (pointB.y < sh);

                if (startVisible && endVisible) {
                    float z = Math.min(pointA.z, pointB.z);
                    float y = Math.min(e.start.y, e.end.y);

                    // Select smallest y and z
                    if ((y < minYZ) || (Math.abs(y - minYZ) < 0.01f && z < minZZ)) {
                        result.set(i, e);
                        minZZ = z;
                        minYZ = y;
                    }
                }
            }
        }

    }

    /**
     * Returns twelve edges in groups of four: indices 0..3 run along the x axis, 4..7 along y and
     * 8..11 along z. collectVisibleEdges relies on this grouping, so keep the order.
     */
    public Edge[] getEdges() {
        // x, y, z edges for three quads
        int yz = 1;
        int yzx = 2;

        Vector32 min = getMin();

        Vector32[] sizeXYZ = new Vector32[] { // axes scaled by the box size
                new Vector32(axisX).scale(getOrigin().x),
                new Vector32(axisY).scale(getOrigin().y),
                new Vector32(axisZ).scale(getOrigin().z)
        };

        return new Edge[] { new Edge(
                new Vector32(min)             , new Vector32(min).addVector(sizeXYZ[0])),
                new Edge(new Vector32(min).addVector(sizeXYZ[1]), new Vector32(min).addVector(sizeXYZ[1]).addVector(sizeXYZ[0])),
                new Edge(new Vector32(min).addVector(sizeXYZ[2]), new Vector32(min).addVector(sizeXYZ[2]).addVector(sizeXYZ[0])),
                new Edge(new Vector32(min).addVector(sizeXYZ[yzx]).addVector(sizeXYZ[yz]), new Vector32(min).addVector(sizeXYZ[yzx]).addVector(sizeXYZ[yz]).addVector(sizeXYZ[0])),
                new Edge(new Vector32(min)             , new Vector32(min).addVector(sizeXYZ[yz])),
                new Edge(new Vector32(min).addVector(sizeXYZ[2]), new Vector32(min).addVector(sizeXYZ[2]).addVector(sizeXYZ[1])),
                new Edge(new Vector32(min).addVector(sizeXYZ[0]), new Vector32(min).addVector(sizeXYZ[0]).addVector(sizeXYZ[1])),
                new Edge(new Vector32(min).addVector(sizeXYZ[2]).addVector(sizeXYZ[0]), new Vector32(min).addVector(sizeXYZ[2]).addVector(sizeXYZ[1]).addVector(sizeXYZ[0])),
                new Edge(new Vector32(min)             , new Vector32(min).addVector(sizeXYZ[2])),
                new Edge(new Vector32(min).addVector(sizeXYZ[0]), new Vector32(min).addVector(sizeXYZ[0]).addVector(sizeXYZ[2])),
                new Edge(new Vector32(min).addVector(sizeXYZ[1]), new Vector32(min).addVector(sizeXYZ[1]).addVector(sizeXYZ[2])),
                new Edge(new Vector32(min).addVector(sizeXYZ[0]).addVector(sizeXYZ[1]), new Vector32(min).addVector(sizeXYZ[2]).addVector(sizeXYZ[1]).addVector(sizeXYZ[0]))
        };
    }

    /**
     * Separating axis test on the three axes of each box and their nine cross products. Each
     * face-axis test keeps the smallest overlap, and the returned axis points away from the other
     * box, scaled by that overlap (at least 0.01) so it can be used as a push-out vector.
     */
    public CollisionResult separatingAxisResult(OrientedBox other) {

        // Separating axis test on half sizes: the axes of both boxes,
        // then the pairwise combinations of their axes

        Vector32 sizeA = getOrigin();
        sizeA.scale(0.5f);
        Vector32 sizeB = other.getOrigin();
        sizeB.scale(0.5f);

        // Vector between the two centers
        Vector32 axisOfSeparation = other.getCorner();
        axisOfSeparation.subVector(getCorner());
        // Check if the two OBBs are close enough for an intersection
        if ((sizeA.len() + sizeB.len()) < axisOfSeparation.len()) return CollisionResult.NO_COLLISION;

        // Rotation matrix from a to b
        Matrix42 dMat = new Matrix42(this.worldMatrix).mul(other.rotation);

        // Precomputed absolute values of the rotation matrix elements
        Matrix42 dMatAbs = new Matrix42();

        for (int i = 0; i < dMat.values.length; i++) dMatAbs.values[i] = Math.abs(dMat.values[i]);

        // Determine axis (x, y or z) and sign
        float minSep = Float.POSITIVE_INFINITY;
        Vector32 collisionAxis = new Vector32(0);

        // Half sizes and axes of this box
        float[] fSizeA = new float[] { sizeA.x, sizeA.y, sizeA.z };
        Vector32[] aAxis = new Vector32[] { axisX, axisY, axisZ };

        // Check separating axes for the first box
        for (int q = 0; q < 3; q++) {
            // Project obb b onto rotated axis of A
            float proj = sizeB.dot(dMatAbs.values[q], dMatAbs.values[q + 4], dMatAbs.values[q + 8]);
            // Rotated projection (depth)
            float axisP = Math.abs(aAxis[q].dotVector(axisOfSeparation));

            // The 0.001 slack counts boxes that just touch as colliding.
            if (fSizeA[q] + proj < axisP - 0.001) return CollisionResult.NO_COLLISION;
            float sep = (fSizeA[q] + proj) - axisP;

            if (sep < minSep) {
                minSep = sep;
                collisionAxis.setVector(aAxis[q]);
                float dir = Math.signum(collisionAxis.dotVector(axisOfSeparation));
                collisionAxis.scale(dir != 0 ? -dir : 1);// Point out of the object
            }
        }

        // Check separating axes for the second box
        float[] fSizeB = new float[] { sizeB.x, sizeB.y, sizeB.z };
        Vector32[] bAxis = new Vector32[] { other.axisX, other.axisY, other.axisZ };

        for (int q = 0; q < 3; q++) {
            // Project obb a onto rotated axis of B
            float proj = sizeA.dot(dMatAbs.values[q * 4], dMatAbs.values[q * 4 + 1], dMatAbs.values[q * 4 + 2]);
            // Rotated projection
            float rotatedProj = Math.abs(bAxis[q].dotVector(axisOfSeparation));
            if (fSizeB[q] + proj < rotatedProj - 0.001) return CollisionResult.NO_COLLISION;
            float sep = (fSizeB[q] + proj) - rotatedProj;

            if (sep < minSep) {
                minSep = sep;
                collisionAxis.setVector(bAxis[q]); // Box B's basis vector
                // Point out of the object
                float dir = Math.signum(collisionAxis.dotVector(axisOfSeparation));
                collisionAxis.scale(dir != 0 ? -dir : 1);// Point out of the object
            }
        }

        // Check separating axes for the first and other second box as pair
        for (int i = 0; i < 3; i++) {
            // a0,1,2, then cycle, mod 3 for dot product with b
            int iOne = (i + 1) % 3;
            int iTwo = (i + 2) % 3;

            for (int j = 0; j < 3; j++) {
                int jIdx = j * 4;
                float proj = (fSizeA[i] * dMatAbs.values[iTwo + jIdx] + fSizeA[iTwo] * dMatAbs.values[i + jIdx])
                           + (fSizeB[(j + 1) % 3] * dMatAbs.values[(jIdx + 8) % 12 + (iOne)]
                           + fSizeB[(j + 2) % 3] * dMatAbs.values[((jIdx + 4) % 12) + (iOne)]);

                float rotatedProj = Math.abs(
                      (dMat.values[iTwo + jIdx] * aAxis[i].dotVector(axisOfSeparation))
                    - (dMat.values[i + jIdx] * aAxis[iTwo].dotVector(axisOfSeparation)));

                if (proj < rotatedProj - 0.001) return CollisionResult.NO_COLLISION;
            }
        }

        collisionAxis.scale((float) Math.max(minSep, 0.01));
        return new CollisionResult(collisionAxis);
    }

    /**
     * Slab test in local space: the ray origin goes through the full inverse, while the direction
     * uses the inverse without translation so it is not shifted. Returns NONE when the bounds are
     * not valid or there is no hit in front of the origin. A zero direction component yields an
     * infinite slab distance.
     */
    public Ray2.Length rayIntersection(Ray2 ray) {
        Ray2.Length intersectionLength = Ray2.Length.unlimited;
        if (!isRotated()) return intersectionLength;
        // | x_x y_x z_x t_x |
        // | x_y y_y z_y t_y |
        // | x_z y_z z_z t_z |
        // | 0 0 0 1 |
        Matrix42 rotation = new Matrix42(worldMatrix);
        rotation.setTranslation(0, 0, 0);

        Vector32 origin = new Vector32(0);
        Vector32 dir = new Vector32(0);

        origin.setVector(ray.origin).mul(worldMatrix);
        dir.setVector(ray.direction).mul(rotation);
        // Intersect the ray with each slab
        double xMin = (bounds.min.x - origin.x) / dir.x;
        double xMax = (bounds.max.x - origin.x) / dir.x;
        double tMin = Math.min(xMin, xMax);
        double tMax = Math.max(xMin, xMax);
        double yMin = (bounds.min.y - origin.y) / dir.y;
        double yMax = (bounds.max.y - origin.y) / dir.y;
        tMin = Math.max(tMin, Math.min(yMin, yMax));
        tMax = Math.min(tMax, Math.max(yMin, yMax));
        double zMin = (bounds.min.z - origin.z) / dir.z;
        double zMax = (bounds.max.z - origin.z) / dir.z;
        tMin = Math.max(tMin, Math.min(zMin, zMax));
        tMax = Math.min(tMax, Math.max(zMin, zMax));

        // If the final intersection is valid, return it
        if (tMax > Math.max(tMin, 0f)) intersectionLength = new Ray2.Length((tMin > 0 ? (float) tMin : (float) tMax));

        return intersectionLength;
    }

    /**
     * World position of the local max corner
     */
    public Vector32 getMax() {
        return new Vector32(bounds.max).mul(rotation);
    }

    public Vector32 getMin() {
        return new Vector32(bounds.min).mul(rotation);
    }

    public Matrix42 getMatrixCopy() {
        return new Matrix42(rotation);
    }

    @Override
    public String toString() {
        return new StringBuilder("[ Min: ").append(getMin()).append(" :: Max: ").append(getMax()).append("]").toString();
    }

    /**
     * min is set to +infinity and max to -infinity so the first included point becomes both
     * bounds. The size is set to +infinity rather than max minus min.
     */
    public OrientedBox reset() {
        axisX.setVector(new Vector32(Vector32.X));
        axisZ.setVector(new Vector32(Vector32.Z));
        axisY.setVector(new Vector32(Vector32.Y));
        center.setZero();
        updateMatrix();
        bounds.max.setAll(Float.NEGATIVE_INFINITY);
        bounds.min.setAll(Float.POSITIVE_INFINITY);
        bounds.size.setAll(Float.POSITIVE_INFINITY);
        bounds.center.setZero();
        return this;
    }

    public boolean collides(OrientedBox other) {
        return separatingAxisResult(other).hasCollision();
    }

    /**
     * True for a zero-size box with non-zero axes, such as a box that has only been fitted to one
     * point.
     */
    public boolean isDegenerate() {
        return getOrigin().isZero() && !axisZ.isZero () && !axisX.isZero () && !axisY.isZero();

    }

    /** Whether the box has been given bounds. */
    public boolean isValid() {
        return bounds.isValid();
    }

    public boolean isRotated() {
        return bounds.isValid() && !axisZ.isZero() && !axisX.isZero() && !axisY.isZero();
    }

    /**
     * Only the rotation and scale part is applied to the axes, and they are renormalized, so
     * scaling in the transform changes neither the axes' length nor the box size; the center gets
     * the full transform.
     */
    public OrientedBox transform(Matrix42 transform) {
        // Copy of the transform without translation, for the axes
        Matrix42 m = new Matrix42(Objects.requireNonNull(transform));
        m.setTranslation(0, 0, 0);

        axisX.mul(m).normalize();
        axisY.mul(m).normalize();
        axisZ.mul(m).normalize();
        center.mul(transform);
        updateMatrix();

        return this;
    }

    public OrientedBox applyRotation(Quaternion2 quaternion) {
        // Rotate the current axes by the quaternion
        axisX.rotate(quaternion).normalize();
        axisY.rotate(quaternion).normalize();
        axisZ.rotate(quaternion).normalize();
        updateMatrix();
        return this;
    }

    public static class Edge {
        public final Vector32 start = new Vector32(0.0f);
        public final Vector32 end = new Vector32(0.0f);

        public Edge(Vector32 a, Vector32 b) {
            this.start.setVector(a);
            this.end.setVector(b);
        }
    }
}
