/*
 * Lists the sender-form fields, each tagged with the category it is grouped under and two flags:
 * whether its value comes from a predefined list and whether it is numeric.
 */
package com.talrerel.osmose.core.model.enums.cart;

public enum SenderFormField
{
	CITY(SenderFormCategory.ADDRESS, false, false),
	EMAIL(SenderFormCategory.EMAIL, false, false),
	FIRST_NAME(SenderFormCategory.NAMES, false, false),
	LAST_NAME(SenderFormCategory.NAMES, false, false),
	PHONE(SenderFormCategory.PHONE_NUMBER, false, false),
	PROJECT_NAME(SenderFormCategory.PROJECT_NAME, false, false),
	STORE(SenderFormCategory.STORE_NAMES, true, false),
	STORE_MANAGER_NAME(SenderFormCategory.STORE_NAMES, false, false),
	STORE_NAME(SenderFormCategory.STORE_NAMES, false, false),
	STREET(SenderFormCategory.ADDRESS, false, false),
	ROOM_SURFACE(SenderFormCategory.ROOM_SURFACE, false, true),
	ZIPCODE(SenderFormCategory.ADDRESS, false, false),
	;

	public final SenderFormCategory category;
	/**
	 * Only STORE sets this flag, so the three store fields share the STORE_NAMES category yet
	 * differ here.
	 */
	public final boolean isPredefinedList;
	/**
	 * Only ROOM_SURFACE is numeric.
	 */
	public final boolean isNumeric;

	SenderFormField(SenderFormCategory category, boolean isPredefinedList, boolean isNumeric)
	{
		this.category = category;
		this.isPredefinedList = isPredefinedList;
		this.isNumeric = isNumeric;
	}
}
