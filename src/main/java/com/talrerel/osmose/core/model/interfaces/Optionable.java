package com.talrerel.osmose.core.model.interfaces;

import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.objects.runtime.OptionManager;
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation;
import com.talrerel.osmose.core.model.objects.runtime.ThemeInstance;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.model.objects.server.FurnitureVariant;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.model.objects.server.Zone;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface Optionable {
	/**
	 * Option item ids gathered here are returned by optionItemIds.
	 */
	void addOptionItemId( long optionItemId );

	Catalog catalog();

	String categoriesAsString();

	FurnitureVariant furnitureVariant();

	String internalReference();

	boolean isInConfiguration();

	/*
	 * Furniture linked to this optionable, if any.
	 */
	Furniture linkedFurniture();

	Set< Long > optionItemIds();

	OptionManager optionManager();

	ModelType optionableType();

	/**
	 * Optionables that belong to the same configuration.
	 */
	Set< Optionable > optionablesInConfig();

	ParametricInformation parametricInformation();

	/**
	 * Parent links for nesting optionables; either may be absent at the root.
	 */
	Modifiable parentModifiable();

	Optionable parentOptionable();

	/**
	 * Reference seen by user.
	 * @return Reference seen by user.
	 */
	String reference();

	/**
	 * Return the shades applied on this optionable item.
	 * @return The list of shades applied on the current optionable item.
	 */
	List< Shade > shadesOnItem();

	ThemeInstance themeInstance();

	Collection< Zone > zones();
}
