/*
 * Furniture groups come in two kinds: a root group whose selection part stands for all its parts,
 * and plain nested groups that pass root lookups and layout refreshes up to their parent group.
 * The create factory picks the kind from the parent. addChild hides every child that is neither a
 * group nor a selection part.
 */
package app.furniture.group;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import app.furniture.FurnitureObj;

public abstract class GroupObj extends app.furniture.GroupObj implements GroupContainer {
	public GroupObj(
		final FurnitureObj parent,
		final long id,
		final String objectName,
		final String objectIdentifier,
		final FurnitureObj.FurnitureType type
	) {
		super(parent, id, objectName, objectIdentifier, type);
	}

	/**
	 * A parent that is itself a group yields a PlainGroup; any other parent yields a
	 * SelectableGroup, which acts as root.
	 */
	public static GroupObj create(
		final FurnitureObj parent,
		final long id,
		final String objectName,
		final String objectIdentifier,
		final FurnitureObj.FurnitureType type
	) {
		return parent instanceof GroupContainer
			? new PlainGroup(parent, id, objectName, objectIdentifier, type)
			: new SelectableGroup(parent, id, objectName, objectIdentifier, type);
	}

	@Override
	public void addChild(final BasicObj child) {
		super.addChild(child);
		// Nested groups and selection parts stay visible; other children are hidden, and SimpleObj
		// children are passed to Referencer.set.
		if (child instanceof GroupContainer || child instanceof SelectablePart) return;

		child.hide();
		if (child instanceof SimpleObj) Referencer.set((SimpleObj) child);
	}

	/** A group whose main object is a {@link SelectablePart} standing for all of its parts. */
	public static final class SelectableGroup extends GroupObj {
		/**
		 * Field initialisers run after super(...) returns, so selection already exists when the
		 * constructor body makes it the main object.
		 */
		public final SelectablePart selection = new SelectablePart(this);

		private SelectableGroup(
			final FurnitureObj parent,
			final long id,
			final String objectName,
			final String objectIdentifier,
			final FurnitureObj.FurnitureType type
		) {
			super(parent, id, objectName, objectIdentifier, type);
			mainObj = selection;
		}

		/**
		 * Left empty so the main object stays the selection part.
		 */
		@Override
		public void setMainObj(final SimpleObj sobj) {}

		@Override
		public GroupContainer getRoot() {
			return this;
		}

		@Override
		public void refreshLayout() {
			// Gathers the leaf parts into the selection part again, then marks the bounding box
			// for recomputation.
			selection.gatherParts();
			setBoundingBoxDirty();
		}

		@Override
		public void hide() {
			isVisible = false;
			selection.hide();
		}

		@Override
		public void show() {
			isVisible = true;
			selection.show();
		}
	}

	/** Simple group. */
	public static final class PlainGroup extends GroupObj {

		private PlainGroup(
			final FurnitureObj parent,
			final long id,
			final String objectName,
			final String objectIdentifier,
			final FurnitureObj.FurnitureType type
		) {
			super(parent, id, objectName, objectIdentifier, type);
		}

		@Override
		public GroupContainer getRoot() {
			// The lookup climbs the parent groups until it reaches a group that answers with
			// itself.
			if (getParent() instanceof GroupContainer) return ((GroupContainer) getParent()).getRoot();
			else return this;
		}

		@Override
		public void refreshLayout() {
			// With no group parent, the refresh request is dropped.
			if (getParent() instanceof GroupContainer) ((GroupContainer) getParent()).refreshLayout();
		}

		@Override
		public void hide() {
			isVisible = false;
		}

		@Override
		public void show() {
			isVisible = true;
		}
	}
}
