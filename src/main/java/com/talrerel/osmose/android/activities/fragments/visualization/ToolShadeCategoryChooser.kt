/*
 * Shows a picker for two shade categories from a serialized ConfigurationViewCategoryChooser, and
 * dims whichever one is not selected. onCreate reads the chooser from the arguments. onCreateView
 * inflates the layout, puts the selected category's name in the subtitle, binds each category's
 * image, name and counts through bindCategoryView, then gives each row a
 * CategoryChooserClickListener. The fragment stays registered with AppController from onAttach
 * until onDetach. The view holder finds its views lazily and sets up the title bar once, in
 * onCreate2.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ar.visualization.NoToolboxClickListener
import app.configurator3.getFlavorString
import app.controller2.AppController
import app.showcase.BaseContent
import app.documents.files.DocumentFiles
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import unnamed.CategoryChooserClickListener
import java.util.Locale

class ToolShadeCategoryChooser : BaseFragment<ToolShadeCategoryChooser.ToolShadeCategoryChooserViewHolder>() {
  /**
   * Null until onCreate runs; while it is null, onCreateView binds no category rows and sets no
   * click listeners.
   */
  internal var configuration: ConfigurationViewCategoryChooser? = null

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // This registration is removed in onDetach, so each attach pairs with one removal.
    AppController.getInstance().addListener(this)
  }

  override fun onCreate(bundle: Bundle?) {
    super.onCreate(bundle)
    // Throws if the fragment has no arguments, or if the key is missing or holds another type,
    // because both requireArguments and the non-null cast fail on absent values.
    configuration = requireArguments().getSerializable("tool_shade_category_chooser_item_key") as ConfigurationViewCategoryChooser
  }

  public override fun createViewHolder(view: View): ToolShadeCategoryChooserViewHolder {
    return ToolShadeCategoryChooserViewHolder(view)
  }

  override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
    val inflateView: View = layoutInflater.inflate(R.layout.stressless_shade_category_chooser, viewGroup, false)
    // The holder is set up from the inflated view before the withView block reads its views.
    setupViewHolder(inflateView, bundle)
    withView {
      closeButton.setOnClickListener(NoToolboxClickListener)
      val configurationViewCategoryChooser = configuration
      if (configurationViewCategoryChooser != null) {
        subtitle.setText(configurationViewCategoryChooser.selectedCategory().name())
        Companion.bindCategoryView(
          this@ToolShadeCategoryChooser,
          firstImage,
          firstText,
          firstCount,
          configurationViewCategoryChooser.firstCategory(),
          configurationViewCategoryChooser.selectedCategory()
        )
        // Rows are told apart only by index: 0 here for the first category, and 1 below for the
        // second.
        firstLayout.setOnClickListener(CategoryChooserClickListener(0, configurationViewCategoryChooser))
        Companion.bindCategoryView(
          this@ToolShadeCategoryChooser,
          secondImage,
          secondText,
          secondCount,
          configurationViewCategoryChooser.secondCategory(),
          configurationViewCategoryChooser.selectedCategory()
        )
        secondLayout.setOnClickListener(CategoryChooserClickListener(1, configurationViewCategoryChooser))
      }
    }
    return inflateView
  }

  override fun onDetach() {
    AppController.getInstance().removeListener(this)
    super.onDetach()
  }

  class ToolShadeCategoryChooserViewHolder(view: View) :
    BaseContent(view) {
    val closeButton by lazy {
      findView<View>(R.id.fragment_configurator_close_title_button)
    }

    val titleText by lazy {
      findView<TextView>(R.id.fragment_configurator_close_title_text)
    }

    val subtitle by lazy {
      findView<TextView>(R.id.shade_category_chooser_subtitle)
    }

    val firstLayout by lazy {
      findView<View>(R.id.shade_category_chooser_first_layout)
    }

    val firstImage by lazy {
      findView<TalrerelImageView>(R.id.shade_category_chooser_first_image)
    }

    val firstText by lazy {
      findView<TalrerelTextView>(R.id.shade_category_chooser_first_text)
    }

    val firstCount by lazy {
      findView<TalrerelTextView>(R.id.shade_category_chooser_first_count)
    }

    val secondLayout by lazy {
      findView<View>(R.id.shade_category_chooser_second_layout)
    }

    val secondImage by lazy {
      findView<TalrerelImageView>(R.id.shade_category_chooser_second_image)
    }

    val secondText by lazy {
      findView<TalrerelTextView>(R.id.shade_category_chooser_second_text)
    }

    val secondCount by lazy {
      findView<TalrerelTextView>(R.id.shade_category_chooser_second_count)
    }

    override fun onCreate2(bundle: Bundle?) {
      titleText.text = getFlavorString(
        R.string.choose_material
      )
      // getDimensionPixelOffset already gives whole pixels, so the size is set in COMPLEX_UNIT_PX;
      // the default unit, sp, would scale it a second time.
      titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelOffset(R.dimen.text_big).toFloat())
      titleText.visibility = android.view.View.VISIBLE
      closeButton.visibility = android.view.View.VISIBLE
    }

    override fun onRelease() {
    }
  }

  companion object {
    /**
     * Fills one category row with a photo or placeholder, the name, a two-line count and an alpha
     * that marks the selection. The fragment serves as Glide's lifecycle owner and as the source
     * of strings.
     */
    private fun bindCategoryView(
      toolShadeCategoryChooser: ToolShadeCategoryChooser,
      photoView: TalrerelImageView,
      nameView: TalrerelTextView,
      countView: TalrerelTextView,
      shadeCategory: ShadeCategory,
      selectedCategory: ShadeCategory
    ) {
      val image = shadeCategory.photo()
      if (image != null) {
        // Loads the photo from its local document path with centerInside, so the whole image fits
        // in the view without cropping.
        Glide.with(toolShadeCategoryChooser)
          .load(DocumentFiles.localPath(image.asDocument()))
          .apply(RequestOptions().centerInside())
          .into(photoView)
      } else {
        photoView.setImageResource(R.drawable.placeholder_no_photo)
      }
      nameView.text = shadeCategory.name()
      val shadeCount = shadeCategory.shadeCount()
      // View.VISIBLE means the count text is shown; any other value is used directly as the
      // visibility.
      var countVisibility = View.VISIBLE
      if (shadeCount != null) {
        // With 12 shades and 3 subcategories, this gives "12 " plus the colors string on line one
        // and "3 " plus the categories string on line two, with numbers formatted for the default
        // locale.
        countView.text = String.format(
          Locale.getDefault(),
          "%d %s\n%d %s",
          shadeCount,
          toolShadeCategoryChooser.getString(R.string.colors),
          shadeCategory.subcategoriesCount(),
          toolShadeCategoryChooser.getString(R.string.categories)
        )
      } else {
        // INVISIBLE, not GONE, so the count keeps its space and a row without a count keeps its
        // height.
        countVisibility = View.INVISIBLE
      }
      if (countVisibility == View.VISIBLE) {
        countView.visibility = android.view.View.VISIBLE
      } else {
        countView.visibility = countVisibility
      }
      // Dims every category except the selected one
      val alpha: Float = if (shadeCategory == selectedCategory) {
        1f
      } else {
        0.3f
      }
      nameView.alpha = alpha
      countView.alpha = alpha
      photoView.alpha = alpha
    }
  }
}
