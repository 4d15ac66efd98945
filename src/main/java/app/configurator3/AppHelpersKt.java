/*
 * Collects static helpers used across the app: string tests and edits for URLs, paths and file
 * names, CSV and banner text, a nullable comparison, cursor queries and a search-table rebuild
 * over the cache database, Glide request styling keyed on ScalePolicy, screen orientation and
 * offline-mode visibility. A set of *$default wrappers read a bit mask, replace each flagged
 * argument with its default and forward everything to one method on their first parameter. The
 * getFlavorString overloads for controllers, fragments and content each pull a context from their
 * receiver and end in the Context overload, which swaps certain string ids for per-flavor ids and
 * then formats the text. The shared mutable value is ResourceHelper.cachedFlavor, filled by
 * getCachedFlavor on first use, and the two photo-style helpers agree with each other through the
 * ScalePolicy ordinal.
 */
package app.configurator3;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch;
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Category;

import app.catalog.actions.ResourceHelper;
import app.showcase.BaseContent;
import app.catalog.view.CatalogNavigator;
import app.catalog.view.CatalogTab;
import app.main.MainView;
import app.drawer.BaseActivity;
import app.cart.controller.ActivityFragmentBase;
import app.common.CommonUtils;
import app.common.ScalePolicy;
import app.common.StringUtils;
import app.database.tables.TypedCursor;
import app.data.cached.DbRow;
import app.catalog.view.action.CatalogActions;
import app.catalog.view.action.FilterActions;
import app.catalog.view.action.GroupSearchActions;
import app.catalog.view.action.PartSearchActions;
import app.catalog.view.action.ShadeSearchActions;
import app.core.common.data.access.stores.local.ProjectStore;
import app.core.common.data.database.DatabaseImplementation;
import app.cache.tables2.CacheTable;
import app.accessories.ResultCallback;
import app.database.tables.QueryBuilder;
import app.database.tables.TypedContentValues;
import app.flow.CallbackToFlowKt;
import app.util.PipeStrings;
import app.view.ConfigurationView;
import app.configurator.SceneController.SceneListener;
import kotlin.io.CloseableKt;
import app.rx.ObservableSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;


import kotlin.collections.EmptySet;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Declares no fields and only static methods, so callers use it as a function library; the one
 * mutable value it depends on lives in ResourceHelper.
 */
public final class AppHelpersKt {
    public static boolean isLoadableUrl(String data) {
        // Each length test runs before its substring call, so a short input such as http:/ (six
        // characters) returns false instead of throwing; the outer ternary only turns the negated
        // match into the boolean result.
        return (data == null || data.isEmpty() || !(data.startsWith("file:") || data.startsWith("about:") || (data.length() > 6 && data.substring(0, 7).equalsIgnoreCase("http://")) || ((data.length() > 7 && data.substring(0, 8).equalsIgnoreCase("https://")) || data.startsWith("javascript:")))) ? false : true;
    }

    /**
     * Returns the part after the last '/' (character 47), cut before the last '?' when that mark
     * follows the slash. The string must not be null since methods are called on it directly; an
     * empty string gives an empty string.
     */
    public static String lastPathSegment(String $this$lastPathSegment) {
        // With no '/' the search gives -1, so i becomes 0 and the segment starts at the beginning
        // of the string; otherwise i points just past the slash.
        int i = Math.max($this$lastPathSegment.lastIndexOf(47) + 1, 0);
        // This is the last '?', so "a/b?x?y" gives "b?x". A '?' that sits before the last '/'
        // is not used, and the segment then runs to the end of the string.
        int lastIndexOf = $this$lastPathSegment.lastIndexOf(63);
        // Example: a/b.png?v=2 gives i = 2 and a '?' at 7, so the result is b.png; dir/ with
        // nothing after the slash gives i = 4 and an empty result.
        return $this$lastPathSegment.substring(i, lastIndexOf < i ? $this$lastPathSegment.length() : lastIndexOf);
    }

    // The *$default helpers fill in the Kotlin default arguments selected by the bit mask.
    public static void onProjectReloaded$default(SceneListener sceneListener, Project project, boolean add, Collection changedConfigurations, Collection changedAccessories, Collection removedConfigurations, boolean reloadAllConfigurations, boolean initialLoad, int mask, Object obj) {
        // Mask bits follow parameter positions with project as bit 0, so 32 is
        // reloadAllConfigurations and 64 is initialLoad; these two are the only parameters given
        // defaults here, other bits are never read, and the trailing Object is unused.
        if ((mask & 32) != 0) {
            reloadAllConfigurations = false;
        }
        if ((mask & 64) != 0) {
            initialLoad = false;
        }
        sceneListener.onProjectReloaded(project, add, changedConfigurations, changedAccessories, removedConfigurations, reloadAllConfigurations, initialLoad);
    }

    /**
     * Picks the image scaling for a category: the category's own photoStyle wins when both the
     * category and that value are non-null, otherwise the catalog-wide categoryPhotoStyle is used.
     * catalog must be non-null, and a null catalog fallback makes the not-null check throw a
     * NullPointerException.
     */
    public static final ScalePolicy getPhotoStyle(Catalog catalog, Category category) {
        ScalePolicy scalePolicy;
        Intrinsics.checkNotNullParameter(catalog, "catalog");
        // The assignment inside the condition lets one test cover both a null category and a
        // category whose photoStyle is null.
        if (category == null || (scalePolicy = category.photoStyle()) == null) {
            scalePolicy = catalog.categoryPhotoStyle();
            Intrinsics.checkNotNullExpressionValue(scalePolicy, "catalog.categoryPhotoStyle()");
        }
        return scalePolicy;
    }

