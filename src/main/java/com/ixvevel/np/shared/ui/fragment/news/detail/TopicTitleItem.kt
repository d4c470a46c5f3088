/*
 * Single-row adapter for a topic's headline and last-updated text. setTopic copies both values and
 * the language from a Topic. The row exists only while the headline is non-empty. Each holder
 * applies the language font to the title once, when it is created.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import com.ixvevel.np.data.model.dottedline.Topic
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.binding.ItemSearchTopicTitleBinding

class TopicTitleItem : SingleItemAdapter(R.layout.item_search_topic_title) {

    private var topicName: String? = null
    private var topicSummary: String? = null
    /**
     * Read when a holder is created, so a later setTopic call does not change the font of holders
     * that already exist.
     */
    private var language: Int = 0

    override fun onBindItem(holder: NetworkRecyclerAdapter.BaseViewHolder?, position: Int) {
        super.onBindItem(holder, position)

        if (holder is TopicTitleViewHolder) {
            holder.binding.searchTopicTitle.text = topicName
            // The summary holds the topic's last-updated time.
            holder.binding.searchTopicDatetime.text = topicSummary
        }
    }

    override fun createHolder(
        context: Context?,
        group: ViewGroup?,
        viewType: Int,
        spanCount: Int
    ): SingleTypeAdapter.ItemHolder {
        return TopicTitleViewHolder(
            ItemSearchTopicTitleBinding.inflate(
                LayoutInflater.from(context),
                group,
                false
            ), language
        )
    }

    fun setTopic(topic: Topic?, lang: Int) {
        // A null topic clears both texts, which makes the item count 0.
        this.topicName = topic?.headline
        this.topicSummary = topic?.lastUpdated
        this.language = lang
        updateEmptyState()
    }

    override fun computeItemCount(): Int {
        return if (!TextUtils.isEmpty(topicName)) 1 else 0
    }

    class TopicTitleViewHolder(binding: ItemSearchTopicTitleBinding, language: Int) :
        SingleTypeAdapter.ItemHolder(binding) {

        /**
         * Only the title gets the language font; the datetime view keeps its default.
         */
        init {
            binding.searchTopicTitle.setLanguage(language)
        }

        val binding: ItemSearchTopicTitleBinding
            get() = super.getBinding() as ItemSearchTopicTitleBinding
    }
}
