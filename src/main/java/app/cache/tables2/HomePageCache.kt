/*
 * Stores home pages and their shortcuts in two tables and rebuilds them as HomePage objects.
 * Server content enters through sendCall, where HomePageMapper turns each page map into rows for
 * both tables. On reading, loadPages selects page rows and readPage builds each page and queries
 * its shortcuts by homepage_id. readShortcut then turns one shortcut row into a HomePageShortcut,
 * decoding a type tag carried in the subtitle. Every page and shortcut read is attached to
 * DataLayerManager's documents.
 */
package app.cache.tables2

import android.provider.BaseColumns
import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedCursor
import app.database.tables.TypedCursor.DataType.INT
import app.database.tables.TypedCursor.DataType.LONG
import app.database.tables.TypedCursor.DataType.STRING
import app.database.tables.ValueMap
import app.cache.database.DatabaseCache
import app.common.Pair2
import app.common.ScalePolicy as PhotoStyle
import app.data.cached.DataLayerManager
import app.data.cached.DataLayerManager.DataLayerType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.HomePage
import com.talrerel.osmose.core.model.objects.server.HomePageShortcut
import io.reactivex.rxjava3.core.Flowable

class HomePageCache(
    cacheManager: DatabaseCache,
    dataLayerType: DataLayerType?
) :
    CacheTable(cacheManager, null) {

    override val tableName: String get() {
        return TABLE_HOMEPAGES
    }

    /**
     * Marks homepage_shortcuts as tied to this table through its homepage_id column, which holds a
     * homepages _id.
     */
    override val linkedTables: List<Pair2<String, String>> get() {
        return ArrayList<Pair2<String, String>>().apply {
            add(Pair2<String, String>(TABLE_HOMEPAGE_SHORTCUTS, "homepage_id"))
        }
    }

    override fun sendCall(
        call: ApiCall,
        content: Flowable<ValueMap>
    ): Flowable<TableValues> {
        // Each page map yields two TableValues, one for homepages and one for homepage_shortcuts,
        // so one server page can produce many rows.
        return content.flatMap(HomePageMapper)
    }

    override fun create() {
        // The readers take columns by position in this order: _id, position, name for pages, and
        // _id, title, subtitle, photo_scale_policy, homepage_id, category_id for shortcuts.
        // Reordering these columns breaks those readers.
        database.execSql(
            "CREATE TABLE " + TABLE_HOMEPAGES
                    + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY,"
                    + "position" + " INTEGER,"
                    + "name" + " VARCHAR "
                    + ")"
        )

        database.execSql(
            "CREATE TABLE " + TABLE_HOMEPAGE_SHORTCUTS
                    + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY,"
                    + "title" + " VARCHAR,"
                    + "subtitle" + " VARCHAR,"
                    + "photo_scale_policy" + " VARCHAR,"
                    + "homepage_id" + " INTEGER,"
                    + "category_id" + " INTEGER "
                    + ")"
        )

        // Serves readPage's lookup of one page's shortcuts by homepage_id.
        database.execSql(
            "CREATE INDEX "
                    + TABLE_HOMEPAGE_SHORTCUTS + "_homepage_id" + "_idx"
                    + " ON "
                    + TABLE_HOMEPAGE_SHORTCUTS
                    + "("
                    + "homepage_id" + " ASC"
                    + ")"
        )

        database.execSql(
            "CREATE INDEX "
                    + TABLE_HOMEPAGE_SHORTCUTS + "_category_id" + "_idx"
                    + " ON "
                    + TABLE_HOMEPAGE_SHORTCUTS
                    + "("
                    + "category_id" + " ASC"
                    + ")"
        )

    }

    override fun prepareTable(firstLaunch: Boolean) {
        // On first launch the tables are dropped, otherwise only their rows are deleted
        if (firstLaunch) {
            // Dropping a table drops its indexes too, so both tables and the two shortcut indexes
            // have to be created again.
            database.execSql("DROP TABLE IF EXISTS " + TABLE_HOMEPAGES)
        } else {
            database.delete(TABLE_HOMEPAGES, null)
        }
        if (firstLaunch) {
            database.execSql("DROP TABLE IF EXISTS " + TABLE_HOMEPAGE_SHORTCUTS)
        } else {
            database.delete(TABLE_HOMEPAGE_SHORTCUTS, null)
        }
    }

    /**
     * Expects a homepages row with _id, position and name in columns 0 to 2. Returns null when the
     * page has no photo, and loadPages then leaves it out. The page is still attached and its
     * shortcuts are still read before that check.
     */
    internal fun readPage(cursor: TypedCursor): HomePage? {
        val page = HomePage(cursor.getLong(0), cursor.getLong(1), cursor.getString(2))
        DataLayerManager.instance!!.documents.attachDocument(page)

        val builder = QueryBuilder(100, null)
        builder.select("homepage_shortcuts", false)
        builder.from("homepage_shortcuts")
        builder.whereLongEqual("homepage_shortcuts", "homepage_id", page.id())
        // homepage_id and category_id come back as INT, and readShortcut widens category_id to
        // Long.
        val shortcuts = database.query(builder.toString(), LONG, STRING, STRING, STRING, INT, INT)
        shortcuts.use {
            val tempData = HomePageShortcut.HomepageShortcutTempData()
            // At most three shortcuts are attached to a page
            var i = 0
            // The cursor moves before the count is checked. With five rows, the first three
            // reached are added and the loop ends with the fourth row current.
            while (it.moveToNext() && i < 3) {
                page.addShortcut(readShortcut(it, tempData))
                i++
            }
        }
        return if (page.photo() == null) null else page
    }

    internal fun readShortcut(
        cursor: TypedCursor,
        tempData: HomePageShortcut.HomepageShortcutTempData
    ): HomePageShortcut {
        tempData.id = cursor.getLong(0)
        tempData.title = cursor.getString(1)
        tempData.subtitle = cursor.getString(2)
        val rawPhotoStyle = cursor.getString(3)
        // An empty stored policy means FIT_CENTER and is never passed to fromValue.
        tempData.photoStyle = if (rawPhotoStyle.isEmpty()) PhotoStyle.FIT_CENTER else PhotoStyle.fromValue(rawPhotoStyle)
        tempData.homepageId = cursor.getInt(4)
        tempData.categoryId = cursor.getInt(5).toLong()

        // A tag in the subtitle selects the shortcut type and is removed from it
        tempData.shortcutType = HomePageShortcut.ShortcutType.CATEGORY
        if (tempData.subtitle!!.contains("[a4]")) {
            tempData.subtitle = tempData.subtitle!!.replace("[a4]", "")
            tempData.shortcutType = HomePageShortcut.ShortcutType.WHITEPAGE
        } else if (tempData.subtitle!!.contains("[ar]")) {
            tempData.subtitle = tempData.subtitle!!.replace("[ar]", "")
            tempData.shortcutType = HomePageShortcut.ShortcutType.AR
        } else if (tempData.subtitle!!.contains("[ext_category]")) {
            tempData.subtitle = tempData.subtitle!!.replace("[ext_category]", "")
            // For example, "[ext_category]abc" gives itemRef "abc" and an empty subtitle.
            tempData.itemRef = tempData.subtitle
            tempData.shortcutType = HomePageShortcut.ShortcutType.EXTERNAL_CATEGORY
            tempData.subtitle = ""
        } else if (tempData.subtitle!!.contains("[furniture]")) {
            tempData.subtitle = tempData.subtitle!!.replace("[furniture]", "")
            val catString = tempData.subtitle
            try {
                // The text left after the tag must be a bare number. "[furniture]42" sets
                // categoryId to 42. "Chairs[furniture]42" leaves "Chairs42", which fails to parse,
                // so the category_id column value is kept.
                tempData.categoryId = java.lang.Long.parseLong(catString)
                tempData.shortcutType = HomePageShortcut.ShortcutType.FURNITURE
            } catch (e: NumberFormatException) {
                // The content of the [furniture] tag is not a number
                tempData.shortcutType = HomePageShortcut.ShortcutType.CATEGORY
            }

            tempData.subtitle = ""
        } else if (tempData.subtitle!!.contains("[nextpage]")) {
            tempData.subtitle = tempData.subtitle!!.replace("[nextpage]", "")
            tempData.shortcutType = HomePageShortcut.ShortcutType.NEXT_PAGE
        } else if (tempData.subtitle!!.contains("[qr_codes]")) {
            tempData.subtitle = tempData.subtitle!!.replace("[qr_codes]", "")
            tempData.shortcutType = HomePageShortcut.ShortcutType.QR_CODES
        }
        val shortcut = HomePageShortcut(tempData)
        DataLayerManager.instance!!.documents.attachDocument(shortcut)
        return shortcut
    }

    /**
     * A null pageId reads every page; otherwise only the row whose _id equals pageId is read,
     * giving at most one page. Pages without a photo are skipped, so the list can be empty even
     * when rows exist.
     */
    fun loadPages(pageId: Long?): List<HomePage> {
        val pages = ArrayList<HomePage>()
        val builder = QueryBuilder(40, null)
        builder.select("homepages", false)
        builder.from("homepages")
        pageId?.let { builder.whereLongEqual("homepages", "_id", pageId) }
        val data = database.query(builder.toString(), LONG, LONG, STRING)
        data.use {
            while (it.moveToNext()) {
                val page = readPage(it)
                if (page != null) {
                    pages.add(page)
                }
            }
        }
        return pages
    }

    companion object {
        /**
         * These names also appear as literals in the queries of readPage and loadPages and in
         * HomePageMapper, so a rename has to change all of them.
         */
        const val TABLE_HOMEPAGES = "homepages"
        const val TABLE_HOMEPAGE_SHORTCUTS = "homepage_shortcuts"
    }
}
