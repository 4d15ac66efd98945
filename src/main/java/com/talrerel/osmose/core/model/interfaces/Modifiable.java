/*
 * Describes a model object that can carry shades and accessories as targets. The target queries
 * take a ModifiableType to pick which of the two kinds they work on. Each kind carries a
 * one-letter short name taken from the constants declared here.
 */
package com.talrerel.osmose.core.model.interfaces;

import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle;
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle;
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation;
import com.talrerel.osmose.core.model.objects.server.BaseTarget;
import com.talrerel.osmose.core.model.objects.server.Catalog;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Describes an object that can hold a shade or an accessory to be linked to it.
 */
public interface Modifiable extends Modelable {
	String ACCESSORY_SIMPLIFIED_NAME = "A";
	String SHADE_SIMPLIFIED_NAME = "S";
	/**
	 * Letter for an unknown kind; no ModifiableType constant uses it.
	 */
	String UNKNOWN_SIMPLIFIED_NAME = "U";

	Catalog catalog();

	<T extends BaseTarget> Collection< T > allTargets( ModifiableType targetsType );

	Long containerId( ModifiableType targetsType );

	<T extends BaseTarget> Collection< T > filteredTargets(
		ModifiableType targetsType,
		String... forbiddenNames
	);

	long idAsParent();

	boolean isConstructionDataReady();

	long level();

	<T extends BaseTarget> Collection< T > overridableTargets(
		ModifiableType targetsType,
		String... forbiddenNames
	);

	AssemblyLocation parentLocation();

	/**
	 * Fills the set passed in rather than returning a new collection.
	 */
	void parentLocationChain( Set< AssemblyLocation > target );

	/**
	 * Get the original reference of the object.
	 * @return Original reference of the object.
	 */
	String rawReference();

	void setConstructionDataReady();

	ShadeOpacityStyle shadeOpacityStyle();

	ShadeRotationStyle shadeRotationStyle();

	BigDecimal surface();

	<T extends BaseTarget> Map< Long, T > targets( ModifiableType targetsType );

	/** Type of modifiable items. */
	enum ModifiableType {
		ACCESSORIES( ACCESSORY_SIMPLIFIED_NAME ),
		SHADES( SHADE_SIMPLIFIED_NAME );

		/**
		 * Holds ACCESSORY_SIMPLIFIED_NAME or SHADE_SIMPLIFIED_NAME, fixed for each constant.
		 */
		public final String simplifiedName;

		ModifiableType( final String simplifiedName ) {
			this.simplifiedName = simplifiedName;
		}
	}
}
