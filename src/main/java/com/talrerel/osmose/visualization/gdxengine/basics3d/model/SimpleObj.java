/*
 * Represents a model-backed scene object by delegating to components looked up by id on the
 * entity. The stencil appearance (Representation3D) carries materials, zone names and visibility.
 * The engine RenderComponent supplies bounds, hulls and ray intersection, and the app
 * RenderComponent handles 2D picking. SelectionState and StencilOutlineComponent carry selection
 * groups and the crop outline. Components may arrive after construction, so addNewComponent
 * reapplies visibility, selection enablement and the stored isCropped flag to each one as it is
 * attached.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.command.action.NoOpHolder;
import app.ui.editor.EditorScene;
import app.collections.InnerArray;
import app.collections.filter.Filters;
import app.collections.filter.Filterable.Matcher2;
import app.ecs.Component;
import app.ecs.ComponentEngine;
import app.render.stencil.Representation3D;
import app.render.stencil.StencilPass;
import d.a.e.a.e.h.d.outline.StencilOutlinePass;
import d.a.e.a.e.h.d.outline.StencilOutlinePass.StencilOutlineComponent;
import d.a.e.a.e.h.d.selection.SelectionRenderPass;
import d.a.e.a.e.h.d.selection.SelectionState;
import d.a.e.a.e.h.d.selection.SelectionState.SelectionEntry;
import d.a.e.a.e.h.d.selection.SelectionStyles.SelectionGroup;
import app.ecs.ComponentSystem;
import app.ecs.Entity;
import app.ecs.render.RenderComponents;
import engine.ecs.render.RenderComponent;
import engine.ecs.render.RenderSystem;
import app.comparator.ConvexHull;
import app.comparator.OrientedBox;
import app.physics.geometry.Ray2;
import app.render.model.node.NodeBase;
import app.render.model.node.ShaderSource.Intersection;
import app.render.model.node.ShaderSource.IntersectionMode;
import app.assets.descriptors.SourcedDescriptor;
import gfx.matrix.Matrix42;
import gfx.math.vector2.Vector22;
import gfx.math.vector3.Vector32;

import java.util.Map;

/**
 * Abstract implementation for simple (model based) {@link BasicObj}.
 * <p>
 * Relies on its {@link Representation3D}, render and selection components to provide most functionalities.
 */
public abstract class SimpleObj extends BasicObj {

    /**
     * Whether the crop effect is enabled.
     * <p>
     * The outline component is added to its pass as soon as the appearance component is present.
     */
    private boolean isCropped;


    /**
     * Clone constructor.
     *
     * @param source Instance to clone.
     */
    public SimpleObj(final BasicObj source) {
        // The crop flag is not copied by super; with a null source it stays false.
        super(source);
        if (source != null) {
            if (source.isCropped()) {
                // Going through enableCropEffect rather than the field adds the outline to its
                // pass at once if the appearance component already exists.
                this.enableCropEffect();
            }
        }
        // Every new instance is registered here, before it is attached to a composed source.
        Referencer.set(this);
        // The new object becomes a child of the source it was cloned from when that source is a
        // ComposedObj.
        if (source instanceof ComposedObj) {
            ((ComposedObj) source).addChild(this);
        }
    }


    @Override
    public void actionAttributes(final NoOpHolder data, final String pos) {
        throw new NullPointerException();
    }

    @Override
    public void addCropMask(final boolean force) {
        // Nothing happens without the appearance component; requireComponent may then fire the
        // component-request event for the outline.
        if (this.hasComponent(StencilPass.stencilComponentId)) {
            final StencilOutlineComponent stencilOutlineComponent = this.requireComponent(StencilOutlinePass.typeId);
            stencilOutlineComponent.deselect();

            // With force, the outline's shader gets the stencilKey flag with value 0 and the
            // component joins its owning pass's selected set; otherwise the outline stays
            // deselected.
            if (force) {
                stencilOutlineComponent.component.getShader().addFlags(StencilOutlinePass.stencilKey, 0);
                ((StencilOutlinePass) stencilOutlineComponent.owner).selectedComponents.add(stencilOutlineComponent.component);
            } else {
                stencilOutlineComponent.deselect();
            }
        }
    }


