/*
 * Runs the splash screen: it gets credentials, starts or resumes the catalog download through a
 * bound cache service, and then hands control to the app opening. The inner SplashController keeps
 * a SplashScreenState plus message and progress fields. Service callbacks, button clicks and
 * lifecycle hooks change that state and then call updateView, which derives the message, the
 * enabled buttons and the views that expand or collapse. ViewHolder looks up its views lazily and
 * records an expand/collapse pair for each animated view. onCreate must load the holder before
 * anything reads viewHolder; onStart binds the service, and onConnected reconciles the state
 * through refreshDownloadState, with all delayed work queued on one main-looper handler.
 */
package com.talrerel.osmose.android.activities.splashscreen

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.graphics.ColorUtils
import lib.app.main.android.api.ApiSession
import app.quote.sender.MessageDialog
import app.quote.sender.TermsOfUseDialog
import app.quote.sender.WaitingDialog
import app.base.catalog.android.screens.splash.CatalogAccessListener
import app.splashscreen.access.SplashscreenCatalogAccess
import app.splashscreen.access.SplashscreenTutorial
import app.cache.callbacks.CacheServiceManager
import app.parameters.AppParameters
import app.base.catalog.android.tracking.lifecycle.ActivityTracker
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationType as AnimationMode
import app.catalog.actions.AnimationMode as AnimationType
import app.catalog.actions.BugReportHelper
import app.catalog.actions.NetworkUtils
import app.catalog.actions.ViewUtils
import app.base.android.helpers.copyAssetToFile
import app.base.android.helpers.getColorCompat
import app.showcase.BaseContent
import app.showcase.ContentHolder
import app.catalog.actions.toErrorState
import app.base.catalog.core.app.config.HostRegistry
import app.base.catalog.core.app.errors.ApplicationHost
import app.crash.report.CrashReport
import app.errors.MessageException
import app.base.catalog.core.app.exceptions.isCredentialsError
import app.core.common.data.database.DatabaseModule
import app.cache.database.CacheState as Usability
import app.targets.loader.DataRequirement as Mode
import app.common.Pair2 as ValuePair
import app.common.function.Callback
import app.configurator3.applyOrientation
import app.configurator3.isOfflineModeVisible as canShowDownloadAllSwitch
import app.configurator3.getFlavorString
import app.device.PermissionHelper
import app.preferences.AppPreferences
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashScreenState.*
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.services.CacheService
import com.talrerel.osmose.android.util.AppOpeningManager
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TalrerelProgressBar
import com.talrerel.osmose.android.util.views.TalrerelTextView
import java.util.LinkedHashMap

class SplashScreenActivity : AppCompatActivity(), ApplicationHost, CatalogAccessListener {
	/**
	 * True between onStart and onStop.
	 */
	var isStarted = false
	/**
	 * Every delayed step (the service bind in onStart, the 600 ms refresh and the
	 * leaveSplashscreen call) is posted here. clearPendingCallbacks drops all of them at once.
	 */
	val handler = Handler(Looper.getMainLooper())
	
	val viewHolderHost = ContentHolder<ViewHolder>()
	/**
	 * The !! throws while the holder has no content, so this must only be read after the load in
	 * onCreate. Service callbacks that can arrive at other times check viewHolderHost.isLoaded
	 * first.
	 */
	val viewHolder: ViewHolder get() = viewHolderHost.content!!
	val appOpeningManager = AppOpeningManager()
	val splashController = SplashController()
	val cacheServiceConnection = CacheServiceManager()
	/**
	 * Lazy because it needs viewHolder.root, which exists only once onCreate has loaded the
	 * holder. Its first use is the onCreate call after that load.
	 */
	val splashControllerLazy: Lazy<SplashscreenCatalogAccess> =
		lazy { SplashscreenCatalogAccess(this, viewHolder.root) }
	val splashControllerValue: SplashscreenCatalogAccess get() = splashControllerLazy.value
	/**
	 * Created on first use; onCreate touches it first, before the other controllers.
	 */
	val tutorialControllerLazy: Lazy<SplashscreenTutorial> = lazy { SplashscreenTutorial(this) }
	val tutorialController: SplashscreenTutorial get() = tutorialControllerLazy.value
	
	/**
	 * Finds the waiting dialog by its tag, so it works on a dialog restored after recreation; it
	 * does nothing when none is shown.
	 */
	fun dismissLogoutDialog() {
		(supportFragmentManager.findFragmentByTag(DialogTag.LOGOUT_DIALOG.name) as WaitingDialog?)?.dismiss()
	}
	
	/**
	 * The dialog is shown before the service call. With no bound service nothing is sent and the
	 * dialog stays until refreshDownloadState or onFinished dismisses it. A RemoteException goes
	 * through onLogoutError instead of handleError, so stored credentials are cleared as well.
	 */
	fun logoutFromService() {
		showLogoutDialog()
		cacheServiceConnection.service.let { service ->
			if (service != null && cacheServiceConnection.isBound) {
				try {
					service.logout()
				} catch (e: RemoteException) {
					onLogoutError(CrashReport.of(e).report)
				}
			}
		}
	}
	
	/**
	 * Credentials and the persisted download mode are cleared before the error is reported. The
	 * refresh that reportError runs then finds no stored credentials and goes back to credential
	 * entry.
	 */
	fun onLogoutError(error: CrashReport.ErrorReport) {
		AppPreferences.clearCredentials()
		AppParameters.setDownloadMode(this, null)
		handleError(error)
	}
	
	/**
	 * The focus listener only fires on a change, so the visibility is set once here for a field
	 * that already has the focus.
	 */
	fun bindClickableField(input: View, button: View, clickListener: (View) -> Unit) {
		// The action button is only visible while its field has the focus
		input.setOnFocusChangeListener { _, hasFocus ->
			button.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
		}
		button.visibility = if (input.hasFocus()) View.VISIBLE else View.INVISIBLE
		button.setOnClickListener(clickListener)
	}
	
	/**
	 * Only DISPLAYED errors produce a visible message; it falls back from the report's message to
	 * the throwable's localized message and then to the generic error string. Other report types
	 * leave only the credential hint, if any. The controller then returns to IDLE and runs
	 * refresh(true); force skips the automatic-tester shortcut so the normal decision runs again.
	 */
	fun reportError(error: CrashReport.ErrorReport, isFatalForDownload: Boolean = true) {
		TalrerelApplication.automaticTester?.showError(this, error.throwable, isFatalForDownload)
		error.report()
		val message: String? = if (error.type != CrashReport.ReportType.DISPLAYED) {
			null
		} else {
			tutorialController.onDownloadError()
			error.message ?: error.throwable?.localizedMessage ?: getFlavorString(R.string.error_generic)
		}
		splashController.run {
			val throwable = error.throwable
			// For a credentials error the login hint is appended after the message. Example:
			// message "Bad password" on a tablet gives "Bad password<br/><br/>" followed by the
			// hint, and one <br/> on a phone; with an empty message the hint stands alone.
			val isCredentialsError = if (throwable == null) false else throwable.isCredentialsError()
			// Drops a posted leaveSplashscreen or delayed refresh so it cannot override the error
			// state set below.
			clearPendingCallbacks()
			val builder = StringBuilder(message ?: "")
			if (isCredentialsError && bigMessage != null) {
				if (message != null && message.isNotEmpty()) {
					builder.append("<br/>")
					if (resources.getBoolean(R.bool.is_tablet)) {
						builder.append("<br/>")
					}
				}
				builder.append(bigMessage)
			}
			setMessage(builder.toString(), true)
			state = IDLE
			// While the service is not ready, a FORCE_UPDATE mode is turned into its matching
			// concrete mode, so the refresh below no longer treats the download as forced.
			if (!cacheServiceConnection.isReady(this@SplashScreenActivity)) {
				updateDownloadMode()
			}
			refresh(true)
		}
	}
	
