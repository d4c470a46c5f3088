package com.ixvevel.np.shared.worldcup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvevel.np.data.model.home.ImageItem;
import com.ixvevel.np.data.model.home.StandingsItem;
import com.ixvevel.np.data.model.home.WorldCupData;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.appwidget.WidgetDrawables;
import com.ixvevel.np.shared.binding.StandingsRowBinding;
import com.ixvevel.np.shared.binding.WorldcupPointsTableBinding;
import com.ixvevel.np.shared.utils.NavigationHelper;

import java.util.ArrayList;

/**
 * Grid of images that starts with a points table when the model has one.
 */
public class WorldCupAdapter extends NetworkRecyclerAdapter {


    private final WorldCupData model;

    public WorldCupAdapter(WorldCupData model) {
        this.model = model;
    }

    private void bindPointsRow(StandingsItem points, StandingsRowBinding binding) {
        binding.txtRank.setText(String.valueOf(points.getRank()));
        binding.txtTeam.setText(points.getTeamName());
        binding.txtMatchPlayed.setText(String.valueOf(points.getMatchesPlayed()));
        binding.txtMatchWin.setText(String.valueOf(points.getMatchesWon()));
        binding.txtMatchLoss.setText(String.valueOf(points.getMatchesLost()));
        binding.txtPoints.setText(String.valueOf(points.getPoints()));
        binding.txtNrr.setText(points.getNrr());
        com.bumptech.glide.c_2.r(binding.getRoot().getContext())
                .p(points.getFlagUrl())
                .b(new com.bumptech.glide.p.g_2().Z(18, 20))
                .j(binding.imgFlag);
    }

    private void bindImageItem(ImageViewHolder holder, int position) {
        // The points table occupies the first row when present
        if (model.hasPointsTable()) {
            --position;
        }
        ImageItem imageItem = (ImageItem) model.getImages().get(position);
        String url = imageItem.getImageUrl();
        String link = imageItem.getLink();
        int drawable = WidgetDrawables.getImagePlaceholderIcon(holder.getContext());
        com.bumptech.glide.p.g_2 options = new com.bumptech.glide.p.g_2()
                .a0(drawable)
                .j(drawable);
        com.bumptech.glide.c_2
                .r(holder.image.getContext())
                .c(options)
                .p(url)
                .j(holder.image);

        // The link is stored on the view so the shared click handler can read it; a non-String tag
        // opens nothing.
        holder.getItemView().setTag(link);
        holder.getItemView().setOnClickListener(this::onImageClick);
    }

    private void bindPointsTable(WorldcupPointsTableBinding binding) {
        binding.widgetTitleText.setText(model.getTitle());

        final ArrayList<StandingsRowBinding> rows = new ArrayList<>();
        rows.add(binding.rowOne);
        rows.add(binding.rowTwo);
        rows.add(binding.rowThree);
        rows.add(binding.rowFour);

        // There are always four fixed rows; rows past the data stay INVISIBLE, so the table keeps
        // its height.
        for (int i = 0; i < rows.size(); i++) {
            final StandingsRowBinding rowBinding = rows.get(i);
            if (i < model.getPointsRows().size()) {
                bindPointsRow((StandingsItem) model.getPointsRows().get(i), rowBinding);
                rowBinding.getRoot().setVisibility(View.VISIBLE);
            } else {
                rowBinding.getRoot().setVisibility(View.INVISIBLE);
            }
        }
        binding.getRoot().setOnClickListener(this::onTableClick);

    }


    private void onImageClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof String) {
            openUrl(v.getContext(), (String) tag);
        }
    }

    private void onTableClick(View v) {
        String url = model.getUrl();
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
            bindImageItem((ImageViewHolder) holder, position);
        }
    }

    @Override
    public BaseViewHolder createHolder(Context context, ViewGroup parent, int layoutId, int itemType) {
        // This matches the layout id that computeItemViewType returns for position 0 only if that
        // id is 0, so itemType here is assumed to be position-like.
        if (itemType == 0 && model.hasPointsTable()) {
            return new PointsViewHolder(WorldcupPointsTableBinding.inflate(LayoutInflater.from(context), parent, false));
        } else {
            return new ImageViewHolder(layoutId, context, parent);
        }

    }

    @Override
    protected int computeItemCount() {
        // The count comes from the model and must include the points-table row when present.
        return model.getCount();
    }

    @Override
    protected int computeItemViewType(int position) {
        if (position == 0 && model.hasPointsTable()) {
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
            image = (ImageView) findView(R.id.worldcupimg);

        }

    }
}
