/*
 * Declares a single abstract lookup, getString. resolve is a default method that forwards to it,
 * so implementers only supply getString.
 */
package app.strings

import android.content.Context

/**
 * Resolves the app's texts; AppInitializer registers one in StringProviderHolder.
 */
interface StringProvider {

    fun getString(context: Context, resId: Int): String

    /** The same text as getString. */
    fun resolve(context: Context, resId: Int): String = getString(context, resId)
}
