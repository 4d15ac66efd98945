/*
 * Implementers keep the state as a settable property, switched between the two values.
 */
package app.capture.actions

/** Holds where the user capture flow stands: one capture may be pending at a time. */
interface CaptureFlowProvider {
    var captureState: CaptureState

    enum class CaptureState { NO_CURRENT_CAPTURE, WAITING_FOR_RESULT }
}
