package com.talrerel.osmose.core.model.interfaces;

import java.io.Serializable;
import java.util.Collection;
import java.util.Locale;

/**
 * Interface describing the capacity of an object to receive some tags.
 * @param <T> Tag inheriting class that the object can carry.
 */
public interface Taggable< T extends Tag > extends Serializable {
	long taggableId();

	TaggableType taggableType();

	Collection< T > tags();

	/**
	 * Type of taggable elements.
	 */
	enum TaggableType {
		SHADES( "shade" ),
		PROJECT( "project" );

		public final String dbValue;

		TaggableType( final String dbValue ) {
			this.dbValue = dbValue;
		}

		static public TaggableType fromValue( final String locationTypeName ) {
			for ( final TaggableType type : values() ) {
				// Case-sensitive exact match against the stored database values.
				if ( type.dbValue.equals( locationTypeName ) ) { return type; }
			}
			throw new IllegalArgumentException( "Unrecognized taggable type : " + locationTypeName );
		}

		/**
		 * Null is mapped to empty and the input is lower-cased, yet unknown names still throw
		 * IllegalArgumentException.
		 */
		public static TaggableType safeFromValue( String locationTypeName ) {
			if ( locationTypeName == null ) { locationTypeName = ""; }
			locationTypeName = locationTypeName.toLowerCase( Locale.ENGLISH );
			return fromValue( locationTypeName );
		}
	}
}
