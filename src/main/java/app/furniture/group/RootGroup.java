package app.furniture.group;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import app.furniture.FurnitureObj;
import app.model2.ObjSettings;

/**
 * Top-level {@link FurnitureObj} group whose main object is a {@link SelectablePart}
 * standing for all of its parts.
 */
public class RootGroup extends FurnitureObj implements GroupContainer {
	/** Stands for the whole group. */
	public final SelectablePart selection = new SelectablePart(this);

	/** The given parent is not passed on: the group is created without one. */
	public RootGroup(FurnitureObj parent, long id, String name, FurnitureType type, ObjSettings settings) {
		// Passes null on purpose, making this group a top-level object.
		super(null, id, name, type, settings);
		mainObj = selection;
	}

	@Override
	public void addChild(final BasicObj child) {
		super.addChild(child);
		// Nested groups and the selection part stay visible; every other child is drawn through
		// the selection part.
		if (child instanceof GroupContainer || child instanceof SelectablePart) return;

		child.hide();
		if (child instanceof SimpleObj) Referencer.set((SimpleObj) child);
	}

	@Override
	public GroupContainer getRoot() {
		return this;
	}

	@Override
	public void refreshLayout() {
		// Gathers the leaf meshes again and marks bounds stale so they are computed afresh.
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

	/**
	 * Ignored so the selection part stays the main object.
	 */
	@Override
	public void setMainObj(SimpleObj mainObj) {}
}
