/*
 * Holds the white page workflow state: the AR session, the latest gravity and gyroscope readings,
 * the draft, the capture and a pending detection of page corners with an image name. Capture
 * callbacks fill the draft with photo, camera and sensor data, then open a duplicated session in
 * the configurator as a white page draft. Input handling switches modes and, once a detection is
 * pending and unambiguous, queues a save. setController creates the AR session and reset or
 * disposeSession releases it, so requireSession and estimateCameraPose only succeed between those
 * calls. estimateCameraPose turns four detected corners into a camera pose and writes it into the
 * capture, creating one when none exists.
 */
package app.capture.actions

import com.talrerel.osmose.core.model.application.FileApp
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.drafts.WhitePageDraft
import app.vellafen.VellafenARSystem
import app.history.History
import geometry.math.Point3D
import app.common.Pair2
import d.a.a.b.g.geometry.FloatPoint
import d.a.a.b.g.geometry.IntPoint
import d.a.a.b.g.geometry.Vector32 as Vector3
import app.configurator.ConfigurationSession
import app.view.ActionListener.Action as ConfigurationInput
import app.controller2.AppController
import app.crash.report.CrashReport
import app.documents.files.DocumentFiles
import app.pose.model.ConstrainedCameraModel
import app.sensor.OrientationSensor
import app.sensor.SensorDataListener.SensorType
import app.configuration.loading.unloading.DialogManager
import app.dorraren.ConfiguratorController
import java.io.File
import org.ejml.data.DenseMatrix64F
import java.util.Objects

class WhitePageController : WhitePageTool(), CaptureCallback {
  /**
   * Set in setController and cleared in disposeSession; every !! on it relies on that order.
   */
  var arSession: VellafenARSystem? = null

  /**
   * Filled in onCaptureReady, left null when the sensor is unsupported, and cleared after a
   * capture is saved or cancelled.
   */
  var gravity: Vector3? = null
  var gyroscope: Vector3? = null
  val sensorSession = OrientationSensor()

  var draft: WhitePageDraft? = null
  var capture: WhitePageCapture? = null
  /**
   * Four image corners plus the detected image name. Its presence gates the save branch of
   * handleInput, and estimateCameraPose returns early without it.
   */
  var pendingDetection: Pair2<Array<Point3D>, String>? = null

  /**
   * Both readings are reset first, so an unsupported sensor leaves null rather than a value from
   * an earlier photo. Only the first three entries of each copied matrix's data become the vector.
   */
  override fun onCaptureReady() {
    gravity = null
    gyroscope = null

    // Gravity is read when either the gravity or the accelerometer sensor is supported.
    if (sensorSession.provider.supportedTypes.contains(SensorType.GRAVITY)
        || sensorSession.provider.supportedTypes.contains(SensorType.ACCELEROMETER)) {
      val orientationVector = sensorSession.orientationVector
      val orientation =
          DenseMatrix64F(orientationVector.matrix.numRows, orientationVector.matrix.numCols).apply {
            set(orientationVector.matrix)
          }
      gravity =
          orientation.data.let { Vector3(it[0].toFloat(), it[1].toFloat(), it[2].toFloat()) }
    }

    if (sensorSession.provider.supportedTypes.contains(SensorType.GYROSCOPE)) {
      val rotationVector = sensorSession.rotationVector
      val rotation =
          DenseMatrix64F(rotationVector.matrix.numRows, rotationVector.matrix.numCols).apply {
            set(rotationVector.matrix)
          }
      gyroscope = rotation.data.let { Vector3(it[0].toFloat(), it[1].toFloat(), it[2].toFloat()) }
    }
  }

  /**
   * An existing capture with a non-negative id gets an update action. Otherwise the controller
   * switches to the viewer if the environment or any configuration has content. The result is
   * false when there is nothing to show, or when withController yields null.
   */
  fun saveCapture(): Boolean =
      withController {
        val capture = capture
        if (capture != null && capture.id() >= 0) {
          withController(CaptureUpdateAction(capture))
          true
        } else return@withController if (it.state.hasEnvironmentContent() ||
            it.state.currentState.project.allConfigurations().isNotEmpty()) {
          it.setMode3d(Mode3d.VIEWER)
          true
        } else {
          false
        }
      } ?: false

