package app.drawer

/** The refresh check of the screens, [BaseActivity.shouldRefresh]. */
typealias RefreshHelper = BaseActivity.Companion
