/*
 * Pairs each measurement system's server string with the text keys for its dimension unit,
 * maximum-load title and weight unit, and formats dimensions for display. Parsing follows the same
 * exact-match and lowercase-on-null rules as the other server enums. dimensionAsString reads a
 * global configuration flag and the Model text lookup, so its output depends on that shared state.
 */
package com.talrerel.osmose.core.model.enums.catalog;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.application.Strings;

import app.common.StringUtils;

import java.math.BigDecimal;
import java.util.Locale;

public enum MeasurementSystem
{
	IMPERIAL("imperial", Strings.FURNITURE_DIMENSION_UNIT_INCH, Strings.FURNITURE_MAX_LOAD_TITLE_LB, Strings.FURNITURE_WEIGHT_UNIT_LB),
	METRIC("metric", Strings.FURNITURE_DIMENSION_UNIT_CM, Strings.FURNITURE_MAX_LOAD_TITLE_KG, Strings.FURNITURE_WEIGHT_UNIT_KG);

	private final String serverValue;
	private final Strings dimensionsString;
	private final Strings maxLoadString;
	private final Strings weightString;
	/**
	 * Factor that turns centimetres into metres for metric display.
	 */
	private static final BigDecimal CM_TO_M = new BigDecimal(0.01);

	MeasurementSystem(String serverValue, Strings dimensionsString, Strings maxLoadString, Strings weightString)
	{
		this.serverValue = serverValue.toLowerCase(Locale.ENGLISH);
		this.dimensionsString = dimensionsString;
		this.maxLoadString = maxLoadString;
		this.weightString = weightString;
	}

	public static MeasurementSystem fromValue(String value)
	{
		for (MeasurementSystem system : MeasurementSystem.values())
		{
			if (system.serverValue().equals(value))
			{
				return system;
			}
		}

		throw new IllegalArgumentException("Unrecognized measurement system : " + value);
	}

	public static MeasurementSystem safeFromValue(String value)
	{
		if (value == null)
		{
			value = "";
		}

		return fromValue(value.toLowerCase(Locale.ENGLISH));
	}

	/**
	 * A null dimension is formatted as zero, and the unit text is looked up only when addUnit is
	 * true.
	 */
	public String dimensionAsString(BigDecimal dimension, boolean addUnit, int minimumFractionDigit)
	{
		Strings size = dimensionsString;

		if (dimension == null)
		{
			dimension = BigDecimal.ZERO;
		}

		// Metric dimensions are stored in centimeters; convert when meters are configured for display
		if (this == METRIC && ModelConfiguration.areDimensionsDisplayedInMeters)
		{
			size = Strings.FURNITURE_DIMENSION_UNIT_M;
			// Example: for METRIC with metres on, 250 cm is scaled to about 2.5 and labelled with
			// the metre unit; IMPERIAL values are never converted.
			dimension = dimension.multiply(CM_TO_M);
		}

		return StringUtils.formatDecimal(dimension, addUnit ? Model.instance().text(size) : null, 2);
	}

	public Strings dimensionString()
	{
		return this.dimensionsString;
	}

	public Strings maxLoadString()
	{
		return this.maxLoadString;
	}

	public String serverValue()
	{
		return this.serverValue;
	}

	public Strings weightString()
	{
		return this.weightString;
	}
}
