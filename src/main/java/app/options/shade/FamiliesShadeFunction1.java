/*
 * Adapts ThemeItems.shadeFamilies to a three-argument TriMapper: the first argument must be
 * ThemeItems and the other two Strings, which are passed on in order.
 */
package app.options.shade;

import app.common.function.TriMapper;
import com.talrerel.osmose.core.model.objects.runtime.OptionManager;

public final class FamiliesShadeFunction1 implements TriMapper {
	public static final FamiliesShadeFunction1 INSTANCE = new FamiliesShadeFunction1();

	@Override
	public final Object apply(Object shades, Object includeExpr, Object excludeExpr) {
		return ((OptionManager.ThemeItems) shades).shadeFamilies((String) includeExpr, (String) excludeExpr);
	}
}
