package app.errors

import java.net.UnknownHostException

/**
 * True when the class of [e] is exactly [T], not a subclass of it.
 */
inline fun <reified T : Throwable> isExactly(e: Throwable): Boolean = e::class.java == T::class.java

/**
 * True for the errors the user answers himself (the "check connection and retry" group of the
 * error dialogs): a foreground retry fails at once on them.
 */
fun isInteractiveError(e: Throwable): Boolean = e is MessageException || e is UnknownHostException
