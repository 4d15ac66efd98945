package app.furniture.group;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Shadable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import app.ui.editor.EditorScene;
import app.view.overlay.PhysicsMode;
import app.collections.InnerArray;
import engine.ecs.EntityUtils;
import app.render.stencil.Representation3D;
import app.render.stencil.StencilPass;
import app.scene.model2.CompressedModel3D.CompressedModel3DData;
import d.a.e.a.e.h.d.selection.SelectionRenderPass;
import d.a.e.a.e.h.d.selection.SelectionState;
import d.a.e.a.e.h.d.selection.SelectionStyles;
import engine.ecs.transform.TransformSystem;
import gfx.matrix.Matrix42;
import app.render.model.node.NodeBase;

import java.util.EnumMap;
import java.util.Stack;

/** Stands for a whole group: gathers the leaf parts of its parent group into one object. */
public class SelectablePart extends SimpleObj {

	/**
	 * Holds one flag per selection group, so get never returns null for a known group.
	 */
	public final EnumMap<SelectionStyles.SelectionGroup, Boolean> selectionByType = new EnumMap<>(SelectionStyles.SelectionGroup.class);

	public SelectablePart(final BasicObj parent) {
		super(parent);
		setPhysicMode(PhysicsMode.NO_PHYSIC);
		Referencer.unset(this);

		// Starts unselected in every selection group.
		for (final SelectionStyles.SelectionGroup type : SelectionStyles.SelectionGroup.values()) selectionByType.put(type, false);
	}

	@Override
	public boolean isSelected(final SelectionStyles.SelectionGroup type) {
		return selectionByType.get(type);
	}

	@Override
	public void select(final SelectionStyles.SelectionGroup type, final String... groups) {
		selectionByType.put(type, true);
	}

	@Override
	public void deselect(final SelectionStyles.SelectionGroup type) {
		selectionByType.put(type, false);
	}

	/** Collects the model nodes of all leaf parts of the parent group, with the inverted transform, and hands them to {@link EditorScene}. */
	public void gatherParts() {
		final CompressedModel3DData meshes = new CompressedModel3DData();
		// The actual group is always parent of its inner SelectablePart.
		final ComposedObj parent = (ComposedObj) getParent();

		// Gathers all leafs from the hierarchy.
		final InnerArray<SimpleObj> leafs = new InnerArray<>(16);
		final Stack<ComposedObj> candidates = new Stack<>();
		candidates.push(parent);

		// Depth-first walk; only Shadable non-composed children are kept as leaves.
		while (!candidates.empty()) {
			final ComposedObj candidate = candidates.pop();
			for (final BasicObj child : candidate.getComposedChildren()) {
				if (child instanceof ComposedObj) candidates.push((ComposedObj) child);
				else if (child instanceof Shadable) leafs.add((SimpleObj) child);
			}
		}

		// Refreshes the entity before its transform is applied to the gathered meshes.
		EntityUtils.refresh(this);
		// Make that transform relative to our root.
		final Matrix42 invertedChain = hasComponent(TransformSystem.componentId) ? new Matrix42(getMatrix()) : new Matrix42();
		invertedChain.invert();
		meshes.transform.set(invertedChain.values);

		// Collect the model nodes of all leaf parts; selection parts themselves are skipped.
		final InnerArray.ArrayIterator<SimpleObj> iterator = new InnerArray.ArrayIterator<>(leafs);
		while (iterator.hasNext()) {
			final SimpleObj leaf = iterator.next();
			if (leaf instanceof SelectablePart || leaf.hasComponent(StencilPass.stencilComponentId) == false)
				continue;

			final Representation3D model3D = (Representation3D) leaf.getComponent(StencilPass.stencilComponentId);
			final NodeBase node = model3D.model;

			meshes.parts.add(node);
		}

		EditorScene.addListener(this, meshes);

		// The selection pass on this object is switched off after its parts are registered.
		final SelectionState selectionState = (SelectionState) requireComponent(SelectionRenderPass.typeId);
		selectionState.setEnabled(false);
	}

	@Override
	public void show() {
		super.show();
		// show on the parent class could re-register this object, so it is unset again.
		Referencer.unset(this);
	}
}
