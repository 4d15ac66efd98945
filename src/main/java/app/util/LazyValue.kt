/*
 * Holds a creator function and a volatile value slot that starts as null.
 */
package app.util

open class LazyValue<T>(creator: () -> T) {

    private var creator: (() -> T)? = creator

    @Volatile var value: T? = null

}
