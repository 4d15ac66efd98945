/*
 * Gives Kotlin and Java callers short forms of helpers from AppHelpersKt, plus snackbar, toast,
 * data-layer query and file-name wrappers. An extension and its top-level twin compile to static
 * methods of AppExtensionsKt with identical JVM signatures, since the receiver becomes the first
 * parameter. Each top-level twin therefore carries its own JvmName to avoid a platform declaration
 * clash. Every function only forwards its arguments. Defaults declared here exist only for Kotlin:
 * with no JvmOverloads, Java callers must pass every argument.
 */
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
import app.catalog.view.action.CatalogActions
import app.catalog.view.action.FilterActions
import app.catalog.view.action.PartSearchActions
import app.catalog.view.action.ShadeSearchActions
import app.catalog.view2.CatalogView
import app.configuration.ConfigPointView
import app.core.common.data.access.stores.local.ProjectStore
import app.data.cached.DbRow
import app.view.ConfigurationView
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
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

/**
 * The spread operator passes the format arguments on as separate values. Without it, the whole
 * array would arrive as a single argument.
 */
fun Fragment.getFlavorString(@StringRes id: Int, vararg formatArgs: Any): String =
    AppHelpersKt.getFlavorString(this, id, *formatArgs)

/**
 * Generic only in its receiver, so any ActivityFragmentBase subtype gets this form. After erasure
 * it shares its JVM signature with the flavorStringOf overload that takes an ActivityFragmentBase.
 */
fun <T : ActivityFragmentBase> T.getFlavorString(@StringRes id: Int, vararg formatArgs: Any): String =
    AppHelpersKt.getFlavorString(this, id, *formatArgs)

fun BaseContent.getFlavorString(@StringRes id: Int, vararg formatArgs: Any): String =
    AppHelpersKt.getFlavorString(this, id, *formatArgs)

/**
 * Kotlin callers reach this form by passing the context as the first argument. Java callers see it
 * as flavorStringOf, next to the getFlavorString static that the extension compiles to.
 */
@JvmName("flavorStringOf")
fun getFlavorString(context: Context, @StringRes key: Int, vararg formatArgs: Any): String =
    AppHelpersKt.getFlavorString(context, key, *formatArgs)

/**
 * All four flavorStringOf forms share one JVM name and differ only in their first parameter type,
 * which is enough to keep them apart on the JVM.
 */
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

/**
 * Lets Java call the colon helper as textWithColon, because the extension already occupies
 * withColon(String) on the JVM. "Name" gives "Name:", while "" and "  " come back unchanged.
 */
@JvmName("textWithColon")
fun withColon(text: String): String = text.withColon()

fun ScalePolicy.getRequestOptions(): RequestOptions = AppHelpersKt.getRequestOptions(this)

@JvmName("requestOptionsOf")
fun getRequestOptions(photoStyle: ScalePolicy): RequestOptions = AppHelpersKt.getRequestOptions(photoStyle)

fun Catalog.getPhotoStyle(category: Category?): ScalePolicy = AppHelpersKt.getPhotoStyle(this, category)

@JvmName("photoStyleOf")
fun getPhotoStyle(catalog: Catalog, category: Category?): ScalePolicy = AppHelpersKt.getPhotoStyle(catalog, category)

/**
 * Returns the builder from AppHelpersKt cast back to the caller's type, so the call can sit in the
 * middle of a Glide chain.
 */
fun <T> RequestBuilder<T>.applyPhotoStyle(
    target: View,
    photoStyle: ScalePolicy,
    isCart: Boolean = false,
    @ColorRes backgroundId: Int = R.color.background
): RequestBuilder<T> {
    // The cast is unchecked: because of erasure no type test happens here, so a builder of another
    // resource type would only fail where its result is used.
    @Suppress("UNCHECKED_CAST")
    return AppHelpersKt.applyPhotoStyle(this, target, photoStyle, isCart, backgroundId) as RequestBuilder<T>
}

/**
 * Declares the same defaults again instead of inheriting them, so a change to one default must be
 * made in both forms.
 */
