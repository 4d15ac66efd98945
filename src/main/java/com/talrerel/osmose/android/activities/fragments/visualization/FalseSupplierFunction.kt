/*
 * A no-argument function object that answers false on every call.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

object FalseSupplierFunction : () -> Boolean {
    override fun invoke(): Boolean = false
}
