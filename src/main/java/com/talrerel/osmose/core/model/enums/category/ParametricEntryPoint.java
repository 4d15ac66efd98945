/*
 * Maps server strings for parametric entry points to constants and records whether each one needs
 * parametric data. Unlike the sibling enums, safeFromValue never throws: null or any unknown value
 * yields NONE.
 */
package com.talrerel.osmose.core.model.enums.category;

import java.util.Locale;

public enum ParametricEntryPoint
{
	NONE("parametric_none", false),
    OPTIMUM_V1("parametric_optimum_v1", true),
    OPTIMUM_OPTISSIME("parametric_optimum_optissime", true),
	;

	private final String serverValue;
	private final boolean needsParametricData;

	ParametricEntryPoint(String serverValue, boolean needsParametricData)
	{
		this.serverValue = serverValue.toLowerCase(Locale.ENGLISH);
		this.needsParametricData = needsParametricData;
	}

	public static ParametricEntryPoint fromValue(String value)
	{
		for (ParametricEntryPoint entryPoint : ParametricEntryPoint.values())
		{
			if (entryPoint.serverValue().equals(value))
			{
				return entryPoint;
			}
		}

		throw new IllegalArgumentException("Unrecognized measurement system : " + value);
	}

	/**
	 * Example: "PARAMETRIC_OPTIMUM_V1" lowercases to OPTIMUM_V1, while null or "foo" falls back to
	 * NONE, so callers treat unknown input as no parametric entry point.
	 */
	public static ParametricEntryPoint safeFromValue(String value)
	{
		if (value == null)
		{
			value = "";
		}

		try
		{
			return fromValue(value.toLowerCase(Locale.ENGLISH));
		}
		catch (IllegalArgumentException e)
		{
			return NONE;
		}
	}

	public boolean needsParametricData()
	{
		return this.needsParametricData;
	}

	public String serverValue()
	{
		return this.serverValue;
	}
}
