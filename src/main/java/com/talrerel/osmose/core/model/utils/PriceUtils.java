/*
 * Formats a positive price with its catalog's currency and puts it into the configured ecotax
 * sentence. priceAsString rounds the value, trims it and places the currency before or after the
 * number. ecotaxAsString builds on it and returns null when the price is zero or negative.
 */
package com.talrerel.osmose.core.model.utils;

import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.objects.server.Catalog;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

public final class PriceUtils {
  private static final String SEPARATOR = " ";
  /**
   * Symbols in this set go before the amount with no space. Any other currency that is not three
   * letters long goes after the amount.
   */
  private static final Set<String> BEFORE_PRICE = new HashSet<>();

  static {
    BEFORE_PRICE.add("£");
    BEFORE_PRICE.add("$");
  }

  private PriceUtils() {}

  public static String ecotaxAsString(final Catalog catalog, final BigDecimal price) {
    final String priceAsString = priceAsString(catalog, price);
    if (priceAsString == null) return null;
    else {
      // Every "%s" in the configured sentence becomes the formatted price.
      return ModelConfiguration.sentenceEcotax.replace("%s", priceAsString);
    }
  }

  public static String priceAsString(final Catalog catalog, final BigDecimal value) {
    if (value.compareTo(BigDecimal.ZERO) <= 0) {
      return null;
    } else {
      final String currency = catalog.currency();
      final StringBuilder sb = new StringBuilder(8);
      // 12.345 rounds to 12.35, 12.50 becomes 12.5 and 10.00 becomes 10. toPlainString keeps 10
      // from printing as 1E+1.
      final String price = value.setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();

      // A three-letter code gives "EUR 12.5", "$" gives "$12.5", and any other symbol gives "12.5
      // symbol".
      final boolean isIsoCurrencyCode = currency.length() == 3; // We assume two cases: ISO or symbol.
      if (isIsoCurrencyCode || BEFORE_PRICE.contains(currency)) {
        sb.append(currency);
        if (isIsoCurrencyCode) {
          sb.append(SEPARATOR);
        }
        sb.append(price);
      } else {
        sb.append(price).append(SEPARATOR).append(currency);
      }

      return sb.toString();
    }
  }
}
