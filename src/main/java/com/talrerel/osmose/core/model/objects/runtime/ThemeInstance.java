/*
 * Specializes the base theme instance for Theme values under the SHADES modifiable type, copying a
 * non-null theme through its own copy method and mapping null to null.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.objects.server.Theme;

public class ThemeInstance extends BaseThemeInstance<Theme> {

    public ThemeInstance(final Configuration configuration) {
        super(configuration, Modifiable.ModifiableType.SHADES);
    }

    @Override
    public Theme copyOf(final Theme original) {
        return (original != null) ? original.copy() : null;
    }

    @Override
    public final boolean hasThemeWithPrice() {
        // The null check runs first, so useThemePrice is only called on a theme that is set.
        return theme() != null && theme().useThemePrice();
    }
}