@JvmName("photoStyleApplied")
fun <T> applyPhotoStyle(
    glide: RequestBuilder<T>,
    target: View,
    photoStyle: ScalePolicy,
    isCart: Boolean = false,
    @ColorRes backgroundId: Int = R.color.background
): RequestBuilder<T> = glide.applyPhotoStyle(target, photoStyle, isCart, backgroundId)

/**
 * Forwards the whole list, null entries included, to AppHelpersKt.toCsv.
 */
fun List<String?>.toCsv(): String = AppHelpersKt.toCsv(this)

@JvmName("csvOf")
fun toCsv(values: List<String?>): String = AppHelpersKt.toCsv(values)

/**
 * No extension twin exists, so no JvmName is needed; T must be Comparable to itself.
 */
fun <T : Comparable<T>> compareNullable(value: T?, other: T?): Int = AppHelpersKt.compareNullable(value, other)

fun Throwable.rethrowIfCancelled() = AppHelpersKt.rethrowIfCancelled(this)

/**
 * canUseSensor defaults to false for Kotlin callers only; the orientationApplied twin below
 * repeats that default.
 */
fun AppCompatActivity.applyOrientation(canUseSensor: Boolean = false) = AppHelpersKt.applyOrientation(this, canUseSensor)

@JvmName("orientationApplied")
fun applyOrientation(activity: AppCompatActivity, canUseSensor: Boolean = false) = AppHelpersKt.applyOrientation(activity, canUseSensor)

fun Resources.isOfflineModeVisible(fromSettings: Boolean): Boolean = AppHelpersKt.isOfflineModeVisible(this, fromSettings)

@JvmName("offlineModeVisible")
fun isOfflineModeVisible(resources: Resources, fromSettings: Boolean): Boolean =
    AppHelpersKt.isOfflineModeVisible(resources, fromSettings)

/**
 * The file-name, URL, log and database helpers below have no extension form and keep their own
 * names on the JVM.
 */
fun sanitizeFileName(fileName: String): String = AppHelpersKt.sanitizeFileName(fileName)

fun isLoadableUrl(url: String?): Boolean = AppHelpersKt.isLoadableUrl(url)

fun lastPathSegment(path: String): String = AppHelpersKt.lastPathSegment(path)

fun addBanner(log: MutableList<String>, name: String) = AppHelpersKt.addBanner(log, name)

fun addHeader(log: MutableList<String>, name: String) = AppHelpersKt.addHeader(log, name)

fun rebuildSearchIndex(cache: CacheTable, tableName: String, searchTableName: String, configChoiceColumn: String) =
    AppHelpersKt.rebuildSearchIndex(cache, tableName, searchTableName, configChoiceColumn)

fun queryObjectsByIds(database: DatabaseImplementation, tableName: String, objectType: String, objectIds: Set<Long>): TypedCursor =
    AppHelpersKt.queryObjectsByIds(database, tableName, objectType, objectIds)

/**
 * Adapts the app's ObservableSource to a coroutine Flow through AppHelpersKt.
 */
fun <T> ObservableSource<T>.asFlow(): Flow<T> = AppHelpersKt.asFlow(this)

// The snackbar forms that callers use, all shown through MainView.showSnackbar.

fun MainView.showActionSnackbar(
    message: String,
    length: Int = 0,
    action: String? = null,
    onClick: (() -> Unit)? = null,
    closeable: Boolean = false
) = showSnackbar(message, length, action, onClick, closeable)

/**
 * closeable has no default and follows the defaulted length, so Kotlin callers who skip length
 * must name it: showSnackbar("Saved", closeable = true) becomes showSnackbar("Saved", 0, null,
 * null, true).
 */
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

/**
 * Builds and shows the toast at once. As with any Toast, call it on a thread with a Looper,
 * normally the main one.
 */
