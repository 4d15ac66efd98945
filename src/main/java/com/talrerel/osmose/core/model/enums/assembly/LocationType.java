/*
 * Maps the lowercase server strings "female" and "male" to constants; fromValue needs an exact
 * match, while safeFromValue lowercases first and accepts null.
 */
package com.talrerel.osmose.core.model.enums.assembly;

import java.util.Locale;

public enum LocationType
{
	FEMALE("female"),
	MALE("male");

	private final String serverValue;

	LocationType(String serverValue)
	{
		this.serverValue = serverValue.toLowerCase(Locale.ENGLISH);
	}

	public static LocationType fromValue(String value)
	{
		for (LocationType item : LocationType.values())
		{
			if (item.serverValue().equals(value)) {
				return item;
			}
		}

		throw new IllegalArgumentException("Unrecognized location type : " + value);
	}

	/**
	 * Null is swapped for an empty string, which matches no constant, so it still ends in
	 * IllegalArgumentException rather than a NullPointerException.
	 */
	public static LocationType safeFromValue(String value)
	{
		if (value == null) {
			value = "";
		}

		return fromValue(value.toLowerCase(Locale.ENGLISH));
	}

	public String serverValue()
	{
		return serverValue;
	}
}
