package app.home.buttons

import com.talrerel.osmose.android.activities.fragments.home.HomeFragment

/**
 * Moves the pager back to its first page and tells whether it was elsewhere.
 * Falls back to [defaultValue] when the pager has no pages.
 */
class PagerSwitchAction(val fragment: HomeFragment) :
    (HomeViewBinding, () -> Boolean) -> Boolean {
    /**
     * Returns true if the pager was moved off another page; the pager adapter must already be set.
     */
    override fun invoke(binding: HomeViewBinding, defaultValue: () -> Boolean): Boolean {
        return fragment.pagerAdapter!!.run {
            if (count > 0) {
                val current = binding.pager.currentItem
                binding.pager.currentItem = 0
                current != 0
            } else defaultValue()
        }
    }
}
