/*
 * Kotlin extension forms of ResourceHelper's lookups. The JvmName lets Java call them as static
 * methods of ContextHelpers, with the Context as the first argument.
 */
@file:JvmName("ContextHelpers")

package app.base.android.helpers

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import java.io.File
import androidx.annotation.ColorRes
import app.catalog.actions.ResourceHelper

// The Context forms of ResourceHelper's colour and font lookups.

fun Context.getColorCompat(@ColorRes colorId: Int): Int = ResourceHelper.getColorCompat(this, colorId)

/**
 * Both inputs may be null; the nullable typeface is passed straight through from ResourceHelper.
 */
fun Context.getTypeface(attrs: AttributeSet?, typefacePath: String?): Typeface? =
    ResourceHelper.getTypeface(this, attrs, typefacePath)

/**
 * The copied file, or null, comes straight from ResourceHelper.
 */
fun Context.copyAssetToFile(assetsPath: String): File? = ResourceHelper.copyAssetToFile(this, assetsPath)
