/*
 * Reads typed values from an item's JSON element, preferring a translated value when the chosen
 * language actually defines the requested key. The constructor indexes the item's translations
 * object by language. Each accessor records its key in keyToSearch, then calls jsonResult, which
 * picks the preferred language, else the fallback, else the untranslated item, and reads the key
 * from that element.
 */
package com.talrerel.osmose.core.model.utils.translations;

import com.talrerel.osmose.core.model.objects.runtime.TranslationChoice;

import app.common.json.Element;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TranslationData {
  private final TranslationChoice translationChoice;
  private final Element itemData;
  private final Element translationData;
  private final Map<String, Element> jsonResultPerLanguage;
  /**
   * Each accessor sets this before calling jsonResult, because languageContainsKey reads it; a
   * language counts only if it has this key.
   */
  private String keyToSearch;

  public TranslationData(
      final TranslationChoice translationChoice, final Element itemData) {
    this.translationChoice = translationChoice;
    this.itemData = itemData;
    final Element translationData = itemData.findChild("translations");
    // A missing translations child is replaced by an empty object, so every lookup then falls back
    // to itemData.
    this.translationData = translationData == null ? Element.createObject("translations", new ArrayList<>()) : translationData;
    this.jsonResultPerLanguage = new HashMap<>();
    for (final Map.Entry<String, List<Element>> elementEntry :
        this.translationData.children.entrySet()) {
      final String key = elementEntry.getKey();
      // Only the first element for each language is kept, and languages with an empty list are
      // left out of the map.
      if (!elementEntry.getValue().isEmpty()) {
        this.jsonResultPerLanguage.put(
            elementEntry.getKey(), elementEntry.getValue().get(0));
      }
    }
  }

  /**
   * If the preferred language, say fr, lacks the key and the fallback en has it, the result is en;
   * if neither has it, null sends jsonResult back to itemData.
   */
  private String choosenLanguage() {
    if (translationChoice.hasPreferredLanguage()
        && languageContainsKey(translationChoice.preferredLanguage())) {
      return translationChoice.preferredLanguage();
    }
    if (translationChoice.hasFallbackLanguage()
        && languageContainsKey(translationChoice.fallbackLanguage())) {
      return translationChoice.fallbackLanguage();
    }
    return null;
  }

  private Element jsonResult() {
    final String choosenLanguage = choosenLanguage();
    if (choosenLanguage == null) {
      return itemData;
    }
    final Element result = jsonResultPerLanguage.get(choosenLanguage);
    return result != null ? result : itemData;
  }

  private boolean languageContainsKey(final String language) {
    final Element contentForLanguage = translationData.findChild(language);
    if (contentForLanguage == null) {
      return false;
    }
    return contentForLanguage.children.containsKey(keyToSearch);
  }

  public BigDecimal asBigDecimalNoZero(final String key) {
    keyToSearch = key;
    final BigDecimal decimal = jsonResult().getBigDecimal(keyToSearch);
    // Zero counts as absent here; compareTo also treats 0.00 as zero, which equals would not.
    return decimal == null || decimal.compareTo(BigDecimal.ZERO) == 0 ? null : decimal;
  }

  public BigDecimal asBigDecimalOrZero(final String key) {
    keyToSearch = key;

    final Element button = jsonResult().findChild(keyToSearch);
    final BigDecimal result;
    if (button != null) {
      final String text = button.getValue();
      // Text that is not a number makes the BigDecimal constructor throw NumberFormatException; a
      // child without a value gives zero.
      result = text != null ? new BigDecimal(text) : BigDecimal.ZERO;
    } else {
      result = BigDecimal.ZERO;
    }
    return result;
  }

  public BigDecimal asBigDecimalWithDefault(
      final String key, final BigDecimal defaultValue) {
    keyToSearch = key;
    final BigDecimal decimal = jsonResult().getBigDecimal(keyToSearch);
    return decimal != null ? decimal : defaultValue;
  }

  public Double asDoubleOrNull(final String key) {
    keyToSearch = key;
    return jsonResult().getDoubleChild(keyToSearch);
  }

  public double asDoubleOrZero(final String key) {
    keyToSearch = key;

    final Element child = jsonResult().findChild(keyToSearch);
    final double result;
    if (child != null) {
      final String text = child.getValue();
      // Text that is not a number makes parseDouble throw NumberFormatException; a child without a
      // value gives zero.
      result = text != null ? Double.parseDouble(text) : 0D;
    } else {
      result = 0D;
    }
    return result;
  }

  public double asDoubleWithDefault(final String key, final double defaultValue) {
    keyToSearch = key;
    final Double value = jsonResult().getDoubleChild(keyToSearch);
    return value == null ? defaultValue : value;
  }

  public Long asLongOrNull(final String key) {
    keyToSearch = key;
    return jsonResult().getLongChild(keyToSearch);
  }

  public long asLongOrZero(final String key) {
    keyToSearch = key;
    return jsonResult().getLongOrZero(keyToSearch);
  }

  public long asLongWithDefault(final String key, final long defaultValue) {
    keyToSearch = key;
    final Long value = jsonResult().getLongChild(keyToSearch);
    return value == null ? defaultValue : value;
  }

  public String asStringNonEmpty(final String key) {
    keyToSearch = key;
    return jsonResult().getAttributeOrNull(keyToSearch);
  }

  public String asStringOrEmpty(final String key) {
    keyToSearch = key;
    return jsonResult().getStringOrEmpty(keyToSearch);
  }

  public String asStringOrNull(final String key) {
    keyToSearch = key;
    return jsonResult().getStringOrNull(keyToSearch);
  }

  public String asStringWithDefault(final String key, final String defaultValue) {
    keyToSearch = key;
    final String rawValue = jsonResult().getStringOrNull(keyToSearch);
    return rawValue != null ? rawValue : defaultValue;
  }
}
