/*
 * Shows MediaConfig items as thumbnail rows and plays video inline in a chosen row, acting as the
 * player's IMediaStatus listener. Each row is bound from the Stream that ConfigLoader holds for
 * the item's id. loadVideo starts playback into a row's texture and ad panel and records currPos,
 * which onStatus uses to pick the next row and onVideoSizeChanged uses to resize the playing row.
 * resume reattaches the running player without restarting it. onAttachedToRecyclerView must run
 * before any of these, since they read recyclerView.
 */
package in.slike.player.ui.models;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import in.slike.player.ui.R;
import in.slike.player.v3.SlikePlayer3;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.MediaStatusNotifier;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.configs.PolicyConfig;
import in.slike.player.v3core.mdos.AdObject;
import in.slike.player.v3core.ui.AspectRatioFrameLayout;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;
import in.slike.player.v3core.utils.Volley;

import java.util.Locale;

public class ThumbListItemAdapter extends PagedListAdapter<MediaConfig, ThumbListItemAdapter.ThumbItemViewHolder> implements IMediaStatus {
    /**
     * Position of the row last passed to loadVideo; resume leaves it unchanged.
     */
    private int currPos = 0;
    private RecyclerView recyclerView;
    /**
     * Target size for thumbnail requests in onBindViewHolder, computed by CoreUtilsBase.dp2px from
     * the device width and from 260.
     */
    private int nW, nH;

    public ThumbListItemAdapter(Context context) {
        super(DIFF_CALLBACK);
        nW = (int) CoreUtilsBase.dp2px(context.getResources(), CoreUtilsBase.getDeviceWidth());
        nH = (int) CoreUtilsBase.dp2px(context.getResources(), 260);
    }