	/**
	 * Called once catalog access succeeds: clears the session token, marks the download as
	 * running, settles the download mode and asks the service to start. The view animates into the
	 * downloading layout even when no service is bound.
	 */
	override fun onCatalogAccessReady() {
		splashController.run {
			tutorialController.onDownloadStarted()
			ApiSession.current!!.token = null
			state = DOWNLOADING
			clearPendingCallbacks()
			val downloadAll = AppPreferences.getBoolean(applicationContext, "DOWNLOAD_ALL_SWITCH")
			when (downloadMode) {
				// downloadMode is a var on the enum constant, so this assignment changes
				// FORCE_UPDATE for every later reader in the process. The "download all" switch
				// picks Mode.ALL; otherwise the host default is used.
				SplashscreenDownloadMode.FORCE_UPDATE -> SplashscreenDownloadMode.FORCE_UPDATE.downloadMode =
					if (downloadAll) Mode.ALL else HostRegistry.current().getDefaultDownloadMode()
				// The offline mode is kept as it is, whatever the switch says.
				SplashscreenDownloadMode.OFFLINE_MODE -> Unit
				else -> downloadMode = if (downloadAll) SplashscreenDownloadMode.ALL else defaultDownloadMode()
			}
			cacheServiceConnection.service.let { service ->
				if (service != null && cacheServiceConnection.isBound) {
					try {
						// The mode crosses the service boundary as its enum name; onConnected
						// turns the service's answer back into a constant with valueOf.
						service.startDownload(downloadMode.name)
					} catch (e: RemoteException) {
						handleError(CrashReport.of(e).report)
					}
				}
			}
			updateView(AnimationType.ANIMATE)
		}
	}
	
	/**
	 * Clearing the credentials first makes the following refresh take its needsCredentials branch,
	 * unless an automatic tester cuts it short.
	 */
	override fun onCatalogAccessCancelled() {
		AppPreferences.clearCredentials()
		splashController.refresh(false)
	}
	
