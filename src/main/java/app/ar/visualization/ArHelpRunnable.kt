/*
 * Builds the AR loading help inside the container held by an ArLoadingHelpHolder, but only while
 * that holder is visible. It inflates the help layout and binds the print-marker link and its
 * label to the cached version data. It loads the tutorial image through Glide, then finds the
 * holder's checkbox and button again in the new content. The checkbox is tied to a stored
 * preference and the button closes the loading dialog. Finally the container is faded in.
 */
package app.ar.visualization

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationMode
import app.catalog.actions.AnimationType
import app.catalog.actions.ExternalLinkOpener
import app.configuration.loading.unloading.DialogManager
import app.controller2.AppController
import app.preferences.AppPreferences
import app.data.cached.DataLayerManager
import app.datalayer.cached.VersionCache
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageView

internal class ArHelpRunnable(val holder: ArLoadingHelpHolder, val activity: Activity) : Runnable {

    override fun run() {
        // showOverlay sets visible and hideOverlay clears it, so a run that happens after hiding
        // does nothing.
        if (!holder.visible) {
            return
        }
        // Requires showOverlay to have set the container first. Earlier help content is removed so
        // repeated runs do not stack copies.
        holder.views.container!!.removeAllViews()
        // Inflated with attachToRoot false so the container's layout params apply without adding
        // the view yet; it is added explicitly further down.
        val contentView = LayoutInflater.from(activity)
            .inflate(
                R.layout.fragment_visualization_help_ar_loading,
                holder.views.container,
                false
            )

        val markerImage = contentView.findViewById<TalrerelImageView>(R.id.fragment_visualization_help_ar_loadingimage)

        // Each tap reads the marker URL from the version data layer at the moment of the tap.
        contentView.findViewById<View>(R.id.fragment_visualization_help_ar_print_marker)
            .setOnClickListener {
                ExternalLinkOpener.openUrl(
                    activity,
                    (DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.VERSION) as VersionCache).getMarkerUrl()
                )
            }

        (contentView.findViewById<View>(R.id.fragment_visualization_help_ar_print_marker_text) as TextView).run {
            text = (DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.VERSION) as VersionCache).getVersion().displayedMarkerUrl
        }

        holder.views.container!!.addView(contentView)

        // Loads the image at three quarters of its size, scaled to fit inside the image view.
        val request: RequestBuilder<Drawable> = Glide.with(activity)
            .load(R.drawable.tuto_ar)
            .apply(
                RequestOptions()
                    .sizeMultiplier(0.75f)
                    .fitCenter()
            )
        markerImage.set(request)

        // Must run after addView because findViews searches the container, and the views found
        // before removeAllViews are gone.
        holder.views.findViews()
        // The checked state is restored before the listener is attached, so restoring it does not
        // write the preference back.
        holder.views.checkBox!!.isChecked = AppPreferences.getBoolean(activity, "CLOSE_BIG_LOADING")

        holder.views.checkBox!!.setOnCheckedChangeListener { _, isChecked ->
            AppPreferences.setBoolean(activity, "CLOSE_BIG_LOADING", isChecked)
        }

        holder.views.buttonView!!.setOnClickListener(ArHelpClickListener)

        val animation = AnimationBuilder(holder.views.container!!, AnimationType.ALPHA_IN, null)
        animation.setAnimType(AnimationMode.INSTANT)
        animation.start()
    }

    private object ArHelpClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            AppController.apiClient.dialogManager.closeDialog(DialogManager.DialogType.LOADING_WITH_AR_HELP)
        }
    }
}