    /**
     * Rebuilds searchTableName from tableName: each source row whose configChoiceColumn is not
     * null is split with StringUtils.splitToSet, and every element becomes its own row of _id and
     * element, so one source row can yield several search rows sharing the same _id. All four
     * arguments must be non-null, and the cursor is closed whether the loop finishes or throws.
     */
    public static final void rebuildSearchIndex(CacheTable cache, String tableName, String searchTableName, String configChoiceColumn) {
        Intrinsics.checkNotNullParameter(cache, "cache");
        Intrinsics.checkNotNullParameter(tableName, "tableName");
        Intrinsics.checkNotNullParameter(searchTableName, "searchTableName");
        Intrinsics.checkNotNullParameter(configChoiceColumn, "configChoiceColumn");
        DatabaseImplementation database = cache.getDatabase();
        Intrinsics.checkNotNullParameter(database, "database");
        Intrinsics.checkNotNullParameter(searchTableName, "tableName");
        // The search table is deleted from before the source is read, so the refill starts from
        // the current source rows instead of adding to older contents.
        database.delete(searchTableName, null);
        QueryBuilder queryBuilder = new QueryBuilder(200, null);
        // Selects _id and then the choice column; this order must match the DataType list given to
        // query below and the column indexes 0 and 1 read in the loop.
        queryBuilder.select(tableName, false, "_id", configChoiceColumn);
        queryBuilder.from(tableName);
        // Rows with a null choice value are filtered out by the query itself, so the loop never
        // has to handle them.
        queryBuilder.whereNotNull(tableName, configChoiceColumn);
        TypedCursor cursor = cache.getDatabase().query(queryBuilder.toString(), TypedCursor.DataType.LONG, TypedCursor.DataType.STRING);
        // Holds the throwable raised inside the try, if any, so Kotlin's closeFinally can close
        // the cursor without hiding it; a failure while closing is then added as suppressed
        // instead of replacing the original.
        Throwable failure = null;
        try {
            // Every search row is collected in memory first, so the cursor is read to the end
            // before any batch is handed over.
            ArrayList datas = new ArrayList<>();
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                // When splitToSet returns null the source row contributes nothing; otherwise each
                // element produces one row under the same id.
                Iterable splitToSet = StringUtils.splitToSet(cursor.getString(1));
                if (splitToSet != null) {
                    for (String p : (Iterable<String>) splitToSet) {
                        // A new TypedContentValues per element keeps each list entry independent;
                        // reusing one object would make every entry in datas the same instance.
                        TypedContentValues contentValues = new TypedContentValues();
                        contentValues.putLong("_id", id);
                        contentValues.putString(configChoiceColumn, p);
                        datas.add(contentValues);
                    }
                }
            }
            // The collected rows go to CommonUtils.forEachBatch with 100 as the batch argument and
            // a ResultCallback built from the column name, the cache and the target table; the
            // call sits inside the try, so the cursor stays open until it returns.
            CommonUtils.forEachBatch(datas, 100, new ResultCallback<>(configChoiceColumn, cache, searchTableName));
        } catch (Throwable t) {
            failure = t;
            // Rethrown unchanged after being recorded, so callers see the original failure.
            throw t;
        } finally {
            // Runs on both paths; on success failure is null and the cursor is simply closed.
            CloseableKt.closeFinally(cursor, failure);
        }
    }

    /**
     * Only bit 1, ascending, has a default (false); includeUserProjects, limit and search are
     * forwarded as given whatever the mask holds, and the trailing Object is ignored.
     */
    public static DbRow searchProjects$default(ProjectStore projectStore, boolean includeUserProjects, boolean ascending, Long limit, ProjectSearch search, int mask, Object obj) {
        if ((mask & 2) != 0) {
            ascending = false;
        }
        return projectStore.searchProjects(includeUserProjects, ascending, limit, search);
    }

    /**
     * Builds and runs a query over tableName for rows whose object_type equals objectType and
     * whose object_id is in objectIds, ordered by object_id ascending. The returned TypedCursor is
     * left open, so the caller owns it and must close it.
     */
    public static final TypedCursor queryObjectsByIds(DatabaseImplementation database, String tableName, String objectType, Set<Long> objectIds) {
        Intrinsics.checkNotNullParameter(database, "database");
        Intrinsics.checkNotNullParameter(tableName, "tableName");
        Intrinsics.checkNotNullParameter(objectType, "objectType");
        Intrinsics.checkNotNullParameter(objectIds, "objectIds");
        QueryBuilder queryBuilder = new QueryBuilder(200, null);
        // The six selected columns and their order define the cursor layout, from index 0 for
        // object_id to index 5 for rotation_increment.
        queryBuilder.select(tableName, true, "object_id", "target_id", "name", "guidance", "config_target", "rotation_increment");
        queryBuilder.from(tableName);
        queryBuilder.whereEqualTo(tableName, "object_type", objectType);
        queryBuilder.whereIn(tableName, "object_id", objectIds);
        queryBuilder.orderBy(tableName, "object_id", QueryBuilder.SortOrder.ASC);
        // The DataType list is positional and must stay aligned with the select: two LONG ids,
        // three STRING text columns and a FLOAT rotation increment; adding or reordering a column
        // means editing both lists together.
        return database.query(queryBuilder.toString(), TypedCursor.DataType.LONG, TypedCursor.DataType.LONG, TypedCursor.DataType.STRING, TypedCursor.DataType.STRING, TypedCursor.DataType.STRING, TypedCursor.DataType.FLOAT);
    }

    /**
     * Replaces each character that is not an ASCII letter, digit, space, underscore, hyphen or dot
     * with one underscore, so the length never changes. Example: my/file:1.png becomes
     * my_file_1.png, and accented letters such as é are replaced too. A null name is returned as
     * null.
     */
    public static String sanitizeFileName(String fileName) {
        return fileName != null ? fileName.replaceAll("[^a-zA-Z0-9 _\\-\\.]", "_") : fileName;
    }

    /**
     * Adapts the app's ObservableSource to a coroutine Flow through CallbackToFlowKt.toFlow and
     * then adds a buffer. Capacity -2 is the value kotlinx.coroutines uses for Channel.BUFFERED,
     * the default buffer size, and BufferOverflow.SUSPEND makes the producer wait while that
     * buffer is full instead of dropping items.
     */
    public static final <T> kotlinx.coroutines.flow.Flow<T> asFlow(ObservableSource<T> $this$toFlow) {
        Intrinsics.checkNotNullParameter($this$toFlow, "$this$toFlow");
        return kotlinx.coroutines.flow.FlowKt.buffer(CallbackToFlowKt.toFlow($this$toFlow), -2, kotlinx.coroutines.channels.BufferOverflow.SUSPEND);
    }

    /**
     * Bit 1 defaults shouldTabsBeDisplayedInLine to false; choiceTabs has no default and is
     * forwarded as given.
     */
    public static void showChoices$default(ConfigurationView configurationView, List choiceTabs, boolean shouldTabsBeDisplayedInLine, int mask, Object obj) {
        if ((mask & 2) != 0) {
            shouldTabsBeDisplayedInLine = false;
        }
        configurationView.showChoices(choiceTabs, shouldTabsBeDisplayedInLine);
    }

    /**
     * Appends three lines: a border of dashes, the name padded with one space on each side and
     * framed by eleven dashes per side, then the same border again. The border holds 11 + (name
     * length + 2) + 11 dashes, the exact width of the middle line. Example: Cart gives a 28-dash
     * border around ----------- Cart -----------. A null name is concatenated as the text null.
     */
    public static final void addBanner(List<String> $this$addBanner, String name) {
        String paddedName = " " + name + " ";
        StringBuilder builder = new StringBuilder().append("-----------");
        int repeatCount = paddedName.length();
        // Appends one dash per character of paddedName; repeatCount is at least 2 because of the
        // two padding spaces, so the guard always passes and the loop stops once i reaches
        // repeatCount.
        int i = 1;
        if (1 <= repeatCount) {
            while (true) {
                builder.append('-');
                if (i == repeatCount) {
                    break;
                }
                i++;
            }
        }
        // The same String object is added as both the top and the bottom line.
        String step = builder.append("-----------").toString();
        Intrinsics.checkNotNullExpressionValue(step, "builder.toString()");
        $this$addBanner.add(step);
        $this$addBanner.add("-----------" + paddedName + "-----------");
        $this$addBanner.add(step);
    }

    /**
     * Adds a single line with the name between two dashes and a space on each side, so Parts
     * becomes -- Parts --; it is the one-line counterpart of addBanner.
     */
    public static final void addHeader(List<String> $this$addHeader, String name) {
        $this$addHeader.add("-- " + name + " --");
    }

    /**
     * Bit 3 defaults isCart to false and bit 4 defaults backgroundId to R.color.background;
     * glideRequest, view and scalePolicy are always forwarded as given, and this wrapper takes no
     * trailing Object.
     */
    public static RequestBuilder applyPhotoStyle$default(RequestBuilder glideRequest, View view, ScalePolicy scalePolicy, boolean isCart, int backgroundId, int mask) {
        if ((mask & 8) != 0) {
            isCart = false;
        }
        if ((mask & 16) != 0) {
            backgroundId = R.color.background;
        }
        return applyPhotoStyle(glideRequest, view, scalePolicy, isCart, backgroundId);
    }

    /**
     * Adjusts a Glide request by ScalePolicy ordinal. For ordinal 1 the request is returned
     * unchanged and, outside the cart, the target view's background is set to backgroundId
     * resolved through ResourceHelper.getColorCompat; for every other ordinal no background is
     * touched and thumbnail(0.1f) is added, so Glide first shows a copy at one tenth of the target
     * size. Callers should continue with the returned builder.
     */
    public static final RequestBuilder<?> applyPhotoStyle(RequestBuilder<?> glide, View target, ScalePolicy photoStyle, boolean isCart, @ColorRes int backgroundId) {
        Intrinsics.checkNotNullParameter(glide, "glide");
        Intrinsics.checkNotNullParameter(target, "target");
        Intrinsics.checkNotNullParameter(photoStyle, "photoStyle");
        // Branching on ordinal ties this method to the declaration order of the ScalePolicy
        // constants; reordering that enum changes which styles get a background and which get a
        // thumbnail. getRequestOptions splits on the same ordinal.
        int ordinal = photoStyle.ordinal();
        if (ordinal != 1) {
            if (ordinal != 2) {
                glide = glide.thumbnail(0.1f);
                Intrinsics.checkNotNullExpressionValue(glide, "glide.thumbnail(ConfigBasic.RESIZE_10)");
            } else {
                glide = glide.thumbnail(0.1f);
                Intrinsics.checkNotNullExpressionValue(glide, "glide.thumbnail(ConfigBasic.RESIZE_10)");
            }
        } else if (!isCart) {
            Context context = target.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "target.context");
            target.setBackgroundColor(ResourceHelper.getColorCompat(context, backgroundId));
        }
        return glide;
    }

    /**
     * Bit 0 defaults added and bit 1 defaults removed to null, so a fully defaulted call reports
     * onTabsChanged(null, null).
     */
    public static void navigateToTabs$default(CatalogNavigator catalogNavigator, CatalogTab added, CatalogTab removed, int mask, Object obj) {
        if ((mask & 1) != 0) {
            added = null;
        }
        if ((mask & 2) != 0) {
            removed = null;
        }
        catalogNavigator.onTabsChanged(added, removed);
    }

    /**
     * Capitalizes the first character with Kotlin's capitalize and appends a colon unless the
     * result is blank. Examples: name becomes Name:, an empty string stays empty, and a string of
     * spaces is returned without a colon.
     */
    public static final String capitalizeWithColon(String $this$capitalizeWithColon) {
        Intrinsics.checkNotNullParameter($this$capitalizeWithColon, "$this$capitalizeWithColon");
        String capitalized = StringsKt.capitalize($this$capitalizeWithColon);
        Intrinsics.checkNotNullParameter(capitalized, "$this$withColon");
        return !StringsKt.isBlank(capitalized) ? new StringBuilder().append(capitalized).append(":").toString() : capitalized;
    }

    /**
     * Bit 0 defaults id, bit 1 names and bit 2 categoryId to null, so a mask of 7 forwards
     * searchGroups(null, null, null).
     */
    public static DbRow searchGroups$default(GroupSearchActions groupSearchActions, Long id, List names, Long categoryId, int mask, Object obj) {
        if ((mask & 1) != 0) {
            id = null;
        }
        if ((mask & 2) != 0) {
            names = null;
        }
        if ((mask & 4) != 0) {
            categoryId = null;
        }
        return groupSearchActions.searchGroups(id, names, categoryId);
    }

    /**
     * Turns the list into one CSV record ending in a newline: each non-null entry is wrapped in
     * double quotes with inner quotes doubled, and entries are joined by commas. Example: a and
     * say "hi" give "a","say ""hi""" followed by a newline. A null entry is appended unquoted as
     * the four letters null, and an empty list returns an empty string with no newline.
     */
    public static String toCsv(List<String> $this$toCsv) {
        // Ten characters per entry is only an initial capacity hint; the builder grows as needed.
        StringBuilder csv = new StringBuilder($this$toCsv.size() * 10);
        for (int i = 0; i < $this$toCsv.size(); i++) {
            String entry = $this$toCsv.get(i);
            if (entry != null) {
                StringBuilder quoted = new StringBuilder(entry.length() + 4);
                quoted.append('\"');
                // The per-character loop runs only when the entry holds a quote; other entries are
                // copied with a single append.
                if (entry.indexOf('\"') != -1) {
                    int length = entry.length();
                    for (int j = 0; j < length; j++) {
                        char c = entry.charAt(j);
                        // Each quote is written twice, the CSV escape for a quote inside a quoted
                        // field.
                        if (c == '\"') {
                            quoted.append('\"');
                        }
                        quoted.append(c);
                    }
                } else {
                    quoted.append(entry);
                }
                quoted.append('\"');
                entry = quoted.toString();
            }
            csv.append(entry);
            // The last entry closes the record with a newline instead of a comma, so there is no
            // trailing separator.
            if (i == $this$toCsv.size() - 1) {
                csv.append('\n');
            } else {
                csv.append(",");
            }
        }
        return csv.toString();
    }

    /**
     * Orders null before any non-null value: null against null gives 0, null against a value gives
     * -1, a value against null gives 1, and two values use compareTo. Example: sorting 3, null, 1
     * with this gives null, 1, 3.
     */
    public static final <T> int compareNullable(Comparable<? super T> $this$compareNullable, T other) {
        if ($this$compareNullable != null) {
            return other != null ? $this$compareNullable.compareTo(other) : 1;
        } else {
            return other != null ? -1 : 0;
        }
    }

    // Cancellation must keep propagating; any other error is swallowed by the caller.
    public static final void rethrowIfCancelled(Throwable $this$coroutineClean) {
        Intrinsics.checkNotNullParameter($this$coroutineClean, "$this$coroutineClean");
        // The instanceof test also matches subclasses, and on the JVM the kotlinx.coroutines
        // CancellationException is an alias of java.util.concurrent.CancellationException, so
        // coroutine cancellations are rethrown; every other throwable lets the method return
        // normally.
        if ($this$coroutineClean instanceof CancellationException) {
            throw (CancellationException) $this$coroutineClean;
        }
    }

    /**
     * Bits 0 to 2 default id, query and prices to null, and bit 6 defaults applyFilters to false;
     * configuration, location, compatibility and sortOrder have no default and are forwarded as
     * given.
     */
    public static DbRow searchParts$default(PartSearchActions partSearchActions, Long id, String query, String prices, Configuration configuration, PartInstance.PartLocation location, PartInstance.PartCompatibility compatibility, boolean applyFilters, SortingOrder sortOrder, int mask, Object obj) {
        if ((mask & 1) != 0) {
            id = null;
        }
        if ((mask & 2) != 0) {
            query = null;
        }
        if ((mask & 4) != 0) {
            prices = null;
        }
        // applyFilters is defaulted inline in the call rather than by reassignment, with the same
        // effect as the branches above.
        return partSearchActions.searchParts(id, query, prices, configuration, location, compatibility, (mask & 64) != 0 ? false : applyFilters, sortOrder);
    }

    /**
     * Bits 0 to 4 default id, query, filters, project and offset to null and bit 5 defaults
     * shouldIndex to false, so a mask of 63 forwards addCatalog(null, null, null, null, null,
     * false).
     */
    public static DbRow addCatalog$default(CatalogActions catalogActions, Long id, String query, Catalog filters, Long project, Long offset, boolean shouldIndex, int mask, Object obj) {
        if ((mask & 1) != 0) {
            id = null;
        }
        if ((mask & 2) != 0) {
            query = null;
        }
        if ((mask & 4) != 0) {
            filters = null;
        }
        if ((mask & 8) != 0) {
            project = null;
        }
        if ((mask & 16) != 0) {
            offset = null;
        }
        if ((mask & 32) != 0) {
            shouldIndex = false;
        }
        return catalogActions.addCatalog(id, query, filters, project, offset, shouldIndex);
    }

    /**
     * The first three sets default to Kotlin's EmptySet, an empty but non-null set, while search,
     * prices, configuration and field default to null; a defaulted call therefore hands
     * applyFilters empty sets for filter, tag and selection but null for configuration and field.
     */
    public static DbRow applyFilters$default(FilterActions filterActions, Set filter, Set tag, Set selection, String search, Boolean prices, Set configuration, Set field, int mask, Object obj) {
        if ((mask & 1) != 0) {
            filter = EmptySet.INSTANCE;
        }
        if ((mask & 2) != 0) {
            tag = EmptySet.INSTANCE;
        }
        if ((mask & 4) != 0) {
            selection = EmptySet.INSTANCE;
        }
        if ((mask & 8) != 0) {
            search = null;
        }
        if ((mask & 16) != 0) {
            prices = null;
        }
        if ((mask & 32) != 0) {
            configuration = null;
        }
        if ((mask & 64) != 0) {
            field = null;
        }
        return filterActions.applyFilters(filter, tag, selection, search, prices, configuration, field);
    }

    public static DbRow searchShadeParts$default(ShadeSearchActions shadeSearchActions, Long id, String query, String caption, Configuration configuration, PartInstance part, ShadeSearch.ShadeSearchOutput output, ShadeSearchActions.ShadeSearchMode mode, SortingOrder order, int mask, Object obj) {
        // The id and both strings default to null when their mask bits are set; otherwise the
        // caller's values are passed through.
        int idDefaulted = mask & 1;
        int firstStringDefaulted = mask & 2;
        int secondStringDefaulted = mask & 4;
        // configuration, part, output, mode and order have no mask bits and are forwarded as
        // given.
        return shadeSearchActions.searchShadeParts(idDefaulted != 0 ? null : id, firstStringDefaulted != 0 ? null : query, secondStringDefaulted != 0 ? null : caption, configuration, part, output, mode, order);
    }

    /**
     * Bit 1 replaces length with 0, passed to showSnackbar as its second argument; bits 2 to 4
     * default buttonText and onButtonClick to null and hideOnTouch to false, and message is always
     * forwarded as given.
     */
    public static void showWithAction$default(MainView mainView, String message, int length, String buttonText, Function0 onButtonClick, boolean hideOnTouch, int mask, Object obj) {
        int type;
        if ((mask & 2) != 0) {
            type = 0;
        } else {
            type = length;
        }
        if ((mask & 4) != 0) {
            buttonText = null;
        }
        if ((mask & 8) != 0) {
            onButtonClick = null;
        }
        if ((mask & 16) != 0) {
            hideOnTouch = false;
        }
        mainView.showSnackbar(message, type, buttonText, onButtonClick, hideOnTouch);
    }

    /**
     * Decides whether offline mode is shown. From settings it is shown whenever
     * hide_offline_mode_in_settings is false, whatever the other flags say. Otherwise, and from
     * settings when that flag is true, it is shown only when hide_offline_mode and is_public_app
     * are both false. Examples: fromSettings true with all three flags true gives false;
     * fromSettings false with only is_public_app true gives false.
     */
    public static final boolean isOfflineModeVisible(Resources resources, boolean fromSettings) {
        Intrinsics.checkNotNullParameter(resources, "resources");
        if (!fromSettings || resources.getBoolean(R.bool.hide_offline_mode_in_settings)) {
            return (resources.getBoolean(R.bool.hide_offline_mode) || resources.getBoolean(R.bool.is_public_app)) ? false : true;
        } else {
            return true;
        }
    }

    /**
     * Prefixes file: without adding slashes, so /sdcard/a.png becomes file:/sdcard/a.png, which
     * isLoadableUrl accepts; a null string becomes file:null.
     */
    public static String toFileUrl(String $this$toFileUrl) {
        return "file:" + $this$toFileUrl;
    }

    /**
     * Returns the text after the extension dot, or an empty string when indexOfExtension finds
     * none. Examples: photo.jpg gives jpg, archive. gives an empty string, dir.v2/readme gives an
     * empty string, and null gives an empty string because indexOfExtension returns -1 for it.
     */
    public static String getFileExtension(String $this$fileExtension) {
        int extIdx = indexOfExtension($this$fileExtension);
        if (extIdx == -1) {
            return "";
        }
        return $this$fileExtension.substring(extIdx + 1);
    }

    /**
     * Returns the index of the last '.' (46) when no '/' (47) or '\' (92) comes after it, else -1;
     * null also gives -1. With neither a dot nor a separator both sides are -1, so -1 is returned.
     * Example: a.b/c gives -1 because the slash at 3 follows the dot at 1, while .hidden gives 0
     * and so the extension hidden.
     */
    public static int indexOfExtension(String filename) {
        if (filename == null) {
            return -1;
        }
        int extensionPos = filename.lastIndexOf(46);
        if (Math.max(filename.lastIndexOf(47), filename.lastIndexOf(92)) <= extensionPos) {
            return extensionPos;
        }
        return -1;
    }

    /**
     * Resolves through the controller's activity, which must be non-null at call time; a
     * controller without an activity makes checkNotNull throw. formatArgs is copied into a new
     * array before forwarding, as Kotlin's spread of varargs does.
     */
    public static final String getFlavorString(ActivityFragmentBase $this$getFlavorString, @StringRes int id, Object... formatArgs) {
        Intrinsics.checkNotNullParameter($this$getFlavorString, "$this$getFlavorString");
        Intrinsics.checkNotNullParameter(formatArgs, "formatArgs");
        BaseActivity activity = $this$getFlavorString.getActivity();
        Intrinsics.checkNotNull(activity);
        return getFlavorString(activity, id, Arrays.copyOf(formatArgs, formatArgs.length));
    }

    // Java callers' name for the controller form of getFlavorString.
    public static final String getControllerString(ActivityFragmentBase controller, @StringRes int id, Object... formatArgs) {
        // Runs no not-null checks itself; those happen in the overload it forwards to.
        return getFlavorString(controller, id, Arrays.copyOf(formatArgs, formatArgs.length));
    }

    // Java callers' name for the context form of getFlavorString.
    public static final String resolveString(Context context, @StringRes int id, Object... formatArgs) {
        return getFlavorString(context, id, Arrays.copyOf(formatArgs, formatArgs.length));
    }

    /**
     * Uses the fragment's context, so the fragment must be attached; a null getContext result
     * makes checkNotNull throw before any lookup.
     */
    public static final String getFlavorString(Fragment $this$getFlavorString, @StringRes int id, Object... formatArgs) {
        Intrinsics.checkNotNullParameter($this$getFlavorString, "$this$getFlavorString");
        Intrinsics.checkNotNullParameter(formatArgs, "formatArgs");
        Context context = $this$getFlavorString.getContext();
        Intrinsics.checkNotNull(context);
        Intrinsics.checkNotNullExpressionValue(context, "context!!");
        return getFlavorString(context, id, Arrays.copyOf(formatArgs, formatArgs.length));
    }

    public static final String getFlavorString(BaseContent $this$getFlavorString, @StringRes int id, Object... formatArgs) {
        Intrinsics.checkNotNullParameter($this$getFlavorString, "$this$getFlavorString");
        Intrinsics.checkNotNullParameter(formatArgs, "formatArgs");
        // The content's context is forwarded unchecked; a null one is caught by the parameter
        // check at the start of the Context overload.
        return getFlavorString($this$getFlavorString.getContext(), id, Arrays.copyOf(formatArgs, formatArgs.length));
    }

    // Reads the flavor key from resources once and keeps it cached.
    private static String getCachedFlavor(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // A non-null cached value is returned without touching resources.
        String flavor = ResourceHelper.cachedFlavor;
        if (flavor == null) {
            flavor = context.getString(R.string.flavor_key);
            Intrinsics.checkNotNullExpressionValue(flavor, "context.getString(R.string.flavor_key)");
        }
        // The cache is written only while still null, so this method never replaces the first
        // stored value, and later calls skip reading the flavor_key resource.
        if (ResourceHelper.cachedFlavor == null) {
            ResourceHelper.cachedFlavor = flavor;
        }
        return flavor;
    }

    // Swaps the string id for a flavor-specific variant when one exists.
    public static final String getFlavorString(Context $this$getFlavorString, @StringRes int id, Object... formatArgs) {
        Intrinsics.checkNotNullParameter($this$getFlavorString, "$this$getFlavorString");
        Intrinsics.checkNotNullParameter(formatArgs, "formatArgs");
        // Only the ids listed as cases are remapped, and only those read the flavor, so any other
        // id goes straight to getString. Inside a case the flavor key must match exactly, as
        // string switches compare with equals; an unlisted key keeps the original id. Case labels
        // must be constant expressions, so this switch compiles only where R.string fields are
        // final.
        switch (id) {
            // Example: when the cached key matches one of the six keys listed here,
            // R.string.accessories becomes that flavor's own accessories id; any other key leaves
            // id at R.string.accessories.
            case R.string.accessories:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "ambiance":
                        id = R.string.ambiance_accessories;
                        break;
                    case "variance":
                        id = R.string.variance_accessories;
                        break;
                    case "spacia":
                        id = R.string.spacia_accessories;
                        break;
                    case "maga":
                        id = R.string.maga_accessories;
                        break;
                    case "visio":
                        id = R.string.visio_accessories;
                        break;
                    case "monsieurmeuble":
                        id = R.string.monsieurmeuble_accessories;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.banner_accessory_chooser:
                // Two case labels with no break between them share one replacement id, so both
                // keys of such a pair get the same text.
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "stressless":
                    case "stresslessgp":
                        id = R.string.stressless_banner_accessory_chooser;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.cart_mail_subject:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "acova":
                        id = R.string.acova_cart_mail_subject;
                        break;
                    case "maga":
                        id = R.string.maga_cart_mail_subject;
                        break;
                    case "acovapro":
                        id = R.string.acovapro_cart_mail_subject;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.catalog:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "monsieurmeuble":
                        id = R.string.monsieurmeuble_catalogs;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.catalog_change:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "zehnder":
                        id = R.string.zehnder_catalog_change;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.catalog_choice:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "zehnder":
                        id = R.string.zehnder_catalog_choice;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.create_project:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "stressless":
                    case "stresslessgp":
                        id = R.string.stressless_create_project;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.default_login:
                // default_login and default_password are remapped for the same single key, so the
                // two lookups stay in step for that flavor.
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "mdm":
                        id = R.string.mdm_autolog_login;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.default_password:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "mdm":
                        id = R.string.mdm_autolog_password;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.display_in_3d:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "sofadreams":
                        id = R.string.sofadreams_display_in_3d;
                        break;
                    case "mdm":
                        id = R.string.mdm_display_in_3d;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.error_on_accessory:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "maga":
                        id = R.string.maga_error_on_accessory;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.error_on_accessory_no_space:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "maga":
                        id = R.string.maga_error_on_accessory_no_space;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.error_project_invalid:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "rb":
                        id = R.string.rb_error_project_invalid;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.gamepad_add:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "luissilva":
                        id = R.string.luissilva_gamepad_add;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.gamepad_dimensions:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "luissilva":
                        id = R.string.luissilva_gamepad_dimensions;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.gamepad_finish:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "artepy":
                        id = R.string.artepy_gamepad_finish;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.gamepad_options:
                // Seven keys get their own options label here; every other flavor keeps
                // R.string.gamepad_options.
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "luissilva":
                        id = R.string.luissilva_gamepad_options;
                        break;
                    case "ambiance":
                        id = R.string.ambiance_gamepad_options;
                        break;
                    case "artepy":
                        id = R.string.artepy_gamepad_options;
                        break;
                    case "variance":
                        id = R.string.variance_gamepad_options;
                        break;
                    case "spacia":
                        id = R.string.spacia_gamepad_options;
                        break;
                    case "visio":
                        id = R.string.visio_gamepad_options;
                        break;
                    case "agencelf":
                        id = R.string.agencelf_gamepad_options;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.gamepad_project:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "artepy":
                        id = R.string.artepy_gamepad_project;
                        break;
                    case "rb":
                        id = R.string.rb_gamepad_project;
                        break;
                    case "stressless":
                    case "stresslessgp":
                        id = R.string.stressless_gamepad_project;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.gamepad_send:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "ambiance":
                        id = R.string.ambiance_gamepad_send;
                        break;
                    case "artepy":
                        id = R.string.artepy_gamepad_send;
                        break;
                    case "variance":
                        id = R.string.variance_gamepad_send;
                        break;
                    case "spacia":
                        id = R.string.spacia_gamepad_send;
                        break;
                    case "leroymerlin":
                        id = R.string.leroymerlin_gamepad_send;
                        break;
                    case "visio":
                        id = R.string.visio_gamepad_send;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.gamepad_shades:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "monsieurmeuble":
                        id = R.string.monsieurmeuble_gamepad_shades;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.gamepad_switch_ar:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "luissilva":
                        id = R.string.luissilva_gamepad_switch_ar;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.help_3d_validate_send:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "ambiance":
                        id = R.string.ambiance_help_3d_validate_send;
                        break;
                    case "variance":
                        id = R.string.variance_help_3d_validate_send;
                        break;
                    case "spacia":
                        id = R.string.spacia_help_3d_validate_send;
                        break;
                    case "stressless":
                    case "stresslessgp":
                        id = R.string.stressless_help_3d_validate_send;
                        break;
                    case "leroymerlin":
                        id = R.string.leroymerlin_help_3d_validate_send;
                        break;
                    case "visio":
                        id = R.string.visio_help_3d_validate_send;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.help_3d_validate_send_title:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "stressless":
                    case "stresslessgp":
                        id = R.string.stressless_help_3d_validate_send_title;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.help_3d_weblink:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "acovapro":
                        id = R.string.acovapro_help_3d_weblink;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.home:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "sealy":
                        id = R.string.sealy_home;
                        break;
                    case "acova":
                        id = R.string.acova_home;
                        break;
                    case "acovapro":
                        id = R.string.acovapro_home;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.indicated_price:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "monsieurmeuble":
                        id = R.string.monsieurmeuble_indicated_price;
                        break;
                    case "casabianca":
                        id = R.string.casabianca_indicated_price;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.mail_generic_text:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "luissilva":
                        id = R.string.luissilva_mail_generic_text;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.mail_header:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "maga":
                        id = R.string.maga_mail_header;
                        break;
                    case "lmdc":
                        id = R.string.lmdc_mail_header;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.mail_intro:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "ambiance":
                        id = R.string.ambiance_mail_intro;
                        break;
                    case "artepy":
                        id = R.string.artepy_mail_intro;
                        break;
                    case "variance":
                        id = R.string.variance_mail_intro;
                        break;
                    case "spacia":
                        id = R.string.spacia_mail_intro;
                        break;
                    case "maga":
                        id = R.string.maga_mail_intro;
                        break;
                    case "visio":
                        id = R.string.visio_mail_intro;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.mail_intro_bis:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "visio":
                        id = R.string.visio_mail_intro_bis;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.my_project:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "rb":
                        id = R.string.rb_my_project;
                        break;
                    case "stressless":
                    case "stresslessgp":
                        id = R.string.stressless_my_project;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.no_accessory:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "maga":
                        id = R.string.maga_no_accessory;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.project:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "rb":
                        id = R.string.rb_project;
                        break;
                    case "stressless":
                    case "stresslessgp":
                        id = R.string.stressless_project;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.projects:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "rb":
                        id = R.string.rb_projects;
                        break;
                    case "stressless":
                    case "stresslessgp":
                        id = R.string.stressless_projects;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.screen_shot:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "piscinesibiza":
                        id = R.string.piscinesibiza_screen_shot;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.screenshot_mail_subject:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "bobochic":
                        id = R.string.bobochic_screenshot_mail_subject;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.see_at_home:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "sofadreams":
                        id = R.string.sofadreams_see_at_home;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.see_on_website:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "cetih":
                        id = R.string.cetih_see_on_website;
                        break;
                    case "leroymerlin":
                        id = R.string.leroymerlin_see_on_website;
                        break;
                    case "acovapro":
                        id = R.string.acovapro_see_on_website;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.send:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "ambiance":
                        id = R.string.ambiance_send;
                        break;
                    case "variance":
                        id = R.string.variance_send;
                        break;
                    case "spacia":
                        id = R.string.spacia_send;
                        break;
                    case "leroymerlin":
                        id = R.string.leroymerlin_send;
                        break;
                    case "visio":
                        id = R.string.visio_send;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.send_by_mail:
                // Two of these keys map to R.string.send_to_store, a shared id without a flavor
                // prefix, rather than to ids of their own.
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "sofadreams":
                        id = R.string.sofadreams_send_by_mail;
                        break;
                    case "maga":
                    case "lmdc":
                        id = R.string.send_to_store;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.sentence_ar_needs_click:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "ambiance":
                        id = R.string.ambiance_sentence_ar_needs_click;
                        break;
                    case "variance":
                        id = R.string.variance_sentence_ar_needs_click;
                        break;
                    case "spacia":
                        id = R.string.spacia_sentence_ar_needs_click;
                        break;
                    case "visio":
                        id = R.string.visio_sentence_ar_needs_click;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.sentence_ar_searching:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "piscinesibiza":
                        id = R.string.piscinesibiza_sentence_ar_searching;
                        break;
                    case "stressless":
                    case "stresslessgp":
                        id = R.string.stressless_sentence_ar_searching;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.sentence_contact_form_mail_end:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "artepy":
                        id = R.string.artepy_sentence_contact_form_mail_end;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.sentence_contact_form_mail_start:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "artepy":
                        id = R.string.artepy_sentence_contact_form_mail_start;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.sentence_ecotax:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "maga":
                        id = R.string.maga_sentence_ecotax;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.sentence_help_home:
                // One key here maps to an id named with sentence_game rather than
                // sentence_help_home, so a replacement id need not mirror the base id's name.
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "bobochic":
                        id = R.string.bobochic_sentence_game;
                        break;
                    case "rb":
                        id = R.string.rb_sentence_help_home;
                        break;
                    case "highpoint":
                        id = R.string.highpoint_sentence_help_home;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.sentence_price_info:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "stressless":
                    case "stresslessgp":
                        id = R.string.stressless_sentence_price_info;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.sentence_project_needs_creation:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "rb":
                        id = R.string.rb_sentence_project_needs_creation;
                        break;
                    case "stressless":
                    case "stresslessgp":
                        id = R.string.stressless_sentence_project_needs_creation;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.sentence_sync_for_view_all:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "rb":
                        id = R.string.rb_sentence_sync_for_view_all;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.sentence_warning_empty_project_name:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "rb":
                        id = R.string.rb_sentence_warning_empty_project_name;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.shades:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "monsieurmeuble":
                        id = R.string.monsieurmeuble_shades;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.synchronization:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "mdm":
                        id = R.string.mdm_synchronization;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.trends:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "leroymerlin":
                        id = R.string.leroymerlin_trends;
                        break;
                    case "tujague":
                        id = R.string.tujague_trends;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.tuto_option_text:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "ambiance":
                        id = R.string.ambiance_tuto_option_text;
                        break;
                    case "variance":
                        id = R.string.variance_tuto_option_text;
                        break;
                    case "spacia":
                        id = R.string.spacia_tuto_option_text;
                        break;
                    case "piscinesibiza":
                        id = R.string.piscinesibiza_tuto_option_text;
                        break;
                    case "visio":
                        id = R.string.visio_tuto_option_text;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.tuto_option_title:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "ambiance":
                        id = R.string.ambiance_tuto_option_title;
                        break;
                    case "variance":
                        id = R.string.variance_tuto_option_title;
                        break;
                    case "spacia":
                        id = R.string.spacia_tuto_option_title;
                        break;
                    case "maga":
                        id = R.string.maga_tuto_option_title;
                        break;
                    case "visio":
                        id = R.string.visio_tuto_option_title;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.tuto_project_title:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "rb":
                        id = R.string.rb_tuto_project_title;
                        break;
                    case "stressless":
                    case "stresslessgp":
                        id = R.string.stressless_tuto_project_title;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.videos:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "stressless":
                    case "stresslessgp":
                        id = R.string.stressless_videos;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.videos_title:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "stressless":
                    case "stresslessgp":
                        id = R.string.stressless_videos_title;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.web_link:
                // Five keys get their own web_link id, and website_in_menu below remaps four of
                // the same keys separately, so changing one flavor's links may mean editing both
                // cases.
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "poldem":
                        id = R.string.poldem_web_link;
                        break;
                    case "rb":
                        id = R.string.rb_web_link;
                        break;
                    case "mdm":
                        id = R.string.mdm_web_link;
                        break;
                    case "lmdc":
                        id = R.string.lmdc_web_link;
                        break;
                    case "bobochic":
                        id = R.string.bobochic_web_link;
                        break;
                    default:
                        break;
                }
                break;
            case R.string.website_in_menu:
                switch (getCachedFlavor($this$getFlavorString)) {
                    case "bobochic":
                        id = R.string.bobochic_website_in_menu;
                        break;
                    case "lmdc":
                        id = R.string.lmdc_website_in_menu;
                        break;
                    case "rb":
                        id = R.string.rb_website_in_menu;
                        break;
                    case "poldem":
                        id = R.string.poldem_website_in_menu;
                        break;
                    default:
                        break;
                }
                break;
            // Ids without a case keep their value.
            default:
                break;
        }
        // Without format arguments the raw resource text is returned, so a %d or %s in it stays
        // literal; with arguments, the resource text is formatted with them. Example: a string
        // holding %1$d items with the argument 3 yields 3 items.
        if (formatArgs.length == 0) {
            String string = $this$getFlavorString.getString(id);
            Intrinsics.checkNotNullExpressionValue(string, "getString(finalId)");
            return string;
        }
        String string2 = $this$getFlavorString.getString(id, Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkNotNullExpressionValue(string2, "getString(finalId, *formatArgs)");
        return string2;
    }

    /**
     * The landscape or portrait choice comes from the is_tablet boolean resource, read from the
     * activity's resources at call time.
     */
    public static final void applyOrientation(AppCompatActivity activity, boolean canUseSensor) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // When the sensor may be used on API 26, no orientation is requested at all. In every
        // other case the screen is locked to sensor landscape on tablets and sensor portrait
        // elsewhere.
        if (!canUseSensor || Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            activity.setRequestedOrientation(activity.getResources().getBoolean(R.bool.is_tablet) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Bit 1 defaults canUseSensor to false, so a defaulted call always takes the branch that locks
     * orientation, on every API level.
     */
    public static void applyOrientation$default(AppCompatActivity activity, boolean canUseSensor, int mask) {
        if ((mask & 2) != 0) {
            canUseSensor = false;
        }
        applyOrientation(activity, canUseSensor);
    }

    /**
     * Builds fresh RequestOptions: fitCenter for ordinal 1 and centerCrop for every other ordinal,
     * so Glide keeps the whole image inside the view for ordinal 1 and fills the view, cropping
     * overflow, otherwise. This is the same ordinal for which applyPhotoStyle paints the view
     * background instead of adding a thumbnail.
     */
    public static final RequestOptions getRequestOptions(ScalePolicy photoStyle) {
        Intrinsics.checkNotNullParameter(photoStyle, "photoStyle");
        // A new object on each call means callers never share one mutable options instance.
        BaseRequestOptions<RequestOptions> baseOptions = new RequestOptions();
        int ordinal = photoStyle.ordinal();
        RequestOptions options;
        if (ordinal != 1) {
            if (ordinal != 2) {
                options = baseOptions.centerCrop();
            } else {
                options = baseOptions.centerCrop();
            }
        } else {
            options = baseOptions.fitCenter();
        }
        Intrinsics.checkNotNullExpressionValue(options, "RequestOptions().let { r\u2026terCrop()\n        }\n    }");
        return options;
    }
}
