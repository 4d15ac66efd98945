/*
 * Declares a single no-argument run callback, which DatabaseModule keeps.
 */
package app.core.common.data.database

interface DatabaseCallbackRunner {
    fun run()
}
