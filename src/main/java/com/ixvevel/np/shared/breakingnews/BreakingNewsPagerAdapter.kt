/*
 * Builds one pager page per breaking-news item, showing the feed's localized breaking-news label
 * and the item's headline. Pages are built on demand through createPage. Taps on the remove icon
 * go to the listener as dismiss, and taps on the page body go to it as open. Both taps read the
 * item from the list by position at the moment of the click.
 */
package com.ixvevel.np.shared.breakingnews

import android.view.LayoutInflater
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.ixvevel.np.data.model.dottedline.BreakingNewsItem
import com.ixvevel.np.shared.adcontrol.MasterFeedManager
import com.ixvevel.np.shared.binding.ItemBreakingNewsBinding
import com.ixvevel.np.shared.ui.fragment.news.detail.ListPagerAdapter

class BreakingNewsPagerAdapter(
    private val language: Int,
    private val breakingNewsItem: MutableList<BreakingNewsItem>,
    private val onBreakingNewsItemClick: BreakingNewsAdapter.BreakingNewsListener
) : ListPagerAdapter() {
    private fun createPageView(pager: ViewPager, position: Int, item: BreakingNewsItem): View {
        // Inflated with attachToParent false, so the returned root is not yet added to the pager.
        val binding = ItemBreakingNewsBinding.inflate(LayoutInflater.from(pager.context), pager, false)
        binding.breakingNewsText.setLanguage(language)
        binding.breakingNewsDescription.setLanguage(language)

        // The label text comes from the master feed state, so it follows the feed's localization
        // rather than a string resource.
        val localizedStrings = MasterFeedManager.getFeedState(binding.root.context)
        binding.breakingNewsText.setText(localizedStrings.stringBreakingNews)

        binding.breakingNewsDescription.text = item.headline
        // The position captured here indexes breakingNewsItem when the click happens, so the list
        // must still hold an item at that index.
        binding.removeIcon.setOnClickListener {
            onItemClick(position, it)
        }

        binding.breakingNewsView.setOnClickListener {
            onItemSecondaryClick(position, it)
        }
        return binding.root
    }

    private fun onItemClick(adapterPosition: Int, view: View) {
        onBreakingNewsItemClick.onDismiss(adapterPosition, breakingNewsItem[adapterPosition])
    }

    private fun onItemSecondaryClick(adapterPosition: Int, view: View) {
        onBreakingNewsItemClick.onOpen(adapterPosition,breakingNewsItem[adapterPosition])
    }

    override fun getCount(): Int {
        // Equivalent to breakingNewsItem.size: an empty list gives 0 on either branch.
        return if (breakingNewsItem.isNotEmpty()) breakingNewsItem.size else 0
    }

    override fun createPage(position: Int, pager: ViewPager): View {
        return createPageView(pager, position, breakingNewsItem[position])
    }
}
