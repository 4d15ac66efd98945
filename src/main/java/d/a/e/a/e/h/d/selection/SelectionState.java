/*
 * Per-entity selection record for SelectionRenderPass, holding one SelectionEntry per
 * SelectionGroup. The constructor registers every entry in the pass's highlightedByGroup sets.
 * setEnabled adds or removes inactive entries from those sets. dispose removes each entry from
 * both the selected and the highlighted maps. pause and resume do nothing, so a paused entity
 * keeps its entries.
 */
package d.a.e.a.e.h.d.selection;

import app.collections.InnerArray;
import app.ecs.ComponentSystem.PassComponent;
import app.render.stencil.Representation3D;
import d.a.e.a.e.h.d.selection.SelectionStyles.SelectionGroup;

import java.util.EnumMap;
import java.util.Map;

public class SelectionState extends PassComponent<Representation3D, SelectionRenderPass> {
   public final EnumMap<SelectionGroup, SelectionEntry> stateByGroup = new EnumMap(SelectionGroup.class);
   public boolean enabled = true;

   public SelectionState(SelectionRenderPass passes, Representation3D component) {
      super(passes, component);

      for (SelectionGroup group : SelectionGroup.values()) {
         // Each group gets its own entry, so tags and the active flag are kept per group even
         // though every entry wraps the same component.
         SelectionEntry state = new SelectionEntry(component);
         this.stateByGroup.put(group, state);
         ((SelectionRenderPass)this.owner).highlightedByGroup.get(group).add(state);
      }

   }

   @Override
   public int getId() {
      return SelectionRenderPass.typeId;
   }

   @Override
   public void pause() {
   }

   @Override
   public void resume() {
   }

   public void setEnabled(boolean enabled) {
      // Only a real change of value touches the sets, so repeated calls with the same value do
      // nothing. Entries marked active are never added or removed here.
      if (enabled != this.enabled) {
         if (enabled) {
            for (Map.Entry<SelectionGroup, SelectionEntry> entry : this.stateByGroup.entrySet()) {
               if (!entry.getValue().active) {
                  ((SelectionRenderPass)this.owner).highlightedByGroup.get(entry.getKey()).add(entry.getValue());
               }
            }
         } else {
            for (Map.Entry<SelectionGroup, SelectionEntry> entry : this.stateByGroup.entrySet()) {
               if (!entry.getValue().active) {
                  ((SelectionRenderPass)this.owner).highlightedByGroup.get(entry.getKey()).remove(entry.getValue());
               }
            }
         }
      }

      this.enabled = enabled;
   }

   @Override
   public void dispose() {
      for (SelectionGroup group : SelectionGroup.values()) {
         ((SelectionRenderPass)this.owner).selectedByGroup.get(group).remove(this.stateByGroup.get(group));
         ((SelectionRenderPass)this.owner).highlightedByGroup.get(group).remove(this.stateByGroup.get(group));
      }

   }

   @Override
   public void onPause() {
   }

   public static class SelectionEntry {
      public final Representation3D component;
      /**
       * setEnabled skips entries whose active flag is true, leaving their set membership
       * unchanged.
       */
      public boolean active;
      public final InnerArray<String> tags = new InnerArray(16);

      public SelectionEntry(Representation3D component) {
         this.component = component;
      }
   }
}
