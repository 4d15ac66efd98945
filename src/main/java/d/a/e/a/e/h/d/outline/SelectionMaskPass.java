/*
 * Writes a stencil mask for a list of components using the selection shader.
 * SelectionMaskComponent instances, made by createRepresentation from each entity's stencil
 * component, add their Representation3D to maskedComponents on resume. They remove it again on
 * pause or dispose. Each frame, render draws every listed model, with no visibility check and no
 * early exit when the list is empty. It then turns depth testing and depth writes back on,
 * disables the stencil and restores color writes. Like the other passes, it first sets the shared
 * SelectionStyles holders to group one with masking off.
 */
package d.a.e.a.e.h.d.outline;

import app.collections.InnerArray;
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

public class SelectionMaskPass extends StencilPass.StencilPassBase<PassContext, SelectionMaskPass.SelectionMaskComponent> {
   public static final int typeId;
   public static final StencilSetting maskShaderKey;
   /**
    * Masked components in insertion order. The contains check in resume keeps each component in
    * the array at most once.
    */
   public final InnerArray<Representation3D> maskedComponents = new InnerArray(16);

   public SelectionMaskPass(ComponentEngine engine) {
      super(engine);
   }

   @Override
   public Representation createRepresentation(Entity entity, PassContext context) {
      return new SelectionMaskComponent(this, (Representation3D)entity.getComponent(StencilPass.stencilComponentId));
   }

   @Override
   public void setup() {
   }

   @Override
   public void render(Pointer ptr, boolean focused) {
      ((ValueHolder.ValueBox) SelectionStyles.activeGroup).value = SelectionGroup.SELECTION_GROUP_1;
      ((ValueHolder.ValueBox) SelectionStyles.maskEnabled).value = false;
      this.shader.begin(ptr);
      // Stencil writes are on, depth writes and culling are off, and all color channels are masked
      // so only the stencil changes. Depth testing is left as it was.
      this.shader.enableStencilWrite();
      this.shader.disableDepthMask();
      this.shader.disableCull();
      this.shader.setColorMask(false, false, false, false);
      // Walks the live array with InnerArray's own iterator.
      InnerArray.ArrayIterator iterator = new InnerArray.ArrayIterator<>(this.maskedComponents);

      while(iterator.hasNext()) {
         Representation3D component = (Representation3D)iterator.next();
         this.shader.renderObject(component.model, maskShaderKey);
      }

      this.shader.end();
      // Afterwards, depth testing and depth writes are both left on, whatever their state before
      // begin.
      this.shader.enableDepthTest();
      this.shader.enableDepthMask();
      this.shader.disableStencil();
      this.shader.setColorMask(true, true, true, true);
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
      typeId = ComponentEngine.registerFactory(SelectionMaskPass::new);
      maskShaderKey = new StencilSetting(ShaderProgram2.SELECTION_SHADER);
   }

   public static class SelectionMaskComponent extends PassComponent<Representation3D, SelectionMaskPass> {
      public SelectionMaskComponent(SelectionMaskPass passes, Representation3D component) {
         super(passes, component);
      }

      @Override
      public int getId() {
         return SelectionMaskPass.typeId;
      }

      @Override
      public void pause() {
         ((SelectionMaskPass)this.owner).maskedComponents.remove(this.component);
      }

      @Override
      public void resume() {
         if (!((SelectionMaskPass)this.owner).maskedComponents.contains(this.component)) {
            ((SelectionMaskPass)this.owner).maskedComponents.add(this.component);
         }

      }

      @Override
      public void dispose() {
         ((SelectionMaskPass)this.owner).maskedComponents.remove(this.component);
      }

      @Override
      public void onPause() {
      }
   }
}
