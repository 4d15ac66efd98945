package app.base.catalog.core.app.exceptions

import app.errors.TypedException

/** True for a failed login (the error the app shows as "sentence_fail_login"). */
fun Throwable.isCredentialsError(): Boolean = this is TypedException
