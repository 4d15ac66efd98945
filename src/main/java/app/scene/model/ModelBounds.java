/*
 * Computes and caches spatial data for one placed model instance: a model-space oriented box and
 * its world-space copy, a convex hull of vertex positions, ray picks against the box or the
 * triangles, and a per-material surface point. The constructor and setOffset both fold each
 * enabled, non-shadow node part into an axis-aligned box, turn it into the oriented box, then
 * transform a copy by the instance matrix. setTransform and setOffset keep the two boxes in step.
 * setOffset also clears the hull cache because it moves the nodes. getBounds builds on getCenter's
 * hull copy, and getAttribute memoizes its result per material id.
 */
package app.scene.model;

import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.GdxRuntimeException;

import app.comparator.ConvexHull;
import app.comparator.OrientedBox;
import app.collections.InnerArray;
import app.graphics.math.Quaternion2;
import app.physics.geometry.Ray2;
import app.render.model.node.ShaderSource;
import app.view.overlay.RayPicking;
import gfx.math.vector3.Vector32;
import gfx.matrix.Matrix42;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.Map;

public class ModelBounds implements ShaderSource {
	/**
	 * Number of rays getAttribute fires per material before it falls back to the centre of that
	 * material's box.
	 */
	private static final int SAMPLES = 256;

	public final ModelSceneInstance instance;

	public final OrientedBox bounds;
	public final OrientedBox transformedBounds;

	/**
	 * Built lazily by getCenter from all nodes and reset to null by setOffset; getCenter hands out
	 * merged copies rather than this object.
	 */
	public ConvexHull cachedHull;

	/**
	 * Maps a material id to the surface point found by getAttribute. Entries are added only when
	 * missing, and getAttribute returns copies of them.
	 */
	public final Map<String, Vector32> boundsCache = new HashMap<>();

	public ModelBounds(ModelSceneInstance instance) {
		this.instance = instance;
		BoundingBox aabb = new BoundingBox();
		OrientedBox obb = new OrientedBox();
		for (int i = 0, n = instance.instance.nodes.size; i < n; i++) {
			Node node = instance.instance.nodes.get(i);

			extendBounds(node, aabb);
		}
		var min = aabb.min;
		var max = aabb.max;
		// The box starts axis-aligned in model space. transformedBounds is a separate copy, so
		// bounds stays an untouched source that can be transformed again later.
		obb.setFromEndpoints(new Vector32(min.x, min.y, min.z), new Vector32(max.x, max.y, max.z));

		bounds = obb;
		OrientedBox transformed = new OrientedBox(obb);
		transformed.transform(instance.t_transform);
		transformedBounds = transformed;
	}

	/**
	 * Grows input by every enabled part of node and, recursively, of its children, using each
	 * node's global transform, and returns the same box. Parts whose material id is
	 * "Material__Shadow" in any letter case are left out, so shadow geometry never widens the
	 * bounds.
	 */
	public static BoundingBox extendBounds(Node node, BoundingBox input) {
		for (int i = 0, n = node.parts.size; i < n; i++) {
			NodePart part = node.parts.get(i);
			if (!part.enabled || part.material.id.equalsIgnoreCase("Material__Shadow")) {
				continue;
			}

			MeshPart meshPart = part.meshPart;
			meshPart.mesh.extendBoundingBox(input, meshPart.offset, meshPart.size, node.globalTransform);
		}

		for (int i = 0, n = node.getChildCount(); i < n; i++) {
			extendBounds(node.getChild(i), input);
		}
		return input;
	}

	/**
	 * Adds the positions of every vertex in each enabled, non-shadow part's mesh, moved by the
	 * node's global transform, to hull.hullPoints. It then recurses into the children, so one hull
	 * gathers the points of a whole node tree. The hull is rebuilt after each node once it holds
	 * at least four points.
	 */
	public static ConvexHull collectVertices(Node node, ConvexHull hull) {
		InnerArray<Vector32> verts = new InnerArray<>(16);

		for (int i = 0, n = node.parts.size; i < n; i++) {
			NodePart part = node.parts.get(i);
			if (!part.enabled || part.material.id.equalsIgnoreCase("Material__Shadow")) {
				continue;
			}

			MeshPart meshPart = part.meshPart;

			// Bytes per vertex divided by four gives floats per vertex, which is the stride of the
			// loop below. The first three floats of each vertex are taken as its position.
			int vertSize = meshPart.mesh.getVertexSize() / 4;
			// The array is sized from the vertex count, so it matches the vertex data the mesh
			// holds.
			float[] vertices = meshPart.mesh.getVertices(new float[meshPart.mesh.getNumVertices() * vertSize]);

			for (int j = 0, vn = vertices.length; j < vn; j += vertSize) {
				Vector32 point = new Vector32(vertices[j], vertices[j + 1], vertices[j + 2]);
				verts.add(point);
			}
		}

		Matrix42 mat = new Matrix42(node.globalTransform.val);
		for (var v : verts) v.mul(mat);
		hull.hullPoints.addAll(verts);
		if (hull.hullPoints.size >= 4) hull.buildHull(hull.hullPoints);

		for (int i = 0, n = node.getChildCount(); i < n; i++) {
			collectVertices(node.getChild(i), hull);
		}
		return hull;
	}

