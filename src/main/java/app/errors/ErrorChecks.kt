package app.errors

/**
 * True when the class of [e] is exactly [T], not a subclass of it.
 */
inline fun <reified T : Throwable> isExactly(e: Throwable): Boolean = e::class.java == T::class.java
