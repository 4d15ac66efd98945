/*
 * Holds the assembly theme chosen for a configuration, registered as an accessories modifiable.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.objects.server.AssemblyTheme;

public class AssemblyThemeInstance extends BaseThemeInstance<AssemblyTheme> {

  public AssemblyThemeInstance(final Configuration configuration) {
    super(configuration, Modifiable.ModifiableType.ACCESSORIES);
  }

  @Override
  public final boolean hasThemeWithPrice() {
    // A theme counts as priced only when one is set and its raw price is not null.
    return (theme() != null) && (theme().rawPrice() != null);
  }

  @Override
  public AssemblyTheme copyOf(final AssemblyTheme theme) {
    // Copies through AssemblyTheme.copy and passes null through unchanged.
    return (theme != null)
           ? theme.copy()
           : null;
  }
}
