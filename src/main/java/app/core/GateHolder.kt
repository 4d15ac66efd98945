/*
 * Holds one mutable process-wide Gate reference, null until something assigns it.
 */
package app.core

import android.annotation.SuppressLint

@SuppressLint("CommitPrefEdits")
object GateHolder {
    var gate: Gate? = null
}