  /** Handles a white page specific [ConfigurationInput]. */
  fun handleInput(input: ConfigurationInput): Boolean =
      withController {
        // The branches match on the input's ordinal.
        return@withController when (input.ordinal) {
          // Acts only in the frozen white page mode: it switches to the editor and opens a
          // duplicate session as a white page draft marked as a capture update. The draft is first
          // overridden with any existing capture's data.
          89 -> {
            if (it.state.mode === Mode3d.FREEZE_WHITE_PAGE) {
              it.setMode3d(Mode3d.WHITEPAGE_EDITOR)
              it.state.currentState.duplicate().let { session ->
                val capture = session.project.environment().whitePageCaptures().capture()
                if (capture != null) {
                  session.project.environment().whitePageDraft().overrideWithCaptureData(capture)
                }
                session.project.environment().setType(EnvironmentType.WHITEPAGE_DRAFT)
                session.changeType = ConfigurationSession.ChangeKind.UPDATE_CAPTURE
                it.openConfigurator(session)
              }
            }
            true
          }
          // While the toolbox is open, this switches to the viewer and returns false; when the
          // toolbox is closed it returns true.
          90 -> {
            if (!it.configPointController().isToolboxClosed()) {
              it.setMode3d(Mode3d.VIEWER)
              false
            } else {
              true
            }
          }
          // Camera mode is entered only when the platform reports a camera, and the input counts
          // as handled either way.
          91 -> {
            if (AppController.getAppImplementation().isCameraAvailable) {
              it.setMode3d(Mode3d.WHITEPAGE_CAMERA)
            }
            true
          }
          // Opens the photo dialog only in camera mode and returns false in every case.
          93 -> {
            if (it.state.mode === Mode3d.WHITEPAGE_CAMERA) {
              it.dialogManager.openDialog(DialogManager.DialogType.WHITE_PAGE_PHOTO, null)
            }
            false
          }
          // Does nothing without a pending detection. An ambiguous perspective shows a displayed
          // error with reporting disabled; otherwise SaveCaptureAction is handed to the data
          // store's replaceWith.
          94 -> {
            if (pendingDetection != null) {
              if (arSession!!.perspectiveAmbiguous) {
                AppController.getAppImplementation()
                    .showError(
                        CrashReport.ErrorReport(
                            CrashReport.ReportType.DISPLAYED,
                            IllegalStateException("Could not find page : perspective is ambiguous.")
                        )
                            .apply {
                              message = Model.instance().text(Strings.ERROR_WHITE_PAGE_DETECTION_AMBIGUOUS)
                              reportEnabled = false
                            })
              } else {
                it.dataStore.replaceWith("WhitePage capture saving", SaveCaptureAction(this, it))
              }
            }
            true
          }
          else -> true
        }
      } ?: true

  /** The white page library is created with the controller; [reset] releases both. */
  override fun setController(controller: ConfiguratorController) {
    // The session is assigned before delegating to the base controller setup.
    arSession = VellafenARSystem.getInstance()
    super.setController(controller)
  }

  /** Dismiss this instance and all of its payload. */
  override fun reset() {
    // The session is released before the controller reference is dropped.
    disposeSession()

    controller = null
  }

  /** Throws if the white page library is not created. */
  fun requireSession() {
    arSession ?: throw IllegalStateException("The white page library is not created !")
  }

  /** Drops the pending detection before a new one is made. */
  fun clearPendingDetection() {
    pendingDetection = null
  }

  /** Releases the white page library and the pending detection. */
  fun disposeSession() {
    // Clears the shared timestamp history, every segmenter buffer and candidate, and the sensor
    // state, then nulls both the shared VellafenARSystem.instance and this object's reference.
    val session = arSession
    if (session != null) {
      if (session.verbose) {
        println("#--- [ VellafenAR : dispose() ]")
      }
      val history = History.timestamps
      if (history != null) {
        history.clear()
      }
      val segmenter = session.segmenter
      if (segmenter != null) {
        if (segmenter.corners != null) {
          // Each corner slot is nulled before the array itself is dropped.
          for (index in segmenter.corners.indices) {
            segmenter.corners[index] = null
          }
          segmenter.corners = null
        }
        if (segmenter.gradX != null) {
          segmenter.gradX = null
        }
        if (segmenter.gradY != null) {
          segmenter.gradY = null
        }
        if (segmenter.luminance != null) {
          segmenter.luminance = null
        }
        if (segmenter.pendingImage != null) {
          segmenter.pendingImage = null
        }
        if (segmenter.mask != null) {
          segmenter.mask = null
        }
        if (segmenter.segmentation != null) {
          segmenter.segmentation = null
        }
        segmenter.candidates.clear()
        segmenter.candidates = null
      }
      val state = session.sensorState
      if (state != null) {
        // The current model is reset before the model, camera and up constraint references are
        // cleared.
        state.currentModel.reset()
        state.currentModel = null
        state.model = null
        state.camera = null
        state.upConstraint = null
      }
      session._cornersW = null
      session.imageSource = null
      VellafenARSystem.instance = null
    }
    // These run even when no session existed, so a second call ends in the same null state.
    arSession = null
    pendingDetection = null
  }

