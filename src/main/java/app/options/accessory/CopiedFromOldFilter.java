/*
 * Mapper that returns true for an AccessoryReplacement copied from the old hierarchy; any other
 * input type throws ClassCastException. It holds no state, so INSTANCE is shared.
 */
package app.options.accessory;

import app.common.function.Mapper;
import com.talrerel.osmose.core.model.utils.parts.AccessoryReplacement;

public final class CopiedFromOldFilter implements Mapper {
	public static final CopiedFromOldFilter INSTANCE = new CopiedFromOldFilter();

	@Override
	public final Object call(Object replacement) {
		return ((AccessoryReplacement) replacement).isCopyFromOldHierarchy;
	}
}
