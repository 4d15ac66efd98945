@file:JvmName("AppExtensionsKt")

package app.configurator3

import android.content.Context
import android.app.Activity
import android.content.res.Resources
import android.view.View
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.cache.tables2.CacheTable
import app.cart.controller.ActivityFragmentBase
import app.catalog.actions.ViewUtils
import app.common.ScalePolicy
import app.core.common.data.database.DatabaseImplementation
import app.database.tables.TypedCursor
import app.main.MainView
import app.rx.ObservableSource
import app.showcase.BaseContent
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.flow.Flow
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category

// The callable forms of the helpers that AppHelpersKt holds as static methods: Kotlin callers
// write them as extensions or as plain top-level functions, and both forms land in AppHelpersKt.

fun Context.getFlavorString(@StringRes id: Int, vararg formatArgs: Any): String =
    AppHelpersKt.getFlavorString(this, id, *formatArgs)

fun Fragment.getFlavorString(@StringRes id: Int, vararg formatArgs: Any): String =
    AppHelpersKt.getFlavorString(this, id, *formatArgs)

fun <T : ActivityFragmentBase> T.getFlavorString(@StringRes id: Int, vararg formatArgs: Any): String =
    AppHelpersKt.getFlavorString(this, id, *formatArgs)

fun BaseContent.getFlavorString(@StringRes id: Int, vararg formatArgs: Any): String =
    AppHelpersKt.getFlavorString(this, id, *formatArgs)

@JvmName("flavorStringOf")
fun getFlavorString(context: Context, @StringRes key: Int, vararg formatArgs: Any): String =
    AppHelpersKt.getFlavorString(context, key, *formatArgs)

@JvmName("flavorStringOf")
fun getFlavorString(fragment: Fragment, @StringRes key: Int, vararg formatArgs: Any): String =
    AppHelpersKt.getFlavorString(fragment, key, *formatArgs)

@JvmName("flavorStringOf")
fun getFlavorString(controller: ActivityFragmentBase, @StringRes key: Int, vararg formatArgs: Any): String =
    AppHelpersKt.getFlavorString(controller, key, *formatArgs)

@JvmName("flavorStringOf")
fun getFlavorString(content: BaseContent, @StringRes key: Int, vararg formatArgs: Any): String =
    AppHelpersKt.getFlavorString(content, key, *formatArgs)

/** The text followed by a colon; a blank text comes back as it is. */
fun String.withColon(): String = if (isBlank()) this else this + ":"

@JvmName("textWithColon")
fun withColon(text: String): String = text.withColon()

fun ScalePolicy.getRequestOptions(): RequestOptions = AppHelpersKt.getRequestOptions(this)

@JvmName("requestOptionsOf")
fun getRequestOptions(photoStyle: ScalePolicy): RequestOptions = AppHelpersKt.getRequestOptions(photoStyle)

fun Catalog.getPhotoStyle(category: Category?): ScalePolicy = AppHelpersKt.getPhotoStyle(this, category)

@JvmName("photoStyleOf")
fun getPhotoStyle(catalog: Catalog, category: Category?): ScalePolicy = AppHelpersKt.getPhotoStyle(catalog, category)

fun <T> RequestBuilder<T>.applyPhotoStyle(
    target: View,
    photoStyle: ScalePolicy,
    isCart: Boolean = false,
    @ColorRes backgroundId: Int = R.color.background
): RequestBuilder<T> {
    @Suppress("UNCHECKED_CAST")
    return AppHelpersKt.applyPhotoStyle(this, target, photoStyle, isCart, backgroundId) as RequestBuilder<T>
}

@JvmName("photoStyleApplied")
fun <T> applyPhotoStyle(
    glide: RequestBuilder<T>,
    target: View,
    photoStyle: ScalePolicy,
    isCart: Boolean = false,
    @ColorRes backgroundId: Int = R.color.background
): RequestBuilder<T> = glide.applyPhotoStyle(target, photoStyle, isCart, backgroundId)

fun List<String?>.toCsv(): String = AppHelpersKt.toCsv(this)

@JvmName("csvOf")
fun toCsv(values: List<String?>): String = AppHelpersKt.toCsv(values)

fun <T : Comparable<T>> compareNullable(value: T?, other: T?): Int = AppHelpersKt.compareNullable(value, other)

fun Throwable.rethrowIfCancelled() = AppHelpersKt.rethrowIfCancelled(this)

fun AppCompatActivity.applyOrientation(canUseSensor: Boolean = false) = AppHelpersKt.applyOrientation(this, canUseSensor)

@JvmName("orientationApplied")
fun applyOrientation(activity: AppCompatActivity, canUseSensor: Boolean = false) = AppHelpersKt.applyOrientation(activity, canUseSensor)

fun Resources.isOfflineModeVisible(fromSettings: Boolean): Boolean = AppHelpersKt.isOfflineModeVisible(this, fromSettings)

@JvmName("offlineModeVisible")
fun isOfflineModeVisible(resources: Resources, fromSettings: Boolean): Boolean =
    AppHelpersKt.isOfflineModeVisible(resources, fromSettings)

fun sanitizeFileName(fileName: String): String = AppHelpersKt.sanitizeFileName(fileName)

fun isLoadableUrl(url: String?): Boolean = AppHelpersKt.isLoadableUrl(url)

fun lastPathSegment(path: String): String = AppHelpersKt.lastPathSegment(path)

fun addBanner(log: MutableList<String>, name: String) = AppHelpersKt.addBanner(log, name)

fun addHeader(log: MutableList<String>, name: String) = AppHelpersKt.addHeader(log, name)

fun rebuildSearchIndex(cache: CacheTable, tableName: String, searchTableName: String, configChoiceColumn: String) =
    AppHelpersKt.rebuildSearchIndex(cache, tableName, searchTableName, configChoiceColumn)

fun queryObjectsByIds(database: DatabaseImplementation, tableName: String, objectType: String, objectIds: Set<Long>): TypedCursor =
    AppHelpersKt.queryObjectsByIds(database, tableName, objectType, objectIds)

fun <T> ObservableSource<T>.asFlow(): Flow<T> = AppHelpersKt.asFlow(this)

// The snackbar forms that callers use, all shown through MainView.showSnackbar.

fun MainView.showActionSnackbar(
    message: String,
    length: Int = 0,
    action: String? = null,
    onClick: (() -> Unit)? = null,
    closeable: Boolean = false
) = showSnackbar(message, length, action, onClick, closeable)

fun MainView.showSnackbar(message: String, length: Int = 0, closeable: Boolean) =
    showSnackbar(message, length, null, null, closeable)

/** An error shown in the activity's snackbar container. */
fun showErrorMessage(
    activity: Activity,
    message: String,
    duration: Int,
    actionName: String?,
    onAction: (() -> Unit)?,
    error: Boolean
) = ViewUtils.showSnackbar(activity, R.id.snack_container, message, duration, actionName, onAction, error)

fun Context.showToast(text: String, durationLong: Boolean = false) =
    Toast.makeText(this, text, if (durationLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
