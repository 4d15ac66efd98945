package app.bookmarks

/**
 * Contract for the bookmark presenter.
 */
interface BookmarkContract
