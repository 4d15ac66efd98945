/*
 * Maps the two internal source strings to constants, with an exact-match fromValue and a
 * safeFromValue that lowercases and accepts null.
 */
package com.talrerel.osmose.core.model.enums.documents;

public enum InternalType
{
	TALREREL("talrerel"),
	HOME_BY_ME("hbm");

	private final String value;

	InternalType(String value)
	{
		this.value = value.toLowerCase();
	}

	public static InternalType fromValue(String value)
	{
		for (InternalType item : InternalType.values())
		{
			if (item.value().equals(value)) {
				return item;
			}
		}

		throw new IllegalArgumentException("Unrecognized file type : " + value);
	}

	public static InternalType safeFromValue(String value)
	{
		if (value == null) {
			value = "";
		}

		// Null becomes an empty string, which matches neither value, so it throws
		// IllegalArgumentException.
		return fromValue(value.toLowerCase());
	}

	public String value()
	{
		return value;
	}
}
