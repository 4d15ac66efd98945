/*
 * Marks selected components with a dedicated stencil key and draws them into the stencil buffer.
 * The class reserves one key from StencilPass at load time and builds outlineShaderKey with it. A
 * StencilOutlineComponent joins selectedComponents through addToPass and leaves through deselect.
 * Each of those calls also adds or removes the key on that component's own shader setting. pause
 * and resume toggle a second flag form, but only for components outside the set. render draws
 * every member of selectedComponents, visible or not, with color writes and depth test off.
 */
package d.a.e.a.e.h.d.outline;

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

public class StencilOutlinePass extends StencilPass.StencilPassBase<PassContext, StencilOutlinePass.StencilOutlineComponent> {
   /**
    * This field initializer runs before the static block below, so stencilKey is already assigned
    * when outlineShaderKey is built from it.
    */
   public static final int stencilKey = StencilPass.nextStencilKey();
   public static final StencilSetting outlineShaderKey;
   public static final int typeId;
   public final Collection<Representation3D> selectedComponents = new HashSet();

   public StencilOutlinePass(ComponentEngine engine) {
      super(engine);
      // Every constructed pass adds the key again to the one static setting that all instances
      // share.
      outlineShaderKey.addFlags(stencilKey, 0);
   }

   @Override
   public Representation createRepresentation(Entity entity, PassContext context) {
      Representation3D representation3D = (Representation3D)entity.getComponent(StencilPass.stencilComponentId);
      return new StencilOutlineComponent(this, representation3D);
   }

   @Override
   public void setup() {
   }

   @Override
   public void render(Pointer ptr, boolean focused) {
      if (!this.selectedComponents.isEmpty()) {
         ((ValueHolder.ValueBox) SelectionStyles.activeGroup).value = SelectionGroup.SELECTION_GROUP_1;
         ((ValueHolder.ValueBox) SelectionStyles.maskEnabled).value = false;
         this.shader.begin(ptr);
         this.shader.disableCull();
         this.shader.setColorMask(false, false, false, false);
         this.shader.enableStencilWrite();
         this.shader.disableDepthTest();
         this.shader.disableDepthMask();
         ((ValueHolder.ValueBox) SelectionStyles.maskEnabled).value = false;

         for (Representation3D component : this.selectedComponents) {
            // There is no visibility check here, so hidden selected components still write the
            // stencil.
            this.shader.renderObject(component.model, outlineShaderKey);
         }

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
      outlineShaderKey = new StencilSetting(ShaderProgram2.SELECTION_SHADER, stencilKey, 0);
      typeId = ComponentEngine.registerFactory(StencilOutlinePass::new);
   }

   public static class StencilOutlineComponent extends PassComponent<Representation3D, StencilOutlinePass> {
      public StencilOutlineComponent(StencilOutlinePass passes, Representation3D component) {
         super(passes, component);
      }

      /**
       * Puts the component in the selected set with its stencil write key, as deselect's
       * counterpart; adding it twice does nothing the second time.
       */
      public void addToPass() {
         if (((StencilOutlinePass)this.owner).selectedComponents.add(this.component)) {
            this.component.getShader().addFlags(StencilOutlinePass.stencilKey, 0);
         }
      }

      public void deselect() {
         // Flags are removed only when the component was really in the set, so a second deselect
         // changes nothing.
         if (((StencilOutlinePass)this.owner).selectedComponents.remove(this.component)) {
            this.component.getShader().removeFlags(StencilOutlinePass.stencilKey, 0);
         }

      }

      @Override
      public void dispose() {
         // Order matters. deselect takes the component out of the set first, so the not-contained
         // check in pause then passes and the (stencilKey, stencilKey) flags come off as well.
         // With pause first, a selected component would keep those flags.
         this.deselect();
         this.pause();
      }

      @Override
      public int getId() {
         return StencilOutlinePass.typeId;
      }

      @Override
      public void onPause() {
      }

      @Override
      public void pause() {
         // Selected components are skipped, so their selection flags survive a pause.
         if (!((StencilOutlinePass)this.owner).selectedComponents.contains(this.component)) {
            this.component.getShader().removeFlags(StencilOutlinePass.stencilKey, StencilOutlinePass.stencilKey);
         }

      }

      @Override
      public void resume() {
         if (!((StencilOutlinePass)this.owner).selectedComponents.contains(this.component)) {
            this.component.getShader().addFlags(StencilOutlinePass.stencilKey, StencilOutlinePass.stencilKey);
         }

      }
   }
}
