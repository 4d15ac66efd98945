/*
 * Does nothing when invoked; withView uses it as the default when no view is loaded.
 */
package com.talrerel.osmose.android.activities.fragments

internal object EmptyBlock : () -> Unit {
    override fun invoke() {}
}
