package lib.app.main.android.account

import android.content.Context
import app.data.cached.DataLayerManager
import app.datalayer.cached.UserInfoHolder
import com.talrerel.osmose.core.model.objects.server.UserInfo

/**
 * Access to the signed-in user account.
 */
internal object UserAccounts {

    /**
     * Sets the signed-in user; null clears it (logout).
     */
    fun setUser(context: Context, user: UserInfo?) {
        (DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.USER_INFOS) as UserInfoHolder)
            .setUserInfo(user)
    }
}
