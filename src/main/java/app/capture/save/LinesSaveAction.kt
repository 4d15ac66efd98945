/*
 * A callable run by the options view. It stores the lines' text on the capture, turning an empty
 * string into null, then writes the capture with mode LINES.
 */
package app.capture.save

import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import app.core.lib.data.common.geometry.Lines

class LinesSaveAction(
  private val saver: CaptureSaver,
  private val lines: Lines,
  private val capture: BaseCapture
) : () -> Unit {
  override fun invoke() {
    capture.setLines(
        if (lines.linesAsString == null || lines.linesAsString.isEmpty()) null
        else lines.linesAsString
    )
    saver.database().addCaptureMasks(capture, CaptureSaver.SaveMode.LINES)
  }
}
