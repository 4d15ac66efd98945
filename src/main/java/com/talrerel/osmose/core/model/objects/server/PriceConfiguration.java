/*
 * Links a price Variable to an Application under an id. Equality and hashing use that id alone, so
 * two configurations with the same id are equal even if their variable or application differ.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.enums.prices.Application;
import com.talrerel.osmose.core.model.enums.prices.Variable;

import app.common.CommonUtils;

import java.io.Serializable;

public class PriceConfiguration implements Serializable {
	private final long id;
	private final Variable variable;
	private final Application application;
	
	/**
	 * Values are stored as given, with no null checks.
	 */
	public PriceConfiguration(long id, Variable variable, Application application) {
		this.id = id;
		this.variable = variable;
		this.application = application;
	}

	public Application application() {
		return this.application;
	}

	@Override
	public boolean equals(Object obj) {
		if (null == obj || obj.getClass() != PriceConfiguration.class) {
			return false;
		}
		final PriceConfiguration other = (PriceConfiguration) obj;
		return this.id == other.id;
	}

	@Override
	public int hashCode() {
        return CommonUtils.combineHash(0, this.id);
    }

	public long id() {
		return this.id;
	}

	public Variable variable() {
		return this.variable;
	}

}
