/*
 * Draws selection outlines per SelectionGroup in the overlay stage. Each entity with a stencil
 * component gets exactly one SelectionState (see accepts), and its entries are kept in the
 * selectedByGroup and highlightedByGroup maps built here. For each group with at least one
 * selected entry, renderOverlay makes three passes. First, selected models are written to the
 * stencil only. Second, selected models are drawn again with color and masking on. Third, visible
 * highlighted models are bound with both key flags. Per-entry shader flags are added during these
 * passes and removed at the end, after which the stencil is disabled.
 */
package d.a.e.a.e.h.d.selection;

import app.render.scene2.Pointer;
import app.render.shader4.ValueHolder;
import app.render.shader4.SceneShaderPass.ShaderProgram2;
import app.ecs.ComponentEngine;
import app.ecs.ComponentSystem;
import app.ecs.Entity;
import app.ecs.ComponentSystem.Representation;
import app.ecs.ComponentSystem.PassContext;
import app.render.stencil.Representation3D;
import app.render.stencil.StencilPass;
import d.a.e.a.e.h.d.selection.SelectionState.SelectionEntry;
import d.a.e.a.e.h.d.selection.SelectionStyles.SelectionGroup;
import app.client.ui.workspace.main.modes.tools.overlay.state.OverlayState;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;

public class SelectionRenderPass extends StencilPass.StencilPassBase<PassContext, SelectionState> {
   public static final int typeId;
   /**
    * The constructor creates one set per group for every enum constant, so get on either map never
    * returns null.
    */
   public final EnumMap<SelectionGroup, Collection<SelectionEntry>> selectedByGroup = new EnumMap(SelectionGroup.class);
   public final EnumMap<SelectionGroup, Collection<SelectionEntry>> highlightedByGroup = new EnumMap(SelectionGroup.class);
   public boolean enabled = true;

   public SelectionRenderPass(ComponentEngine engine) {
      super(engine);

      for (SelectionGroup group : SelectionGroup.values()) {
         this.selectedByGroup.put(group, new HashSet());
         this.highlightedByGroup.put(group, new HashSet());
      }

   }

   @Override
   public boolean accepts(Entity entity, ComponentSystem.Key context) {
      // True only for entities that have a stencil component and no SelectionState yet, so each
      // entity gets at most one.
      return !entity.hasComponent(typeId) && entity.hasComponent(StencilPass.stencilComponentId);
   }

   @Override
   public Representation createRepresentation(Entity entity, PassContext context) {
      Representation3D representation3D = (Representation3D)entity.getComponent(StencilPass.stencilComponentId);
      return new SelectionState(this, representation3D);
   }

   @Override
   public void setup() {
   }

   @Override
   public void render(Pointer ptr, boolean focused) {
   }

   @Override
   public void renderOverlay(Pointer ptr, boolean active) {
      // Skipped while the pass is disabled or while OverlayState.active is true.
      if (this.enabled && !OverlayState.active) {
         SelectionGroup[] groups = SelectionGroup.values();
         int count = groups.length;

         // Groups are drawn in reverse order.
         for(int index = 0; index < count; ++index) {
            // The walk runs in reverse. With the two declared groups, index 0 picks
            // SELECTION_GROUP_2 and index 1 picks SELECTION_GROUP_1. Group one therefore draws
            // last, and activeGroup ends set to group one.
            SelectionGroup group = groups[count - index - 1];
            ((ValueHolder.ValueBox) SelectionStyles.activeGroup).value = group;
            Collection<SelectionEntry> entries = this.selectedByGroup.get(group);
            // A group with no selected entries is skipped entirely, including its highlighted
            // entries.
            if (!entries.isEmpty()) {
               this.shader.begin(ptr);
               this.shader.disableCull();
               this.shader.setColorMask(false, false, false, false);
               this.shader.enableStencilWrite();
               this.shader.disableDepthTest();
               this.shader.disableDepthMask();
               ((ValueHolder.ValueBox) SelectionStyles.maskEnabled).value = false;

               for (SelectionEntry entry : entries) {
                  // First pass: each entry carries (key, 0) for this group's stencil key and
                  // writes only the stencil, with depth test and depth writes off.
                  entry.component.getShader().addFlags(group.getStencilKey(), 0);
                  this.shader.applyShader(entry.component.model, ShaderProgram2.SELECTION_SHADER, entry.component.getShader(), entry.tags);
               }

               this.shader.end();
               this.shader.begin(ptr);
               this.shader.enableDepthMask();
               this.shader.enableStencilWrite();
               this.shader.disableDepthTest();
               this.shader.setColorMask(true, true, true, true);
               this.shader.disableCull();
               ((ValueHolder.ValueBox) SelectionStyles.maskEnabled).value = true;

               for (SelectionEntry entry : entries) {
                  // Second pass: each entry is switched from (key, 0) to (0, key) and drawn with
                  // color writes and depth writes on and maskEnabled true.
                  entry.component.getShader().removeFlags(group.getStencilKey(), 0);
                  entry.component.getShader().addFlags(0, group.getStencilKey());
                  this.shader.applyShader(entry.component.model, ShaderProgram2.SELECTION_SHADER, entry.component.getShader(), entry.tags);
               }

               this.shader.end();
               this.shader.begin(ptr);
               this.shader.enableDepthMask();
               this.shader.enableStencilWrite();
               this.shader.disableDepthTest();
               this.shader.disableCull();
               ((ValueHolder.ValueBox) SelectionStyles.maskEnabled).value = true;

               for (SelectionEntry entry : this.highlightedByGroup.get(group)) {
                  // Third pass: highlighted entries get (key, key). Only visible ones are bound,
                  // but invisible ones still receive the flags.
                  entry.component.getShader().addFlags(group.getStencilKey(), group.getStencilKey());
                  if (entry.component.visible) {
                     this.shader.bindShader(entry.component.model, ShaderProgram2.SELECTION_SHADER, entry.component.getShader());
                  }
               }

               this.shader.end();

               // The cleanup removes (key, key) from both selected and highlighted entries. The
               // (0, key) flags from the second pass are not touched by this removal.
               for (SelectionEntry entry : this.selectedByGroup.get(group)) {
                  entry.component.getShader().removeFlags(group.getStencilKey(), group.getStencilKey());
               }

               for (SelectionEntry entry : this.highlightedByGroup.get(group)) {
                  entry.component.getShader().removeFlags(group.getStencilKey(), group.getStencilKey());
               }

               this.shader.disableStencil();
            }
         }

      }
   }

   @Override
   public void teardown() {
   }

   @Override
   public int getComponentId() {
      return typeId;
   }

   @Override
   public void cleanup() {
   }

   static {
      typeId = ComponentEngine.registerFactory(SelectionRenderPass::new);
   }
}
