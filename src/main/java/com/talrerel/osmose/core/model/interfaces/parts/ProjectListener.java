/*
 * Extends ConfigurationListener, so a single listener hears both accessory changes and the removal
 * of a whole configuration.
 */
package com.talrerel.osmose.core.model.interfaces.parts;

import com.talrerel.osmose.core.model.objects.runtime.Configuration;

/**
 * Told when the configurations of a project, or their accessories, change.
 */
public interface ProjectListener extends ConfigurationListener {
    void onConfigurationRemoved(Configuration configuration);
}
