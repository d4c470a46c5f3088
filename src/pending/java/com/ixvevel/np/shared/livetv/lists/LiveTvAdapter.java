package com.ixvevel.np.shared.livetv.lists;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvevel.np.core.widget.NPNetworkImageView;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.data.model.livetv.ChannelInfo;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.appwidget.WidgetDrawables;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Horizontal channel list that marks at most one row "now playing" and forwards video and audio
 * taps to the listener.
 */
public class LiveTvAdapter extends ListAdapter<ChannelInfo> implements SelectionHost {
  private final PublicationId languageConfig;
  private final OnItemClickListener listener;
  /**
   * -1 means no row is selected.
   */
  private int selectedIndex = -1;

  public LiveTvAdapter(PublicationId languageConfig, OnItemClickListener listener) {
    super(R.layout.item_livetv_horizontal_list);
    this.languageConfig = languageConfig;
    this.listener = listener;
  }

  private void dispatchClick(int type, ChannelInfo ci) {
    if (listener != null) {
      listener.onItemClick(type, ci);
    }
  }

  /**
   * Matches on channel id with case ignored, and returns -1 for a null info, an empty id or no
   * match. Every listed item must have a non-null channel id.
   */
  public int indexOf(ChannelInfo info) {
    if (info != null && !TextUtils.isEmpty(info.getChannelId())) {
      int sz = getItemCount();
      for (int i = 0; i < sz; i++) {
        ChannelInfo ci = getItem(i);
        if (ci.getChannelId().equalsIgnoreCase(info.getChannelId())) {
          return i;
        }
      }
    }
    return -1;
  }

  @Override
  public void bindItem(SingleTypeAdapter.ItemHolder holder, int position, ChannelInfo item) {
    super.bindItem(holder, position, item);

    LiveTvViewHolder h = (LiveTvViewHolder) holder;

    if (!TextUtils.isEmpty(item.getImageUrl())) {
      h.imageView.loadImage(item.getImageUrl(), getNetworkManager().getImageLoader());
      h.imageView.setVisibility(View.VISIBLE);

    } else {
      // INVISIBLE rather than GONE keeps the image's space so row layout stays the same with or
      // without a picture.
      h.imageView.setVisibility(View.INVISIBLE);
    }
    h.imageView.requestLayout();

    h.titleView.setText(item.getCaption());
    // Both views are always hidden for this list, and bindItem resets them on every bind.
    h.nowShowingView.setVisibility(View.GONE);
    h.timingView.setVisibility(View.GONE);

    // Click type handed to the listener: 101 for the channel/video, 102 for audio
    h.parentView.setTag(R.id.epaper_tag_type, 101);
    // onClick reads back this type and item tag pair, so every clickable view needs both tags set.
    h.parentView.setTag(R.id.epaper_tag_value, item);

    h.videoContainer.setTag(R.id.epaper_tag_type, 101);
    h.videoContainer.setTag(R.id.epaper_tag_value, item);

    h.audioContainer.setTag(R.id.epaper_tag_type, 102);
    h.audioContainer.setTag(R.id.epaper_tag_value, item);

    LocalizedStrings localizedStrings =
        MasterFeedManager.getFeedState(h.audioTextView.getContext());
    h.videoTextView.setText(localizedStrings.getVideoLabel());
    // A channel counts as listenable if it is flagged audio or has a radio URL. The audio
    // container is tagged 102 in either case, so taps still reach the listener when audio is
    // unavailable.
    if (item.isAudio() || !TextUtils.isEmpty(item.getRadioUrl())) {
      h.audioIconView.setImageResource(R.drawable.livetv_listing_listen);
      h.audioTextView.setText(localizedStrings.getAudioLabel());
      h.audioTextView.setTextColor(h.audioTextView.getResources().getColor(R.color.live_tv_red));
      h.audioContainer.setBackgroundResource(R.drawable.live_tv_red_border);

    } else {
      h.audioIconView.setImageResource(R.drawable.livetv_listing_listen_no_audio);
      h.audioTextView.setText(localizedStrings.getAudioUnavailableLabel());
      h.audioTextView.setTextColor(Color.GRAY);
      h.audioContainer.setBackgroundResource(R.drawable.live_tv_grey_border);
    }

    // Only the row at selectedIndex shows the label, and the else branch clears it from recycled
    // holders.
    if (position == selectedIndex) {
      h.nowPlayingView.setText(localizedStrings.getNowPlayingLabel());
      h.nowPlayingView.setVisibility(View.VISIBLE);
    } else {
      h.nowPlayingView.setVisibility(View.GONE);
    }
  }

