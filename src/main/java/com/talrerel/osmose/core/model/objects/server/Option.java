/*
 * A purchasable option with a catalog price and ecotax that can be overridden at runtime. Each
 * getter that takes a default resolves its value in order: the modified override, then the raw
 * value, then the given default. resetModifications therefore brings price and ecotax back to
 * their raw values. Identity, hashing and ordering use the id alone.
 */
package com.talrerel.osmose.core.model.objects.server;

import app.common.CommonUtils;

import java.io.Serializable;
import java.math.BigDecimal;

public class Option implements Comparable<Option>, Serializable {
	private final long id;
	private final BigDecimal rawPrice;
	private final BigDecimal rawEcotax;
	private final String reference;
	private final String name;
	private final String url;
	
	/**
	 * Runtime overrides; null means that no override is set.
	 */
	private BigDecimal modifiedPrice;
	private BigDecimal modifiedEcotax;

	public Option(final long id, final BigDecimal rawPrice,
			final BigDecimal rawEcotax, final String reference,
			final String name, String url) {
		this.id = id;
		this.rawPrice = rawPrice;
		this.rawEcotax = rawEcotax;
		this.reference = reference;
		this.name = name;
        this.url = url;
	}

	/**
	 * For example, raw ecotax 2.00 with no override returns 2.00. After modifyEcotax(1.50) it
	 * returns 1.50, and if both values are null the default comes back.
	 */
	public BigDecimal ecotax(BigDecimal defaultValue) {
		if (this.modifiedEcotax != null) {
			return this.modifiedEcotax;
		}
		if (this.rawEcotax != null) {
			return this.rawEcotax;
		}
		return defaultValue;
	}

	/**
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (null == obj || obj.getClass() != Option.class) {
			return false;
		}
		final Option other = (Option) obj;
		return this.id == other.id;
	}

	/**
	 *
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
        return CommonUtils.combineHash(0, this.id);
    }
	
	/**
	 * Passing null clears only this override, as resetModifications does for both.
	 */
	public void modifyEcotax(BigDecimal modifiedEcotax) {
		this.modifiedEcotax = modifiedEcotax;
	}
	
	public void modifyPrice(BigDecimal modifiedPrice) {
		this.modifiedPrice = modifiedPrice;
	}

	public String name(String defaultValue) {
		if (this.name != null) {
			return this.name;
		}
		return defaultValue;
	}

	public BigDecimal price(BigDecimal defaultValue) {
		if (this.modifiedPrice != null) {
			return this.modifiedPrice;
		}
		if (this.rawPrice != null) {
			return this.rawPrice;
		}
		return defaultValue;
	}

	/**
	 * Unlike ecotax(defaultValue) and price(defaultValue), these return the stored values without
	 * any override and may return null.
	 */
	public BigDecimal rawEcotax() {
		return this.rawEcotax;
	}

	public BigDecimal rawPrice() {
		return this.rawPrice;
	}

	public String reference(String defaultValue) {
		if (this.reference != null) {
			return this.reference;
		}
		return defaultValue;
	}

	public final void resetModifications() {
		this.modifiedPrice = null;
		this.modifiedEcotax = null;
	}
	
	public String url(String defaultValue) {
        if (this.url != null) return this.url;
        return defaultValue;
	}
    
    @Override
    public int compareTo(Option o) {
        return CommonUtils.compareNullSafe(this.id, o.id);
    }

}
