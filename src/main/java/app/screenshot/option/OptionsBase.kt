/*
 * Keeps a fixed option set for one setting, indexed by view id, saved string and position, and
 * persists the choice as a string. Subclasses supply the options, the preference key and a
 * resource naming the default.
 */
package app.screenshot.option

import android.content.Context
import android.util.TypedValue
import androidx.annotation.IdRes
import app.preferences.AppPreferences

abstract class OptionsBase<T> {

    val byResId: MutableMap<Int, Option2> = mutableMapOf()
    val byKey: MutableMap<String, Option2> = mutableMapOf()
    val byIndex: MutableMap<Int, Option2> = mutableMapOf()

    abstract val modeId: Int
    abstract val key: String

    abstract fun createOptions(): List<Option2>

    fun resolveCurrent(context: Context): Option2 {
        ensureLoaded()
        val value = TypedValue().apply {
            context.resources.getValue(
                modeId,
                this,
                true
            )
        }
        // The resource under modeId must resolve to one of the options' resIds, otherwise this
        // lookup throws.
        return byResId[value.resourceId]!!
    }

    fun ensureLoaded() {
        // The maps fill on first use; later calls find them non-empty and skip rebuilding.
        if (byResId.isEmpty() || byKey.isEmpty()) {
            createOptions().forEach { o ->
                byResId[o.resId] = o
                byKey[o.stringId] = o
                byIndex[o.index] = o
            }
        }
    }

    fun save(context: Context, index: Int) {
        ensureLoaded()
        // An index no option declares throws here instead of saving.
        val option = byIndex[index]!!
        AppPreferences.setString(context, key, option.stringId)
    }

    fun load(context: Context): Option2 {
        ensureLoaded()
        val optionKey = AppPreferences.getString(context, key)
        // A missing or unrecognized saved string falls back to the resource default.
        return byKey[optionKey] ?: resolveCurrent(context)
    }


    inner class Option2(
        val index: Int,
        @IdRes val resId: Int,
        val stringId: String,
        val value: T?
    )


}
