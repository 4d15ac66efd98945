package com.talrerel.osmose.core.model.interfaces;

import com.talrerel.osmose.core.model.objects.server.BaseTargetOverride;

import app.common.Pair2;

import java.util.Map;

/**
 * Interface representing the capacity of an object to support targets override.
 */
public interface TargetOverrider {
	/**
	 * Take all targets overrides, keyed by target type and target id.
	 * @return Target overrides with their target type and target id.
	 */
	Map< Pair2< Modifiable.ModifiableType, Long >, BaseTargetOverride > targetOverrides();
}