    /**
     * The input is divided by 1,000,000 to get seconds; onBindViewHolder passes duration times
     * 1000, so a duration of 125000 gives 125 s and "02:05", while 3725000 gives "01:02:05".
     * Exactly 3600 s is not above the limit and prints "60:00"; zero prints "--:--".
     */
    protected String getVidTime(long millis) {
        if (millis == 0) {
            return "--:--";
        }
        millis = millis / 1000000;
        if (millis > (60 * 60)) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", millis / 3600, (millis % 3600) / 60, (millis % 60));
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d", (millis / 60), (millis % 60));
        }

    }

    /**
     * Returns silently on -1, a position past the list, a null item or a row for which
     * recyclerView.f0 yields null; currPos is set only after all these checks pass, just before
     * playback starts with this adapter as listener.
     */
    public void loadVideo(int pos) {
        if (pos == -1) return;
        if(pos >= getCurrentList().size()) return;
        MediaConfig mConfig = getCurrentList().get(pos);
        if(mConfig == null) return;
        ThumbItemViewHolder viewHolder = (ThumbItemViewHolder) recyclerView.f0(pos);
        if(viewHolder == null) return;
        currPos = pos;
        SlikePlayer3.playMedia(new RenderingObjects(viewHolder.textureView, viewHolder.adPanel, viewHolder.frameLayout), new MediaConfig[]{mConfig}, new Pair(0, 0L), this);
        // 300 ms later the stream is read again, and the main panel is shown only for a stream
        // that is not audio-only and whose panel onViewDetachedFromWindow left GONE.
        recyclerView.postDelayed(() -> {
            Stream stream = ConfigLoader.get().getStream(mConfig.getId());
            if(stream != null && stream.getAudioOnly() != 1 && viewHolder.mainLayout.getVisibility() == View.GONE) {
                viewHolder.mainLayout.setVisibility(View.VISIBLE);
            }
        }, 300);

    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * Items match when their ids are equal ignoring case, and their contents match when equals
     * says so.
     */
    private static DiffUtil.ItemCallback<MediaConfig> DIFF_CALLBACK = new DiffUtil.ItemCallback<MediaConfig>() {

        @Override
        public boolean areItemsTheSame(@NonNull MediaConfig oldItem, @NonNull MediaConfig newItem) {
            return oldItem.getId().equalsIgnoreCase(newItem.getId());
        }

        @Override
        @SuppressLint("DiffUtilEquals")
        public boolean areContentsTheSame(@NonNull MediaConfig oldItem, @NonNull MediaConfig newItem) {
            return oldItem.equals(newItem);
        }

    };

    @Override
    public void onStatus(int status, Status description) {
        // Status 4 resumes playback through the player service, status 12 moves on to another row,
        // and every other code is ignored.
        if (status == 4) {
            SlikePlayer3.getPlayerService().play();
        } else if (status == 12) {
            // at the end of the list playback wraps around to the first item
            if (currPos >= getCurrentList().size() - 1) {
                // With five items and currPos 4 this goes to 0, while currPos 2 goes to 3.
                recyclerView.s1(0);
            } else {
                recyclerView.s1(currPos + 1);
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

        // Resizes only the row at currPos, so after a resume on another row the ratio lands on the
        // row last loaded; 1920 by 1080 gives about 1.78.
        ThumbItemViewHolder viewHolder = (ThumbItemViewHolder) recyclerView.f0(currPos);
        if (viewHolder == null) return;
        viewHolder.frameLayout.setAspectRatio((float) width / (float) height);
    }

    @Override
    public void onError(SAException source) {

    }

    @Override
    public void onCues(Object cue) {
        // This and the other callbacks with bodies forward to MediaStatusNotifier with this
        // adapter as the source.
        MediaStatusNotifier.onMediaData(this, cue);
    }

    @Override
    public AdObject onAdFor(@NonNull MediaConfig content, int type, long time) {
        return MediaStatusNotifier.createAdObject(this, content, type, time);
    }

    @Override
    public void onAdStatus(AdsStatus status) {
        MediaStatusNotifier.onAdsStatus(this, status);
    }

    @Override
    public Pair getAuthToken(@NonNull MediaConfig mediaConfig) {
        return MediaStatusNotifier.getMediaPair(this, mediaConfig);
    }

    @Override
    public PolicyConfig onPolicyConfig(MediaConfig config) {
        return MediaStatusNotifier.getPolicyConfig(this, config);
    }

    @Override
    public void onVolumeChanged(float volume) {

    }

    @Override
    public void onPlayerReady(boolean playerReady) {
        MediaStatusNotifier.setMediaEnabled(this, playerReady);
    }

    @Override
    public PendingIntent onPendingIntent(MediaConfig mediaConfig) {
        return MediaStatusNotifier.createNotificationIntent(this, mediaConfig);
    }

    @Override
    public Pair onContainerRequired() {
        return MediaStatusNotifier.getPlaybackPair(this);
    }

    /**
     * Reattaches the running player to the row's surface and this listener; like loadVideo it
     * quits silently for a null item or an unlaid row.
     */
    public void resume(int pos) {
        if(pos == -1) return;
        if(pos >= getCurrentList().size()) return;
        MediaConfig mConfig = getCurrentList().get(pos);
        if(mConfig == null) return;
        // The stream is fetched before the row check, and a null stream only skips the panel
        // reveal; the surface and listener are still set.
        Stream stream = ConfigLoader.get().getStream(mConfig.getId());
        ThumbItemViewHolder viewHolder = (ThumbItemViewHolder) recyclerView.f0(pos);
        if(viewHolder == null) return;

        if(stream != null && stream.getAudioOnly() != 1 && viewHolder.mainLayout.getVisibility() == View.GONE) {
            viewHolder.mainLayout.setVisibility(View.VISIBLE);
        }
        SlikePlayer3.getPlayerService().setSurface(viewHolder.textureView);
        SlikePlayer3.getPlayerService().addListener(this);
    }

    /**
     * Changes visibility only when it differs from the requested state, hiding with GONE rather
     * than INVISIBLE.
     */
    protected void showView(View view, boolean status) {
        if (status && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        } else if (!status && view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMute(boolean volume) {
        MediaStatusNotifier.setMediaFlag(this, volume);
    }

    @Override
    public void onPromptScreenShow() {
        MediaStatusNotifier.onMediaReset(this);
    }

    /**
     * Looks up the row's views once per inflation; only frameLayout is null-checked before being
     * configured.
     */
    class ThumbItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgThumb;

        public AspectRatioFrameLayout frameLayout;
        public FrameLayout mainLayout;
        public TextView txtLine1, txtLine2, txtLine3;
        public ProgressBar progressBar;
        public FrameLayout adPanel;
        public TextureView textureView;

        public ThumbItemViewHolder(@NonNull View itemView) {
            super(itemView);

            imgThumb = itemView.findViewById(R.id.imgThumb);
            txtLine1 = itemView.findViewById(R.id.txt_line1);
            txtLine2 = itemView.findViewById(R.id.txt_line2);
            txtLine3 = itemView.findViewById(R.id.txt_line3);

            mainLayout = itemView.findViewById(R.id.mainPanel);
            adPanel = itemView.findViewById(R.id.adPanel);
            frameLayout = itemView.findViewById(R.id.contentPanel);
            textureView = itemView.findViewById(R.id.surfaceView);
            if (frameLayout != null) {
                frameLayout.setResizeMode(0);
            }
            progressBar = itemView.findViewById(R.id.item_progress);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbItemViewHolder holder, int position) {

        // When ConfigLoader has no Stream for this id, nothing is rebound, so a recycled holder
        // keeps its earlier content.
        MediaConfig mediaConfig = getItem(position);
        Stream stream = ConfigLoader.get().getStream(mediaConfig.getId());

        if(stream != null) {
            String tLink = "";

            // The image source is chosen in order poster, wave, thumb; when all are empty the
            // podcast icon is set and no request is made.
            if (!TextUtils.isEmpty(stream.getPoster())) {
                tLink = stream.getPoster();
            } else if (!TextUtils.isEmpty(stream.getWave())) {
                tLink = stream.getWave();
            } else if (!TextUtils.isEmpty(stream.getThumb())) {
                tLink = stream.getThumb();
            } else {
                holder.imgThumb.setImageResource(R.drawable.ic_podcast);
            }

            if (!TextUtils.isEmpty(tLink)) {
                Volley.get().getImageLoader().get(tLink, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // The bitmap is set through post so it is applied on the view's own
                        // thread.
                        holder.imgThumb.post(() -> holder.imgThumb.setImageBitmap(response.getBitmap()));
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }, nW, nH, ImageView.ScaleType.CENTER_INSIDE);
            }

            holder.txtLine1.setText(stream.getName());
            holder.txtLine2.setText(stream.getVendor_name());
            // Multiplying by 1000 matches getVidTime's division by 1,000,000, so the shown time is
            // duration divided by 1000 in seconds.
            holder.txtLine3.setText(getVidTime(stream.getDuration() * 1000L));
        }
    }

    @Override
    public ThumbItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // attachToRoot is false because RecyclerView attaches the row itself.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.thumb_list_item, parent, false);

        return new ThumbItemViewHolder(view);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ThumbItemViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Hiding the main panel when a row leaves the window is what loadVideo and resume undo
        // when they find it GONE.
        holder.mainLayout.setVisibility(View.GONE);
    }

    @Override
    public String getMsgForID(int id) {
        // Status text for an id is looked up through MediaStatusNotifier with this adapter as the
        // source.
        return MediaStatusNotifier.getStatusString(this, id);
    }
}
