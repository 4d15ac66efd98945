/*
 * Returns a lazy initializer that casts the given view itself to InteractiveImageView.
 */
package com.talrerel.osmose.android.activities.fragments.home

import android.view.View
import com.talrerel.osmose.android.util.views.InteractiveImageView

fun PhotoViewLookup(view: View): () -> InteractiveImageView = { view as InteractiveImageView }
