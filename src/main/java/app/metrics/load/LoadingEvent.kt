/*
 * Marks the start and end of each configuration loading stage.
 */
package app.metrics.load

enum class LoadingEvent {

    DB_LOAD_START,
    DB_LOAD_END,

    MODEL3D_PREPARATION_START,
    MODEL3D_PREPARATION_END,

    MODEL3D_LOAD_START,
    MODEL3D_LOAD_END

}
