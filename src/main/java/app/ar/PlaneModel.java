/*
 * Wraps an ARCore Plane for the scene. The constructor combines a scene origin with the plane's
 * centre pose, turns the translation into millimetres, and builds a mesh from the plane's boundary
 * polygon. The nested PlaneMesh reads the polygon's x/z pairs, triangulates them with libGDX's
 * DelaunayTriangulator and lays the points flat in the XZ plane in millimetres. getPlaneType asks
 * the plane each time instead of using the stored flag.
 */
package app.ar;

import com.badlogic.gdx.math.DelaunayTriangulator;
import com.badlogic.gdx.utils.ShortArray;
import com.google.ar.core.Plane;

import ar.evtelin.PlaneOrientation;
import ar.evtelin.Tracked;
import gfx.matrix.Matrix42;
import gfx.math.vector2.Vector22;
import gfx.math.vector3.Vector32;

import java.nio.FloatBuffer;

public class PlaneModel implements Tracked {

	public final String id;
	public final boolean isHorizontal;
	public final Matrix42 planePose;
	public final Vector32 localPosition;
	public final PlaneMesh mesh;
	public final Plane plane;
	public final Vector22 extent;

	public PlaneModel(Plane plane, Matrix42 sceneOrigin, boolean canProvideOcclusions) {
		if (plane == null) {
			throw new NullPointerException("plane cannot be null");
		}
		this.plane = plane;
		// The flag is taken from canProvideOcclusions as given, not from the plane's type.
		isHorizontal = canProvideOcclusions;
		// Two models of the same plane get the same id as long as its hashCode is unchanged.
		id = "Plane" + plane.hashCode();

		float[] matrix = new float[16];
		plane.getCenterPose().toMatrix(matrix, 0);
		final Matrix42 t = new Matrix42(sceneOrigin);
		t.mul(new Matrix42(matrix));
		planePose = t;

		// Convert to millimeters
		Vector32 position = new Vector32(planePose.getTranslation());
		// An offset of 1.5 becomes 1500; only the translation is scaled, while the rotation part
		// of the pose is left as is.
		position.scale(1000F);
		localPosition = position;
		planePose.setTranslation(this.localPosition);
		mesh = new PlaneMesh("Mesh-" + id, plane);
		// Extent along the plane's local X and Z, in millimetres.
		extent = new Vector22(plane.getExtentX() * 1000, plane.getExtentZ() * 1000);

		// Up axis transformed by the plane pose
		new Vector32(Vector32.Y).mul(planePose);
	}

	@Override public PlaneOrientation getPlaneType() {
		Plane.Type type = plane.getType();
		// Any type other than the two horizontal ones counts as VERTICAL.
		if (type != Plane.Type.HORIZONTAL_DOWNWARD_FACING && type != Plane.Type.HORIZONTAL_UPWARD_FACING) {
			return PlaneOrientation.VERTICAL;
		}
		return PlaneOrientation.HORIZONTAL;
	}

	public static class PlaneMesh {
		public final float[] vertices;
		public final int[] indices;
		public final int triangleCount;
		public final int vertexCount;


		public PlaneMesh(String id, Plane plane) {
			FloatBuffer polygonBuffer = plane.getPolygon();
			// Rewinding makes reading start at the first float, whatever the buffer's position
			// was.
			polygonBuffer.rewind();
			// Counts floats, two per point, until it is halved below.
			int vertexCount = polygonBuffer.capacity();
			float[] polygon = new float[vertexCount];
			polygonBuffer.get(polygon);

			DelaunayTriangulator triangulator = new DelaunayTriangulator();
			// false tells the triangulator the points are not sorted.
			ShortArray triangles = triangulator.computeTriangles(polygon, false);

			int indexCount = triangles.size;
			triangleCount = indexCount / 3;
			indices = new int[indexCount];

			for (int i = 0; i < triangles.size; i++) {
				indices[i] = triangles.get(i);
			}

			// A polygon of 8 floats gives 4 vertices and 12 floats in vertices.
			this.vertexCount = vertexCount / 2;
			vertices = new float[this.vertexCount * 3]; // Three vector components per vertex

			int i = 0;
			for (int v = 0; v < this.vertexCount; v++) {
				Vector32 point = new Vector32(polygon[i++], 0F, polygon[i++]);

				// Place the point on the XZ plane and convert to millimeters
				vertices[v * 3] = point.x * 1000;
				vertices[v * 3 + 1] = point.y * 1000;
				vertices[v * 3 + 2] = point.z * 1000;
			}
		}
	}
}
