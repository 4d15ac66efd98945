package com.talrerel.osmose.core.model.enums.typing;

import java.util.Locale;
import java.util.Objects;

public enum FurnitureClassifier {
	DEFAULT( null, false, false ),
	ARMCHAIR( "armchair", false, false ),
	CARPET( "carpet", true, false ),
	CHAIR( "chair", false, false ),
	PARQUET( "parquet", true, true ),
	/**
	 * Its server value is "rolls" even though the constant is ROOLS.
	 */
	ROOLS( "rolls", true, true ),
	SOFA( "sofa", false, false ),
	TABLE( "table", false, false ),
	TILES( "tiles", true, true );

	public final String serverValue;
	public final boolean isFlooring;
	public final boolean needsLayoutGeneration;

	FurnitureClassifier(
		final String classifier,
		final boolean isFlooring,
		final boolean needsLayoutGeneration
	) {
		serverValue = classifier;
		this.isFlooring = isFlooring;
		this.needsLayoutGeneration = needsLayoutGeneration;
	}

	/**
	 * Get a furniture classifier from a string received from server.
	 * @param serverValue Value from server.
	 * @return The corresponding furniture classifier if existing.
	 */
	public static FurnitureClassifier fromValue( final String serverValue ) {
		for ( final FurnitureClassifier type : values() ) {
			// Objects.equals lets a null server value match DEFAULT without a
			// NullPointerException.
			if ( Objects.equals( type.serverValue, serverValue ) ) { return type; }
		}
		throw new IllegalArgumentException( "Unrecognized furniture classifier : " + serverValue );
	}

	/**
	 * Null stays null here so that it matches DEFAULT, whose server value is null.
	 */
	public static FurnitureClassifier safeFromValue( String classifier ) {
		// Inline used as classifier can be null.
		classifier = classifier != null ? classifier.toLowerCase( Locale.ENGLISH ) : null;
		try {
			return fromValue( classifier );
		} catch ( final IllegalArgumentException ie ) {
			// Any unrecognized classifier falls back to DEFAULT.
			return DEFAULT;
		}
	}
}
