/*
 * Turns a filled Style.Builder into a Style; implementations supply the construction.
 */
package app.feature.style;

public interface StyleFactory {
    Style create(Style.Builder style);
}
