/*
 * An Rx Action that, when run, passes its stored capture and save modes on to
 * CaptureSaver.updateCapture as varargs.
 */
package app.capture.save

import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import io.reactivex.rxjava3.functions.Action

class CaptureSaveRunnable(
  val saver: CaptureSaver,
  val capture: BaseCapture,
  val saveModes: Array<CaptureSaver.SaveMode>
) : Action {
  override fun run() {
    saver.updateCapture(capture, *saveModes)
  }
}
