/*
 * Callback contract for accessory changes. Implementations receive the configuration concerned,
 * together with either the added accessory or the removed accessory and its replacement.
 */
package com.talrerel.osmose.core.model.interfaces.parts;

import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Accessory;

/**
 * Told when a configuration's accessories change.
 */
public interface ConfigurationListener {
    void onAccessoryAdded(Configuration configuration, Accessory accessory);

    void onAccessoryRemoved(Configuration configuration, Accessory accessory, Accessory replacement);
}
