/*
 * Mapper that negates the copy-from-old-hierarchy flag, so it keeps exactly the replacements that
 * CopiedFromOldFilter rejects; input that is not an AccessoryReplacement throws
 * ClassCastException.
 */
package app.options.accessory;

import app.common.function.Mapper;
import com.talrerel.osmose.core.model.utils.parts.AccessoryReplacement;

public final class NotCopiedFromOldFilter implements Mapper {
	public static final NotCopiedFromOldFilter INSTANCE = new NotCopiedFromOldFilter();

	@Override
	public final Object call(Object replacement) {
		return !((AccessoryReplacement) replacement).isCopyFromOldHierarchy;
	}
}
