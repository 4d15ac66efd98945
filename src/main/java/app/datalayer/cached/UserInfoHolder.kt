/*
 * Caches the current UserInfo, reading it from storage on first need. ensureUserInfo and
 * getLanguageCode load it lazily. setUserInfo stores a new value and tells the controller about
 * the new user id only when the value really changes. reset clears it the same way.
 */
package app.datalayer.cached

import app.common.CommonUtils
import app.configuration.loading.PreferencesStore
import app.data.cached.DataLayer
import app.data.cached.DataLayerManager
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.objects.server.UserInfo

/**
 * Manage the [UserInfo] holder.
 */
class UserInfoHolder(instance: DataLayerManager) : DataLayer(instance) {
    /**
     * The plain property setter would clash on the JVM with setUserInfo, so it gets another name.
     * Assigning the property directly skips the change notification.
     */
    @set:JvmName("assignUserInfo")
    var userInfo: UserInfo? = null
    override fun reset() {
        setUserInfo(null)
    }

    /**
     * Ensure the userInfo field is filled.
     */
    fun ensureUserInfo() {
        // When the read returns null, the next call queries storage again.
        if (userInfo == null) setUserInfo(readUserInfo())
    }

    /**
     * Read the user from DB.
     */
    fun readUserInfo(): UserInfo? {
        // Only the first row is used. Its numeric id becomes the string user id.
        return manager.storage.catalogView().reloadAction().reload().use { cursor ->
            if (cursor.moveToNext()) UserInfo(
                cursor.getLong(0).toString(),
                selectedSecondaryUserId(),
                cursor.getStringOrNull(1),
                cursor.getString(2),
                cursor.getBoolean(3)
            )
            else null
        }
    }

    private fun selectedSecondaryUserId(): String? {
        // The secondary user id applies only when the catalog access chooser is enabled. A blank
        // stored value counts as none.
        return if (!Model.controller().isCatalogAccessChooserEnabled()) {
            null
        } else {
            val store: PreferencesStore =
                DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.PREFERENCES) as PreferencesStore
            with(store.getString(PreferencesStore.Key.SELECTED_SECONDARY_USER_ID)) {
                if (isNullOrBlank()) null else this
            }
        }
    }

    /**
     * Set the userInfo field.
     */
    fun setUserInfo(newUserInfo: UserInfo?) {
        // Setting an equal value, including null over null, does nothing and sends no
        // notification.
        if (!CommonUtils.equalsNullSafe(userInfo, newUserInfo)) {
            userInfo = newUserInfo
            Model.controller().onUserIdChanged(userInfo?.userId)
        }
    }

    fun getLanguageCode(): String? {
        ensureUserInfo()
        return userInfo?.languageCode
    }
}
