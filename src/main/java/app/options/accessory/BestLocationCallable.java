/*
 * Wraps one lookup as a Callable so it can run later or on an executor: it returns the accessory's
 * best compatible location among locations, given its parent location and true.
 */
package app.options.accessory;

import com.talrerel.osmose.core.model.objects.server.Accessory;

import java.util.List;
import java.util.concurrent.Callable;

public final class BestLocationCallable implements Callable {
	public final Accessory accessory;
	public final List locations;

	public BestLocationCallable(Accessory accessory, List locations) {
		this.accessory = accessory;
		this.locations = locations;
	}

	@Override
	public final Object call() {
		return accessory.bestCompatibleLocation(locations, accessory.parentLocation(), true);
	}
}
