/*
 * Draws an outline layer for components rendered with the scene shader, in the overlay stage
 * rather than the main render. SceneOutlineComponent adds its Representation3D to the shared
 * components set on resume and removes it on pause or dispose. renderOverlay draws only when the
 * pass is enabled, the set is not empty and OverlayState.active is false. It clears the shared
 * outlineEnabled and maskEnabled holders and draws the qualifying models with the selection shader
 * through outlineShaderKey. Afterwards it sets outlineEnabled back to true and restores color
 * writes.
 */
package d.a.e.a.e.h.d.selection;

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
import app.client.ui.workspace.main.modes.tools.overlay.state.OverlayState;

import java.util.Collection;
import java.util.HashSet;

public class SceneOutlinePass extends StencilPass.StencilPassBase<PassContext, SceneOutlinePass.SceneOutlineComponent> {
   public static final int typeId;
   public static final StencilSetting outlineShaderKey;
   public final Collection<Representation3D> components = new HashSet();
   /**
    * Public switch read by renderOverlay. Setting it to false skips the whole draw without
    * emptying the set.
    */
   public boolean enabled = true;

   public SceneOutlinePass(ComponentEngine engine) {
      super(engine);
   }

   @Override
   public Representation createRepresentation(Entity entity, PassContext context) {
      Representation3D representation3D = (Representation3D)entity.getComponent(StencilPass.stencilComponentId);
      return new SceneOutlineComponent(this, representation3D);
   }

   @Override
   public void setup() {
   }

   /**
    * Nothing is drawn in the main render stage; all of this pass's work happens in renderOverlay.
    */
   @Override
   public void render(Pointer ptr, boolean focused) {
   }

   @Override
   public void renderOverlay(Pointer ptr, boolean focused) {
      if (this.enabled && !this.components.isEmpty() && !OverlayState.active) {
         this.shader.begin(ptr);
         ((ValueHolder.ValueBox) SelectionStyles.outlineEnabled).value = false;
         ((ValueHolder.ValueBox) SelectionStyles.maskEnabled).value = false;
         // Only the fourth color channel stays writable, and depth writes and culling are off. The
         // models therefore change only that channel and leave the depth buffer alone.
         this.shader.setColorMask(false, false, false, true);
         this.shader.disableDepthMask();
         this.shader.disableCull();

         // Only visible components drawn with the scene shader are outlined.
         for (Representation3D component : this.components) {
            if (component.visible && component.getShader().shader == ShaderProgram2.SCENE_SHADER) {
               this.shader.renderObject(component.model, outlineShaderKey);
            }
         }

         this.shader.end();
         // outlineEnabled goes back to true after the draw, so outside this block it reads as on,
         // while maskEnabled stays false.
         this.shader.disableStencil();
         ((ValueHolder.ValueBox) SelectionStyles.outlineEnabled).value = true;
         this.shader.setColorMask(true, true, true, true);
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
      typeId = ComponentEngine.registerFactory(SceneOutlinePass::new);
      outlineShaderKey = new StencilSetting(ShaderProgram2.SELECTION_SHADER);
   }

   public static class SceneOutlineComponent extends PassComponent<Representation3D, SceneOutlinePass> {
      public SceneOutlineComponent(SceneOutlinePass passes, Representation3D component) {
         super(passes, component);
      }

      @Override
      public int getId() {
         return SceneOutlinePass.typeId;
      }

      @Override
      public void pause() {
         ((SceneOutlinePass)this.owner).components.remove(this.component);
      }

      @Override
      public void resume() {
         // The contains check matches the other passes; the HashSet would ignore a duplicate
         // anyway.
         if (!((SceneOutlinePass)this.owner).components.contains(this.component)) {
            ((SceneOutlinePass)this.owner).components.add(this.component);
         }

      }

      @Override
      public void dispose() {
         ((SceneOutlinePass)this.owner).components.remove(this.component);
      }

      @Override
      public void onPause() {
      }
   }
}
