package app.view.overlay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;

import app.comparator.BoxFrame;
import app.physics.geometry.Ray2;
import app.render.model.node.ShaderSource.Intersection;
import app.scene.model.ModelResource;
import gfx.matrix.Matrix42;
import gfx.math.vector3.Vector32;

/** Ray picking utilities for model nodes. */
public final class RayPicking {

  /**
   * Shared across all calls and keyed by mesh hashCode. Entries are only ever added, never
   * removed.
   */
  public static final HashMap<Integer, BoxFrame> boundingBoxCache = new HashMap<>();

  /**
   * Performs ray picking against the specified node and its children.
   *
   * @param boundingBoxes
   *          Optional param to optimize bounding box calculation
   *
   * @return the closest intersection, or {@link Intersection#NONE} if nothing was intersected.
   */
  public static Intersection pickNode(Ray2 ray, ModelResource boundingBoxes, Node root) {
    // All intersection math below uses this ray, which is expressed in the node's space.
    Ray2 ray2 = new Ray2(ray.origin, ray.direction);

    Intersection bestIntersection = new Intersection(Float.POSITIVE_INFINITY, "");
    Matrix42 inverse = new Matrix42(root.globalTransform.val);
    inverse.invert();
    ray2.origin.mul(inverse);
    Vector32 dir = ray2.direction;
    inverse.setTranslation(0, 0, 0);
    dir.mul(inverse);
    dir.nor();

    for (int index = 0; index < root.parts.size; ++index) {
      NodePart nodePart = root.parts.get(index);
      MeshPart meshPart = nodePart.meshPart;
      FloatBuffer vertices = meshPart.mesh.getVerticesBuffer();
      ShortBuffer indices = meshPart.mesh.getIndicesBuffer();
      VertexAttribute attr = meshPart.mesh.getVertexAttribute(VertexAttributes.Usage.Position);
      // Attribute offsets and vertex size are in bytes, and the buffer holds floats. An offset of
      // 12 bytes becomes index 3.
      int positionOffset = attr.offset / 4;
      int vertexSize = meshPart.mesh.getVertexSize() / 4;
      int indexOffset = meshPart.offset;
      int numIndices = meshPart.size;

      // Parts using the shadow material are never pickable.
      boolean shadows = nodePart.material.id.equals("Material__Shadow");
      if (shadows) {
        continue;
      }

      // The triangle loop reads exactly x, y and z for each vertex, so any other position layout
      // is rejected.
      if (attr.numComponents != 3) {
        throw new GdxRuntimeException("Need regular triangles");
      }


      int meshHashCode = meshPart.mesh.hashCode();
      // Bounding box
      BoxFrame boundingBox;
      // Bounds from the model resource are used first. If they are missing, the shared cache is
      // tried.
      if (boundingBoxes != null) {
        boundingBox = boundingBoxes.getBounds(meshHashCode);
      } else {
        boundingBox = boundingBoxCache.get(meshHashCode);
      }

      // Bounds are computed from the mesh on a miss and stored in the shared cache only. This
      // happens even when a model resource was passed in.
      if (boundingBox == null) {
        BoundingBox bbox = meshPart.mesh.calculateBoundingBox();
        boundingBox = new BoxFrame();
        boundingBox.extend(bbox.min.x, bbox.min.y, bbox.min.z);
        boundingBox.extend(bbox.max.x, bbox.max.y, bbox.max.z);
        boundingBoxCache.put(meshHashCode, boundingBox);
        Gdx.app.log("Ray Test performance warning",
            "No pre-calculated bbox for mesh " + meshPart.mesh.hashCode());
      }

      // if ray doesn't intersect bounding box, disregard current mesh
      if (!boundingBox.intersects(ray2)) {
        continue;
      }

      Vector32 vertex1 = new Vector32(0);
      Vector32 vertex2 = new Vector32(0);
      Vector32 vertex3 = new Vector32(0);

      // Ray-trace every triangle
      for (int i = 0; i < numIndices; i += 3) {
        // For index 7 with 8 floats per vertex and position offset 0, x is at float 56, followed
        // by y and z.
        int i1 = (indices.get(indexOffset + i + 0) & 0xFFFF) * vertexSize + positionOffset;
        int i2 = (indices.get(indexOffset + i + 1) & 0xFFFF) * vertexSize + positionOffset;
        int i3 = (indices.get(indexOffset + i + 2) & 0xFFFF) * vertexSize + positionOffset;

        vertex1.setValues(vertices.get(i1), vertices.get(i1 + 1), vertices.get(i1 + 2));
        vertex2.setValues(vertices.get(i2), vertices.get(i2 + 1), vertices.get(i2 + 2));
        vertex3.setValues(vertices.get(i3), vertices.get(i3 + 1), vertices.get(i3 + 2));


        float dist = rayTriangleDistance(ray2, vertex1, vertex2, vertex3);
        // A result of 0 means no hit, and negative values lie behind the origin. Only the nearest
        // positive distance is kept.
        if (dist > 0 && dist < bestIntersection.value) {
          bestIntersection = new Intersection(dist, nodePart.material.id);
        }
      }
    }

    for (Node child : root.getChildren()) {
      // Children are tested with the caller's ray, since each applies its own global transform.
      // The closest hit over the whole subtree wins.
      Intersection curIntersection = pickNode(ray, boundingBoxes, child);
      if (curIntersection.isValid() && curIntersection.value < bestIntersection.value) {
        bestIntersection = curIntersection;
      }
    }

    // The NONE constant is returned instead of the placeholder that was created at infinite
    // distance.
    if (!bestIntersection.isValid()) {
      return Intersection.NONE;
    }
    return bestIntersection;
  }

