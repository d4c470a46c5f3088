/*
 * Full-page ad shown between articles that only feeds the frequency cap. onCreate reads the ad
 * fields from the cap's article config, and reloadAd resets and counts the cap while the page is
 * visible.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail;

import android.os.Bundle;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.FullSizeFrequencyCap;
import com.ixvevel.np.shared.ads.fragment.FullPageAdFragment;

public class FullSizeArticleAdFragment extends FullPageAdFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_full_size_article;
    }

    /**
     * Loads nothing itself. While the fragment is attached and visible, it resets the article
     * session count and records one ad load and one article impression.
     */
    @Override
    protected void reloadAd() {
        // Without an activity the cap cannot be reached, and a page that is not visible is not
        // counted.
        if (getActivity() != null && isVisible2()) {
            FullSizeFrequencyCap.getInstance(getActivity()).setArticleSessionCount(0);
            FullSizeFrequencyCap.getInstance(getActivity()).recordAdLoaded();
            FullSizeFrequencyCap.getInstance(getActivity()).recordArticleImpression();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ad fields come from the article config of the frequency cap.
        readAdFields(FullSizeFrequencyCap.getInstance(getActivity()).getArticleConfig());
    }
}
