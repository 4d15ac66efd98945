/*
 * A process-wide mutable slot. @JvmStatic exposes its accessors to Java as static methods.
 */
package app.strings

/**
 * The registered string provider; null until AppInitializer sets it, and callers fall back to
 * the plain resource string then.
 */
object StringProviderHolder {
    @JvmStatic
    var provider: StringProvider? = null
}