  /**
   * Based on Möller–Trumbore algorithm.
   */
  public static float rayTriangleDistance(Ray2 ray2, Vector32 vertex1, Vector32 vertex2,
      Vector32 vertex3) {
    // Find vectors for two edges sharing vertex1
    Vector32 edge1 = new Vector32(vertex2);
    edge1.subVector(vertex1);
    Vector32 edge2 = new Vector32(vertex3);
    edge2.subVector(vertex1);

    // Triangle normal
    Vector32 normal = new Vector32(edge1);
    normal.crossVector(edge2);

    // If the normal points along the ray, the triangle is 'back facing'
    if (normal.dotVector(ray2.direction) > 0) {
      return 0;
    }

    // Begin calculating determinant - also used to calculate U parameter
    Vector32 pvec = new Vector32(ray2.direction);
    pvec.crossVector(edge2);
    float det = edge1.dotVector(pvec);

    // ray and triangle are parallel if det is 0
    if (det == 0) {
      return 0;
    }

    float inv_det = 1 / det;

    // vector from vertex 1 to ray origin
    Vector32 tvec = new Vector32(ray2.origin);
    tvec.subVector(vertex1);

    // Calculate u parameter and test bound
    float u = tvec.dotVector(pvec) * inv_det;

    // The intersection lies outside of the triangle
    if (u < 0 || u > 1) {
      return 0;
    }

    Vector32 qvec = new Vector32(tvec);
    qvec.crossVector(edge1);

    // Calculate V parameter and test bound
    float v = ray2.direction.dotVector(qvec) * inv_det;

    // The intersection lies outside of the triangle
    if (!(v >= 0 && u + v <= 1)) {
      return 0;
    }

    // This is the distance along the ray. It is in the ray's own units because the direction was
    // normalized.
    float dst = edge2.dotVector(qvec) * inv_det;

    return dst;
  }

  /**
   * Returns the first hit found in traversal order, not the nearest one. boundingBoxes must be
   * non-null and have bounds for every mesh, because there is no fallback here.
   */
  public static Intersection pickFirstNode(Ray2 ray, ModelResource boundingBoxes,
      Node root) {
    Matrix42 inverse = new Matrix42(root.globalTransform.val);
    inverse.invert();

    Ray2 ray2 = new Ray2(ray.origin, ray.direction);

    // Position ray
    ray2.origin.mul(inverse);

    // Only rotate the direction (no translation)
    Vector32 dir = ray2.direction;
    inverse.setTranslation(0, 0, 0);
    dir.mul(inverse);
    dir.nor();

    for (int index = 0; index < root.parts.size; ++index) {
      NodePart nodePart = root.parts.get(index);
      MeshPart meshPart = nodePart.meshPart;
      FloatBuffer vertices = meshPart.mesh.getVerticesBuffer();
      ShortBuffer indices = meshPart.mesh.getIndicesBuffer();
      VertexAttribute attr = meshPart.mesh.getVertexAttribute(VertexAttributes.Usage.Position);
      int positionOffset = attr.offset / 4;
      int vertexSize = meshPart.mesh.getVertexSize() / 4;
      int indexOffset = meshPart.offset;
      int numIndices = meshPart.size;

      boolean shadowNode = nodePart.material.id.equals("Material__Shadow");
      if (shadowNode) {
        continue;
      }

      if (attr.numComponents != 3) {
        throw new GdxRuntimeException("Need regular triangles");
      }

      int meshHashCode = meshPart.mesh.hashCode();
      // Bounding box
      BoxFrame boundingBox = boundingBoxes.getBounds(meshHashCode);

      // if ray doesn't intersect bounding box, disregard current mesh
      if (!boundingBox.intersects(ray2)) {
        continue;
      }

      // Ray-trace every triangle
      Vector32 vertex1 = new Vector32(0);
      Vector32 vertex2 = new Vector32(0);
      Vector32 vertex3 = new Vector32(0);

      for (int i = 0; i < numIndices; i += 3) {
        int i1 = (indices.get(indexOffset + i + 0) & 0xFFFF) * vertexSize + positionOffset;
        int i2 = (indices.get(indexOffset + i + 1) & 0xFFFF) * vertexSize + positionOffset;
        int i3 = (indices.get(indexOffset + i + 2) & 0xFFFF) * vertexSize + positionOffset;

        vertex1.setValues(vertices.get(i1), vertices.get(i1 + 1), vertices.get(i1 + 2));
        vertex2.setValues(vertices.get(i2), vertices.get(i2 + 1), vertices.get(i2 + 2));
        vertex3.setValues(vertices.get(i3), vertices.get(i3 + 1), vertices.get(i3 + 2));

        float dist = rayTriangleDistance(ray2, vertex1, vertex2, vertex3);
        // Stops at the first triangle in front of the origin.
        if (dist > 0) {
          return new Intersection(dist, nodePart.material.id);
        }
      }
    }

    for (Node child : root.getChildren()) {
      // Children receive the caller's ray, not the transformed one.
      Intersection curIntersection = pickFirstNode(ray, boundingBoxes, child);
      if (curIntersection.isValid()) {
        return curIntersection;
      }
    }

    return Intersection.NONE;
  }
}
