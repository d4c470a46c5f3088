/*
 * Runs a search screen: a text field above a container that hosts one child fragment. The child is
 * a trending list when the query is empty and a results fragment otherwise. onCreate calls
 * readArguments, which must set pubLang before the view holder is built, because the holder's init
 * dereferences pubLang. bindViewHolder either runs an immediate search for a passed detailID or
 * shows trending. Searches come from the keyboard search action through performSearch.
 * performSearch validates and tracks the query, then hands it to showResults, which skips a repeat
 * of the last non-empty query and otherwise swaps the child fragment.
 */
package com.ixvevel.np.shared.sections.trending

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.article.parser.ContentUtils
import com.ixvevel.np.core.fragment.BaseFragment
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.ads.fragment.BundleBuilder
import com.ixvevel.np.shared.adcontrol.MasterFeedManager
import com.ixvevel.np.shared.adcontrol.PublicationId
import com.ixvevel.np.shared.appwidget.WidgetDrawables
import com.ixvevel.np.shared.ui.widget.LanguageFontEditText
import com.ixvevel.np.shared.utils.AnalyticsTracker
import com.ixvevel.np.shared.utils.AppUtils

class SearchFragment : BaseFragment<SearchFragment.SearchViewHolder>() {

    /**
     * Set only in readArguments. createSearchArgs and the holder init both use it with !!, so it
     * must be non-null by then.
     */
    private var pubLang: PublicationId? = null
    private var screenPath: String? = null
    private var detailId: String? = null
    /**
     * Holds the query currently shown in the container. Its initial empty value does not block the
     * first showResults("") call, because the skip check in showResults only applies to non-empty
     * text.
     */
    private var lastSearchText: String = ""

    /**
     * Builds the results fragment's arguments. The query also becomes the hint, and "sectionName"
     * is written again after BundleBuilder.putEdition, so "Search" is the final value whatever
     * putEdition does with the bundle.
     */
    private fun createSearchArgs(searchText: String): Bundle {
        val pubLang = pubLang
        val args = Bundle().apply {
            putBoolean("isFromHome", false)
            putBoolean("isFromMainHome", false)
            putString("sectionName", "Search")
            putString("sectionNameEng", "Search")
            putString("sectionID", "Search-01")
            putString("sectionAdCde", "Search-01")

            putString("arg_key_search_query", searchText)
            putString("arg_key_searchview_hint", searchText)
        }
        val searchArgs: Bundle = BundleBuilder.putEdition(args, pubLang!!)
        return searchArgs.apply {
            putString("sectionName", "Search")
            putBoolean("is_from_search", true)
            putString("screenPath", ContentUtils.firstNonEmpty(screenPath, screenName))
        }

    }

    /**
     * pubLang comes from the activity even when there are no arguments. screenPath and detailId
     * stay null if args is null.
     */
    private fun readArguments(args: Bundle?) {
        pubLang = PublicationId.fromContext(activity)
        args ?: return
        screenPath = args.getString("screenPath")
        detailId = args.getString("detailID")
    }

    private fun performSearch() {
        // Returns quietly when the base fragment reports it is not ready.
        if (isNotReady) {
            return
        }
        val searchText = ContentUtils.trimText(viewHolder.searchView.text.toString())
        // A query that is empty after trimming only shows the feed's toast text. The container and
        // lastSearchText stay as they were.
        if (TextUtils.isEmpty(searchText)) {
            AppUtils.showToastText(context,
                MasterFeedManager.getFeedState(requireActivity()).toastTypeASearch
            )
            return
        }
        // Each accepted search sends two analytics events, both with the raw trimmed keyword
        // inside the label.
        AnalyticsTracker.trackEvent(context, "Search-Keyword-$searchText")
        AnalyticsTracker.trackEventWithCategory(
            context,
            "Search-Keyword",
            "Tap",
            "searchquery-$searchText"
        )
        // Dropping focus fires the holder's focus listener, which hides the keyboard.
        viewHolder.searchView.clearFocus()
        showResults(searchText)
    }

