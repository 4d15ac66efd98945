/*
 * Abstract base for 3D scene objects layered on PhysicBody: it owns a visibility flag, caches the
 * top of its parent chain once at construction, and sends plain filtering through Filters.
 * Subclasses supply cropping, shading, selection, material backup and restore, and clearing. Room
 * detection combines the superclass check with the cached root's own answer.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import app.assets.descriptors.SourcedDescriptor;
import app.render.model.node.ShaderSource;
import app.collections.InnerArray;
import app.collections.filter.Filterable;
import app.collections.filter.Filters;
import gfx.math.vector3.Vector32;
import d.a.e.a.e.h.d.selection.SelectionStyles;
import app.command.action.NoOpHolder;

public abstract class BasicObj extends PhysicBody implements Filterable<BasicObj> {

    /**
     * Read by getVisibility; writing it directly skips any subclass overrides of show or hide.
     */
    public boolean isVisible = true;

    private final BasicObj root;

    public BasicObj(final BasicObj parent) {
        super(parent);
        // A null parent makes this object its own root; otherwise the parent's cached root is
        // copied, so in a chain C to B to A, C gets A without walking. The root is fixed here and
        // never recomputed.
        this.root = (parent == null) ? this : parent.getRootParent();
    }

    public float getSurface() {
        // Default surface of zero; subclasses with real geometry are expected to override it.
        return 0;
    }

    @Override
    public void computePosToCn(final Model3D.Orientation orientation) {}

    public abstract boolean isCropped();

    public abstract void addCropMask(boolean isAddingMask);

    public abstract void enableCropEffect();

    public abstract void disableCropEffect();

    public abstract void actionAttributes(NoOpHolder model3dAction,
                                          String selectedAttribute);

    public abstract void translateShadows(Vector32 translation);

    public abstract boolean applyShade(SourcedDescriptor colorDescriptor);

    public abstract boolean applyShade(SourcedDescriptor colorDescriptor, InnerArray<String> materialNamesList);

    public abstract void setPrecision(ShaderSource.IntersectionMode defaultIntresectionMode);

    public abstract void select(SelectionStyles.SelectionGroup group, String... excepts);

    public abstract void deselect(SelectionStyles.SelectionGroup group);

    public abstract boolean isSelected(SelectionStyles.SelectionGroup group);

    public abstract boolean restoreDefaultMaterials();

    public abstract void backupMaterials();

    @Override
    public void centerInstanceToPos(final Model3D.Orientation orientation) {
        // Nop, to override
    }

    public InnerArray<BasicObj> filter(final Matcher2<BasicObj> matcher) {
        // Uses this object as the source collection and returns whatever Filters builds from the
        // matcher.
        return Filters.filter(this, matcher);
    }

    /**
     * Filterable interface mtd.
     */
    @Override
    public abstract <Output extends BasicObj> InnerArray<Output> filter(Matcher2<BasicObj> matcher, InnerArray<Output> ifNull);

    public abstract void clearAll();

    /**
     * @return False if the model has to be hidden.
     */
    @Override
    public boolean getVisibility() {
        return isVisible;
    }

    /**
     * Show a 3D Model.
     */
    @Override
    public void show() {
        isVisible = true;
    }

    /**
     * Hide a 3D Model.
     */
    @Override
    public void hide() {
        isVisible = false;
    }

    /**
     * Toggles between shown and hidden.
     */
    public void switchVisiblity() {
        // Goes through hide and show rather than flipping the flag, so subclass overrides of those
        // methods still run.
        if (isVisible) {
            hide();
        } else {
            show();
        }
    }

    @Override
    public BasicObj getParent() {
        return (BasicObj) super.getParent();
    }

    public BasicObj getRootParent() {
        return this.root;
    }

    @Override
    public boolean isARoom() {
        // For a root object root equals this, so the second test is skipped and root.isARoom never
        // calls back into itself.
        return super.isARoom() || (root != this && root.isARoom());
    }
}
