/*
 * Binds a paged list of media configs to audio list rows. Each bind looks up the item's stream
 * through ConfigLoader, then fills in name, vendor, duration and a Volley-loaded poster. The view
 * tag is used to drop results that arrive after the row has been rebound. The play, pause and
 * progress overlay follows the shared player's current item and last status, via updateStatus into
 * handleState. Items count as the same when their ids match ignoring case.
 */
package in.slike.player.ui.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import in.slike.player.ui.R;
import in.slike.player.v3.SlikePlayer3;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IStreamListener;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.StreamListenerNotifier;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.SAException;
import in.slike.player.v3core.utils.Volley;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AudioItemAdapter extends PagedListAdapter<MediaConfig, AudioItemAdapter.AudioItemViewHolder> {

    /**
     * Maximum size passed to Volley's ImageLoader for posters, computed once in the constructor.
     */
    private int thumbWidth, thumbHeight;

    /**
     * getId must be non-null for both items; otherwise equalsIgnoreCase throws.
     */
    private static DiffUtil.ItemCallback<MediaConfig> DIFF_CALLBACK = new DiffUtil.ItemCallback<MediaConfig>() {
        @Override
        public boolean areItemsTheSame(@NonNull MediaConfig oldData, @NonNull MediaConfig newData) {
            return oldData.getId().equalsIgnoreCase(newData.getId());
        }

        @SuppressLint("DiffUtilEquals")
        @Override
        public boolean areContentsTheSame(@NonNull MediaConfig oldData, @NonNull MediaConfig newData) {
            // A row is rebound for changed content only when MediaConfig.equals reports a
            // difference.
            return oldData.equals(newData);
        }
    };

    public AudioItemAdapter(Context context) {
        super(DIFF_CALLBACK);
        thumbWidth = (int) CoreUtilsBase.dp2px(context.getResources(), CoreUtilsBase.getDeviceWidth());
        thumbHeight = (int) CoreUtilsBase.dp2px(context.getResources(), 260);
    }

    /**
     * Each view's visibility is written only when it differs from the target, and only the
     * VISIBLE/GONE pair is tested, so a view left INVISIBLE is never changed.
     */
    private void handleState(AudioItemViewHolder holder, int state) {
        //0 = hide all; 1 = show play icon; 2 = show pause icon; 3 = show progress bar

        if (state == 0) {
            if (holder.thumbContainer.getVisibility() == View.VISIBLE)
                holder.thumbContainer.setVisibility(View.GONE);
            if (holder.imgPause.getVisibility() == View.VISIBLE)
                holder.imgPause.setVisibility(View.GONE);
            if (holder.imgPlay.getVisibility() == View.VISIBLE)
                holder.imgPlay.setVisibility(View.GONE);
            if (holder.progressBar.getVisibility() == View.VISIBLE)
                holder.progressBar.setVisibility(View.GONE);
        } else if (state == 1) {
            if (holder.thumbContainer.getVisibility() == View.GONE)
                holder.thumbContainer.setVisibility(View.VISIBLE);
            if (holder.imgPause.getVisibility() == View.VISIBLE)
                holder.imgPause.setVisibility(View.GONE);
            if (holder.imgPlay.getVisibility() == View.GONE)
                holder.imgPlay.setVisibility(View.VISIBLE);
            if (holder.progressBar.getVisibility() == View.VISIBLE)
                holder.progressBar.setVisibility(View.GONE);
        } else if (state == 2) {
            if (holder.thumbContainer.getVisibility() == View.GONE)
                holder.thumbContainer.setVisibility(View.VISIBLE);
            if (holder.imgPause.getVisibility() == View.GONE)
                holder.imgPause.setVisibility(View.VISIBLE);
            if (holder.imgPlay.getVisibility() == View.VISIBLE)
                holder.imgPlay.setVisibility(View.GONE);
            if (holder.progressBar.getVisibility() == View.VISIBLE)
                holder.progressBar.setVisibility(View.GONE);
        } else if (state == 3) {
            if (holder.thumbContainer.getVisibility() == View.GONE)
                holder.thumbContainer.setVisibility(View.VISIBLE);
            if (holder.imgPause.getVisibility() == View.VISIBLE)
                holder.imgPause.setVisibility(View.GONE);
            if (holder.imgPlay.getVisibility() == View.VISIBLE)
                holder.imgPlay.setVisibility(View.GONE);
            if (holder.progressBar.getVisibility() == View.GONE)
                holder.progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void updateStatus(MediaConfig mediaConfig, AudioItemViewHolder holder) {

        // Rows for anything other than the current item, or with no player, get state 0. For the
        // current item, status 5 shows pause, 7 shows play, and every other status, including a
        // null one, shows the progress bar.
        if (SlikePlayer3.getPlayer() != null) {
            if (SlikePlayer3.getPlayer().getCurrentPlaying().getId().equalsIgnoreCase(mediaConfig.getId())) {
                Status p = SlikePlayer3.getPlayer().getLastStatus();
                if (p != null) {
                    int state = p.currentState;
                    if (state == 5) {
                        handleState(holder, 2);
                    } else if (state == 7) {
                        handleState(holder, 1);
                    } else if (state == 8) {
                        handleState(holder, 3);
                    } else {
                        handleState(holder, 3);
                    }
                } else {
                    handleState(holder, 3);

                }
            } else {
                handleState(holder, 0);
            }
        } else {
            handleState(holder, 0);
        }
    }

    /**
     * With placeholders enabled, PagedListAdapter returns null for a position whose page is not
     * loaded yet.
     */
    public MediaConfig getItemAt(int pos) {
        return getItem(pos);
    }

    /**
     * PagedList.snapshot returns an immutable list of the items loaded at the time of the call.
     */
    public List<MediaConfig> getSnapshot() {
        return getCurrentList().snapshot();
    }

    /**
     * Expects microseconds; bind passes the stream duration times 1000. For example, 125,000
     * becomes 125,000,000, then 125 s and "02:05". Exactly 3600 s is not above 3600 and prints
     * "60:00", while 3725 s prints "01:02:05".
     */
    protected String getVidTime(long duration) {
        if (duration == 0)
            return "--:--";

        // Integer division truncates sub-second remainders.
        duration = duration / 1000000;
        String time = "";
        if (duration > 3600) {
            time = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                    duration / 3600, (duration % 3600) / 60, (duration % 60));

        } else {
            time = String.format(Locale.getDefault(), "%02d:%02d", (duration / 60), duration % 60);
        }

        return time;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull AudioItemViewHolder holder, int position) {
        MediaConfig media = getItem(position);
        // The tag records which media this holder currently shows; both async callbacks compare
        // against it.
        holder.itemView.setTag(media.getId());
        ConfigLoader.get().getStream(media.getId(), null, new IStreamListener() {
            @Override
            public void onStreamLoaded(Stream data, SAException error) {
                // The stream may load after the holder was recycled for another item, so results
                // for a stale id are ignored.
                if (data != null && media.getId().equals(holder.itemView.getTag())) {
                    String poster = "";
                    // Prefers the poster, then the thumb; only when both are empty is the
                    // placeholder drawable set.
                    if (!TextUtils.isEmpty(data.getPoster()))
                        poster = data.getPoster();
                    else if (!TextUtils.isEmpty(data.getThumb()))
                        poster = data.getThumb();
                    else
                        holder.imgThumb.setImageResource(R.drawable.ic_podcast);

                    if (!TextUtils.isEmpty(poster)) {
                        // Volley's ImageLoader can call onResponse immediately with a null bitmap
                        // while the request is in flight, and again once the image is decoded.
                        Volley.get().getImageLoader().get(poster, new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                // The tag is checked again inside the posted runnable because the
                                // row can be rebound between the response and the run.
                                holder.imgThumb.post(() -> {
                                    if (media.getId().equals(holder.itemView.getTag()))
                                        holder.imgThumb.setImageBitmap(response.getBitmap());
                                });
                            }

                            // Errors are ignored, so the row keeps whatever image it already had.
                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        }, thumbWidth, thumbHeight, ImageView.ScaleType.CENTER_INSIDE);

                    }

                    holder.txtLine1.setText(data.getName());
                    holder.txtLine2.setText(data.getVendor_name());
                    // The long literal makes the multiplication long, so large durations don't
                    // overflow int.
                    holder.txtLine3.setText(getVidTime(data.getDuration() * 1000L));

                    // The overlay is set only at bind time; a player status change shows only
                    // after the row is rebound.
                    updateStatus(media, holder);
                }

            }

            @Override
            public void onStreamLoaded(ArrayList data, SAException error) {
                // The list form of the stream callback is passed to StreamListenerNotifier
                // together with its data and error.
                StreamListenerNotifier.notifyStreamListError(this, data, error);
            }
        });
    }

    @NonNull
    @Override
    public AudioItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.audio_list_item, parent, false);
        return new AudioItemViewHolder(view);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull AudioItemViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * A non-static inner class, so each holder keeps a reference to the adapter; view lookups are
     * done once per holder rather than on every bind.
     */
    class AudioItemViewHolder extends RecyclerView.ViewHolder {

        public TextView txtLine1;
        public TextView txtLine2;
        public TextView txtLine3;
        public ImageView imgThumb;
        public ImageView imgPlay;
        public ImageView imgPause;
        public RelativeLayout thumbContainer;
        public ProgressBar progressBar;

        public AudioItemViewHolder(View view) {
            super(view);

            imgThumb = view.findViewById(R.id.imgThumb);
            imgPlay = view.findViewById(R.id.play_img);
            imgPause = view.findViewById(R.id.pause_img);
            txtLine1 = view.findViewById(R.id.txt_line1);
            txtLine2 = view.findViewById(R.id.txt_line2);
            txtLine3 = view.findViewById(R.id.txt_line3);
            thumbContainer = view.findViewById(R.id.imgThumbContainer);
            progressBar = view.findViewById(R.id.progress);
        }
    }

}