	/**
	 * A miss on the world-space box returns NONE without testing any triangles. Bounding-box mode
	 * returns the box hit distance with an empty label.
	 */
	@Override
	public Intersection createShader(Ray2 ray, IntersectionMode mode) {
		Intersection inter = Intersection.NONE;

		var opt = transformedBounds.rayIntersection(ray);
		if (opt.isValid()) {
			switch (mode) {
				case GLOBALBOUNDINGBOX_INTERSECTION -> {
					return new Intersection(opt.value, "");
				}
				// The two triangle branches differ only in the picking call. Each moves the ray
				// into model space, keeps the nearest valid node hit, and converts that hit back
				// into a world distance.
				case TRIANGLE_INTERSECTION -> {
					// Pick in model space, then map the hit point back to world space
					Ray2 localRay = new Ray2(ray.origin, ray.direction);
					Matrix42 inverse = new Matrix42(instance.t_transform);
					inverse.invert();
					localRay.origin.mul(inverse);
					Vector32 localDir = localRay.direction;
					// Zeroing the translation before transforming the direction keeps the
					// inverse's translation from being added to a direction vector.
					inverse.setTranslation(0.0f, 0.0f, 0.0f);
					localDir.mul(inverse);
					localDir.normalize();

					Intersection closest = inter;
					for (Node node : instance.instance.nodes) {
						Intersection hit = RayPicking.pickNode(localRay, (ModelResource) instance.delegate, node);
						if (hit.isValid() && (!closest.isValid() || hit.value < closest.value)) {
							closest = hit;
						}
					}
					// Local distances are measured along a normalized model-space direction, so
					// under scaling they differ from world distances. Mapping the hit point back
					// and measuring it along the original ray restores world units. The final
					// isValid check chooses between this pick and NONE.
					Vector32 point = localRay.pointAt(closest.value);
					point.mul(instance.t_transform);
					Intersection pick = new Intersection(ray.distanceAlong(point), closest.label);
					return pick.isValid() ? pick : inter;
				}
				default -> {
					// Pick in model space, then map the hit point back to world space
					Ray2 localRay = new Ray2(ray.origin, ray.direction);
					Matrix42 inverse = new Matrix42(instance.t_transform);
					inverse.invert();
					localRay.origin.mul(inverse);
					Vector32 localDir = localRay.direction;
					inverse.setTranslation(0.0f, 0.0f, 0.0f);
					localDir.mul(inverse);
					localDir.normalize();

					Intersection closest = inter;
					for (Node node : instance.instance.nodes) {
						Intersection hit = RayPicking.pickFirstNode(localRay, (ModelResource) instance.delegate, node);
						if (hit.isValid() && (!closest.isValid() || hit.value < closest.value)) {
							closest = hit;
						}
					}
					Vector32 point = localRay.pointAt(closest.value);
					point.mul(instance.t_transform);
					Intersection pick = new Intersection(ray.distanceAlong(point), closest.label);
					return pick.isValid() ? pick : inter;
				}
			}
		}
		return inter;
	}

	/**
	 * Returns a fresh hull from getCenter placed in world space. The centroid and each point are
	 * shifted by cs (the centroid minus scratch) before the transform and by the rotated cs after
	 * it. When scratch equals the centroid, cs is zero and the points are simply multiplied by the
	 * instance matrix. The centroid uses a matrix rebuilt from the rotation, translation and
	 * scale, while the points use the instance matrix itself.
	 */
	@Override
	public ConvexHull getBounds() {
		var bnds = getCenter();

		Matrix42 tr = instance.t_transform;
		Quaternion2 rot = new Quaternion2();
		tr.getRotation(rot, true);
		bnds.transform.setFrom(rot);
		Vector32 cs = new Vector32(bnds.centroid);
		cs.subVector(bnds.scratch);
		Vector32 rotatedCs = new Vector32(cs);
		rotatedCs.rotate(rot);

		Vector32 translation = new Vector32(0.0f);
		tr.getTranslation(translation);
		Vector32 scale = new Vector32(0.0f);
		tr.getScale(scale);
		Matrix42 rigid = new Matrix42(rot, translation, scale);

		// Transform
		bnds.centroid.subVector(cs);
		bnds.centroid.mul(rigid);
		bnds.centroid.addVector(rotatedCs);
		for (var v : bnds.hullPoints) {
			v.subVector(cs);
			v.mul(tr);
			v.addVector(rotatedCs);
		}

		return bnds;
	}

