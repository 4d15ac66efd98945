package com.talrerel.osmose.core.model.enums.project;

import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;

import java.util.Locale;

/**
 * Different environment types, each possibly requiring a specific 3D mode.
 */
public enum EnvironmentType {
	NONE( "none", null ),
	ROOM_3D( "room_3D", null ),
	/**
	 * Capture types carry the 3D mode they require, while NONE and ROOM_3D carry null.
	 */
	SERVER_CAPTURE( "server_capture", Mode3d.FREEZE_PRECOMPUTED ),
	USER_CAPTURE( "user_capture", Mode3d.FREEZE ),
	WHITEPAGE_CAPTURE( "white_page", Mode3d.FREEZE_WHITE_PAGE ),
	WHITEPAGE_DRAFT( "white_page_draft", Mode3d.WHITEPAGE_EDITOR );

	private final String serverValue;
	private final Mode3d required3dMode;
	EnvironmentType( final String modeName, final Mode3d required3dMode ) {
		this.serverValue = modeName;
		this.required3dMode = required3dMode;
	}

	/**
	 * Get an environment type from a string received from server.
	 * @param serverValue Value from server.
	 * @return The corresponding environment type if existing.
	 */
	static public EnvironmentType fromValue( final String serverValue ) {
		// Linear scan over six constants; the match is exact and case-sensitive, and a null
		// argument never matches.
		for ( final EnvironmentType ambientType : values() ) {
			if ( ambientType.serverValue.equals( serverValue ) ) { return ambientType; }
		}
		throw new IllegalArgumentException( "Unrecognized environment type : " + serverValue );
	}

	/**
	 * Null becomes an empty string and the lookup ignores case, so "ROOM_3D" and "room_3d"
	 * both find ROOM_3D; unknown values still throw
	 * IllegalArgumentException.
	 */
	public static EnvironmentType safeFromValue( String environmentTypeName ) {
		if ( environmentTypeName == null ) { environmentTypeName = ""; }
		environmentTypeName = environmentTypeName.toLowerCase( Locale.ENGLISH );
		for ( final EnvironmentType ambientType : values() ) {
			if ( ambientType.serverValue.toLowerCase( Locale.ENGLISH ).equals( environmentTypeName ) ) { return ambientType; }
		}
		throw new IllegalArgumentException( "Unrecognized environment type : " + environmentTypeName );
	}

	public final String dbValue() {
		return serverValue;
	}

	public final Mode3d required3dMode() {
		return required3dMode;
	}
}