  /** Vertical field of view of the draft's camera, in degrees. */
  fun computeFieldOfView(): Float {
    // Uses the pinhole relation fov = 2 * atan(halfSensorHeight / focalLengthY). Example: sensor
    // height 4.8 and focal length 4.0 give 2 * atan(0.6), about 61.9 degrees.
    val halfSensorHeight = draft!!.sensorSize().y / 2
    val fov = Math.toDegrees(Math.atan((halfSensorHeight / draft!!.focalLength().y).toDouble()) * 2).toFloat()
    // A NaN result, such as zero sensor height over zero focal length, falls back to 40 degrees.
    return if (fov.isNaN()) 40.0f else fov
  }

  /** The photo did not come: its dialog closes and the readings taken for it are dropped. */
  override fun onCaptureCancelled() {
    gravity = null
    gyroscope = null
    withController {
      it.dialogManager.closeDialog(DialogManager.DialogType.WHITE_PAGE_PHOTO)
    }
  }

  /**
   * Stores the photo path, camera data and pending sensor readings in the draft, then clears the
   * readings so the next photo starts fresh. It closes the photo dialog and opens a duplicate
   * session whose white page draft receives a copy of this draft. draft must be set beforehand, or
   * the !! throws.
   */
  override fun onCaptureSaved(
      picture: File,
      maxCameraResolution: IntPoint,
      focalLength: FloatPoint,
      sensorSize: FloatPoint
  ) {
    withController {
      draft!!.setPhoto(picture.absolutePath)
      draft!!.setCameraInfo(
          maxCameraResolution,
          focalLength,
          sensorSize)
      draft!!.setSensorInfo(gravity, gyroscope)
      gravity = null
      gyroscope = null
      for (type in arrayOf(
          DialogManager.DialogType.WHITE_PAGE_PHOTO)) {
        it.dialogManager.closeDialog(type)
      }
      it.state.currentState.duplicate().let { whitePageDraftSession ->
        draft!!.copyIn(whitePageDraftSession.project.environment().whitePageDraft())
        whitePageDraftSession.project.environment().setType(EnvironmentType.WHITEPAGE_DRAFT)
        whitePageDraftSession.changeType = ConfigurationSession.ChangeKind.UPDATE_CAPTURE
        it.openConfigurator(whitePageDraftSession)
      }
    }
  }