	/**
	 * Builds the hull on first use by walking each top-level node together with its children, then
	 * returns a new hull merged from the cached one.
	 */
	@Override
	public ConvexHull getCenter() {
		if (cachedHull == null) {
			cachedHull = new ConvexHull();
			for (int i = 0, n = instance.instance.nodes.size; i < n; i++) {
				Node node = instance.instance.nodes.get(i);
				collectVertices(node, cachedHull);
			}
		}

		// The cached hull is built once per offset and never changed. Callers get a merged copy
		// they are free to transform.
		ConvexHull copy = new ConvexHull();
		copy.merge(cachedHull);
		return copy;
	}

	/**
	 * Starting again from the model-space box keeps successive transforms from piling up on
	 * transformedBounds.
	 */
	@Override
	public void setTransform(Matrix42 newTransformCache) {
		transformedBounds.setFrom(bounds);
		transformedBounds.transform(newTransformCache);
		instance.setMatrix(newTransformCache);
	}

	/**
	 * Finds a point on the surface of the parts that use material, matched by exact,
	 * case-sensitive id, and caches it. The union of those parts' stored mesh bounds gives a box.
	 * Rays fired from above its horizontal extent aim at the box centre, and the first surface hit
	 * is kept. If no ray hits, the box centre is cached; a zero-length extent caches a zero
	 * vector.
	 */
	@Override
	public Vector32 getAttribute(String material) {
		if (!boundsCache.containsKey(material)) {
			final var baseSelectionpoint = new Vector32(Float.POSITIVE_INFINITY);
			final var selectionMax = new Vector32(Float.NEGATIVE_INFINITY);

			final var selectionpoint = new Vector32(0.0f);
			final var dim = new Vector32(Float.NEGATIVE_INFINITY);

			for (Node node : instance.instance.nodes) {
				for (NodePart part : node.parts) {
					if (!part.enabled) continue;
					if (!part.material.id.equals(material)) continue;

					var bounds = ((ModelResource) instance.delegate).getBounds(part.meshPart.mesh.hashCode());

					baseSelectionpoint.setValues(
							Math.min(baseSelectionpoint.x, bounds.min.x),
							Math.min(baseSelectionpoint.y, bounds.min.y),
							Math.min(baseSelectionpoint.z, bounds.min.z)
					);
					selectionMax.setValues(
							Math.max(selectionMax.x, bounds.max.x),
							Math.max(selectionMax.y, bounds.max.y),
							Math.max(selectionMax.z, bounds.max.z)
					);

					// Extent and centre are recomputed after each part, so they always describe
					// the union so far.
					dim.setVector(selectionMax);
					dim.subVector(baseSelectionpoint);
					selectionpoint.setVector(selectionMax);
					selectionpoint.addVector(baseSelectionpoint);
					selectionpoint.scale(0.5f);
				}
			}

			if (dim.len2() != 0) {
				// Determine top sky bound
				Vector32 sky = new Vector32(selectionpoint);
				// The rays start one full box height above the centre, which is half a height
				// above the top of the box.
				sky.add(0, dim.y, 0);

				// Determine rays to fire to find an intersection,
				// spread in a golden-angle spiral over the horizontal extent
				final float phi = (float) ((3.0 - Math.sqrt(5.0)) * Math.PI);

				// The horizontal diagonal of the box sets the spiral's outer radius.
				float size = (float) Math.sqrt(dim.x * dim.x + dim.z * dim.z);

				Vector32 vectorResult = null;
				for (int i = 0; i < SAMPLES; ++i) {
					// The radius grows with the square root of the index, which gives roughly
					// equal area per sample. For example, i = 0 starts over the centre, i = 64
					// sits at half the diagonal, and i = 255 lies just under the full diagonal.
					float theta = (float) (Math.sqrt(i) / Math.sqrt(SAMPLES)) * size;

					Vector32 skyPos = new Vector32(sky);
					double angle = i * phi;
					skyPos.add((float) (Math.cos(angle) * theta), 0, (float) (Math.sin(angle) * theta));
					Vector32 dir = new Vector32(selectionpoint);
					dir.subVector(skyPos);
					dir.normalize();

					Ray2 ray = new Ray2(skyPos, dir);

					Intersection intersection = null;
					nodes:
					for (Node node : instance.instance.nodes) {
						for (NodePart part : node.parts) {
							if (!part.enabled) continue;
							if (!part.material.id.equals(material)) continue;

							var bounds = ((ModelResource) instance.delegate).getBounds(part.meshPart.mesh.hashCode());

							MeshPart meshPart = part.meshPart;
							FloatBuffer verticesBuffer = meshPart.mesh.getVerticesBuffer();
							ShortBuffer indicesBuffer = meshPart.mesh.getIndicesBuffer();
							VertexAttribute position = meshPart.mesh.getVertexAttribute(VertexAttributes.Usage.Position);
							// Attribute offset and vertex size are in bytes, and dividing by four
							// turns them into float positions. For example, with a 32-byte vertex
							// and the position at offset 0, vertex index 5 starts at float 40.
							int positionOffset = position.offset / 4;
							int vertSize = meshPart.mesh.getVertexSize() / 4;
							int indexOffset = meshPart.offset;
							int indexCount = meshPart.size;
							if (position.numComponents != 3) {
								throw new GdxRuntimeException("Need regular triangles");
							}

							// First triangle hit in front of the ray origin
							Intersection hit = Intersection.NONE;
							if (bounds.intersects(ray)) {
								Vector32 first = new Vector32(0.0f);
								Vector32 third = new Vector32(0.0f);
								Vector32 second = new Vector32(0.0f);
								// Triangles are tested in buffer order and the first one with a
								// positive distance is taken, not the nearest. Positions come
								// straight from the vertex buffer with no node transform applied.
								for (int t = 0; t < indexCount; t += 3) {
									int index = indexOffset + t;
									// The & 0xFFFF mask reads each short index as unsigned, so
									// indices above 32767 don't turn negative.
									int firstIndex = (indicesBuffer.get(index) & 0xFFFF) * vertSize + positionOffset;
									int secondIndex = (indicesBuffer.get(index + 1) & 0xFFFF) * vertSize + positionOffset;
									int thirdIndex = (indicesBuffer.get(index + 2) & 0xFFFF) * vertSize + positionOffset;
									first.setValues(verticesBuffer.get(firstIndex), verticesBuffer.get(firstIndex + 1),
											verticesBuffer.get(firstIndex + 2));
									second.setValues(verticesBuffer.get(secondIndex), verticesBuffer.get(secondIndex + 1),
											verticesBuffer.get(secondIndex + 2));
									third.setValues(verticesBuffer.get(thirdIndex), verticesBuffer.get(thirdIndex + 1),
											verticesBuffer.get(thirdIndex + 2));
									float distance = RayPicking.rayTriangleDistance(ray, first, second, third);
									if (distance > 0.0f) {
										hit = new Intersection(distance, "");
										break;
									}
								}
							}

							if (hit.isValid()) {
								intersection = hit;
								// The labelled break ends the search over all nodes for this ray
								// as soon as one part reports a hit.
								break nodes;
							}
						}
					}

					if (intersection != null && intersection.isValid()) {
						vectorResult = ray.pointAt(intersection.value);
						break;
					}
				}

				if (vectorResult != null) {
					boundsCache.put(material, vectorResult);
				} else {
					boundsCache.put(material, new Vector32(selectionpoint.x, selectionpoint.y, selectionpoint.z));
				}
			} else {
				boundsCache.put(material, new Vector32(0.0f));
			}
		}
		// A copy is returned so callers cannot change the cached point.
		return new Vector32(boundsCache.get(material));
	}

