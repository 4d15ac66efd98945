package com.talrerel.osmose.core.model.interfaces;

import java.math.BigDecimal;

public interface Priceable {
	BigDecimal ecotax();

	String ecotaxAsString();

	BigDecimal price();

	/**
	 * Price suitable to get displayed to the user.
	 * @return Price of the item.
	 */
	String priceAsString();
}
