/*
 * Video page of the media pager. On each bind it reads the play URL, the YouTube flag and the
 * share URL from the current VideoItem, or from a bundle when there is no item. If no play URL is
 * known, it requests the video detail from the share URL, and loadVideoInfo fills those fields
 * from the first result. The stored fields are what DetailItemView.playVideo uses: isYoutube picks
 * the branch and videoUrl is sent to the player.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.request.JsonBodyModelRequest;

import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.data.model.article2.VideoItem;
import com.ixvevel.np.data.model.video.VideoStoryItem;
import com.ixvevel.np.data.model.video.VideoListResponse;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.widget.ManagerControlledDownloadImageView;

public class VideoCoverView extends DetailItemView {

    private String detailUrl;
    private boolean youtube;

    public VideoCoverView(Context context, NetworkRequest requestManager, PublicationId publicationId, View primaryView, boolean detailFlag) {
        super(context, requestManager, publicationId, primaryView, detailFlag);
        // Starts as false until a bind or a loaded detail sets it.
        youtube = false;
    }

    @Override
    protected int getLayout() {
        return R.layout.top_detail_cover_image;
    }

    @Override
    protected ItemViewHolder createViewHolder(View root) {
        return new VideoViewHolder(root);
    }

    @Override
    protected ItemViewHolder initViewHolder(View secondaryFrame, View primaryFrame) {
        return new VideoViewHolder(secondaryFrame);
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    private void requestVideoDetail(VideoItem video) {
        // Parses the response into VideoListResponse and passes it to loadVideoInfo. Errors go to
        // this view's onError, which ignores them.
        addRequest(new JsonBodyModelRequest<VideoListResponse>(VideoListResponse.class, video.getShareUrl(), (request, response) -> loadVideoInfo(request, response), this) {
            @Override
            protected VideoListResponse newModelInstance() throws IllegalAccessException, InstantiationException {
                VideoListResponse response = super.newModelInstance();
                response.setAdSource(video.getConfig());
                return response;
            }
        });
    }

    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    private void loadVideoInfo(NetworkResponse nr, VideoListResponse response) {

        // Only the first returned story is used. A null or empty response leaves videoUrl, youtube
        // and detailUrl unchanged.
        if (response != null && !response.getItems().isEmpty()) {
            VideoStoryItem si = response.getItems().get(0);
            videoUrl = si.getPublishUrl();
            youtube = si.hasYouTubeId();
            detailUrl = si.getDeepUrl();
        }


    }

    @Override
    protected void bindViewHolder(ItemViewHolder viewHolder, Bundle data) {
        super.bindViewHolder(viewHolder, data);

        VideoViewHolder vh = (VideoViewHolder) viewHolder;

        ImageInfo imageInfo = null;

        VideoItem feedItem = (VideoItem) getItem();

        // Item fields take priority. The bundle keys "image_url", "video_url" and "is_youtube" are
        // read only when no item is set, and then the image has zero dimensions.
        if (feedItem != null) {
            imageInfo = feedItem.getImage();
            videoUrl = feedItem.getPlayUrl();
            youtube = feedItem.hasYoutubeId();
            detailUrl = feedItem.getShareUrl();
        } else if (data != null) {
            String url = data.getString("image_url");
            imageInfo = new ImageInfo(url, 0, 0, null);
            videoUrl = data.getString("video_url");
            youtube = data.getBoolean("is_youtube");
        }

        vh.imageView.loadImage(imageInfo, getRequestManager().getImageLoader());

        // Without a play URL, the detail request runs only when an item exists, and its result
        // arrives after this bind. The play icon is shown in both cases.
        if (TextUtils.isEmpty(videoUrl)) {
            if (feedItem != null) {
                requestVideoDetail(feedItem);
            }
            vh.videoIcon.setVisibility(View.VISIBLE);
        } else {
            vh.videoIcon.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean isYoutube() {
        return youtube;
    }

    /**
     * Inner, so it can attach the outer view's clickListener to the play icon, whose id also sends
     * taps to playVideo. The height is always 0.75 of the width, and FIT_XY stretches the
     * thumbnail to fit.
     */
    public class VideoViewHolder extends ItemViewHolder {
        public final ManagerControlledDownloadImageView imageView;
        public final View videoIcon;

        public VideoViewHolder(View root) {
            super(root);
            imageView = root.findViewById(R.id.imageView);
            videoIcon = root.findViewById(R.id.videoIconIndicator);
            videoIcon.setOnClickListener(clickListener);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setHeightRatio(0.75f);
        }
    }
}
