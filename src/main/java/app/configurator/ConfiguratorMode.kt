/*
 * Result of configuratorMode: no configurator, the POIC one or in-app.
 */
package app.configurator

enum class ConfiguratorMode {
    NONE, POIC, IN_APP
}
