/*
 * The recap-sending controller. setContainer and setSelection are defaults that forward to
 * showRecapFragment and showSenderForm, so implementers supply only those two and callers may use
 * either name.
 */
package com.talrerel.osmose.android.interfaces.controllers

import androidx.annotation.IdRes
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult

/**
 * The controller that sends the recap: shown in a container of the screen that opens it.
 */
interface SenderController {
    /** Title of the recap being sent, if any. */
    val recapTitle: String?

    fun showRecapFragment(openingMode: BaseFragment.OpeningMode, layoutId: Int)

    /**
     * Receives null when the form values are to be cleared.
     */
    fun showSenderForm(result: SenderFormResult?)

    /** Shows the recap in the container [containerId] of the opening screen. */
    fun setContainer(mode: BaseFragment.OpeningMode, @IdRes containerId: Int) = showRecapFragment(mode, containerId)

    /** Sets the sender form values; null clears them. */
    fun setSelection(result: SenderFormResult?) = showSenderForm(result)
}
