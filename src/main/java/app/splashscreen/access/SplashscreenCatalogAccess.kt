/*
 * Drives the catalog-access step of the splash screen. startDownload either opens the catalog at
 * once or starts a CatalogAccessDownloadTask that is handed this object. onCatalogAccessesReceived
 * then opens the catalog, takes a single access directly, or fills the list adapter; all three
 * branches go through launcher.launchKeyed with the key "CA" on Dispatchers.Main. The held
 * Disposable is the shared state: startDownload, finish and onDestroy dispose it, so only the
 * latest fetch is kept. The anonymous SplashView routes results to the listener and hides the
 * chooser first on errors and when the loader is hidden.
 */
package app.splashscreen.access

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.calls.DownloadEndpoints
import app.base.catalog.android.screens.splash.CatalogAccessListener
import app.cart.adapter.CatalogAccessAdapter
import app.catalog.access.CatalogAccess
import app.configurator2.KeyedJobs
import app.crash.report.CrashReport
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.application.Model
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope

/**
 * Choix de l'accès catalogue au splashscreen : quand les identifiants donnent accès à plusieurs
 * catalogues, la liste est affichée et l'accès choisi est enregistré avant le téléchargement.
 */
class SplashscreenCatalogAccess(private val listener: CatalogAccessListener, private val root: View) {

  /**
   * Hands the chooser's results back to the splash screen.
   */
  val view: SplashView = object : SplashView {
    override fun openCatalog() = listener.onCatalogAccessReady()

    override fun hideLoader() {
      hideChooser()
    }

    override fun showError(report: CrashReport.ErrorReport) {
      hideChooser()
      listener.handleError(report)
    }
  }

  /**
   * Coroutine jobs on a main scope, launched by key. Every branch of onCatalogAccessesReceived
   * uses the same key.
   */
  val launcher = KeyedJobs(MainScope())

  /**
   * The pending accesses fetch. It is disposed and cleared by startDownload (before a new fetch
   * starts), by finish and by onDestroy.
   */
  private var download: Disposable? = null

  private val container: View? by lazy(ViewLookupFunction(0, this))

  private val emptyView: View? by lazy(ViewLookupFunction(1, this))

  /**
   * Built lazily on first use. The cast requires the listener to be an Activity; otherwise the
   * first access throws ClassCastException. A CatalogAccessHandler for this object is added to the
   * adapter's listeners.
   */
  private val adapter: CatalogAccessAdapter by lazy {
    CatalogAccessAdapter(listener as Activity).also { it.listeners.add(CatalogAccessHandler(this)) }
  }

  /**
   * Searches only inside root, and returns null when no view there has that id.
   */
  fun <T : View> findViewById(id: Int): T? = root.findViewById(id)

  /**
   * Wires the close button and the empty view to DelegatingClickListener instances with indices 0
   * and 1. It then attaches the lazy adapter to the list with a vertical LinearLayoutManager. Any
   * view missing from root is skipped without error.
   */
  fun onCreate(savedInstanceState: Bundle?) {
    findViewById<View>(R.id.splashscreen_catalog_accesses_close)?.setOnClickListener(DelegatingClickListener(0, this))
    emptyView?.setOnClickListener(DelegatingClickListener(1, this))
    findViewById<RecyclerView>(R.id.splashscreen_catalog_accesses_list)?.let {
      it.layoutManager = LinearLayoutManager(root.context)
      it.adapter = adapter
    }
  }

  /**
   * Only stops the fetch; the chooser views keep their visibility.
   */
  fun onDestroy() {
    download?.dispose()
    download = null
  }

  /**
   * Without the chooser the download starts at once; otherwise the accesses are fetched first.
   */
  fun startDownload() {
    // With the chooser disabled, nothing is fetched and the listener is told at once that the
    // catalog is ready.
    if (!Model.controller().isCatalogAccessChooserEnabled()) {
      view.openCatalog()
      return
    }
    // Any earlier fetch is disposed first, so only the newest Disposable is held.
    download?.dispose()
    download = CatalogAccessDownloadTask(DownloadEndpoints.catalogAccesses(), this)()
  }

  /**
   * A single access is taken as it is; several are listed for the user to pick one. An empty list
   * comes from UserInfoDeduplicator, which has already saved the only access (or none): the
   * catalog opens.
   */
  fun onCatalogAccessesReceived(list: List<CatalogAccess>) {
    if (list.isEmpty()) {
      launcher.launchKeyed("CA", Dispatchers.Main) { finish(); view.openCatalog() }
      return
    }
    if (list.size == 1) {
      // The single access goes straight to a new CatalogAccessHandler and the list is never shown.
      launcher.launchKeyed("CA", Dispatchers.Main) { CatalogAccessHandler(this@SplashscreenCatalogAccess)(list[0]) }
      return
    }
    launcher.launchKeyed("CA", Dispatchers.Main) {
      // list.sorted() uses CatalogAccess's natural order, so the items appear sorted no matter
      // what order the fetch returned.
      adapter.updateDataSet(list.sorted().map { adapter.CatalogAccessItem(it) })
      container?.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
      emptyView?.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }
  }

  /**
   * Closes the chooser and stops a pending fetch.
   */
  fun finish() {
    download?.dispose()
    download = null
    hideChooser()
  }

  /**
   * Leaves the chooser without an access.
   */
  fun abort() {
    // Calls finish first, so the fetch is stopped and the views are hidden before the listener
    // hears of the cancel.
    finish()
    listener.onCatalogAccessCancelled()
  }

  /**
   * Hides both the list container and the empty view. It is used by finish and by the SplashView's
   * hideLoader and showError.
   */
  private fun hideChooser() {
    container?.visibility = View.GONE
    emptyView?.visibility = View.GONE
  }
}
