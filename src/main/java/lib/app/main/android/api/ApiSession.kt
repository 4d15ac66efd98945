/*
 * One shared session in current holds the token, and both token and current can be reset to null.
 */
package lib.app.main.android.api

/**
 * The catalogue API session: holds the token sent with catalogue calls. Setting it to null (on
 * sign-in with new credentials or on logout) makes the next call start a new session.
 */
class ApiSession {
    var token: String? = null

    companion object {
        var current: ApiSession? = ApiSession()
    }
}
