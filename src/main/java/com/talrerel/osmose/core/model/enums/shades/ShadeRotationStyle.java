/*
 * Maps the server's strings for a shade's rotation capability to three constants. fromValue needs
 * an exact match against the stored lowercase values and throws otherwise. safeFromValue
 * lowercases the input first and falls back to DEACTIVATED when nothing matches.
 */
package com.talrerel.osmose.core.model.enums.shades;

import java.util.Locale;

/**
 * Describe the capacity of a shade to be rotated or not.
 */
public enum ShadeRotationStyle {
	DEACTIVATED( "shade_rotation_deactivated" ),
	ACTIVATED( "shade_rotation_activated" ),
	ACTIVABLE( "shade_rotation_activable" );

	private final String serverValue;

	ShadeRotationStyle( final String serverValue ) {
		// Lowercasing here lets stored values match the lowercased input of safeFromValue.
		this.serverValue = serverValue.toLowerCase( Locale.ENGLISH );
	}

	static public ShadeRotationStyle fromValue( final String serverValue ) {
		for ( final ShadeRotationStyle rotationStyle : values() ) {
			if ( rotationStyle.serverValue.equals( serverValue ) ) { return rotationStyle; }
		}
		throw new IllegalArgumentException( "Unrecognized shade rotation style : " + serverValue );
	}

	public static ShadeRotationStyle safeFromValue( String name ) {
		if ( name == null ) { name = ""; }
		name = name.toLowerCase( Locale.ENGLISH );
		try {
			return fromValue( name );
		} catch ( final IllegalArgumentException ie ) {
			// For example, null becomes "", which matches no constant and so gives DEACTIVATED.
			return DEACTIVATED;
		}
	}

	public String serverValue() {
		return serverValue;
	}
}