fun Context.showToast(text: String, durationLong: Boolean = false) =
    Toast.makeText(this, text, if (durationLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()

// The data-layer queries in the forms their callers write, each on the store that runs it.

/** The stored projects, with the main projects left out unless asked for. */
fun ProjectStore.projectCursor(
    includeCommit: Boolean,
    showMainProjects: Boolean = false,
    projectId: Long?,
    searchValues: ProjectSearch?
): DbRow = searchProjects(includeCommit, showMainProjects, projectId, searchValues)

/** The categories matching every given criterion; a null criterion does not filter. */
fun CatalogActions.queryCategories(
    id: Long? = null,
    reference: String? = null,
    catalog: Catalog? = null,
    parent: Long? = null,
    key: Long? = null,
    hideEmptyCategories: Boolean = false
): DbRow = addCatalog(id, reference, catalog, parent, key, hideEmptyCategories)

/** The accessories of the target at the given location, filtered by id, reference or config choice when given. */
fun PartSearchActions.queryAccessories(
    id: Long? = null,
    reference: String? = null,
    configChoice: String? = null,
    target: Configuration,
    partLocation: PartInstance.PartLocation,
    partCompatibility: PartInstance.PartCompatibility,
    modular: Boolean = false,
    catalogSorting: SortingOrder?
): DbRow = searchParts(id, reference, configChoice, target, partLocation, partCompatibility, modular, catalogSorting)

/** The shades of a part instance that match the shade search output. */
fun ShadeSearchActions.shadeSearchCursor(
    id: Long?,
    reference: String?,
    configChoice: String?,
    configuration: Configuration,
    instance: PartInstance,
    output: ShadeSearch.ShadeSearchOutput,
    mode: ShadeSearchActions.ShadeSearchMode,
    sorting: SortingOrder?
): DbRow = searchShadeParts(id, reference, configChoice, configuration, instance, output, mode, sorting)

/** The documents matching every given filter; the empty sets and the nulls do not filter. */
fun FilterActions.documentQuery(
    fileTypes: Set<String> = emptySet(),
    extraFileTypes: Set<String> = emptySet(),
    fileableIds: Set<Long> = emptySet(),
    fileableType: String? = null,
    downloaded: Boolean? = null,
    internalIds: Set<Long>? = null,
    documentIds: Set<Long>? = null
): DbRow = applyFilters(fileTypes, extraFileTypes, fileableIds, fileableType, downloaded, internalIds, documentIds)

/**
 * Uses the same filters and defaults as the FilterActions form, run on the view's filterActions().
 * The defaults are copied, so keep the two lists in step.
 */
fun CatalogView.documentQuery(
    fileTypes: Set<String> = emptySet(),
    extraFileTypes: Set<String> = emptySet(),
    fileableIds: Set<Long> = emptySet(),
    fileableType: String? = null,
    downloaded: Boolean? = null,
    internalIds: Set<Long>? = null,
    documentIds: Set<Long>? = null
): DbRow = filterActions().documentQuery(fileTypes, extraFileTypes, fileableIds, fileableType, downloaded, internalIds, documentIds)

/** The documents of the given file types, by their downloaded flag ([deleted] false: the ones still to download). */
fun FilterActions.queryDocuments(
    fileTypes: Set<String>,
    extraFileTypes: Set<String> = emptySet(),
    deleted: Boolean? = null
): DbRow = documentQuery(fileTypes = fileTypes, extraFileTypes = extraFileTypes, downloaded = deleted)

/** Shows only the given toolbox tabs, not in line. */
fun ConfigurationView.setToolboxTabs(tabs: Set<ConfigPointView.ToolboxTab>) = showChoices(tabs.toList(), false)

/** File names as the file system takes them: the characters it refuses become '_'. */
object FileUtils {
    // JvmStatic lets Java call FileUtils.toFileSystemName directly instead of through INSTANCE. It
    // is the same helper as the top-level sanitizeFileName.
    @JvmStatic
    fun toFileSystemName(name: String): String = AppHelpersKt.sanitizeFileName(name)

    // Forwards to AppHelpersKt.getFileExtension, also as a static for Java.
    @JvmStatic
    fun getExtension(fileName: String): String = AppHelpersKt.getFileExtension(fileName)
}

/**
 * Static holder for the URL path helper, so Java code can call URLUtil.lastPathSegment. It runs
 * the same helper as the top-level lastPathSegment.
 */
object URLUtil {
    @JvmStatic
    fun lastPathSegment(url: String): String = AppHelpersKt.lastPathSegment(url)
}
