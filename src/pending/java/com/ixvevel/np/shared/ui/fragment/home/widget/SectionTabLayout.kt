package com.ixvevel.np.shared.ui.fragment.home.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import com.ixvevel.np.core.di.ActivityRouter
import com.ixvevel.np.core.widget.tabs.TabLayout
import com.ixvevel.np.data.model.config.AppConfig
import com.ixvevel.np.data.model.section.SectionItem
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.adcontrol.FeedManager
import com.ixvevel.np.shared.adcontrol.PublicationId
import com.ixvevel.np.shared.adcontrol.RecommendSections
import com.ixvevel.np.shared.lifecycle.ActivityStateManager
import com.ixvevel.np.shared.ui.activity.BaseDeeplinkActivity
import com.ixvevel.np.shared.ui.rippleEffect.RippleAnimationView
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView
import com.ixvevel.np.shared.utils.AppUtils
import com.ixvevel.np.shared.utils.NavigationHelper

class SectionTabLayout(context: Context?, attrs: AttributeSet?) : TabLayout(context, attrs),
    TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab?) {
        handleTabSelected(tab)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        // No-op
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
        handleTabSelected(tab)
    }

    private fun goBackDelayed() {
        val parentLayout: SectionTabLayout = this
        this.postDelayed({
            parentLayout.goBack()
        }, 100L)

    }

    private fun handleTabSelected(tab: TabLayout.Tab?) {
        // A tag that is not a String, or a missing tab or text view, ends the handler early.
        val tag: Any? = (tab?.textView?.tag) as? String
        if (tag !is String) return

        // The tag is a String while the marker is an Int, so they are compared as Any
        when (tag as Any) {
            11 -> {
                goBackDelayed()
            }

            else -> {
                val feedManager = FeedManager.FACTORY.getFeedManager(context)
                val section: SectionItem? = feedManager.getSectionById(tag)
                val pubLang: PublicationId = PublicationId.fromContext(context)

                // Throws if the tag matches no section. An empty dlUrl opens the section by its
                // type; otherwise its deep link is opened.
                if (TextUtils.isEmpty(section!!.dlUrl)) {
                    NavigationHelper.openSectionByType(
                        context, null, section,
                        section.uid,
                        null,
                        pubLang,
                        null,
                        null,
                        "webviewother"
                    )
                } else {
                    NavigationHelper.openDeeplinkWithTitle(
                        context,
                        section.dlUrl,
                        section.sectionNameEnglish
                    )
                }
            }
        }
    }

    fun populateTabs(pubLang: PublicationId) {
        val appConfig: AppConfig = FeedManager.FACTORY.getAppConfig(context)
        // The parent container is shown or hidden instead of this view, so it must be a View.
        if (!appConfig.pubSpecific.isSectionTabEnabled) {
            (parent as View).visibility = GONE
            return
        }
        (parent as View).visibility = VISIBLE

        val sectionIdList: Array<String> =
            RecommendSections.getInstance(context).getSelectedSectionIds(context)
        for (sectionId: String? in sectionIdList) {
            val sectionItem: SectionItem? = appConfig.sectionAll.sectionMap[sectionId]
            // Skips ids not found in the section map, sections with an empty uid, and sections
            // marked isDisabledShowPage.
            if (sectionItem != null && !TextUtils.isEmpty(sectionItem.uid) && !sectionItem.isDisabledShowPage) {
                val tab: TabLayout.Tab = this.newTab()
                val redCircle: RippleAnimationView =
                    tab.customView!!.findViewById(R.id.redCircle)
                if (sectionItem.hasSelectIcon() && AppUtils.hasRedDot(context, sectionItem)) {
                    redCircle.visibility = VISIBLE
                    redCircle.setRippleEnabled(true)
                } else {
                    redCircle.visibility = GONE
                    redCircle.setRippleEnabled(false)
                }
                tab.setTitle(sectionItem.name)
                val textView = tab.textView as LanguageFontTextView
                textView.setLanguage(pubLang.languageId)
                textView.textSize = 15f
                textView.compoundDrawablePadding = 0
                // handleTabSelected reads this uid back to find the section.
                textView.tag = sectionItem.uid
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                // Passing false adds the tab without selecting it, so no section opens while the
                // tabs are built.
                this.addTab(tab, false)
            }
        }

        // The listener is set after the tabs are added, so adding them fires no selection. Calling
        // this again adds the tabs a second time.
        setOnTabSelectedListener(this)

    }

    private fun goBack() {
        val activity = context as BaseDeeplinkActivity
        // When the activity is not the route's target class, the exit handler runs; otherwise it
        // is an ordinary back press.
        val entry = ActivityRouter.resolve(activity)
        if (!entry.targetClass.isInstance(activity)) {
            ActivityStateManager.getInstance(activity).handleExit(activity)
        } else {
            activity.onBackPressed()
        }
    }
}