    @Override
    public void addNewComponent(final Component component) {
        super.addNewComponent(component);
        // Only the appearance and render components follow visibility, so a component attached
        // while the object is hidden starts paused instead of drawing.
        if (component.getId() == StencilPass.stencilComponentId || component.getId() == RenderComponents.RENDER_COMPONENT_ID) {
            if (isVisible) {
                component.resume();
            } else {
                component.pause();
            }
            // Selection and crop state are wired only when the appearance arrives, matching the
            // hasComponent guards used everywhere else.
            if (component.getId() == StencilPass.stencilComponentId) {
                // Selection is disabled for room parts.
                this.<SelectionState>requireComponent(SelectionRenderPass.typeId).setEnabled(!this.isARoom());
                // A crop enabled before the appearance existed left the outline out of its pass;
                // this adds it now.
                if (this.isCropped) {
                    this.<StencilOutlineComponent>requireComponent(StencilOutlinePass.typeId).addToPass();
                }
            }
        }
    }


    @Override
    public boolean applyShade(final SourcedDescriptor shadeName) {
        // An object with no appearance has nothing to shade and reports success.
        if (this.hasComponent(StencilPass.stencilComponentId)) {
            final Representation3D stencilAppearance = this.getComponent(StencilPass.stencilComponentId);
            // The whole-object variant passes every appearance name as a zone, the same as the
            // second overload called with getNames().
            return stencilAppearance.updateTextureBindings(shadeName, stencilAppearance.getNames());
        }
        return true;
    }

    @Override
    public boolean applyShade(final SourcedDescriptor shadeName, final InnerArray<String> zoneNames) {
        if (this.hasComponent(StencilPass.stencilComponentId)) {
            final Representation3D stencilAppearance = this.getComponent(StencilPass.stencilComponentId);
            return stencilAppearance.updateTextureBindings(shadeName, zoneNames);
        }
        return true;
    }


    @Override
    public void backupMaterials() {
        if (this.hasComponent(StencilPass.stencilComponentId)) {
            final Representation3D stencilAppearance = this.getComponent(StencilPass.stencilComponentId);
            // Only acts when the appearance component exists; the model's group is reset in place.
            stencilAppearance.model.getGroup().reset();
        }
    }


    @Override
    public void centerInstanceToPos(final Model3D.Orientation orientation) {
        final RenderComponent renderComponent = this.getComponent(RenderSystem.componentId);
        if (renderComponent != null) {
            // The offset starts from the corner of the getMax box, then one axis is zeroed and the
            // rest negated. For a corner (2,3,4), wall gives (-2,-3,0) and any other orientation
            // gives (-2,0,-4).
            final Vector32 offset = renderComponent.getMax().getCorner();
            if (orientation == Model3D.Orientation.wall) {
                offset.z = 0f;
            } else {
                offset.y = 0f;
            }
            offset.scale(-1f);
            renderComponent.delegate.setOffset(offset);
        }
    }


    @Override
    public void clearAll() {
        // Every group is deselected first so the owning pass's lists no longer hold this object's
        // entries once the entity leaves the engine.
        for (final SelectionGroup group : SelectionGroup.values()) {
            this.deselect(group);
        }
        ComponentEngine.removeEntity(this);
    }


    @Override
    public void deselect(final SelectionGroup group) {
        if (this.hasComponent(StencilPass.stencilComponentId)) {
            final SelectionState selection = this.requireComponent(SelectionRenderPass.typeId);
            final SelectionEntry entry = selection.stateByGroup.get(group);
            // An active entry moves from the selected list back to the highlighted list; the move
            // to highlighted is skipped when selection is disabled, as for room parts.
            if (entry.active) {
                if (selection.enabled) {
                    ((SelectionRenderPass) selection.owner).highlightedByGroup.get(group).add(entry); // highlighted entries
                }
                ((SelectionRenderPass) selection.owner).selectedByGroup.get(group).remove(entry); // selected entries
                entry.active = false;
            }
            // Tags are cleared even when the entry was already inactive.
            entry.tags.clear();
        }
    }


