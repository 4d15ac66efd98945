/*
 * Start and end markers of the parts database load.
 */
package app.metrics.parts

enum class PartsLoadingEvent {

    DB_LOAD_START,
    DB_LOAD_END

}
