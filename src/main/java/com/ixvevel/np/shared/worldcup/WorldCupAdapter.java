/*
 * Shows a sports feed as a recycler list: when the feed has teams, a points table comes first,
 * followed by image slides. computeItemViewType returns the table layout only for position 0 with
 * teams, and createHolder builds a table holder for item type 0 with teams, or an image holder
 * otherwise. The table fills four fixed rows from the team standings, and each image loads through
 * Glide with its link stored in the view tag. Taps on either open the link through
 * NavigationHelper with the feed title.
 */
package com.ixvevel.np.shared.worldcup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixvevel.np.data.model.home.ImageCard;
import com.ixvevel.np.data.model.home.SportsFeed;
import com.ixvevel.np.data.model.home.TeamStanding;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.appwidget.WidgetDrawables;
import com.ixvevel.np.shared.binding.StandingsRowBinding;
import com.ixvevel.np.shared.binding.WorldcupPointsTableBinding;
import com.ixvevel.np.shared.utils.NavigationHelper;

import java.util.ArrayList;

public class WorldCupAdapter extends NetworkRecyclerAdapter {


    /**
     * Read at every bind; bindImageItem assumes each position after the optional table maps to one
     * slider entry.
     */
    private final SportsFeed model;

    public WorldCupAdapter(SportsFeed model) {
        this.model = model;
    }

    /**
     * Fills one standings row; the flag image is loaded at an override size of 18 by 20 pixels.
     */
    private void bindPointsRow(TeamStanding points, StandingsRowBinding binding) {
        binding.txtRank.setText(String.valueOf(points.getPosition()));
        binding.txtTeam.setText(points.getName());
        binding.txtMatchPlayed.setText(String.valueOf(points.getPlayed()));
        binding.txtMatchWin.setText(String.valueOf(points.getWin()));
        binding.txtMatchLoss.setText(String.valueOf(points.getLoss()));
        binding.txtPoints.setText(String.valueOf(points.getPoints()));
        binding.txtNrr.setText(points.getNrr());
        Glide.with(binding.getRoot().getContext())
                .load(points.getFlag())
                .apply(new RequestOptions().override(18, 20))
                .into(binding.imgFlag);
    }

    private void bindImageItem(ImageViewHolder holder, int position) {
        // The points table occupies the first row when present
        if (model.getHasTeams()) {
            // Shifts past the table row; for example, with teams, position 1 maps to slider 0.
            --position;
        }
        ImageCard imageItem = model.getSliders().get(position);
        String url = imageItem.getImageUrl();
        // The card's description serves as the link URL and is stored in the item view's tag.
        String link = imageItem.getDescription();
        // The same drawable is used as both the placeholder and the error image.
        int drawable = WidgetDrawables.getImagePlaceholderIcon(holder.getContext2());
        RequestOptions options = new RequestOptions()
                .placeholder(drawable)
                .error(drawable);
        Glide
                .with(holder.image.getContext())
                .load(url)
                .apply(options)
                .into(holder.image);

        holder.getItemView().setTag(link);
        // The tag is read at click time, so a recycled view opens the link of its latest bind.
        holder.getItemView().setOnClickListener(this::onImageClick);
    }

    private void bindPointsTable(WorldcupPointsTableBinding binding) {
        binding.widgetTitleText.setText(model.getTitle());

        // Exactly four rows exist, so teams past the fourth are not shown; with two teams, rows
        // three and four are made INVISIBLE.
        final ArrayList<StandingsRowBinding> rows = new ArrayList<>();
        rows.add(binding.rowOne);
        rows.add(binding.rowTwo);
        rows.add(binding.rowThree);
        rows.add(binding.rowFour);

        for (int i = 0; i < rows.size(); i++) {
            final StandingsRowBinding rowBinding = rows.get(i);
            if (i < model.getTeams().size()) {
                bindPointsRow(model.getTeams().get(i), rowBinding);
                rowBinding.getRoot().setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the table's height the same however many teams
                // there are.
                rowBinding.getRoot().setVisibility(View.INVISIBLE);
            }
        }
        // A tap anywhere on the table opens the feed's description as a deep link.
        binding.getRoot().setOnClickListener(this::onTableClick);

    }


    private void onImageClick(View v) {
        Object tag = v.getTag();
        // A null or non-string tag is ignored.
        if (tag instanceof String) {
            openUrl(v.getContext(), (String) tag);
        }
    }

    private void onTableClick(View v) {
        String url = model.getDescription();
        openUrl(v.getContext(), url);
    }

    private void openUrl(Context context, String url) {
        NavigationHelper.openDeeplinkWithTitle(context, url, model.getTitle());
    }

    @Override
    public void onBindItem(BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        if (holder instanceof PointsViewHolder) {
            bindPointsTable(((PointsViewHolder) holder).getPointsBinding());
        } else {
            // Every holder that is not a PointsViewHolder is expected to be an ImageViewHolder,
            // which is what createHolder builds.
            bindImageItem((ImageViewHolder) holder, position);
        }
    }

    @Override
    public BaseViewHolder createHolder(Context context, ViewGroup parent, int layoutId, int itemType) {
        // When the feed has no teams, item type 0 also gets an image holder.
        if (itemType == 0 && model.getHasTeams()) {
            return new PointsViewHolder(WorldcupPointsTableBinding.inflate(LayoutInflater.from(context), parent, false));
        } else {
            return new ImageViewHolder(layoutId, context, parent);
        }

    }

    @Override
    protected int computeItemCount() {
        return model.getItemCount();
    }

    @Override
    protected int computeItemViewType(int position) {
        // Layout ids double as view types, and only position 0 with teams gets the table.
        if (position == 0 && model.getHasTeams()) {
            return R.layout.woldcup_points_table;
        } else {
            return R.layout.woldcup_image_layout;
        }
    }

    private static class PointsViewHolder extends BaseViewHolder {
        PointsViewHolder(WorldcupPointsTableBinding binding) {
            super(binding);
        }

        public WorldcupPointsTableBinding getPointsBinding() {
            return (WorldcupPointsTableBinding) super.getBinding();
        }
    }

    private static class ImageViewHolder extends BaseViewHolder {
        private final ImageView image;


        ImageViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            // The layout given must contain the worldcupimg view.
            image = (ImageView) findView(R.id.worldcupimg);

        }

    }
}
