/*
 * Runs as a controller callback that publishes the project's white page capture and draft to the
 * presenter while the mode shows white page drafts, and clears both otherwise. In the white page
 * editor, with editing on and a non-empty draft, it also loads the draft's main photo. It splits
 * the photo's pixels into red, green and blue planes and passes the pixmap to two commands. It
 * then installs the image on the presenter's AR session and its segmenter, which must already
 * exist, because requireSession throws otherwise.
 */
package app.capture.actions

import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Pixmap
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

import image.buffer.ImageBuffer
import app.dorraren.ConfiguratorController
import app.command.CmdBase
import app.command.action.HelpStepSource
import app.command.action.CmdWhitePageLoad
import app.configurator.ConfigurationSession

import java.io.File

/** Image source for this instance, to feed [VellafenARSystem]. */
 class DraftImageLoader(
  val presenter: WhitePageController,
  val session: ConfigurationSession,
  val editing: Boolean
) : (ConfiguratorController) -> Unit {
    override
    fun invoke(controller: ConfiguratorController) {
    if (controller.state.mode.displayWhitepageDrafts()) {
      presenter.capture = session.project.environment().whitePageCaptures().capture()
      presenter.draft = session.project.environment().whitePageDraft()?.let {
        // Only editor mode with editing requested loads pixels. The let block ends with the draft
        // itself, so presenter.draft is set in every draft-showing mode.
        if (editing && controller.state.mode === Mode3d.WHITEPAGE_EDITOR && !it.isEmpty()) {
          presenter.requireSession()

          val pixmap = Pixmap(FileHandle(File(it.mainPhoto()!!)))
          val height = pixmap.height
          val width = pixmap.width
          var channels = 3
          val image = ImageBuffer(width, height, 3)
          val pixels = pixmap.pixels
          // RGBA8888 is read with a stride of four bytes and every other format with three, so any
          // alpha byte is skipped.
          val isRgba = pixmap.format == Pixmap.Format.RGBA8888
          pixels.rewind()
          if (isRgba) {
            channels = 4
          }
          val remaining = pixels.remaining()
          val pixelCount = pixels.remaining() / channels
          val bytes = ByteArray(remaining)
          pixels.get(bytes)
          // The copy moved the buffer's position, so it is rewound again for later readers of the
          // pixmap.
          pixels.rewind()

          // Split the interleaved pixels into one plane per color channel.
          val red = ByteArray(pixelCount)
          val green = ByteArray(pixelCount)
          val blue = ByteArray(pixelCount)
          var index = 0
          var offset = 0
          // Example: a 2x2 RGBA pixmap gives 16 bytes and pixelCount 4, so the loop reads red at
          // offsets 0, 4, 8 and 12.
          while (index < pixelCount) {
            red[index] = bytes[offset]
            green[index] = bytes[offset + 1]
            blue[index] = bytes[offset + 2]
            index++
            offset += channels
          }
          image.buffer.bands[2].setData(blue)
          image.buffer.bands[1].setData(green)
          image.buffer.bands[0].setData(red)

          CmdBase.execute(
            HelpStepSource(CmdBase.context).apply {
              this.pixmap = pixmap
              texture = null
              path = null
              listener = null
            }
          )
          // the white page's editor shows the photo, where a tap detects the page
          CmdBase.execute(CmdWhitePageLoad(CmdBase.context).apply { whitePage = pixmap })

          presenter.arSession!!
              .run {
                if (verbose) {
                  println("#--- Setting image [size=" + image.width + " x " + image.getHeight() + "]")
                }

                // The camera image size comes from this photo, and estimateCameraPose later uses
                // it to turn the focal length into pixels.
                sensorState!!.camera.imageSize.setXY(image.width.toFloat(), image.getHeight().toFloat())
                imageSource = image
                segmenter!!
                    .run {
                      pendingImage = image.buffer
                      log("image", pendingImage)
                      if (luminance != null) {
                        log("lumi", pendingImage)
                      }
                    }
              }
        }

        it
      }
    } else {
      // Outside draft modes both are cleared, so no stale capture or draft survives a mode change.
      presenter.capture = null
      presenter.draft = null
    }
  }
}
