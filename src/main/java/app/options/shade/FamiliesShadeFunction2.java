/*
 * TriMapper that casts its first argument to ThemeItems and the rest to String, then returns
 * shadeFamilies of those strings in order.
 */
package app.options.shade;

import app.common.function.TriMapper;
import com.talrerel.osmose.core.model.objects.runtime.OptionManager;

public final class FamiliesShadeFunction2 implements TriMapper {
	public static final FamiliesShadeFunction2 INSTANCE = new FamiliesShadeFunction2();

	@Override
	public final Object apply(Object param1, Object param2, Object param3) {
		return ((OptionManager.ThemeItems) param1).shadeFamilies((String) param2, (String) param3);
	}
}
