/*
 * Checks shade classifier strings against FABRIC and LEATHER. fromValue returns a member unchanged
 * or null. toCleanValue maps null to "" and lowercases, so "Fabric" gives "fabric" while null
 * gives null.
 */
package com.talrerel.osmose.core.model.enums.typing;

import com.google.common.collect.Sets;

import java.util.Locale;
import java.util.Set;

public final class ShadeClassifier {
	public static final String FABRIC = "fabric",
		LEATHER = "leather";
	private static final Set< String > VALUES =
		Sets.newHashSet( FABRIC, LEATHER );

	private ShadeClassifier() {
	}

	public static String fromValue( final String value ) {
		if ( VALUES.contains( value ) ) { return value; }
		return null;
	}

	public static String toCleanValue( String value ) {
		if ( value == null ) { value = ""; }
		value = value.toLowerCase( Locale.ENGLISH );
		return fromValue( value );
	}
}
