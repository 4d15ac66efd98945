package com.talrerel.osmose.core.model.enums.shades;

import java.util.Locale;

/**
 * Describe the capacity of a shade to become opaque or not.
 */
public enum ShadeOpacityStyle {
	DEACTIVATED( "blackout_support_deactivated" ),
	ACTIVATED( "blackout_support_activated" ),
	ACTIVABLE( "blackout_support_activable" );

	private final String serverValue;

	ShadeOpacityStyle( final String serverValue ) {
		// Stored lower-cased so that values lower-cased in safeFromValue compare equal.
		this.serverValue = serverValue.toLowerCase( Locale.ENGLISH );
	}

	/**
	 * Get the opacity style from a string received from server.
	 * @param serverValue Value from server.
	 * @return The corresponding opacity style if existing.
	 */
	static public ShadeOpacityStyle fromValue( final String serverValue ) {
		// Exact match only; callers with mixed-case input should use safeFromValue.
		for ( final ShadeOpacityStyle opacityStyle : values() ) {
			if ( opacityStyle.serverValue.equals( serverValue ) ) { return opacityStyle; }
		}
		throw new IllegalArgumentException( "Unrecognized shade opacity style : " + serverValue );
	}

	/**
	 * Lenient lookup: null, empty or unrecognized values fall back to DEACTIVATED instead of
	 * throwing.
	 */
	public static ShadeOpacityStyle safeFromValue( String activateBlackOutSupportName ) {
		if ( activateBlackOutSupportName == null ) { activateBlackOutSupportName = ""; }
		activateBlackOutSupportName = activateBlackOutSupportName.toLowerCase( Locale.ENGLISH );
		try {
			return fromValue( activateBlackOutSupportName );
		} catch ( final IllegalArgumentException ie ) {
			return DEACTIVATED;
		}
	}

	public String serverValue() {
		return serverValue;
	}
}