    @Override
    public final void disableCropEffect() {
        // The outline is deselected only if it was in use and exists; the flag is cleared
        // regardless, so a later addNewComponent will not add it back.
        if (this.isCropped && this.hasComponent(StencilPass.stencilComponentId)) {
            this.<StencilOutlineComponent>requireComponent(StencilOutlinePass.typeId).deselect();
        }
        isCropped = false;
    }

    @Override
    public final void enableCropEffect() {
        // Mirrors disableCropEffect: without the appearance only the flag is set, and
        // addNewComponent adds the outline when the appearance arrives.
        if (!this.isCropped && this.hasComponent(StencilPass.stencilComponentId)) {
            this.<StencilOutlineComponent>requireComponent(StencilOutlinePass.typeId).addToPass();
        }
        isCropped = true;
    }


    @Override
    public <Output extends BasicObj> InnerArray<Output> filter(final Matcher2<BasicObj> matcher, final InnerArray<Output> output) {
        // A simple object has no children, so it can only match itself.
        if (matcher.matches(this)) {
            output.add((Output) this);
        }
        return output;
    }

    @Override
    public InnerArray filter(final Matcher2 matcher) {
        return Filters.filter(this, matcher);
    }

    @Override
    public boolean get2DPick(final Vector22 mousePosition) {
        // Picking uses the app RenderComponent, whose enabled flag hide and show toggle, so hidden
        // objects cannot be picked.
        final app.ecs.render.RenderComponent renderPickable = this.getComponent(RenderComponents.RENDER_COMPONENT_ID);
        return (renderPickable != null && renderPickable.isEnabled() && renderPickable.contains(mousePosition.x, mousePosition.y));

    }


    public NodeBase getModelInstance() {
        if (this.hasComponent(StencilPass.stencilComponentId)) {
            // Returns null when the appearance component is absent.
            return ((Representation3D) this.getComponent(StencilPass.stencilComponentId)).model;
        }
        return null;
    }

    @Override
    public Map<Pickable, OrientedBox> getInnerOBBs() {
        return null;
    }

    @Override
    public OrientedBox getObjectBoundingBox() {
        final RenderComponent renderComponent = this.getComponent(RenderSystem.componentId);
        // The object box comes from getMax while the world box below comes from getMin; both fall
        // back to a new OrientedBox without a render component.
        return (renderComponent != null) ? renderComponent.getMax() : new OrientedBox();
    }


    @Override
    public ConvexHull getObjectHull() {
        // The result is empty when there is no render component or its center hull has no extent.
        final ConvexHull hull = new ConvexHull();
        final RenderComponent renderComponent = this.getComponent(RenderSystem.componentId);
        if (renderComponent != null) {
            final ConvexHull component = renderComponent.delegate.getCenter();

            if (component != null && component.hasExtent()) {
                hull.merge(component);
            }
        }
        return hull;
    }

    @Override
    public OrientedBox getWorldBoundingBox() {
        final RenderComponent renderComponent = this.getComponent(RenderSystem.componentId);
        return (renderComponent != null) ? renderComponent.getMin() : new OrientedBox();
    }

    @Override
    public OrientedBox getWorldBoundingBox(final Matrix42 transform) {
        // The result starts as a new box and only the two branches below change it; if neither
        // applies it stays as created.
        final OrientedBox bb = new OrientedBox();
        final RenderComponent renderComponent = this.getComponent(RenderSystem.componentId);
        if (renderComponent != null) {
            final OrientedBox renderBox = renderComponent.getMin();
            // Degenerate case: the result is only re-centered on the render box's corner and its
            // matrix refreshed.
            if (renderBox.isDegenerate() && bb.isDegenerate()) { // both boxes are degenerate
                bb.center.setVector(renderBox.getCorner());
                bb.updateMatrix();
            } else if (renderBox.isRotated()) {
                // Rotated case: an unrotated result is collapsed to a point at the origin, put
                // through the given transform and centered on the render box's corner, then grown
                // to include each of the render box's corners.
                if (!bb.isRotated()) {
                    bb.setFromEndpoints(new Vector32(0f), new Vector32(0f));
                    bb.transform(transform);
                    bb.setCenterFromVector(renderBox.getCorner());
                }
                for (final Vector32 neighbor : renderBox.getCorners()) {
                    bb.expandToInclude(neighbor);
                }
            }
        }
        // A result that is still degenerate is reset before being returned.
        if (bb.isDegenerate()) {
            bb.reset();
        }
        return bb;
    }