    private fun showResults(searchText: String) {
        // Searching "rain" twice in a row stops here the second time. Clearing the field sets
        // lastSearchText to "", so searching "rain" again after that rebuilds the results.
        if (!TextUtils.isEmpty(searchText) && searchText == lastSearchText) {
            return
        }
        viewHolder.fragmentContainer.removeAllViews()
        val fragment: Fragment
        if (TextUtils.isEmpty(searchText)) {
            fragment = TrendingSearchFragment()
            // The trending fragment receives this fragment's own argument bundle unchanged.
            fragment.arguments = arguments
        } else {
            fragment = SearchNewsFragment()
            fragment.arguments = createSearchArgs(searchText)
        }
        lastSearchText = searchText
        val childManager = childFragmentManager
        // commitAllowingStateLoss lets the swap run even after the state is saved. The cost is
        // that the transaction may be lost if the state is later restored.
        childManager.beginTransaction().replace(viewHolder.fragmentContainer.id, fragment).commitAllowingStateLoss()
    }

    override fun hasBackButton(): Boolean {
        return true
    }

    override fun createViewHolder(view: View): SearchViewHolder {
        return SearchViewHolder(view)
    }

    override fun getNavigationIcon(): Int {
        return WidgetDrawables.getBackArrowIcon(activity)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_search
    }

    override fun bindViewHolder(fragmentViewHolder: SearchViewHolder, savedInstanceState: Bundle?) {
        // Works through the viewHolder property rather than the fragmentViewHolder parameter.
        val holder = viewHolder
        holder.clearButton.setOnClickListener(this)
        holder.searchView.hint = MasterFeedManager.getFeedState(requireActivity()).searchViewHint
        holder.searchView.requestFocus()
        // A passed detailID fills the field and starts a search at once. Without one, the screen
        // opens on trending.
        if (!detailId.isNullOrEmpty()) {
            holder.searchView.setText(detailId)
            performSearch()
        } else {
            showResults("")
        }
    }

    override fun onClick(v: View) {
        // Clearing only acts when there is text. Setting it to "" also makes the text watcher hide
        // this button.
        if (v.id == R.id.clear_text) {
            if (!TextUtils.isEmpty(viewHolder.searchView.text)) {
                viewHolder.searchView.setText("")
                showResults("")
            }

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments(arguments)
    }

    /**
     * Its init reads pubLang, so readArguments in onCreate must already have run.
     */
    inner class SearchViewHolder(fragmentView: View) : ViewHolder(fragmentView) {
        val searchView: LanguageFontEditText
        val clearButton: ImageView
        val fragmentContainer: FrameLayout

        init {
            searchView = fragmentView.findViewById<LanguageFontEditText>(R.id.search_view)!!
            clearButton = fragmentView.findViewById<ImageView>(R.id.clear_text)!!
            fragmentContainer = fragmentView.findViewById<FrameLayout>(R.id.fragment_container)!!
            val lang = pubLang
            searchView.setLanguage(lang!!.languageId)
            // Starts hidden. afterTextChanged below shows it only while the field holds text.
            clearButton.visibility = View.GONE
            searchView.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                onSearchFocusChange(view, hasFocus)
            }
            searchView.setOnEditorActionListener { v, actionId, event ->
                onSearchEditorAction(v, actionId, event)
            }
            searchView.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    if (TextUtils.isEmpty(s)) {
                        clearButton.visibility = View.GONE
                    } else {
                        clearButton.visibility = View.VISIBLE
                    }
                }

            })
        }

        /**
         * Only losing focus matters here, and it hides the soft keyboard.
         */
        private fun onSearchFocusChange(view: View, hasFocus: Boolean) {
            if (!hasFocus) {
                AppUtils.hideKeyboard(view)
            }
        }

        private fun onSearchEditorAction(textView: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
            return handleImeAction(actionId)
        }

        /**
         * Only the search action is consumed. Returning false leaves every other IME action to the
         * default handling.
         */
        private fun handleImeAction(actionId: Int): Boolean {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch()
                return true
            }
            return false
        }

    }

}