  @Override
  public SingleTypeAdapter.ItemHolder createHolder(
      Context context, ViewGroup parent, int layoutId, int viewType) {
    return new LiveTvViewHolder(layoutId, context, parent, languageConfig);
  }

  @Override
  public void setSelectedIndex(int selectedIndex) {
    // The old row is refreshed so its label goes away. When nothing was selected before, oi is -1
    // and that refresh targets -1.
    int oi = this.selectedIndex;
    this.selectedIndex = selectedIndex;
    notifyItemChanged(oi);
    // Clearing the selection with -1 skips refreshing a new row.
    if (this.selectedIndex != -1) {
      notifyItemChanged(this.selectedIndex);
    }
  }

  public interface OnItemClickListener {
    void onItemClick(int type, ChannelInfo info);
  }

  public class LiveTvViewHolder extends SingleTypeAdapter.ItemHolder
      implements View.OnClickListener {
    private final View parentView;
    private final NPNetworkImageView imageView;
    private final LanguageFontTextView nowShowingView;
    private final LanguageFontTextView nowPlayingView;
    private final TextView timingView;
    private final LanguageFontTextView titleView;
    private final View videoContainer;
    private final LanguageFontTextView videoTextView;
    private final View audioContainer;
    private final LanguageFontTextView audioTextView;
    private final ImageView audioIconView;

    protected LiveTvViewHolder(
        int layoutId, Context context, ViewGroup parent, PublicationId publicationId) {
      super(layoutId, context, parent);
      parentView = findView(R.id.vw_parent);
      imageView = (NPNetworkImageView) findView(R.id.imageView);
      nowShowingView = (LanguageFontTextView) findView(R.id.tv_now_showing);
      nowShowingView.setLanguage(publicationId.languageId);
      nowPlayingView = (LanguageFontTextView) findView(R.id.tv_now_playing);
      timingView = (TextView) findView(R.id.tv_timing);
      titleView = (LanguageFontTextView) findView(R.id.tv_title);
      titleView.setLanguage(publicationId.languageId);
      videoContainer = findView(R.id.vw_video);
      videoTextView = (LanguageFontTextView) findView(R.id.tv_video);
      videoTextView.setLanguage(publicationId.languageId);
      audioContainer = findView(R.id.vw_audio);
      audioTextView = (LanguageFontTextView) findView(R.id.tv_audio);
      audioTextView.setLanguage(publicationId.languageId);
      parentView.setOnClickListener(this);
      videoContainer.setOnClickListener(this);
      audioContainer.setOnClickListener(this);
      audioIconView = (ImageView) findView(R.id.tv_audio_icon);
      imageView.setSkipTransition(true);
      imageView.setDefaultImageResId(WidgetDrawables.getImagePlaceholderIcon(context));
    }

    @Override
    public void onClick(View v) {
      // Unboxing assumes the type tag is set. bindItem sets it on all three views that use this
      // listener.
      int type = (int) v.getTag(R.id.epaper_tag_type);
      ChannelInfo channelInfo = (ChannelInfo) v.getTag(R.id.epaper_tag_value);
      dispatchClick(type, channelInfo);
    }
  }
}
