/*
 * Asks the user for runtime permissions and routes the answer back to a stored callback. Each
 * request method clears any callback left under its code, returns true at once if the permission
 * is already held, and otherwise parks the callback in CALLBACKS, starts the system dialog and
 * returns false. The activity must forward its result to onRequestPermissionsResult, which runs
 * the parked callback on a grant and shows a toast on a denial.
 */
package app.device

import android.app.Activity
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.controller2.AppController
import app.strings.StringProviderHolder
import app.toast.ToastPresenterHolder
import com.talrerel.osmose.android.jcbordelet.R
import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

object PermissionHelper {

    /**
     * Each request code must stay distinct, since it is both the key into CALLBACKS and the
     * selector for the denial message.
     */
    private const val RC_WRITE_PROJECT = 1564
    const val RC_READ_PROJECT = 1565
    private const val RC_CAMERA = 1566
    private const val RC_CAMERA_QRCODE = 1567
    private const val RC_CAMERA_PHOTO = 1568

    private const val RC_WRITE_FILE_REPORT = 1563
    private const val RC_WRITE_SCREENSHOT = 1562

    /**
     * Callbacks keyed by request code; soft references let the garbage collector clear a callback
     * under memory pressure, and then a grant runs nothing.
     */
    val CALLBACKS: ConcurrentMap<Int, SoftReference<() -> Unit>> = ConcurrentHashMap()

    fun requestCameraPermission(
        activity: Activity,
        callback: () -> Unit,
    ): Boolean {
        val rc = RC_CAMERA
        // Dropping the old entry first means a callback from an earlier unanswered request never
        // fires for this one.
        CALLBACKS.remove(rc)

        // When this setting returns false no check or request happens and the method reports true,
        // so the caller proceeds as if the camera were allowed.
        if (AppController.settings().allowInternalGoSystemSettings()) {
            val hasCamera =
                hasPermission(activity, android.Manifest.permission.CAMERA)
            if (!hasCamera) {
                CALLBACKS[rc] =
                    SoftReference(callback)
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(android.Manifest.permission.CAMERA),
                    rc
                )
                // False means only that the dialog was started; the outcome arrives later through
                // onRequestPermissionsResult.
                return false
            }
        }
        return true
    }

    /**
     * @return true if the permission is granted, false otherwise.
     * The actual request is performed asynchronously as a side effect, and the permission may
     * have been denied if false is returned.
     */
    fun requestWriteFilePermission(
        activity: Activity,
        callback: () -> Unit,
    ): Boolean {
        // Write-file and write-project requests ask for the same permission under different codes,
        // so each keeps its own callback and denial message.
        val rc = RC_WRITE_FILE_REPORT
        CALLBACKS.remove(rc)
        val hasWriteExternalStorage = hasPermission(
            activity,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        if (!hasWriteExternalStorage) {
            CALLBACKS[rc] =
                SoftReference(callback)
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                rc
            )
            return false
        }
        return true
    }

    fun requestWriteProjectPermission(
        activity: Activity,
        callback: () -> Unit,
    ): Boolean {
        val rc = RC_WRITE_PROJECT
        CALLBACKS.remove(rc)
        val hasWriteExternalStorage =
            hasPermission(
                activity,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        if (!hasWriteExternalStorage) {
            CALLBACKS[rc] =
                SoftReference(callback)
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                rc
            )
            return false
        }
        return true
    }

    fun requestWriteScreenshotPermission(
        activity: Activity,
        callback: (() -> Unit)?,
    ): Boolean {
        val rc = RC_WRITE_SCREENSHOT
        CALLBACKS.remove(rc)
        val hasWriteExternalStorage =
            hasPermission(
                activity,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        if (!hasWriteExternalStorage) {
            // With a null callback the request still starts, and a grant only triggers onResult.
            if (callback != null) CALLBACKS[rc] =
                SoftReference(callback)
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                rc
            )
            return false
        }
        return true
    }

    /**
     * @param requestCode the request code.
     * @return true if this request code and its corresponding permission was handled by the
     * registered permission handler, false otherwise.
     */
    fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        grantResults: IntArray,
        onResult: ((isGranted: Boolean, requestCode: Int) -> Unit)?,
    ): Boolean {
        val permissionDeniedMessageId: Int
        // For example, code 1566 selects the camera denial message and marks the code handled,
        // while any unlisted code gives 0 and false.
        val handled = when (requestCode) {
            RC_CAMERA -> {
                permissionDeniedMessageId = R.string.permission_denied_camera
                true
            }
            RC_CAMERA_QRCODE -> {
                permissionDeniedMessageId = R.string.permission_denied_camera_qrcode
                true
            }
            RC_CAMERA_PHOTO -> {
                permissionDeniedMessageId = R.string.permission_denied_camera_photo
                true
            }
            RC_WRITE_FILE_REPORT -> {
                permissionDeniedMessageId = R.string.permission_denied_write_file_report
                true
            }
            RC_WRITE_PROJECT -> {
                permissionDeniedMessageId = R.string.permission_denied_write_project
                true
            }
            RC_READ_PROJECT -> {
                permissionDeniedMessageId = R.string.permission_denied_read_project
                true
            }
            RC_WRITE_SCREENSHOT -> {
                permissionDeniedMessageId = R.string.permission_denied_write_screenshot
                true
            }
            else -> {
                permissionDeniedMessageId = 0
                false
            }
        }
        val pendingCallback: SoftReference<() -> Unit>?
        if (handled) {
            // Only the first grant result is checked, matching the single-permission arrays
            // requested here; an empty array counts as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The callback is removed only on a grant; after a denial it stays until the next
                // request with the same code clears it.
                pendingCallback = CALLBACKS.remove(requestCode)
                onResult?.invoke(true, requestCode)
            } else {
                if (permissionDeniedMessageId != 0) {
                    // A registered string provider takes precedence; the activity's resources are
                    // used when it is absent or returns null.
                    val message =
                        StringProviderHolder.provider?.resolve(activity, permissionDeniedMessageId)
                            ?: activity.getString(permissionDeniedMessageId)

                    val toastPresenter = ToastPresenterHolder.presenter
                    if (toastPresenter != null) {
                        toastPresenter.show(activity, message, true)
                    } else {
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                    }
                }
                onResult?.invoke(false, requestCode)
                pendingCallback = null
            }
        } else {
            pendingCallback = null
        }
        // The stored callback runs after onResult, and only if its soft reference has not been
        // cleared.
        pendingCallback?.get()?.invoke()
        return handled
    }

    /**
     * Checks the current grant state only; it never shows a dialog.
     */
    fun hasPermission(activity: Activity, toCheck: String): Boolean =
        ContextCompat.checkSelfPermission(
            activity,
            toCheck
        ) == PackageManager.PERMISSION_GRANTED
}