  companion object {
    @JvmStatic
    fun estimateCameraPose(whitePage: WhitePageController) {
      val detection = whitePage.pendingDetection ?: return

      whitePage.requireSession()
      whitePage.arSession!!.run {
        val imageCorners = detection.first
        val imageName = detection.second

        Objects.requireNonNull(imageCorners, "the camera pose estimation require points (null given)")
        // Any count other than four throws before the sensor state is touched.
        if (imageCorners.size != 4) {
          throw NullPointerException("the camera pose estimation require exactly 4 points to work)")
        }

        val state = sensorState!!
        val corners = _cornersW

        if (imageCorners.size != 4 || corners.size != 4) {
          throw Error("Number of points must be 4")
        }

        // Start from the default camera model, constrained by gravity when requested.
        state.currentModel = state.model
        if (VellafenARSystem.getInstance().verbose) {
          println("#--- Force using gravity : " + if (state.enabled) "YES" else "NO")
          println("#--- G = " + state.upConstraint)
        }

        // Corner storage is allocated once, on first use.
        if (state.cornerPoints == null) {
          state.cornerPoints = arrayOfNulls<Point3D>(4)
        }

        if (state.upConstraint != null && state.enabled) {
          if (VellafenARSystem.getInstance().verbose) println("#--- Using CameraPose_WithGravity: " + state.upConstraint)
          state.currentModel = ConstrainedCameraModel(state.currentModel, state.upConstraint)
        } else {
          if (VellafenARSystem.getInstance().verbose)
              println("#--- Using CameraPose_Base")
        }

        if (VellafenARSystem.getInstance().verbose) println("#--- | " + state.currentModel)

        val imageSize = state.camera.imageSize

        val imageW = imageSize.x.toInt()
        val imageH = imageSize.y.toInt()

        val focalLength = state.camera.focal
        val sensorSize = state.camera.sensorSize

        // Focal length expressed in pixels.
        val pixelSize = focalLength.x * imageW / sensorSize.x
        val pixelSizeY = focalLength.y * imageH / sensorSize.y

        // The pixel focal lengths and the viewport are set before calibrate receives the image
        // corners paired with the world corners; the pose is read afterwards.
        state.currentModel.setPosition(pixelSize, pixelSizeY)

        val imgSize = state.camera.imageSize
        state.currentModel.setViewport(imgSize.x.toInt(), imgSize.y.toInt())

        if (VellafenARSystem.getInstance().verbose) println("#--- Camera Parameters " + state.camera)

        state.currentModel.calibrate(imageCorners, corners)

        // The pose's pointA is used as position, pointB as up and pointC as direction, both in the
        // log and in the vectors below.
        val currentCameraPose = sensorState!!.currentModel.getPose()

        if (verbose) {
          println("#--- Camera:")
          println(
              String.format(
                  "#--- Up        : (%4.2f,%4.2f,%4.2f)",
                  currentCameraPose.pointB.x,
                  currentCameraPose.pointB.y,
                  currentCameraPose.pointB.z))
          println(
              String.format(
                  "#--- Position  : (%4.2f,%4.2f,%4.2f)",
                  currentCameraPose.pointA.x,
                  currentCameraPose.pointA.y,
                  currentCameraPose.pointA.z))
          println(
              String.format(
                  "#--- Direction : (%4.2f,%4.2f,%4.2f)",
                  currentCameraPose.pointC.x,
                  currentCameraPose.pointC.y,
                  currentCameraPose.pointC.z))
          println("#---")
        }

        val cameraPosition =
            Vector3(currentCameraPose.pointA.x, currentCameraPose.pointA.y, currentCameraPose.pointA.z)
        val cameraDirection =
            Vector3(currentCameraPose.pointC.x, currentCameraPose.pointC.y, currentCameraPose.pointC.z)
        val cameraUp =
            Vector3(currentCameraPose.pointB.x, currentCameraPose.pointB.y, currentCameraPose.pointB.z)

        val capture = whitePage.capture
        if (capture != null) {
          capture.run {
            // Photo data is refreshed only when the draft's photo differs from the capture's. The
            // draft photo goes through updateUniqueFile to a new path in the user capture
            // directory, and the old photo is marked for deletion. Camera, sensor and field of
            // view values are then copied from the draft.
            if (originalPhoto != whitePage.draft!!.mainPhoto()) {
              val absolutePath = File(
                  DocumentFiles.directoryFor(DirectoryType.USER_CAPTURE),
                  BaseCapture.captureFileName()).absolutePath
              val previousPhoto = originalPhoto
              val files: FileApp = Model.files()
              setOriginalPhoto(files.updateUniqueFile(null, whitePage.draft!!.mainPhoto(), absolutePath))
              setPhotoToDelete(previousPhoto)
              setCameraInfo(
                  whitePage.draft!!.maxCameraResolution(),
                  whitePage.draft!!.focalLength(),
                  whitePage.draft!!.sensorSize())
              setGravity(whitePage.draft!!.gravity())
              setGyroscope(whitePage.draft!!.gyroscope())
              setFov(whitePage.computeFieldOfView())
            }
            // The detected page and pose are written on every call, into both the current and the
            // original fields.
            setDetectedPage(imageName)
            setCameraPosition(cameraPosition)
            setOriginalCameraPosition(cameraPosition)
            setCameraDirection(cameraDirection)
            setOriginalCameraDirection(cameraDirection)
            setCameraUp(cameraUp)
            setOriginalCameraUp(cameraUp)
          }
        } else {
          // Without an existing capture, a new one is built from the detected name and pose.
          whitePage.capture = WhitePageCapture.from(ShadeTargetsFlow(whitePage,
              imageName,
              cameraPosition,
              cameraDirection,
              cameraUp))
        }
      }
    }

    @JvmStatic
    fun updateSensors(whitePage: WhitePageController, mode3d: Mode3d, stopSensors: Boolean) {
      // Only camera mode with stopSensors false restarts the sensors: the old provider stops, and
      // a new gravity and gyroscope provider is created and started. Every other case just stops
      // the session.
      if (!stopSensors && mode3d === Mode3d.WHITEPAGE_CAMERA) {
        whitePage.sensorSession.run {
          stop()
          provider = AppController.getAppImplementation().createEffect(
              this,
              SensorType.GRAVITY,
              SensorType.GYROSCOPE)
          provider.start()
        }
      } else {
        whitePage.sensorSession.stop()
      }
    }
  }
}
