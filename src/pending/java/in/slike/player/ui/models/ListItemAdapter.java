/*
 * Binds paged MediaConfig items to list rows whose content comes from streams cached in
 * ConfigLoader, keyed by each item's id. Each bind looks up the stream. Without one the row is
 * reset to a placeholder; otherwise title, vendor and duration are filled in and the thumbnail is
 * fetched through Volley's ImageLoader. The RecyclerView captured on attach is shared with the
 * popup-menu and download handlers, which report clicks through ItemClickSupport with the bound
 * position.
 */
package in.slike.player.ui.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import in.slike.player.ui.R;
import in.slike.player.ui.views.PlayGifView;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.Volley;

import java.util.Locale;

public class ListItemAdapter extends PagedListAdapter<MediaConfig, ListItemAdapter.ItemViewHolder> {

    private int thumbSize;

    /**
     * Items count as the same when their ids match ignoring case. A same item whose MediaConfig is
     * not equal gets a change update.
     */
    private static DiffUtil.ItemCallback<MediaConfig> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<MediaConfig>() {
                @Override
                public boolean areItemsTheSame(
                        MediaConfig oldItem, MediaConfig newItem) {
                    return oldItem.getId().equalsIgnoreCase(newItem.getId());
                }
                @SuppressLint("DiffUtilEquals")
                @Override
                public boolean areContentsTheSame(
                        MediaConfig oldItem, MediaConfig newItem) {
                    return oldItem.equals(newItem);
                }
            };

    public ListItemAdapter(Context context) {
        super(DIFF_CALLBACK);
        // Thumbnails are requested as a square of 55 dp, converted to pixels for this device's
        // screen density.
        thumbSize = (int) CoreUtilsBase.dp2px(context.getResources(), 55);
    }

    /**
     * Treats the argument as microseconds. 3,725,000,000 gives 3725 s, which is over 3600 and
     * prints "Duration 01:02:05"; 0 prints "--:--". Exactly 3600 s is not over the limit and
     * prints "Duration 60:00".
     */
    protected String getVidTime(long duration) {
        if (duration == 0)
            return "--:--";

        long sec = duration / 1000000;

        if (sec > 3600) {
            return String.format(Locale.getDefault(), "Duration %02d:%02d:%02d", sec / 3600,
                    (sec % 3600) / 60, (sec % 60));
        } else {
            return String.format(Locale.getDefault(), "Duration %02d:%02d", sec / 60, (sec % 60));
        }
    }

    private RecyclerView recyclerView;

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so the click handlers can name the list when they forward events.
        this.recyclerView = recyclerView;
    }

    /**
     * Changes visibility only when it differs from the requested state, and hides with GONE so the
     * view takes no space.
     */
    protected void showView(View view, boolean visible) {
        if (visible && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        } else if (!visible && view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }


    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        MediaConfig model = getItem(position);
        Stream stream = null;

        // Rows whose stream is not cached are cleared so the recycled holder shows nothing
        // from its previous item.
        stream = ConfigLoader.get().getStream(model.getId());

        if (stream == null) {
            // Clearing the tag makes any pending thumbnail callback from an earlier bind of this
            // holder stop before it sets an image.
            holder.imgThumb.setTag(null);
            holder.imgThumb.setImageResource(R.drawable.ic_podcast);
            holder.txtTitle.setText("");
            holder.txtSubTitle.setText("");
            holder.txtSubTitle1.setText(getVidTime(0));
            return;
        }

        final Stream finalStream = stream;
        // The tag marks which stream this holder currently shows. The posted task and both image
        // callbacks compare against it and stop if the holder has been rebound to another item, so
        // a late response never lands on the wrong row.
        holder.imgThumb.setTag(finalStream);
        holder.imgThumb.post(() -> {
            if (holder.imgThumb.getTag() != finalStream)
                return;
            if (!TextUtils.isEmpty(finalStream.getThumb()))
                Volley.get().getImageLoader().get(finalStream.getThumb(), new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (holder.imgThumb.getTag() != finalStream)
                            return;
                        // On a failed load the placeholder icon is used instead.
                        Volley.get().loadImageResource(R.drawable.ic_podcast, holder.imgThumb);
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer res, boolean immediate) {
                        if (holder.imgThumb.getTag() != finalStream)
                            return;
                        holder.imgThumb.setImageBitmap(res.getBitmap());
                    }
                }, thumbSize, thumbSize, ImageView.ScaleType.CENTER_INSIDE);
            else
                holder.imgThumb.setImageResource(R.drawable.ic_podcast);

        });

        holder.txtTitle.setText(stream.getName());
        holder.txtSubTitle.setText(stream.getVendor_name());
        // The stream duration is multiplied by 1000 before getVidTime divides by 1,000,000, so
        // getVidTime receives it scaled up by a thousand.
        holder.txtSubTitle1.setText(getVidTime(stream.getDuration() * 1000L));

            holder.imgPopup.setOnClickListener(view -> {
                PopupMenu popup = new PopupMenu(view.getContext(), view);
                popup.b(R.menu.menu_audio_player_downloads);
                popup.setOnMenuItemClickListener(item -> {
                    // position is the adapter position captured at bind time, and the selected
                    // menu item is forwarded with it.
                    ItemClickSupport.injectClick(recyclerView, position, item);
                    return true;
                });
                popup.d();
            });



        holder.btnDownload.setOnClickListener(v -> {
            // The download button forwards the clicked view with the same bound position.
            ItemClickSupport.injectClick(recyclerView, position, v);
        });

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new ItemViewHolder(view);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgThumb, imgPopup;
        public ImageView btnDelete, btnDownload;

        public ProgressBar progressBar;
        public PlayGifView imgAnim;

        public View viewAnimBack;
        public TextView txtTitle, txtSubTitle,txtSubTitle1;

        public ItemViewHolder(View v) {
            super(v);
            imgThumb =  v.findViewById(R.id.imgThumb);
            imgPopup =  v.findViewById(R.id.menuPopUp);
            txtTitle =  v.findViewById(R.id.tvTopTitle);
            txtSubTitle =  v.findViewById(R.id.tvTitle);
            txtSubTitle1 =  v.findViewById(R.id.tvDateTime);
            btnDelete =  v.findViewById(R.id.delete);
            btnDownload =  v.findViewById(R.id.download);
            progressBar = v.findViewById(R.id.item_progress);
        }

    }
}
