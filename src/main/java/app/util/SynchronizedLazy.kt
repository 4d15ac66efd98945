package app.util

open class SynchronizedLazy<T, A>(creator: (A) -> T) {

    private var creator: ((A) -> T)? = creator

    /** The made value, null until get(argument) ran. */
    @Volatile var value: T? = null
        private set

    /** The made value, null until get(argument) ran; the same as value. */
    val instance: T?
        get() = value

    @Suppress("UNCHECKED_CAST")
    fun get(argument: A): T {
        return value ?: synchronized(this) {
            // Checks the value again inside the lock so that only one thread runs the creator.
            value ?: creator!!(argument)
                .also { 
                    value = it 
                    // Dropping the creator frees whatever it captured once the value exists.
                    creator = null 
                }
        } as T
    }

}
