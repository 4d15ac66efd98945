package app.database

import app.core.common.data.database.DatabaseImplementation

/** The database operations, under the name the cache state code uses. */
typealias SQLInterface = DatabaseImplementation
