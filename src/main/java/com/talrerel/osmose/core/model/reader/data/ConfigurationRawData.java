/*
 * Keeps three JSON texts both as raw strings and as parsed Element trees, parsing each one once in
 * the constructor.
 */
package com.talrerel.osmose.core.model.reader.data;

import app.common.json.Element;
import app.common.json.JsonParser;

/**
 * Contains the JSON as read from the initialisation file, both raw and as Element object.
 */
public final class ConfigurationRawData {
  public ConfigurationRawData(final String rawWithDefaults, final String rawLangs, final String rawCatalogLangs) {
    this.rawWithDefaults = rawWithDefaults;
    // Each parsed field comes from the raw string stored beside it, so both forms always describe
    // the same text.
    this.withDefaults = JsonParser.parse(rawWithDefaults);
    this.rawLangs = rawLangs;
    this.langs = JsonParser.parse(rawLangs);
    this.rawCatalogLangs = rawCatalogLangs;
    this.catalogLangs = JsonParser.parse(rawCatalogLangs);
  }

  public final Element withDefaults;
  public final Element langs;
  public final Element catalogLangs;
  public final String rawWithDefaults;
  public final String rawLangs;
  public final String rawCatalogLangs;
}