    @Override
    public OrientedBox getExternalModelBB() {
        return null;
    }

    @Override
    public ConvexHull getWorldHull() {
        final ConvexHull hull = new ConvexHull();
        final RenderComponent renderComponent = this.getComponent(RenderSystem.componentId);
        if (renderComponent != null) {
            final ConvexHull component = renderComponent.delegate.getBounds();
            // The bounds hull's scratch vector is set to the current position before merging.
            final Vector32 position = this.getPosition();
            component.scratch.setVector(position);
            if (component.hasExtent()) {
                hull.merge(component);
            }
            hull.merge(component);
        }
        return hull;
    }

    public InnerArray<String> getZoneIds() {
        // Appearance names containing "shadow" in any case are dropped: "Body_Shadow" is skipped,
        // "Seat" is kept. Without an appearance the list is empty.
        final InnerArray<String> zoneIds = new InnerArray<>(16);
        if (this.hasComponent(StencilPass.stencilComponentId)) {
            final Representation3D stencilAppearance = this.getComponent(StencilPass.stencilComponentId);
            for (final String name : stencilAppearance.getNames()) {
                if (!name.toLowerCase().contains("shadow")) {
                    zoneIds.add(name);
                }
            }
        }

        return zoneIds;
    }


    @Override
    public void hide() {
        // Hiding clears appearance visibility and disables picking, unregisters the object, then
        // defers to super.
        if (this.hasComponent(StencilPass.stencilComponentId)) {
            this.<Representation3D>getComponent(StencilPass.stencilComponentId).visible = false;
        }
        if (this.hasComponent(RenderComponents.RENDER_COMPONENT_ID)) {
            this.<app.ecs.render.RenderComponent>getComponent(RenderComponents.RENDER_COMPONENT_ID).enabled = false;
        }
        Referencer.unset(this);
        super.hide();
    }

    @Override
    public Intersection intersect(final Ray2 ray) {
        final RenderComponent renderComponent = this.getComponent(RenderSystem.componentId);
        if (renderComponent != null) {
            // Uses the mode stored on the component by setPrecision; an invalid result is replaced
            // by Intersection.NONE.
            final Intersection intersection = renderComponent.delegate.createShader(ray, renderComponent.intersectionMode);
            if (intersection.isValid()) {
                return intersection;
            }
        }
        return Intersection.NONE;
    }

    @Override
    public Intersection intersect(final Ray2 ray, final IntersectionMode mode) {
        Intersection intersection = Intersection.NONE;
        final RenderComponent renderComponent = this.getComponent(RenderSystem.componentId);
        if (renderComponent != null) {
            // This overload ignores the stored mode and uses the one given.
            intersection = renderComponent.delegate.createShader(ray, mode);
            if (!intersection.isValid()) {
                intersection = Intersection.NONE;
            }
        }
        return intersection;
    }

    @Override
    public final boolean isCropped() {
        return this.isCropped;
    }


    @Override
    public boolean isSelected(final SelectionGroup selectionType) {
        if (this.hasComponent(StencilPass.stencilComponentId)) {
            // Without the appearance component the object counts as unselected in every group.
            return this.<SelectionState>requireComponent(SelectionRenderPass.typeId).stateByGroup.get(selectionType).active;
        }
        return false;
    }


    @Override
    public void remove() {
        // clearAll deselects and removes the entity before the registration and body reference are
        // released.
        this.clearAll();
        Referencer.unset(this);
        this.unRefBody();
    }


