/*
 * Step buttons for a SliderItem: mode 0 lowers the value by one step and mode 1 raises it. Each
 * new value is clamped to the item's range, stored, and then reported to the raw change listener.
 */
package unnamed;

import android.view.View;

import app.settings.items.SliderItem;

public final class SliderStepClickListener implements View.OnClickListener {
  public final int mode;
  public final Object target;

  public SliderStepClickListener(int mode, Object target) {
    this.mode = mode;
    this.target = target;
  }

  @Override
  public final void onClick(View view) {
    int mode = this.mode;
    if (mode != 0) {
      if (mode == 1) {
        SliderItem item = (SliderItem) this.target;
        // For value 9.5, step 1 and maximum 10, min(10, 10.5) gives 10, so repeated clicks stop at
        // the maximum.
        double value = Math.min(item.getMaximum(), item.getValue() + item.getStep());
        item.setValue(value);
        item.getRawChangeListener().invoke(item, value);
        return;
      }

      throw null;
    }

    SliderItem item = (SliderItem) this.target;
    // The lower bound works the same way: value 0.5, step 1 and minimum 0 give max(0, -0.5) = 0.
    double value = Math.max(item.getMinimum(), item.getValue() - item.getStep());
    item.setValue(value);
    item.getRawChangeListener().invoke(item, value);
  }
}
