/*
 * A shared no-op function object that ignores every call and returns Unit.
 */
package com.talrerel.osmose.android.util.views.layouts

internal object DoNothingAction : () -> Unit {
    override fun invoke() {}
}
