package com.talrerel.osmose.core.model.interfaces;

import com.talrerel.osmose.core.model.enums.prices.ConfigurableType;
import com.talrerel.osmose.core.model.enums.prices.Variable;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.PriceConfiguration;

import app.common.CommonUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Describe an object that can hold price configurations.
 */
public interface PriceConfigurable {
	Configuration configuration();

	boolean hasPriceConfigurations();

	/**
	 * Get a value to reference the object.
	 * @return HashCode of the location.
	 */
	int locationHashcode();

	/**
	 * Get the main value of this object for the given variable.
	 * @param targetVariable Variable to take the value of.
	 * @return Collected information.
	 */
	BigDecimal mainValueFor( Variable targetVariable );

	/**
	 * Get some information identifying this object.
	 * @return Description of the object.
	 */
	PriceConfigurableInfo priceConfigurableInfo();

	List< PriceConfiguration > priceConfigurations();

	/**
	 * Identifier set of a price configurable: its type, its id and the id of its target.
	 * Equality only considers the type and the id.
	 */
	class PriceConfigurableInfo implements Serializable {
		private final ConfigurableType type;
		private final long id, targetId;

		public PriceConfigurableInfo(
			final ConfigurableType type,
			final long id,
			final long targetId
		) {
			this.type = type;
			this.id = id;
			this.targetId = targetId;
		}

		/**
		 * targetId is ignored: two infos with the same type and id but different targets are
		 * equal.
		 */
		@Override
		public boolean equals( final Object object ) {
			if ( object == null ) { return false; }
			// Exact class comparison, so a subclass instance never equals a base instance.
			if ( object.getClass() != getClass() ) { return false; }
			final PriceConfigurableInfo other = ( PriceConfigurableInfo ) object;
			return type == other.type && id() == other.id();
		}

		@Override
		public int hashCode() {
			// Hashes type and id only, which keeps it consistent with equals.
			return CommonUtils.combineHash( CommonUtils.combineHash( 0, type() ), id() );
		}

		public long id() {
			return id;
		}

		/**
		 * @return Id of the target of the object.
		 */
		public long targetId() {
			return targetId;
		}

		public ConfigurableType type() {
			return type;
		}
	}
}
