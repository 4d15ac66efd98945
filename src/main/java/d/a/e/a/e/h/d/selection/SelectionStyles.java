/*
 * Holds the shared selection style: one base color, static value holders that the passes set
 * before drawing, and the two selection groups. Each group reserves its own stencil key from
 * StencilPass when the enum is initialized. It also keeps a private copy of the base color and a
 * mutable scale.
 */
package d.a.e.a.e.h.d.selection;

import app.graphics.math.Color2;
import app.render.shader4.ValueHolder;
import app.render.stencil.StencilPass;

public final class SelectionStyles {
   public static final Color2 selectionColor = new Color2(Float.valueOf(0.388F), Float.valueOf(0.925F), Float.valueOf(0.329F), Float.valueOf(1.0F));
   public static final ValueHolder<SelectionGroup> activeGroup = new ValueHolder.ValueBox<>(SelectionGroup.SELECTION_GROUP_1);
   public static final ValueHolder<Boolean> maskEnabled = new ValueHolder.ValueBox<>(Boolean.FALSE);
   public static final ValueHolder<Boolean> outlineEnabled = new ValueHolder.ValueBox<>(Boolean.TRUE);
   public static final ValueHolder<OutlineMode> outlineMode;
   static {
      outlineMode = new ValueHolder.ValueBox<>(OutlineMode.MESH_MODE);
   }

   public static enum OutlineMode {
      BOX_MODE,
      FRAMEBUFFER_MODE,
      MESH_MODE
   }

   public static enum SelectionGroup {
      SELECTION_GROUP_1(SelectionStyles.selectionColor, 2.0F),
      SELECTION_GROUP_2(SelectionStyles.selectionColor, 2.0F);

      private final int stencilKey;
      private final Color2 color;
      private float scale;

      private SelectionGroup(Color2 baseColor, float baseScale) {
         this.stencilKey = StencilPass.nextStencilKey();
         // Each group gets a fresh Color2, so setColor on one group leaves selectionColor and the
         // other group unchanged. getColor returns this same instance.
         this.color = new Color2();
         this.color.setFrom(baseColor);
         this.scale = baseScale;
      }

      public Color2 getColor() {
         return this.color;
      }

      public float getScale() {
         return this.scale;
      }

      public int getStencilKey() {
         return this.stencilKey;
      }

      public void setColor(Color2 color) {
         this.color.setFrom(color);
      }

      public void setScale(float scale) {
         this.scale = scale;
      }
   }
}
