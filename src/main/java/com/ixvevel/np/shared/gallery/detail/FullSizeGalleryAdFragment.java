/*
 * A full-page gallery ad screen built on FullPageAdFragment that adds a title bar with a back icon
 * to the inherited ad layout. onCreate reads ad fields from the FullSizeFrequencyCap gallery
 * config before any view exists. createViewHolder then builds the holder, which wires the back
 * icon and sets the title's language. bindViewHolder fills the title text after the superclass
 * bind. reloadAd loads no ad: it only resets the gallery session count and records an impression.
 */
package com.ixvevel.np.shared.gallery.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.FullSizeFrequencyCap;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.ads.fragment.FullPageAdFragment;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

public class FullSizeGalleryAdFragment extends FullPageAdFragment {

    @Override
    protected void reloadAd() {
        // Both calls are skipped without an attached activity, which getInstance receives as its
        // argument; the count is zeroed before the impression is recorded.
        if (getActivity() != null && isVisible2()) {
            FullSizeFrequencyCap.getInstance(getActivity()).setGallerySessionCount(0);
            FullSizeFrequencyCap.getInstance(getActivity()).recordGalleryImpression();
        }
    }

    public class FullSizeGalleryAdHolder extends FullPageAdFragment.FullPageAdHolder {

        private final LanguageFontTextView titleView;
        private final ImageView backIcon;

        FullSizeGalleryAdHolder(View view) {
            super(view);
            titleView = (LanguageFontTextView) view.findViewById(R.id.title);
            backIcon = (ImageView) view.findViewById(R.id.back_icon);
            // The holder is an inner class so it can register the outer fragment as the back
            // icon's click listener and read that fragment's publicationId.
            backIcon.setOnClickListener(FullSizeGalleryAdFragment.this);
            titleView.setLanguage(FullSizeGalleryAdFragment.this.publicationId.languageId);
        }

    }

    @Override
    public FullSizeGalleryAdHolder getViewHolder() {
        // The cast relies on createViewHolder, which only builds FullSizeGalleryAdHolder
        // instances.
        return (FullSizeGalleryAdHolder) super.getViewHolder();
    }

    @Override
    protected void bindViewHolder(BaseFragment.ViewHolder holder, Bundle state) {
        super.bindViewHolder(holder, state);
        String titleMsg = getString(R.string.gallery_ad_title);
        getViewHolder().titleView.setText(titleMsg);
    }

    @Override
    protected BaseFragment.ViewHolder createViewHolder(View contentView) {
        return new FullSizeGalleryAdHolder(contentView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_full_size_gallery_ad;
    }

    @Override
    public void onClick(View v) {
        // Any click other than the back icon goes to the superclass handler; a back click is
        // dropped when no activity is attached.
        if (v.getId() == R.id.back_icon) {
            if (getActivity() != null) getActivity().onBackPressed();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readItemAdFields(FullSizeFrequencyCap.getInstance(getActivity()).getGalleryConfig());
    }
}
