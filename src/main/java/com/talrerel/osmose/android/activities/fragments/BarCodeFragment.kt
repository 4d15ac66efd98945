/*
 * Shows a rear-camera preview with a corner-drawn sight and sends detected barcodes to the screen
 * controller registered for BARCODES. onAttach fetches that controller and initializes it if it is
 * not ready. onCreateView inflates the layout, styles the preview and sight, and builds a
 * BarcodeDetector whose MultiProcessor passes results to a BarcodeTrackerFactory, with the
 * controller as its listener. The camera follows the lifecycle: started in onResume, released in
 * onPause and stopped in onDestroy, each only while a view is loaded. The controller reference
 * lasts from attach to detach, while the router's listener is cleared at destroy.
 */
package com.talrerel.osmose.android.activities.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import app.controller.InitializableScreen as BarcodesController
import app.controller.NavigationScreen.ScreenPlacement
import app.ralralix.actions.CameraReleaseFunction
import app.ralralix.actions.CameraStartFunction
import app.ralralix.actions.CameraStopFunction
import app.barcode.BarcodeTrackerFactory
import app.showcase.BaseContent
import app.configurator3.getFlavorString
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.camera.CameraSourcePreview
import com.talrerel.osmose.android.util.views.TalrerelAnimatedView

/**
 * Fragment for barcode scanning.
 */
class BarCodeFragment : BaseFragment<BarCodeFragment.BarCodeViewHolder>() {

    /**
     * Receives every tracked barcode from the detector's MultiProcessor and passes it to its
     * listener, so clearing the listener in onDestroy cuts the controller off from results.
     */
    private val barcodeRouter = BarcodeTrackerFactory()
    private var barcodesController: BarcodesController? = null
    var cameraSource: CameraSource? = null

    override fun createViewHolder(root: View) = BarCodeViewHolder(root)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Relies on super.onAttach having set controller from the host activity, so the host must
        // be a MainView for this to succeed.
        barcodesController = controller!!.getTab(ScreenPlacement.BARCODES) as BarcodesController
        if (!barcodesController!!.isReady()) {
            barcodesController!!.init()
        }
    }

    @SuppressLint("MissingPermission")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // inflateView passes the new view to the view holder before returning, so the withView
        // block below works on this layout's content.
        return inflateView(inflater, container, savedInstanceState, R.layout.fragment_barcode).also {
            withView {
                preview.setBackgroundColor(Color.TRANSPARENT)
                sight.painter = (TalrerelAnimatedView.CornersPainter(
                    resources.getDimensionPixelSize(R.dimen.barcode_detection_sight_size),
                    resources.getDimensionPixelSize(R.dimen.barcode_detection_sight_thickness)))
                initCamera()
            }
        }
    }

    private fun initCamera() {
        val applicationContext = context!!.applicationContext
        // The listener is the controller fetched in onAttach, so this depends on onAttach having
        // run first.
        barcodeRouter.listener = barcodesController
        val barcodeDetector = BarcodeDetector.Builder(applicationContext).build().also {
            it.setProcessor(MultiProcessor.Builder(barcodeRouter).build())
            // A detector that is not operational only raises a toast; the camera source is still
            // built below.
            if (!it.isOperational) {
                Toast.makeText(activity, getFlavorString(R.string.error_generic), Toast.LENGTH_SHORT).show()
            }
            // Built from this same detector; it is stored in the public field here and not started
            // until onResume.
            cameraSource = CameraSource.Builder(applicationContext, it)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setAutoFocusEnabled(true)
                .build()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared before the camera is stopped, so any detection that arrives afterwards finds no
        // listener.
        barcodeRouter.listener = null
        withView(CameraStopFunction)
    }

    override fun onDetach() {
        super.onDetach()

        barcodesController = null
    }

    override fun onPause() {
        super.onPause()
        withView(CameraReleaseFunction)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, and only while a view is loaded, because withView does nothing
        // otherwise.
        withView(CameraStartFunction(this))
    }

    /**
     * Holds detection views.
     */
    class BarCodeViewHolder internal constructor(root: View) : BaseContent(root) {
        val preview by lazy { findView(R.id.fragment_barcode_preview) as CameraSourcePreview }
        internal val sight by lazy { findView(R.id.fragment_barcode_search_sight) as TalrerelAnimatedView }
    }

    private companion object {
        const val DEFAULT_FLAGS = 0
    }
}