	/**
	 * Moves each top-level node by offset and recalculates its transforms, then rebuilds both
	 * boxes from the moved geometry using the current instance matrix. Clearing cachedHull makes
	 * the next getCenter collect vertices from the new positions.
	 */
	@Override
	public void setOffset(Vector32 offset) {
		instance.instance.nodes.forEach(node -> {
			node.translation.add(offset.x, offset.y, offset.z);
			node.calculateTransforms(true);
		});
		BoundingBox aabb = new BoundingBox();
		bounds.reset();
		for (int i = 0, n = instance.instance.nodes.size; i < n; i++) {
			Node node = instance.instance.nodes.get(i);

			extendBounds(node, aabb);
		}
		var min = aabb.min;
		var max = aabb.max;
		bounds.setFromEndpoints(new Vector32(min.x, min.y, min.z), new Vector32(max.x, max.y, max.z));
		transformedBounds.setFrom(bounds);
		transformedBounds.transform(instance.t_transform);
		cachedHull = null;
	}

	/**
	 * Returns the held world-space box itself, so any change a caller makes to it persists until
	 * the next setTransform or setOffset resets it.
	 */
	@Override
	public OrientedBox getMin() {
		return transformedBounds;
	}

	/**
	 * Returns a copy of the model-space box, leaving the source used by setTransform untouched.
	 */
	@Override
	public OrientedBox getMax() {
		return bounds.copy();
	}
}