	/**
	 * Every error that arrives through ApplicationHost is treated as fatal for the download.
	 */
	override fun handleError(error: CrashReport.ErrorReport) {
		reportError(error, true)
	}
	
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		TalrerelApplication.automaticTester?.onActivityResult(this, requestCode, resultCode, data)
	}
	
	/**
	 * The download mode is chosen from three sources in order: the name saved in preferences, then
	 * the intent extra set by launch, then the host default. The layout and holder are loaded
	 * before the controllers that read viewHolder, and the saved state is restored before any
	 * service callback can arrive.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		applyOrientation()
		super.onCreate(savedInstanceState)
		if (BugReportHelper.debugMode) PermissionHelper.requestWriteScreenshotPermission(this, null)
		// A blank saved value counts as absent. A name that matches no constant is reported
		// silently and also treated as absent.
		var downloadModeOnPause: SplashscreenDownloadMode? =
			AppPreferences.getString(this, "DOWNLOAD_MODE_ID").ifBlank { null }?.let {
				try {
					SplashscreenDownloadMode.valueOf(it)
				} catch (e: Exception) {
					HostRegistry.current().handleError(
						CrashReport.ErrorReport(
							CrashReport.ReportType.SILENT,
							IllegalArgumentException(
								"Tried to parse \"$it\". This should not happen too often (only after app reinstal during paused download)",
								e
							)
						)
					)
					null
				}
			}
		if (downloadModeOnPause == null) {
			downloadModeOnPause = if (intent.hasExtra(packageName + "DOWNLOAD_MODE")) {
				intent.getSerializableExtra(packageName + "DOWNLOAD_MODE") as SplashscreenDownloadMode
			} else {
				defaultDownloadMode()
			}
		}
		
		setContentView(R.layout.splashscreen_activity)
		val activityRootView = findViewById<View>(R.id.splashscreen_layout)
		// Must come before every viewHolder read below; the holder is built from the splash layout
		// root.
		viewHolderHost.load(activityRootView, savedInstanceState) { ViewHolder(it) }
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			val color = getColorCompat(R.color.splashscreen_background_color)
			// The bars take the background color only when it is dark (luminance below 0.5, black
			// being 0 and white 1). The light-bar flags are cleared so the system icons are drawn
			// light on it.
			if (ColorUtils.calculateLuminance(color) < 0.5) {
				window.run {
					statusBarColor = color
					decorView.systemUiVisibility = decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
					navigationBarColor = color
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						// The light navigation-bar flag exists only from API 26, so it is cleared
						// separately.
						decorView.systemUiVisibility = decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
					}
				}
			}
		}
		
		tutorialController.onCreate(viewHolder.root, savedInstanceState)
		splashControllerValue.onCreate(savedInstanceState)
		viewHolder.apply {
			// With default credentials configured, the button reads as a catalog sync instead of a
			// login.
			val loginResId = when {
				splashController.hasDefaultCredentials() -> R.string.synchronize_catalog
				else -> R.string.connection
			}
			loginButton.setText(loginResId)
			// Each button gets its own index in ButtonClickListener, from 0 for login to 4 for
			// pause.
			loginButton.setOnClickListener(ButtonClickListener(0, this@SplashScreenActivity))
			stopButton.setOnClickListener(ButtonClickListener(1, this@SplashScreenActivity))
			startButton.setOnClickListener(ButtonClickListener(2, this@SplashScreenActivity))
			retryButton.setOnClickListener(ButtonClickListener(3, this@SplashScreenActivity))
			pauseButton.setOnClickListener(ButtonClickListener(4, this@SplashScreenActivity))
			// The switch is stored under the same key that onCatalogAccessReady reads to choose
			// between Mode.ALL and the host default.
			offlineSwitch.isChecked = AppPreferences.getBoolean(this@SplashScreenActivity, "DOWNLOAD_ALL_SWITCH")
			offlineSwitch.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
				AppPreferences.setBoolean(applicationContext, "DOWNLOAD_ALL_SWITCH", isChecked)
			}
			// The login field's action only moves focus on. The password field's action applies
			// the typed credentials with switchToNext true, which stores them and starts the
			// download.
			bindClickableField(loginField, loginHint) { passwordField.requestFocus() }
			bindClickableField(passwordField, passwordFieldHint) { splashController.applyCredentials(true) }
		}
		
		splashController.run {
			// Non-null here: the block above falls back to defaultDownloadMode.
			downloadMode = downloadModeOnPause
			cacheServiceConnection.listener = cacheListener
			// After recreation the state saved in onSaveInstanceState is restored, with IDLE as
			// the fallback. Dialog fragments restored by the fragment manager are then found by
			// tag and given this controller's confirm callbacks again.
			state = if (savedInstanceState == null) IDLE else savedInstanceState.getSerializable("CURRENT_STATE_KEY") as SplashScreenState? ?: IDLE
			(supportFragmentManager.findFragmentByTag(DialogTag.DOWNLOAD_STOP_DIALOG.name) as MessageDialog?)?.onConfirm = onCancelClick
			(supportFragmentManager.findFragmentByTag(DialogTag.TERMS_OF_USE_DIALOG.name) as TermsOfUseDialog?)?.onConfirm = onAcceptClick
		}

		// Use the animated logo when the asset is present
		val animatedLogo = copyAssetToFile("animated_logo.gif")
		// copyAssetToFile yields null when no animated logo is available, and the static drawable
		// is used.
		val logoRequest = if (animatedLogo != null) {
			Glide.with(this).load(animatedLogo)
		} else {
			Glide.with(this).load(R.drawable.splash_logo)
		}
		(findViewById<View>(R.id.splashscreen_logo) as TalrerelImageView).set(logoRequest)
		
		// In debug mode the result of the last bug report is shown once; resetting it afterwards
		// keeps a later creation from showing it again.
		if (BugReportHelper.debugMode) {
			val lastReportResult = BugReportHelper.lastReportResult
			if (lastReportResult != null) {
				val text = if (lastReportResult) {
					"Un rapport de t\u00e9l\u00e9chargement d\u00e9fectueux a \u00e9t\u00e9 g\u00e9n\u00e9r\u00e9 !"
				} else {
					"Aucune erreur d\u00e9tect\u00e9e"
				}
				ViewUtils.showSnackbar(this, R.id.splashscreen_layout, text, Snackbar.LENGTH_INDEFINITE, null, null, lastReportResult)
			}
			BugReportHelper.lastReportResult = null
		}
		TalrerelApplication.automaticTester?.onActivityStarted(this)
	}
	
	/**
	 * The controllers are released before the holder whose views they use.
	 */
	override fun onDestroy() {
		tutorialController.release()
		splashControllerValue.onDestroy()
		viewHolderHost.releaseIfNecessary()
		super.onDestroy()
	}
	
	override fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<String>,
		grantResults: IntArray
	) {
		// Only a request that the opening helper does not recognise is passed on to the
		// superclass.
		if (!onOpeningPermissionResult(this, appOpeningManager, requestCode, grantResults)) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		}
	}
	
	override fun onResume() {
		ActivityTracker.onResume(this)
		super.onResume()
	}
	
	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		// Read back in onCreate under the same key.
		outState.putSerializable("CURRENT_STATE_KEY", splashController.state)
	}
	
	/**
	 * The service is both started and bound, so it keeps running after the unbind in onStop.
	 * isBound records whether bindService succeeded, and every service call checks it.
	 * clearPendingCallbacks also removes this posted bind if it runs within the 100 ms.
	 */
	override fun onStart() {
		super.onStart()
		isStarted = true
		appOpeningManager.start(this, AppOpeningManager.OpeningOrigin.APP_START)
		handler.postDelayed({
			val context = applicationContext
			val intent = Intent(context, CacheService::class.java)
			context.startService(intent)
			cacheServiceConnection.isBound = context.bindService(intent, cacheServiceConnection.connection, 8)
		}, 100L)
	}
	
	/**
	 * The download mode is persisted only while a download is running or paused, and cleared
	 * otherwise. Pending callbacks are dropped so nothing fires while the activity is stopped.
	 */
	override fun onStop() {
		cacheServiceConnection.unbind(this)
		splashController.run {
			clearPendingCallbacks()
			if (state != DOWNLOADING && state != PAUSED) {
				AppParameters.setDownloadMode(this@SplashScreenActivity, null)
			} else {
				AppParameters.setDownloadMode(this@SplashScreenActivity, downloadMode)
			}
		}
		isStarted = false
		super.onStop()
		appOpeningManager.detach()
		ActivityTracker.onPause(this)
		TalrerelApplication.automaticTester?.onActivityStopped(this)
	}
	
	/**
	 * The tag lookup keeps repeated calls from stacking waiting dialogs.
	 */
	fun showLogoutDialog() {
		val tag = DialogTag.LOGOUT_DIALOG
		if (supportFragmentManager.findFragmentByTag(tag.name) == null) {
			WaitingDialog.newInstance(getFlavorString(R.string.log_out), getFlavorString(R.string.please_wait))
				.show(supportFragmentManager, tag.name)
		}
	}
	
	/**
	 * States of the splash flow; updateView turns each one into a message, a set of enabled
	 * buttons and a set of visible views.
	 */
	enum class SplashScreenState {
		IDLE, WAITING_CREDENTIALS, DEFAULT_CREDENTIALS, STORED_CREDENTIALS, WAITING_FOR_CONFIRMATION, WAITING_FOR_CONFIRMATION_NOT_USABLE, PAUSED, DOWNLOADING, FINISHED
	}
	
	/**
	 * An inner class, so it reads and changes the activity's service connection, handler and
	 * holder directly. Every path that changes state ends in updateView, or in refresh, which
	 * decides the next state.
	 */
	inner class SplashController {
		/** The activity this controller drives. */
		val activity: SplashScreenActivity get() = this@SplashScreenActivity
		/**
		 * Only setMessage writes this, so it is either null or non-blank.
		 */
		var errorMessage: String? = null
		var messageIsError = false
		/**
		 * Picks which of the two progress values updateView shows: serviceProgress while the
		 * service reports page updates, localProgress after a page has loaded.
		 */
		var useServiceProgress = false
		var serviceProgress = 0
		var localProgress = 0
		var progressText: String? = null
		var statusTitle: String? = null
		var state: SplashScreenState? = IDLE
		/**
		 * Replaced in onCreate with the mode resolved from preferences, the intent or the host
		 * default.
		 */
		var downloadMode = SplashscreenDownloadMode.ALL
		/**
		 * Computed once. It is null when default credentials exist or when the hint string is
		 * blank.
		 */
		val bigMessage: String? by lazy {
			val message = if (hasDefaultCredentials()) null
			else getFlavorString(R.string.login_big_hint, getFlavorString(R.string.login_big_hint_mail))
			if (message != null && !message.isBlank()) message else null
		}
		
		/**
		 * Receives the cache service's events; each one updates the controller's fields and
		 * redraws the view.
		 */
		val cacheListener = object : CacheServiceManager.CacheListener {
			override fun onError(throwable: Throwable, fatal: Boolean) {
				reportError(toErrorState(throwable, this@SplashScreenActivity), fatal)
			}
			
			// The service's current mode wins over the local one when it reports a non-empty name.
			// valueOf throws IllegalArgumentException for a name with no constant, and only
			// RemoteException is caught here.
			override fun onConnected() {
				var newDownloadMode = downloadMode
				cacheServiceConnection.service.let { service ->
					if (service != null && cacheServiceConnection.isBound) {
						try {
							val serviceDownloadMode = service.getCurrentDownloadMode()
							if (serviceDownloadMode != null && serviceDownloadMode.isNotEmpty()) {
								newDownloadMode = SplashscreenDownloadMode.valueOf(serviceDownloadMode)
							}
						} catch (e: RemoteException) {
							handleError(CrashReport.of(e).report)
						}
					}
				}
				downloadMode = newDownloadMode
				refreshDownloadState()
			}
			
			// The service began a download on its own, so the view switches to the downloading
			// layout.
			override fun onInit() {
				tutorialController.onDownloadStarted()
				state = DOWNLOADING
				clearPendingCallbacks()
				updateView(AnimationType.ANIMATE)
			}
			
			// Ignored unless the view is loaded and a download is running. force is true, so
			// updateView refreshes only the text and progress and skips the expand/collapse
			// animations.
			override fun onPageUpdated(title: String?, progressText: String?, progressValue: Int) {
				if (viewHolderHost.isLoaded && state == DOWNLOADING) {
					useServiceProgress = true
					serviceProgress = progressValue
					statusTitle = title
					this@SplashController.progressText = progressText
					localProgress = 0
					updateView(AnimationType.ANIMATE, true)
				}
			}
			
			// A pause from the service is handled as the end of the download.
			override fun onPause() {
				finishDownload()
			}
			
			override fun onPageLoaded(title: String, text: String, progressValue: Int) {
				if (viewHolderHost.isLoaded && state == DOWNLOADING) {
					useServiceProgress = false
					statusTitle = title
					progressText = text
					localProgress = progressValue
					updateView(AnimationType.ANIMATE, true)
				}
			}
			
			// The typed credentials and any message are cleared before refresh(false) picks the
			// next step, usually finishDownload and leaving the splash.
			override fun onFinished() {
				if (viewHolderHost.isLoaded) {
					viewHolder.loginField.setText(null)
					viewHolder.passwordField.setText(null)
					dismissLogoutDialog()
					setMessage(null, false)
					clearPendingCallbacks()
					refresh(false)
				}
			}
		}
		
		// Callbacks
		val onAcceptClick: (DialogInterface, Int) -> Unit = DialogButtonListener(1, this)
		/**
		 * The two dialog callbacks differ only by index, 0 for cancel and 1 for accept; onCreate
		 * reattaches them to restored dialogs.
		 */
		val onCancelClick: (DialogInterface, Int) -> Unit = DialogButtonListener(0, this)
		/**
		 * Unbinds and stops the cache service, then marks the opening as ready and dispatches it.
		 * It is always posted with a 600 ms delay, so clearPendingCallbacks can still cancel it.
		 */
		val leaveSplashscreen: () -> Unit = {
			val context = applicationContext.applicationContext
			cacheServiceConnection.unbind(context)
			context.stopService(Intent(context, CacheService::class.java))
			appOpeningManager.isReady = true
			appOpeningManager.dispatchOpening()
		}
		
		/**
		 * removeCallbacksAndMessages with a null token removes everything queued on the handler,
		 * including a service bind posted by onStart.
		 */
		fun clearPendingCallbacks() {
			handler.removeCallbacksAndMessages(null)
		}
		
		// Utils
		fun hasDefaultCredentials(): Boolean {
			// Default credentials exist only when both flavor strings are non-empty.
			val login = getFlavorString(R.string.default_login)
			val password = getFlavorString(R.string.default_password)
			return login.isNotEmpty() && password.isNotEmpty()
		}
		
		fun hasStoredCredentials(): Boolean {
			// Both values must be present; empty strings still count as stored.
			val login = AppPreferences.getLogin()
			val password = AppPreferences.getPassword()
			return login != null && password != null
		}
		
		/**
		 * The source is chosen in the order default, stored, typed. Example: with no default
		 * strings and nothing stored, the state becomes WAITING_CREDENTIALS and the field contents
		 * are used. Stored credentials are also copied into the fields so they show.
		 */
		fun applyCredentials(switchToNext: Boolean) {
			val credentialState = when {
				hasDefaultCredentials() -> DEFAULT_CREDENTIALS
				hasStoredCredentials() -> STORED_CREDENTIALS
				else -> WAITING_CREDENTIALS
			}
			state = credentialState
			val login: String?
			val password: String?
			when (credentialState) {
				WAITING_CREDENTIALS -> {
					login = viewHolder.loginField.text.toString()
					password = viewHolder.passwordField.text.toString()
				}
				STORED_CREDENTIALS -> {
					login = AppPreferences.getLogin()
					password = AppPreferences.getPassword()
					viewHolder.loginField.setText(login)
					viewHolder.passwordField.setText(password)
				}
				DEFAULT_CREDENTIALS -> {
					login = getFlavorString(R.string.default_login)
					password = getFlavorString(R.string.default_password)
				}
				else -> {
					handleError(
						CrashReport(
							CrashReport.ReportType.SILENT,
							IllegalStateException("Try to save credentials in state : ${state!!.name}"),
							null
						).report
					)
					return
				}
			}
			when {
				// An empty login or password only redraws the view. The credentials are stored and
				// the download started only when switchToNext is set.
				login.isNullOrEmpty() || password.isNullOrEmpty() -> updateView(AnimationType.ANIMATE)
				switchToNext -> {
					storeCredentials(login, password)
					startDownload(true)
				}
				else -> updateView(AnimationType.ANIMATE)
			}
		}
		
		/** Drops a login held back (terms of use declined): nothing is stored, the fields show the given credentials. */
		fun cancelLogin(login: String?, password: String?) {
			viewHolder.loginField.setText(login)
			viewHolder.passwordField.setText(password)
			updateView(AnimationType.ANIMATE)
		}
		
		/**
		 * A download is allowed when no credentials are stored or when the cache is not usable.
		 * Otherwise it is allowed only when checkReady is set and the cache state is
		 * REFRESH_RECOMMANDED. Example: stored credentials, a usable cache and checkReady false
		 * give false.
		 */
		fun isDownloadAllowed(usability: Usability, checkReady: Boolean): Boolean {
			if (!hasStoredCredentials()) return true
			if (!usability.isUsable) return true
			return checkReady && usability == Usability.REFRESH_RECOMMANDED
		}
		
		/**
		 * Only IDLE, WAITING_FOR_CONFIRMATION and DOWNLOADING may finish; other states are
		 * reported silently and left unchanged. From the first two, the current stored credentials
		 * are written again, which also clears the session token.
		 */
		fun finishDownload() {
			setMessage(null, false)
			when (state) {
				IDLE, WAITING_FOR_CONFIRMATION -> {
					storeCredentials(AppPreferences.getLogin(), AppPreferences.getPassword())
				}
				DOWNLOADING -> setMessage(null, false)
				else -> {
					handleError(
						CrashReport(
							CrashReport.ReportType.SILENT,
							IllegalStateException("Finished in state : ${state!!.name}"),
							null
						).report
					)
					return
				}
			}
			state = FINISHED
			AppPreferences.setDownloadSizeId(0L)
			clearPendingCallbacks()
			// After finishing, the default mode's cache is checked once more with checkReady
			// false. If a download would still be allowed, for example because the cache is
			// unusable, the credentials are dropped, a generic error is shown and credential entry
			// starts again. Otherwise the splash is left after 600 ms.
			if (isDownloadAllowed(DatabaseModule.instance!!.configurationStore.stateFor(defaultDownloadMode().downloadMode, true), false)) {
				state = IDLE
				storeCredentials(null, null)
				setMessage(getFlavorString(R.string.error_generic), true)
				applyCredentials(false)
				return
			}
			clearPendingCallbacks()
			handler.postDelayed(leaveSplashscreen, 600)
			updateView(AnimationType.ANIMATE)
		}
		
		/**
		 * Only the forced-update and offline modes are supported. Setting IDLE first makes
		 * finishDownload take its branch that writes the credentials again instead of reporting an
		 * unexpected state.
		 */
		fun showToastAndReset(splashDownloadMode: SplashscreenDownloadMode, @StringRes toastResId: Int) {
			when (splashDownloadMode) {
				SplashscreenDownloadMode.FORCE_UPDATE, SplashscreenDownloadMode.OFFLINE_MODE -> {
					Toast.makeText(this@SplashScreenActivity, getFlavorString(toastResId), Toast.LENGTH_LONG).show()
					state = IDLE
					finishDownload()
				}
				else -> throw IllegalArgumentException("Unsupported download mode : $splashDownloadMode")
			}
		}
		
		fun refreshDownloadState() {
			// A width of zero means the root has not been laid out yet, so the whole check runs
			// again after layout.
			if (viewHolder.root.width <= 0) {
				ViewUtils.runAfterLayout(viewHolder.root) { refreshDownloadState() }
				return
			}
			// The extra is removed before acting, so a later call on the same intent does not log
			// out a second time.
			if (intent.hasExtra(packageName + "LOGOUT_MODE")) {
				intent.removeExtra(packageName + "LOGOUT_MODE")
				logoutFromService()
				state = IDLE
				updateView(AnimationType.INSTANT)
				return
			}
			// Each service query falls back to a neutral value (false, 0 or null) when the service
			// is unbound or the call fails; a failure is also reported through handleError.
			val isLoggingOut = cacheServiceConnection.service.let { service ->
				if (service != null && cacheServiceConnection.isBound) {
					try {
						service.isLoggingOut()
					} catch (e: RemoteException) {
						handleError(CrashReport.of(e).report)
						false
					}
				} else false
			}
			if (isLoggingOut) {
				showLogoutDialog()
				return
			}
			dismissLogoutDialog()
			val isDownloading = cacheServiceConnection.service.let { service ->
				if (service != null && cacheServiceConnection.isBound) {
					try {
						service.isDownloading()
					} catch (e: RemoteException) {
						handleError(CrashReport.of(e).report)
						false
					}
				} else false
			}
			// If the controller still believes a download is running but the service has stopped,
			// the outcome depends on the cache. When a download is still allowed it either pauses
			// with a retry hint or, if the mode cannot be resumed, logs out with a displayed
			// error; otherwise the download is finished.
			if (isDownloading) {
				state = DOWNLOADING
			} else if (state == DOWNLOADING) {
				if (isDownloadAllowed(DatabaseModule.instance!!.configurationStore.stateFor(downloadMode.downloadMode, false), false)) {
					if (cacheServiceConnection.canResume(downloadMode, this@SplashScreenActivity)) {
						pauseDownload(false)
						if (errorMessage == null) {
							setMessage(getFlavorString(R.string.check_connection_and_retry), true)
						}
						updateView(AnimationType.INSTANT)
					} else {
						logoutFromService()
						val error = CrashReport.ErrorReport(
							CrashReport.ReportType.DISPLAYED,
							IllegalStateException("Service is ready, needs download but cannot resume")
						)
						error.message = getFlavorString(R.string.check_connection_and_retry)
						reportError(error)
					}
				} else {
					finishDownload()
				}
				return
			}
			// Snapshot of the service's progress, so the view shows the right values after
			// reconnection or recreation.
			useServiceProgress = cacheServiceConnection.service.let { service ->
				if (service != null && cacheServiceConnection.isBound) {
					try {
						service.isUsingServiceProgress()
					} catch (e: RemoteException) {
						handleError(CrashReport.of(e).report)
						false
					}
				} else false
			}
			serviceProgress = cacheServiceConnection.service.let { service ->
				if (service != null && cacheServiceConnection.isBound) {
					try {
						service.getServiceProgress()
					} catch (e: RemoteException) {
						handleError(CrashReport.of(e).report)
						0
					}
				} else 0
			}
			// Without an answer the local progress falls back to 0 with empty text.
			val lastDownloadQuantity = cacheServiceConnection.service.let { service ->
				if (service != null && cacheServiceConnection.isBound) {
					try {
						ValuePair(service.getLastDownloadQuantity(), cacheServiceConnection.service!!.getLastDownloadText())
					} catch (e: RemoteException) {
						handleError(CrashReport.of(e).report)
						null
					}
				} else null
			} ?: ValuePair(0, "")
			localProgress = lastDownloadQuantity.first
			progressText = lastDownloadQuantity.second
			statusTitle = cacheServiceConnection.service.let { service ->
				if (service != null && cacheServiceConnection.isBound) {
					try {
						service.getStatusTitle()
					} catch (e: RemoteException) {
						handleError(CrashReport.of(e).report)
						null
					}
				} else null
			}
			// IDLE schedules a refresh and FINISHED schedules leaving the splash, both after 600
			// ms. Every state draws at once without animation.
			when (state) {
				IDLE -> {
					handler.postDelayed({ refresh(false) }, 600)
					updateView(AnimationType.INSTANT)
				}
				FINISHED -> {
					handler.postDelayed(leaveSplashscreen, 600)
					updateView(AnimationType.INSTANT)
				}
				else -> updateView(AnimationType.INSTANT)
			}
		}
		
		/**
		 * One button serves three actions: a confirmation starts the download after the network
		 * check, a pause resumes without that check, and a running download is paused. Other
		 * states are reported silently.
		 */
		fun startOrResume() {
			setMessage(null, false)
			when (state) {
				WAITING_FOR_CONFIRMATION, WAITING_FOR_CONFIRMATION_NOT_USABLE -> startDownload(true)
				PAUSED -> startDownload(false)
				DOWNLOADING -> {
					pauseService()
					pauseDownload(true)
				}
				else -> handleError(
					CrashReport.ErrorReport(
						CrashReport.ReportType.SILENT,
						IllegalStateException("Start/resume button clicked in state : ${state!!.name}")
					)
				)
			}
		}
		
		/**
		 * A pause request goes to the service, and pending delayed work is dropped.
		 */
		fun pauseService() {
			cacheServiceConnection.service.let { service ->
				if (service != null && cacheServiceConnection.isBound) {
					try {
						service.pause(false)
					} catch (e: RemoteException) {
						handleError(CrashReport.of(e).report)
					}
				}
			}
			clearPendingCallbacks()
		}
		
		/**
		 * FORCE_UPDATE is replaced by the concrete mode matching its current target. Example:
		 * FORCE_UPDATE whose downloadMode is Mode.REQUIRED becomes REQUIRED_ONLY; any other mode
		 * is left as it is.
		 */
		fun updateDownloadMode() {
			if (downloadMode == SplashscreenDownloadMode.FORCE_UPDATE) {
				downloadMode = when (downloadMode.downloadMode) {
					Mode.ALL -> SplashscreenDownloadMode.ALL
					Mode.REQUIRED -> SplashscreenDownloadMode.REQUIRED_ONLY
					Mode.REQUIRED_WITH_MINIMAL_DATA -> SplashscreenDownloadMode.REQUIRED_WITH_MINIMAL_DATA
					Mode.REQUIRED_WITH_PHOTOS -> SplashscreenDownloadMode.REQUIRED_WITH_PHOTOS
					else -> throw IllegalArgumentException("Unsupported download mode : ${downloadMode.downloadMode}")
				}
			}
		}
		
		/**
		 * Does nothing until the holder is loaded. With force set, only the message, buttons and
		 * progress are updated and the expand/collapse animations are skipped.
		 */
		fun updateView(animType: AnimationType, force: Boolean = false) {
			if (!viewHolderHost.isLoaded) return
			val holder = viewHolder
			if (hasStoredCredentials()) {
				holder.loginField.setText(AppPreferences.getLogin())
				holder.passwordField.setText(AppPreferences.getPassword())
			}
			var textColor = R.color.splashscreen_text_color
			var textStyle = Typeface.NORMAL
			// The credential states show the error message, or the big login hint in its own color
			// and weight when there is none. The confirmation, pause and finish states show only
			// the error message, and a download shows the service's status title.
			val message: String? = when (state) {
				WAITING_CREDENTIALS, DEFAULT_CREDENTIALS -> {
					val currentMessage = errorMessage
					if (currentMessage != null) {
						if (messageIsError) textColor = R.color.red_800
						currentMessage
					} else {
						textColor = R.color.splashscreen_big_message_hint_color
						textStyle = if (holder.resources.getBoolean(R.bool.splashscreen_big_message_hint_is_bold)) {
							Typeface.BOLD
						} else {
							Typeface.NORMAL
						}
						bigMessage
					}
				}
				STORED_CREDENTIALS, WAITING_FOR_CONFIRMATION, WAITING_FOR_CONFIRMATION_NOT_USABLE, PAUSED, FINISHED -> {
					if (messageIsError) textColor = R.color.red_800
					errorMessage
				}
				DOWNLOADING -> statusTitle
				else -> null
			}
			// The last shown message is kept so the message view is only rewritten when it
			// changes.
			if (holder.displayedMessage != message) {
				ViewUtils.setTextOrHide(holder.messageView, message)
				holder.displayedMessage = message
			}
			holder.messageView.setTextColor(holder.context.getColorCompat(textColor))
			holder.messageView.typeface = Typeface.create(holder.messageView.typeface, textStyle)
			
			// Buttons state
			holder.loginButton.isEnabled = state == DEFAULT_CREDENTIALS || state == STORED_CREDENTIALS || state == WAITING_CREDENTIALS
			// Stop is usable while paused, or while downloading once the service is ready.
			holder.stopButton.isEnabled = state == PAUSED ||
				(state == DOWNLOADING && cacheServiceConnection.isReady(this@SplashScreenActivity))
			if (state == DOWNLOADING) {
				holder.stopButton.text = holder.getFlavorString(R.string.pause)
			} else if (state == PAUSED) {
				holder.stopButton.text = holder.getFlavorString(R.string.resume_download)
			}
			// && binds before ||, so PAUSED enables the start button in every mode, while
			// DOWNLOADING enables it only outside offline mode.
			holder.startButton.isEnabled = downloadMode != SplashscreenDownloadMode.OFFLINE_MODE && state == DOWNLOADING || state == PAUSED
			holder.retryButton.isEnabled = state == WAITING_FOR_CONFIRMATION || state == WAITING_FOR_CONFIRMATION_NOT_USABLE
			holder.pauseButton.isEnabled = state == WAITING_FOR_CONFIRMATION || downloadMode == SplashscreenDownloadMode.OFFLINE_MODE
			val credentialsEditable = state == WAITING_CREDENTIALS
			holder.loginField.isEnabled = credentialsEditable
			holder.passwordField.isEnabled = credentialsEditable
			
			// Progress state
			if (state == DOWNLOADING) {
				// A value of 0 or less is set without animation, so the bar drops back at once;
				// animation is then turned on again for later values.
				val progressValue = if (useServiceProgress) serviceProgress else localProgress
				if (progressValue <= 0) {
					holder.progressBar.setAnimationEnabled(false)
				}
				holder.progressBar.setProgress(progressValue)
				if (progressValue <= 0) {
					holder.progressBar.setAnimationEnabled(true)
				}
				holder.progressText.text = progressText
			}
			// Progress callbacks pass force and stop here, before the layout animations below.
			if (force) return
			
			val offlineMode = downloadMode == SplashscreenDownloadMode.OFFLINE_MODE
			// The "download all" container appears only when the host default is not already
			// Mode.ALL and the resources allow the switch.
			val showDownloadAll = HostRegistry.current().getDefaultDownloadMode() != Mode.ALL &&
				holder.resources.canShowDownloadAllSwitch(false)
			// Each state lists the views that must expand and those that must collapse. A view
			// missing from animationsByView is skipped by both helpers.
			holder.run {
				when (state) {
					IDLE -> animateOut(
						animType, loginButton, startButton, retryButton, pauseButton, stopButton,
						forgottenPasswordView, progressBar, progressText, downloadAllContainer, loginContainer, passwordContainer
					)
					WAITING_CREDENTIALS -> {
						if (showDownloadAll) animateIn(animType, downloadAllContainer) else animateOut(animType, downloadAllContainer)
						animateIn(animType, loginButton, forgottenPasswordView, loginContainer, passwordContainer)
						animateOut(animType, startButton, retryButton, stopButton, pauseButton, progressBar, progressText)
					}
					DEFAULT_CREDENTIALS -> {
						if (showDownloadAll) animateIn(animType, downloadAllContainer) else animateOut(animType, downloadAllContainer)
						animateIn(animType, loginButton)
						animateOut(
							animType, startButton, stopButton, retryButton, pauseButton, forgottenPasswordView,
							loginContainer, passwordContainer, progressBar, progressText
						)
					}
					STORED_CREDENTIALS -> {
						if (showDownloadAll) animateIn(animType, downloadAllContainer) else animateOut(animType, downloadAllContainer)
						animateIn(animType, loginButton)
						animateOut(
							animType, startButton, retryButton, stopButton, pauseButton, forgottenPasswordView,
							progressBar, progressText, loginContainer, passwordContainer
						)
					}
					WAITING_FOR_CONFIRMATION -> {
						animateIn(animType, retryButton, pauseButton)
						animateOut(
							animType, loginButton, stopButton, startButton, forgottenPasswordView, progressBar,
							progressText, downloadAllContainer, loginContainer, passwordContainer
						)
					}
					WAITING_FOR_CONFIRMATION_NOT_USABLE -> {
						animateIn(animType, retryButton)
						animateOut(
							animType, loginButton, stopButton, startButton, pauseButton, forgottenPasswordView,
							progressBar, progressText, downloadAllContainer, loginContainer, passwordContainer
						)
					}
					PAUSED -> {
						// In offline mode the pause and start buttons swap places while paused or
						// downloading.
						animateIn(animType, stopButton, if (offlineMode) pauseButton else startButton)
						animateOut(
							animType, loginButton, retryButton, if (offlineMode) startButton else pauseButton,
							forgottenPasswordView, progressBar, progressText, downloadAllContainer, loginContainer, passwordContainer
						)
					}
					DOWNLOADING -> {
						animateOut(
							animType, loginButton, retryButton, if (offlineMode) startButton else pauseButton,
							forgottenPasswordView, downloadAllContainer, loginContainer, passwordContainer
						)
						animateIn(animType, stopButton, if (offlineMode) pauseButton else startButton, progressBar, progressText)
					}
					FINISHED -> animateOut(
						animType, loginButton, downloadAllContainer, startButton, retryButton, stopButton, pauseButton,
						loginContainer, passwordContainer, forgottenPasswordView, progressBar, progressText
					)
					else -> Unit
				}
			}
		}
		
		/**
		 * The main decision: missing credentials lead to credential entry; a needed download is
		 * resumed, paused, confirmed or refused depending on the mode and network; otherwise the
		 * download is finished. Without force, a running automatic tester takes over and the
		 * controller stays IDLE.
		 */
		fun refresh(force: Boolean) {
			if (TalrerelApplication.hasAutomaticTester() && !force) {
				TalrerelApplication.automaticTester!!.onSplashFinished(this@SplashScreenActivity)
				state = IDLE
				updateView(AnimationType.ANIMATE)
				return
			}
			// The second argument is false only in screenshot-generation builds.
			val usability = DatabaseModule.instance!!.configurationStore.stateFor(
				downloadMode.downloadMode,
				!resources.getBoolean(R.bool.use_screenshot_generation)
			)
			val needsCredentials = !hasStoredCredentials()
			// Example: stored credentials with a cache in state REFRESH_RECOMMANDED give
			// needsDownload true, because checkReady is true here; FORCE_UPDATE always needs a
			// download.
			val needsDownload = downloadMode == SplashscreenDownloadMode.FORCE_UPDATE || isDownloadAllowed(usability, true)
			val canResume = cacheServiceConnection.canResume(downloadMode, this@SplashScreenActivity)
			if (needsCredentials) {
				applyCredentials(false)
			} else if (needsDownload) {
				val isForceUpdate = downloadMode == SplashscreenDownloadMode.FORCE_UPDATE
				// A resumable download is paused. In offline mode without force it then resumes at
				// once, or it shows a toast and finishes when there is no network.
				if (canResume && !isForceUpdate) {
					if (downloadMode == SplashscreenDownloadMode.OFFLINE_MODE && !force) {
						pauseDownload(false)
						if (NetworkUtils.getNetworkState(this@SplashScreenActivity) == NetworkUtils.NetworkState.NO_NETWORK) {
							showToastAndReset(downloadMode, R.string.connection_required)
						} else {
							startOrResume()
						}
					} else {
						pauseDownload(true)
					}
				} else {
					val networkState = NetworkUtils.getNetworkState(this@SplashScreenActivity)
					// With a mobile or other connection, a usable cache asks for confirmation, and
					// a forced update starts straight away. An unusable cache can only retry.
					if (networkState == NetworkUtils.NetworkState.MOBILE_CONNECTION || networkState == NetworkUtils.NetworkState.OTHER) {
						if (usability.isUsable) {
							state = WAITING_FOR_CONFIRMATION
							if (isForceUpdate) {
								startOrResume()
							}
						} else {
							state = WAITING_FOR_CONFIRMATION_NOT_USABLE
						}
						updateView(AnimationType.ANIMATE)
					} else if (usability.isUsable) {
						if (isForceUpdate) {
							showToastAndReset(downloadMode, R.string.connection_required)
						} else {
							finishDownload()
						}
					} else {
						state = WAITING_FOR_CONFIRMATION_NOT_USABLE
						updateView(AnimationType.ANIMATE)
					}
				}
			} else {
				finishDownload()
			}
		}
		
		/**
		 * A blank message is stored as null, so the views treat it as no message.
		 */
		fun setMessage(message: String?, isError: Boolean) {
			errorMessage = message?.takeIf { it.isNotBlank() }
			messageIsError = isError
		}
		
		/**
		 * Without stored credentials nothing starts and the error is reported. With
		 * checkResolution, the network is checked first and the method calls itself with false to
		 * do the real start.
		 */
		fun startDownload(checkResolution: Boolean) {
			if (!hasStoredCredentials()) {
				reportError(
					CrashReport(
						CrashReport.ReportType.SILENT,
						IllegalStateException("Try to start download without stored credentials"),
						null
					).report
				)
				return
			}
			if (checkResolution) {
				// Only a mobile or other connection lets the download start
				val networkState = NetworkUtils.getNetworkState(this@SplashScreenActivity)
				if (networkState != NetworkUtils.NetworkState.MOBILE_CONNECTION && networkState != NetworkUtils.NetworkState.OTHER) {
					handleError(
						toErrorState(MessageException(getFlavorString(R.string.sentence_no_network)), this@SplashScreenActivity)
					)
				} else {
					startDownload(false)
				}
				return
			}
			setMessage(null, false)
			splashControllerValue.startDownload()
		}
		
		/**
		 * The configuration store is synced when the login changes, including from null to a value
		 * and from a value to null. Example: "a" to null syncs, while null to null does not; sync
		 * failures are reported silently.
		 */
		fun storeCredentials(login: String?, password: String?) {
			val previousLogin: String? = AppPreferences.getLogin()
			
			if (if (previousLogin == null) login != null else previousLogin != login) {
				DatabaseModule.instance!!.configurationStore.sync(true, null, object : Callback<Throwable> {
					override fun call(throwable: Throwable) {
						handleError(CrashReport.ErrorReport(CrashReport.ReportType.SILENT, throwable))
					}
				})
			}
			// The session token is always cleared, so the next request uses the new credentials.
			ApiSession.current!!.token = null
			AppPreferences.preferences.edit().run {
				putString("LOGIN", login)
				putString("PASSWORD", password)
				apply()
			}
		}
		
		/**
		 * The state always becomes PAUSED. With pause false, the caller handles the message and
		 * the redraw; with pause true, the paused message is shown unless an error message is
		 * already set.
		 */
		fun pauseDownload(pause: Boolean) {
			state = PAUSED
			if (pause) {
				if (errorMessage == null) setMessage(getFlavorString(R.string.download_paused), false)
				updateView(AnimationType.ANIMATE)
			}
		}
	}
	
	/**
	 * Looks up the splash views lazily, and records for each view that takes part in animations
	 * the pair of modes used to show and hide it.
	 */
	class ViewHolder(root: View) : BaseContent(root) {
		var displayedMessage: String? = null
		/**
		 * Each view is looked up on first read; views that animate also register their
		 * expand/collapse pair at that moment.
		 */
		val messageView: TalrerelTextView by lazy {
			findView(R.id.splashscreen_message) as TalrerelTextView
		}
		val progressBar: TalrerelProgressBar by lazy {
			(findView(R.id.splashscreen_progressbar) as TalrerelProgressBar).also {
				animationsByView[it] = Pair(AnimationMode.EXPAND_HEIGHT, AnimationMode.COLLAPSE_HEIGHT)
			}
		}
		val progressText: TalrerelTextView by lazy {
			(findView(R.id.splashscreen_progress_text) as TalrerelTextView).also {
				animationsByView[it] = Pair(AnimationMode.EXPAND_HEIGHT, AnimationMode.COLLAPSE_HEIGHT)
			}
		}
		val loginContainer: View by lazy {
			findView<View>(R.id.splashscreen_login_container).also {
				animationsByView[it] = Pair(AnimationMode.EXPAND_HEIGHT, AnimationMode.COLLAPSE_HEIGHT)
			}
		}
		val loginField: EditText by lazy {
			findView(R.id.splashscreen_login) as EditText
		}
		val downloadAllContainer: View by lazy {
			findView<View>(R.id.splashscreen_download_all_container).also {
				animationsByView[it] = Pair(AnimationMode.EXPAND_HEIGHT, AnimationMode.COLLAPSE_HEIGHT)
			}
		}
		val offlineSwitch: SwitchCompat by lazy {
			findView(R.id.splashscreen_offlinemode_switch) as SwitchCompat
		}
		val loginHint: View by lazy {
			findView(R.id.splashscreen_login_hint)
		}
		val passwordContainer: View by lazy {
			findView<View>(R.id.splashscreen_password_container).also {
				animationsByView[it] = Pair(AnimationMode.EXPAND_HEIGHT, AnimationMode.COLLAPSE_HEIGHT)
			}
		}
		val passwordField: EditText by lazy {
			findView(R.id.splashscreen_password) as EditText
		}
		val passwordFieldHint: View by lazy {
			findView(R.id.splashscreen_password_hint)
		}
		val keyboardFocusView: View by lazy {
			findView(R.id.splashscreen_keyboard_focus)
		}
		val forgottenPasswordView: TextView by lazy {
			(findView(R.id.splashscreen_forgotten_password) as TextView).also {
				animationsByView[it] = Pair(AnimationMode.EXPAND_HEIGHT, AnimationMode.COLLAPSE_HEIGHT)
			}
		}
		val loginButton: Button by lazy {
			(findView(R.id.splashscreen_login_button) as Button).also {
				animationsByView[it] = Pair(AnimationMode.EXPAND_HEIGHT, AnimationMode.COLLAPSE_HEIGHT)
			}
		}
		val stopButton: Button by lazy {
			(findView(R.id.splashscreen_stop_button) as Button).also {
				animationsByView[it] = Pair(AnimationMode.EXPAND_HEIGHT, AnimationMode.COLLAPSE_HEIGHT)
			}
		}
		val retryButton: Button by lazy {
			(findView(R.id.splashscreen_retry_button) as Button).also {
				animationsByView[it] = Pair(AnimationMode.EXPAND_HEIGHT, AnimationMode.COLLAPSE_HEIGHT)
			}
		}
		val pauseButton: Button by lazy {
			(findView(R.id.splashscreen_pause_button) as Button).also {
				animationsByView[it] = Pair(AnimationMode.EXPAND_HEIGHT, AnimationMode.COLLAPSE_HEIGHT)
			}
		}
		val startButton: Button by lazy {
			(findView(R.id.splashscreen_start_button) as Button).also {
				animationsByView[it] = Pair(AnimationMode.EXPAND_HEIGHT, AnimationMode.COLLAPSE_HEIGHT)
			}
		}
		/**
		 * Filled in registration order as each animated view is first read. The fields, hints and
		 * switch are never registered, so animateIn and animateOut leave them alone.
		 */
		val animationsByView: MutableMap<View, Pair<AnimationMode, AnimationMode>> = LinkedHashMap()
		
		/**
		 * The progress maximum is 1000, so a progress value of 500 shows a half-full bar.
		 */
		override fun onCreate2(savedInstanceState: Bundle?) {
			progressBar.max = 1000
			// When password reset is enabled, the text is an HTML link to the reset page;
			// otherwise it is empty.
			forgottenPasswordView.text = if (resources.getBoolean(R.bool.splaschscreen_display_password_reset)) {
				"<a href=\"SITE_ENDPOINT/users/password/new\">" +
					getFlavorString(R.string.forgot_password) + "</a>"
			} else {
				""
			}
			// One resource flag underlines all five buttons together.
			if (resources.getBoolean(R.bool.splashscreen_underline_button)) {
				loginButton.paintFlags = loginButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
				stopButton.paintFlags = stopButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
				startButton.paintFlags = startButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
				retryButton.paintFlags = retryButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
				pauseButton.paintFlags = pauseButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
			}
		}
		
		/**
		 * Hiding uses the second mode of the pair (collapse) and showing the first (expand); each
		 * view gets its own animation.
		 */
		fun animateOut(animType: AnimationType, vararg viewsToAnimate: View) {
			viewsToAnimate.forEach { v: View ->
				val modes = animationsByView[v] ?: return@forEach
				val animation = AnimationBuilder(v, modes.second, null)
				animation.setAnimType(animType)
				animation.start()
			}
		}
		
		fun animateIn(animType: AnimationType, vararg viewsToAnimate: View) {
			viewsToAnimate.forEach { v: View ->
				val modes = animationsByView[v] ?: return@forEach
				val animation = AnimationBuilder(v, modes.first, null)
				animation.setAnimType(animType)
				animation.start()
			}
		}
	}
	
	/**
	 * The constant names serve as fragment tags, so dialogs can be found again after recreation.
	 */
	enum class DialogTag {
		DOWNLOAD_STOP_DIALOG, LOGOUT_DIALOG, TERMS_OF_USE_DIALOG
	}
	
	/**
	 * downloadMode is a var, so FORCE_UPDATE's target can be changed at runtime; isUpdate is true
	 * only for FORCE_UPDATE.
	 */
	enum class SplashscreenDownloadMode(
		var downloadMode: Mode,
		val isUpdate: Boolean = false
	) {
		ALL(Mode.ALL),
		FORCE_UPDATE(Mode.ALL, true),
		OFFLINE_MODE(Mode.ALL),
		REQUIRED_ONLY(Mode.REQUIRED),
		REQUIRED_WITH_MINIMAL_DATA(Mode.REQUIRED_WITH_MINIMAL_DATA),
		REQUIRED_WITH_PHOTOS(Mode.REQUIRED_WITH_PHOTOS);
	}
	
	companion object {
		/**
		 * Maps the host's default mode onto a splash mode and throws for a mode with no
		 * counterpart; onCreate and several controller paths rely on it.
		 */
		fun defaultDownloadMode(): SplashscreenDownloadMode =
			when (HostRegistry.current().getDefaultDownloadMode()) {
				Mode.ALL -> SplashscreenDownloadMode.ALL
				Mode.REQUIRED -> SplashscreenDownloadMode.REQUIRED_ONLY
				Mode.REQUIRED_WITH_MINIMAL_DATA -> SplashscreenDownloadMode.REQUIRED_WITH_MINIMAL_DATA
				Mode.REQUIRED_WITH_PHOTOS -> SplashscreenDownloadMode.REQUIRED_WITH_PHOTOS
				else -> throw IllegalArgumentException(
					"Unsupported download mode : ${HostRegistry.current().getDefaultDownloadMode()}"
				)
			}
		
		/**
		 * The answer to a permission that the opening asked for: granted, the opening goes on; refused, the
		 * activity closes. False for a request the app doesn't know. The link activity answers the same way.
		 */
		fun onOpeningPermissionResult(
			activity: Activity,
			appOpeningManager: AppOpeningManager,
			requestCode: Int,
			grantResults: IntArray
		) = PermissionHelper.onRequestPermissionsResult(activity, requestCode, grantResults) { granted: Boolean, _: Int ->
				if (granted) {
					// Once the permission is granted, the opening that was waiting for it
					// continues.
					appOpeningManager.dispatchOpening()
				} else {
					activity.finish()
				}
			}
		
		/**
		 * Starts the splash in a new, cleared task with the mode as a Serializable extra keyed by
		 * the package name. onCreate uses that extra only when no mode is saved in preferences.
		 */
		fun launch(activity: Activity, downloadMode: SplashscreenDownloadMode) {
			Intent(activity, SplashScreenActivity::class.java).setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
			).apply {
				putExtra(activity.packageName + "DOWNLOAD_MODE", downloadMode)
				activity.startActivity(this)
			}
		}
	}
}