    @Override
    public <ComponentType extends Component> ComponentType requireComponent(final int typeId) {
        // The lookup is tried twice: on a miss, a ComponentRequested event gives listeners a
        // chance to attach the component, and only a second miss throws
        // Entity.MissingComponentException. Callers that must not trigger that event should use
        // getComponent, which may return null.
        Component component = this.getComponent(typeId);
        if (component == null) {
            // This will attempt to resolve component requests by listeners
            EditorScene.addListener(this, new ComponentSystem.ComponentDescriptor(typeId));
            component = this.getComponent(typeId);
            if (component == null) {
                throw new Entity.MissingComponentException("Component with key: " + typeId + " not found !");
            }
        }
        // The cast is unchecked; the caller's type argument must match the component stored under
        // typeId.
        return (ComponentType) component;
    }


    @Override
    public boolean restoreDefaultMaterials() {
        if (this.hasComponent(StencilPass.stencilComponentId)) {
            // Reports whether the model's group is active; without an appearance it returns true.
            return ((Representation3D) this.getComponent(StencilPass.stencilComponentId)).model.getGroup().isActive();
        }
        return true;
    }


    @Override
    public void select(final SelectionGroup group, final String... names) {
        if (this.hasComponent(StencilPass.stencilComponentId)) {
            final SelectionState selectionState = this.requireComponent(SelectionRenderPass.typeId);
            final SelectionEntry entry = selectionState.stateByGroup.get(group);
            // An inactive entry moves from the highlighted list to the selected list; an already
            // active one keeps its place and only has its tags replaced.
            if (!entry.active) {
                ((SelectionRenderPass) selectionState.owner).highlightedByGroup.get(group).remove(entry);  // highlighted entries
                ((SelectionRenderPass) selectionState.owner).selectedByGroup.get(group).add(entry); // selected entries
                entry.active = true;
            }
            // mark any selected part
            entry.tags.clear();
            // select(group, "Door") tags only "Door", while select(group) with no names tags every
            // appearance name.
            if (names.length > 0) {
                entry.tags.appendArray(names);
            } else {
                // Mark root group
                entry.tags.addAll(((Representation3D) selectionState.component).getNames());
            }
        }
    }

    @Override
    public void setAsRoom(final boolean isRoomPart) {
        super.setAsRoom(isRoomPart);

        // Room parts are unregistered; a non-room object is registered again only while visible,
        // matching show.
        if (isRoomPart) {
            Referencer.unset(this);
        } else {
            if (this.isVisible) {
                Referencer.set(this);
            }
        }
        // getComponent is used here, so a missing selection state neither throws nor fires the
        // request event.
        final SelectionState selection = this.getComponent(SelectionRenderPass.typeId);
        if (selection != null) {
            selection.setEnabled(!this.isARoom());
        }
    }


    @Override
    public void setPrecision(final IntersectionMode intersectionMode) {
        // The guard checks the appearance component but the write goes to the render component,
        // whose mode the single-argument intersect reads.
        if (this.hasComponent(StencilPass.stencilComponentId)) {
            this.<RenderComponent>getComponent(RenderSystem.componentId).intersectionMode = intersectionMode;
        }
    }


    @Override
    public void show() {
        if (this.hasComponent(StencilPass.stencilComponentId)) {
            this.<Representation3D>getComponent(StencilPass.stencilComponentId).visible = true;
        }
        if (this.hasComponent(RenderComponents.RENDER_COMPONENT_ID)) {
            this.<app.ecs.render.RenderComponent>getComponent(RenderComponents.RENDER_COMPONENT_ID).enabled = true;
        }
        // Room parts stay unregistered when shown, as setAsRoom left them.
        if (!this.isARoom()) {
            Referencer.set(this);
        }
        super.show();
    }


    @Override
    public void translateShadows(final Vector32 offset) {
        if (this.hasComponent(StencilPass.stencilComponentId)) {
            final Representation3D stencilAppearance = this.getComponent(StencilPass.stencilComponentId);
            // The model position is set to the offset rather than moved by it: two calls with
            // (1,0,0) leave it at (1,0,0).
            stencilAppearance.model.setPosition(offset.x, offset.y, offset.z);
        }
    }
}
