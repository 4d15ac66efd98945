/*
 * Draws the stencil-only silhouette of highlighted entities. Each entity with a stencil component
 * gets a HighlightOutlineComponent through createRepresentation. That component's resume adds its
 * Representation3D to highlightedComponents, and pause or dispose take it out again. Each frame,
 * render walks that shared set and draws every visible member with the selection shader into the
 * stencil buffer, with color writes off. Before drawing it sets the shared SelectionStyles holders
 * to group one with masking off.
 */
package d.a.e.a.e.h.d.outline;

import app.render.model.node.NodeBase;
import app.render.scene2.Pointer;
import app.render.shader4.ValueHolder;
import app.render.shader4.SceneShaderPass.ShaderProgram2;
import app.render.shader4.SceneShaderPass.StencilSetting;
import app.ecs.ComponentEngine;
import app.ecs.Entity;
import app.ecs.ComponentSystem.Representation;
import app.ecs.ComponentSystem.PassComponent;
import app.ecs.ComponentSystem.PassContext;
import app.render.stencil.Representation3D;
import app.render.stencil.StencilPass;
import d.a.e.a.e.h.d.selection.SelectionStyles;
import d.a.e.a.e.h.d.selection.SelectionStyles.SelectionGroup;

import java.util.Collection;
import java.util.HashSet;

public class HighlightOutlinePass extends StencilPass.StencilPassBase<PassContext, HighlightOutlinePass.HighlightOutlineComponent> {
   public static final int typeId;
   public static final StencilSetting outlineShaderKey;
   /**
    * Set of components that render draws. Being a HashSet, it holds each component at most once
    * and gives no fixed drawing order.
    */
   public final Collection<Representation3D> highlightedComponents = new HashSet();

   public HighlightOutlinePass(ComponentEngine engine) {
      super(engine);
   }

   @Override
   public Representation createRepresentation(Entity entity, PassContext context) {
      // The entity's stencil component is wrapped, and the cast requires that component to be a
      // Representation3D.
      Representation3D representation3D = (Representation3D)entity.getComponent(StencilPass.stencilComponentId);
      return new HighlightOutlineComponent(this, representation3D);
   }

   @Override
   public void setup() {
   }

   @Override
   public void render(Pointer ptr, boolean focused) {
      // With nothing highlighted, the pass returns before it touches the shared style holders or
      // any shader state.
      if (!this.highlightedComponents.isEmpty()) {
         ((ValueHolder.ValueBox) SelectionStyles.activeGroup).value = SelectionGroup.SELECTION_GROUP_1;
         ((ValueHolder.ValueBox) SelectionStyles.maskEnabled).value = false;
         this.shader.begin(ptr);
         this.shader.disableCull();
         // Stencil setup for the silhouette: color writes off and stencil writes on. Depth test
         // and depth writes are also off, so occluded parts of a model still mark the stencil.
         this.shader.setStencilFunc(0, 1);
         this.shader.setColorMask(false, false, false, false);
         this.shader.enableStencilWrite();
         this.shader.disableDepthTest();
         this.shader.disableDepthMask();
         ((ValueHolder.ValueBox) SelectionStyles.maskEnabled).value = false;

         for (Representation3D component : this.highlightedComponents) {
            // Invisible components stay in the set but are skipped, so they are drawn again
            // without a resume once they become visible.
            if (component.visible) {
               NodeBase node = component.model;
               this.shader.renderObject(node, outlineShaderKey);
            }
         }

         // After end, only color writes and the stencil are reset; depth test and depth writes are
         // left off.
         this.shader.end();
         this.shader.setColorMask(true, true, true, true);
         this.shader.disableStencil();
      }
   }

   @Override
   public void renderOverlay(Pointer ptr, boolean focused) {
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
      typeId = ComponentEngine.registerFactory(HighlightOutlinePass::new);
      outlineShaderKey = new StencilSetting(ShaderProgram2.SELECTION_SHADER);
   }

   public static class HighlightOutlineComponent extends PassComponent<Representation3D, HighlightOutlinePass> {
      public HighlightOutlineComponent(HighlightOutlinePass passes, Representation3D component) {
         super(passes, component);
      }

      @Override
      public int getId() {
         return HighlightOutlinePass.typeId;
      }

      @Override
      public void pause() {
         ((HighlightOutlinePass)this.owner).highlightedComponents.remove(this.component);
      }

      @Override
      public void resume() {
         // The contains check makes resume idempotent, so repeated resumes leave a single entry.
         if (!((HighlightOutlinePass)this.owner).highlightedComponents.contains(this.component)) {
            ((HighlightOutlinePass)this.owner).highlightedComponents.add(this.component);
         }

      }

      @Override
      public void dispose() {
         ((HighlightOutlinePass)this.owner).highlightedComponents.remove(this.component);
      }

      @Override
      public void onPause() {
      }
   }
}
