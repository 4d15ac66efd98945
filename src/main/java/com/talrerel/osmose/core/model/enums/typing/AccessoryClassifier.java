/*
 * Checks accessory classifier strings against the three constants. fromValue returns its input
 * when it is in the set and null otherwise. toCleanValue turns null into "" and lowercases first,
 * so "SEAT" gives "seat".
 */
package com.talrerel.osmose.core.model.enums.typing;

import com.google.common.collect.Sets;

import java.util.Locale;
import java.util.Set;

public final class AccessoryClassifier {
	public static final String ARMREST = "armrest",
		FOOT = "foot",
		SEAT = "seat";
	private static final Set< String > VALUES =
		Sets.newHashSet( ARMREST, FOOT, SEAT );

	private AccessoryClassifier() {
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
