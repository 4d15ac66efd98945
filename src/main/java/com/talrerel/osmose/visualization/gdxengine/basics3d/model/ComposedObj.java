/*
 * Groups child scene objects under one parent and forwards most operations to them: visibility,
 * crop state, shading, selection, picking, filtering and ray intersection. It also caches a local
 * and a world bounding box built from the children. addChild, removeChild, updateMatrix and
 * setPhysicMode mark that cache dirty in this object and every composed ancestor, and the next
 * getObjectBoundingBox or getWorldBoundingBox call rebuilds both boxes. PoiObj children are left
 * out of every box and hull built here, and room boxes whose origin height is under the floor
 * threshold are stretched toward a default ceiling. In box outline mode, selection is drawn as a
 * LineBox child rather than passed down.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

import app.furniture.GroupObj;
import app.furniture.LineBox;
import app.command.action.NoOpHolder;
import app.comparator.ConvexHull;
import app.comparator.OrientedBox;
import scene.objects.composed.ComposedBoundsUpdater;
import app.scene.points.PoiObj;
import app.view.overlay.PhysicsMode;
import app.ecs.Component;
import engine.ecs.transform.TransformComponent;
import engine.ecs.transform.TransformSystem;
import app.collections.InnerArray;
import app.collections.filter.Filterable;
import app.collections.filter.Filters;
import app.assets.descriptors.SourcedDescriptor;
import app.render.model.node.ShaderSource.Intersection;
import app.render.model.node.ShaderSource.IntersectionMode;
import gfx.matrix.Matrix42;
import gfx.math.vector2.Vector22;
import gfx.math.vector3.Vector32;
import app.graphics.math.Quaternion2;
import app.physics.geometry.Ray2;
import d.a.e.a.e.h.d.selection.SelectionStyles;
import d.a.e.a.e.h.d.selection.SelectionStyles.OutlineMode;
import d.a.e.a.e.h.d.selection.SelectionStyles.SelectionGroup;
import app.render.shader4.ValueHolder;

import java.util.Map;

public abstract class ComposedObj extends BasicObj {

	/**
	 * Origin height below which a room's box is handed to enlargeRoomBox by each of the three box
	 * builders in this class.
	 */
	public static final int TRESHOLD_ISFLOOR = 500;
	/**
	 * Y value that an enlarged room box is always expanded to include.
	 */
	private static final int DEFAULT_CEILING_HEIGHT = 3000;
	/**
	 * Set by addCropMask and read by isCrop; separate from isCropped, which enableCropEffect and
	 * disableCropEffect set.
	 */
	public boolean crop;
	/**
	 * Children in insertion order; addChild and removeChild mark the cached boxes dirty whenever
	 * this list changes.
	 */
	private final InnerArray<BasicObj> children = new InnerArray<BasicObj>(16);
	/**
	 * Local-space box built from each child's box under its local matrix; valid only while
	 * isBoundingBoxDirty is false.
	 */
	public final OrientedBox boundingBox = new OrientedBox();
	/**
	 * The local box transformed by this object's own matrix, rebuilt together with boundingBox.
	 */
	public final OrientedBox worldBoundingBox = new OrientedBox();
	/**
	 * Starts true so the first box read triggers a rebuild.
	 */
	public boolean isBoundingBoxDirty = true;
	private boolean isCropped;
	/**
	 * Non-null only in box outline mode while selected; isSelected also counts it as a selection.
	 */
	private LineBox selectionBox;

	/**
	 * The crop effect state is copied from the parent at creation, and a composed parent then
	 * registers this object as a child, which dirties that parent's boxes.
	 */
	public ComposedObj(final BasicObj parent) {
		super(parent);
		if (parent != null)
			if (parent.isCropped())
				enableCropEffect();
			else
				disableCropEffect();

		if (parent instanceof ComposedObj)
			((ComposedObj) parent).addChild(this);
	}

	// Extends a low room box up to the default ceiling height
	public static void enlargeRoomBox(final OrientedBox box) {
		// Example: origin.y 200 and corner.y -300 give newMinY = -300 - 100 + 200 = -200, so
		// newHeight = 200 + 200 = 400; with corner.y 100, newMinY is 200 and newHeight stays 200.
		final Vector32 origin = box.getOrigin();
		final float minY = box.getCorner().y;
		final float newMinY = minY - origin.y / 2f + origin.y;
		final float newHeight = newMinY < 0f ? origin.y + Math.abs(newMinY) : origin.y;
		box.setCenterFromVector(new Vector32(0f, newHeight, 0f));
		box.expandToInclude(new Vector32(0f, DEFAULT_CEILING_HEIGHT, 0f));
	}

	@Override
	public void actionAttributes(final NoOpHolder actionner, final String iconStyle) {
		for (final BasicObj child : children) {
			child.actionAttributes(actionner, iconStyle);
		}
	}

	public void addChild(final BasicObj object) {
		children.add(object);
		setBoundingBoxDirty();
	}

	@Override
	public void addCropMask(final boolean cropped) {
		// The flag is stored here and then pushed down so every descendant gets the same crop
		// mask.
		crop = cropped;
		for (final BasicObj object : children) {
			object.addCropMask(cropped);
		}
	}

	@Override
	public void addNewComponent(final Component component) {
		super.addNewComponent(component);
		if (component instanceof TransformComponent) {
			final TransformComponent transform = (TransformComponent) component;
			// Each TransformComponent added gets its own ComposedBoundsUpdater bound to this
			// object as a change listener.
			final ComposedBoundsUpdater changeListener = new ComposedBoundsUpdater(this);
			transform.changeListeners.add(changeListener);
		}
	}

	@Override
	public boolean applyShade(final SourcedDescriptor shader) {
		// Starts true and ANDs each Shadable child's result, so one failing child gives false and
		// no Shadable children gives true.
		boolean r = true;
		for (final BasicObj object : children)
			if (object instanceof Shadable)
				r &= object.applyShade(shader);
		return r;
	}

	@Override
	public boolean applyShade(final SourcedDescriptor shader, final InnerArray<String> materialFilter) {
		boolean r = true;
		for (final BasicObj object : children)
			if (object instanceof Shadable)
				r &= object.applyShade(shader, materialFilter);
		return r;
	}

	@Override
	public void backupMaterials() {
		for (final BasicObj object : children)
			if (object instanceof Shadable)
				object.backupMaterials();
	}

	@Override
	public void clearAll() {
		// Both boxes are reset without setting the dirty flag, so the getters return the reset
		// boxes until something marks them dirty again.
		for (final BasicObj object : children)
			object.clearAll();
		boundingBox.reset();
		worldBoundingBox.reset();
	}

	@Override
	public void deselect(final SelectionGroup selectionGroup) {
		// In box mode only the LineBox is removed, and removeChild dirties the boxes; in every
		// other mode deselection is forwarded to each child.
		if (((ValueHolder.ValueBox<OutlineMode>) SelectionStyles.outlineMode).value == OutlineMode.BOX_MODE) {
			if (selectionBox != null) {
				removeChild(selectionBox);
				selectionBox.remove();
				selectionBox = null;
			}
		} else
			for (final BasicObj child : children) {
				child.deselect(selectionGroup);
			}
	}

	@Override
	public final void disableCropEffect() {
		isCropped = false;
		for (final BasicObj child : children) {
			child.disableCropEffect();
		}
	}

	@Override
	public final void enableCropEffect() {
		isCropped = true;
		for (final BasicObj child : children) {
			child.enableCropEffect();
		}
	}

	@Override
	public InnerArray filter(final Filterable.Matcher2 matcher) {
		return Filters.filter(this, matcher);
	}

	@Override
	public <Output extends BasicObj> InnerArray<Output> filter(
		final Filterable.Matcher2<BasicObj> matcher,
		final InnerArray<Output> result
	) {
		// Pre-order walk: this object is tested before its children, and every match is appended
		// to the caller's result, which is returned.
		if (matcher.matches(this))
			result.add((Output) this);
		for (final BasicObj child : children) {
			child.filter(matcher, result);
		}
		return result;
	}

	@Override
	public boolean get2DPick(final Vector22 coords) {
		// Stops at the first child reporting a pick; false when there are no children.
		for (final BasicObj child : children) {
			final boolean r = child.get2DPick(coords);
			if (r)
				return true;
		}
		return false;
	}

	/**
	 * Returns the backing list itself, so callers see later additions and removals.
	 */
	public Iterable<BasicObj> getComposedChildren() {
		return children;
	}

	@Override
	public OrientedBox getExternalModelBB() {
		return null;
	}

	@Override
	public Map<Pickable, OrientedBox> getInnerOBBs() {
		return null;
	}

	@Override
	public OrientedBox getObjectBoundingBox() {
		// Both getters share one flag, so a rebuild through either one serves the other too.
		if (isBoundingBoxDirty) {
			updateBoundingBoxes();
			isBoundingBoxDirty = false;
		}
		return boundingBox;
	}

	@Override
	public ConvexHull getObjectHull() {
		// Each non-PoiObj child's hull is moved by the child's position, its centroid set to that
		// position, and, when the rotation is usable, turned about that centroid before merging.
		final ConvexHull hull = new ConvexHull();
		for (final BasicObj object : children) {
			if (object instanceof PoiObj)
				continue;
			final ConvexHull childrenHull = object.getObjectHull();
			childrenHull.translate(object.getPosition());
			final Vector32 position = object.getPosition();
			childrenHull.centroid.setVector(position);
			final Quaternion2 rotation = object.getRotation();
			// Only a non-zero, finite rotation is applied to the hull
			final boolean validRotation = !(rotation.x == 0f && rotation.y == 0f && rotation.z == 0f && rotation.w == 0f
				|| Float.isInfinite(rotation.x) || Float.isNaN(rotation.x)
				|| Float.isInfinite(rotation.y) || Float.isNaN(rotation.y)
				|| Float.isInfinite(rotation.z) || Float.isNaN(rotation.z)
				|| Float.isInfinite(rotation.w) || Float.isNaN(rotation.w));
			// A quaternion with all components zero, or with any NaN or infinite component, leaves
			// the hull unrotated.
			if (validRotation) {
				// Copies keep the child's own rotation and the hull's transform from being changed
				// while the relative rotation is formed with the conjugate of the hull's
				// transform.
				final Quaternion2 li2 = new Quaternion2(object.getRotation());
				li2.angleDeg(Vector32.Y);
				childrenHull.transform.angleDeg(Vector32.Y);
				final Quaternion2 l = new Quaternion2(li2);
				final Quaternion2 inverse = new Quaternion2(childrenHull.transform);
				inverse.conjugate();
				l.mul(inverse);
				l.angleDeg(Vector32.Y);
				// Subtracting and adding the centroid makes the center and every hull point pivot
				// about the centroid rather than the origin.
				childrenHull.center.sub(childrenHull.centroid);
				childrenHull.center.rotate(l);
				childrenHull.center.add(childrenHull.centroid);
				for (final Vector32 vertex : childrenHull.hullPoints) {
					vertex.sub(childrenHull.centroid);
					vertex.rotate(l);
					vertex.add(childrenHull.centroid);
				}
				// The hull's transform is left holding the child's rotation copy.
				childrenHull.transform.setFrom(li2);
			}
			// Hulls without extent are skipped so they add no stray point to the merged hull.
			if (childrenHull.hasExtent()) {
				hull.merge(childrenHull);
			}
		}
		return hull;
	}

	@Override
	public float getSurface() {
		// Sums every child's surface; zero with no children, recomputed on each call.
		float result = 0f;
		for (final BasicObj object : children) {
			result += object.getSurface();
		}
		return result;
	}

	@Override
	public OrientedBox getWorldBoundingBox() {
		if (isBoundingBoxDirty) {
			updateBoundingBoxes();
			isBoundingBoxDirty = false;
		}
		return worldBoundingBox;
	}

	@Override
	public OrientedBox getWorldBoundingBox(final Matrix42 m) {
		// Builds a fresh box under m instead of using the cache. Per child: both boxes degenerate
		// centers the result on the child's corner; both rotated adds the child's corners; only
		// the child's box rotated restarts the result from zero endpoints under m, centered on the
		// child's corner, then adds its corners; any other case skips the child.
		final OrientedBox worldBoundingBox = new OrientedBox();
		if (!children.isEmpty()) {
			for (final BasicObj object : children) {
				if (object instanceof PoiObj)
					continue;
				final OrientedBox objectBoundingBox = object.getWorldBoundingBox(m);
				if (objectBoundingBox.isDegenerate() && worldBoundingBox.isDegenerate()) {
					worldBoundingBox.center.setVector(objectBoundingBox.getCorner());
					worldBoundingBox.updateMatrix();
					continue;
				}
				if (objectBoundingBox.isRotated() && worldBoundingBox.isRotated()) {
					for (final Vector32 corner : objectBoundingBox.getCorners()) {
						worldBoundingBox.expandToInclude(corner);
					}
					continue;
				}
				if (objectBoundingBox.isRotated()) {
					worldBoundingBox.setFromEndpoints(new Vector32(0f), new Vector32(0f));
					worldBoundingBox.transform(m);
					worldBoundingBox.setCenterFromVector(objectBoundingBox.getCorner());
					for (final Vector32 corner : objectBoundingBox.getCorners()) {
						worldBoundingBox.expandToInclude(corner);
					}
				}
			}
		}
		// A result still degenerate, as with no children, is reset before the room check.
		if (worldBoundingBox.isDegenerate())
			worldBoundingBox.reset();
		if (isARoom() && worldBoundingBox.getOrigin().y < TRESHOLD_ISFLOOR) {
			enlargeRoomBox(worldBoundingBox);
		}
		return worldBoundingBox;
	}

	public OrientedBox getWorldBoundingBoxWithout(final BasicObj... exclude) {
		// Children identical (==) to any excluded object are skipped; only non-null child boxes
		// reporting isRotated are joined by union.
		final OrientedBox worldBoundingBox = new OrientedBox();
		for (final BasicObj child : children) {
			if (child instanceof PoiObj)
				continue;
			boolean skip = false;
			for (final BasicObj object : exclude) {
				if (child == object) {
					skip = true;
					break;
				}
			}
			if (skip)
				continue;
			// GroupObj children recurse with the same exclusions so excluded grandchildren are
			// dropped too; other children use their cached world box.
			final OrientedBox childBB = child instanceof GroupObj
				? ((ComposedObj) child).getWorldBoundingBoxWithout(exclude)
				: child.getWorldBoundingBox();
			if (childBB != null && childBB.isRotated())
				worldBoundingBox.union(childBB);
		}
		if (isARoom() && worldBoundingBox.getOrigin().y < TRESHOLD_ISFLOOR) {
			enlargeRoomBox(worldBoundingBox);
		}
		return worldBoundingBox;
	}

	@Override
	public ConvexHull getWorldHull() {
		// Merges non-null world hulls with extent from non-PoiObj children; no children yields an
		// empty hull.
		final ConvexHull hull = new ConvexHull();
		for (final BasicObj object : children) {
			if (object instanceof PoiObj)
				continue;
			final ConvexHull childHull = object.getWorldHull();
			if (childHull != null && childHull.hasExtent()) {
				hull.merge(childHull);
			}
		}
		return hull;
	}

	@Override
	public void hide() {
		super.hide();
		for (final BasicObj object : children) {
			object.hide();
		}
	}

	@Override
	public Intersection intersect(final Ray2 ray) {
		// Keeps the valid candidate with the smallest value, the earlier child winning ties;
		// values 5 then 3 give 3, and no valid hit gives Intersection.NONE.
		Intersection conclusion = null;
		for (final BasicObj object : children) {
			final Intersection candidate = object.intersect(ray);
			if (candidate.isValid()) {
				if (conclusion == null || candidate.value < conclusion.value)
					conclusion = candidate;
			}
		}
		return conclusion != null && conclusion.isValid() ? conclusion : Intersection.NONE;
	}

	@Override
	public Intersection intersect(final Ray2 ray, final IntersectionMode mode) {
		Intersection conclusion = null;
		for (final BasicObj object : children) {
			final Intersection candidate = object.intersect(ray, mode);
			if (candidate.isValid()) {
				if (conclusion == null || candidate.value < conclusion.value)
					conclusion = candidate;
			}
		}
		return conclusion != null && conclusion.isValid() ? conclusion : Intersection.NONE;
	}

	public boolean isCrop() {
		return crop;
	}

	@Override
	public boolean isCropped() {
		return isCropped;
	}

	@Override
	public boolean isSelected(final SelectionGroup selectionGroup) {
		// ORs every child without stopping early, so each child's isSelected runs.
		boolean selected = false;
		for (final BasicObj child : children) {
			selected |= child.isSelected(selectionGroup);
		}
		return selected || selectionBox != null;
	}

	public void refreshSelection() {
		// Re-applies select or deselect for each group from the current state; no flags reach
		// select.
		for (final SelectionGroup group : SelectionGroup.values()) {
			if (isSelected(group))
				select(group);
			else
				deselect(group);
		}
	}

	@Override
	public void remove() {
		// Children are removed while the list is intact, then the boxes reset, the list emptied
		// and unRefBody called last.
		for (final BasicObj object : children) {
			object.remove();
		}
		boundingBox.reset();
		worldBoundingBox.reset();
		children.clear();
		unRefBody();
	}

	public void removeChild(final BasicObj object) {
		children.remove(object);
		setBoundingBoxDirty();
	}

	@Override
	public boolean restoreDefaultMaterials() {
		boolean r = true;
		for (final BasicObj object : children) {
			if (object instanceof Shadable)
				r &= object.restoreDefaultMaterials();
		}
		return r;
	}

	@Override
	public void select(final SelectionGroup selectionGroup, final String... flags) {
		// In box mode a LineBox is made once, in SELECTION_GROUP_1's color whatever group is
		// asked, from the box read before addChild, so the outline is not part of its own box.
		if (((ValueHolder.ValueBox<OutlineMode>) SelectionStyles.outlineMode).value == OutlineMode.BOX_MODE) {
			if (selectionBox == null) {
				selectionBox = new LineBox(this, getObjectBoundingBox(), SelectionGroup.SELECTION_GROUP_1.getColor());
				addChild(selectionBox);
			}
		} else
			for (final BasicObj child : children) {
				child.select(selectionGroup, flags);
			}
	}

	public void setBoundingBoxDirty() {
		// Recurses up through every composed ancestor, so each one rebuilds on its next box read.
		isBoundingBoxDirty = true;
		if (getParent() instanceof ComposedObj) {
			((ComposedObj) getParent()).setBoundingBoxDirty();
		}
	}

	@Override
	public void setPhysicMode(final PhysicsMode physics) {
		super.setPhysicMode(physics);
		setBoundingBoxDirty();
	}

	@Override
	public void setPrecision(final IntersectionMode currentIntersectionMode) {
		for (final BasicObj child : children) {
			child.setPrecision(currentIntersectionMode);
		}
	}

	@Override
	public void show() {
		super.show();
		for (final BasicObj object : children) {
			object.show();
		}
	}

	@Override
	public void translateShadows(final Vector32 amplitude) {
		for (final BasicObj child : getComposedChildren()) {
			child.translateShadows(amplitude);
		}
	}

	public void updateBoundingBoxes() {
		// Each non-PoiObj child's box is copied before transforming so the child's cached box is
		// untouched, and its corners are added only when the transformed box isRotated or both it
		// and the running box are degenerate.
		boundingBox.reset();
		for (final BasicObj object : children) {
			if (object instanceof PoiObj)
				continue;
			// Each counted child must carry a TransformComponent for its local matrix.
			final TransformComponent transform = (TransformComponent) object.getComponent(TransformSystem.componentId);
			final OrientedBox objectBoundingBox = object.getObjectBoundingBox().copy();
			objectBoundingBox.transform(transform.getLocalMatrix());
			if (!objectBoundingBox.isRotated() && (!boundingBox.isDegenerate() || !objectBoundingBox.isDegenerate()))
				continue;
			for (final Vector32 corner : objectBoundingBox.getCorners()) {
				boundingBox.expandToInclude(corner);
			}
		}
		if (isARoom() && boundingBox.getOrigin().y < TRESHOLD_ISFLOOR) {
			enlargeRoomBox(boundingBox);
		}
		// The world box is derived after room enlargement so both boxes include it.
		worldBoundingBox.setFrom(boundingBox);
		worldBoundingBox.transform(getMatrix());
	}

	@Override
	public void updateMatrix() {
		super.updateMatrix();
		setBoundingBoxDirty();
	}

	public void updateSelectionBox() {
		// Only acts when a selection box exists; removing the old box first dirties the cache so
		// the rebuilt box excludes it, and the new box starts hidden.
		if (selectionBox != null) {
			removeChild(selectionBox);
			selectionBox.remove();
			selectionBox = new LineBox(this, getObjectBoundingBox(), SelectionGroup.SELECTION_GROUP_1.getColor());
			addChild(selectionBox);
			selectionBox.hide();
		}
	}
}
