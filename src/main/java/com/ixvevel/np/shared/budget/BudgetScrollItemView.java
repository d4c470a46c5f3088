/*
 * Builds one pager page holding three side-by-side budget cells (left, center and right) and fills
 * each cell from a ScrollImage. The view instance is used for its context, which drives both
 * inflation and the image configuration lookup. bindItem sets the text in the configured language,
 * shows a direction arrow when a direction is given, and loads an icon through the supplied image
 * loader. A null ScrollImage makes its cell invisible while its space is kept. Each call inflates
 * a fresh layout with no parent.
 */
package com.ixvevel.np.shared.budget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.android.volley.toolbox.ImageLoader;
import com.ixvevel.np.core.widget.NPNetworkImageView;
import com.ixvevel.np.data.model.feed.item.BudgetScroll;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

import app.article.parser.ImageUrlBuilder;

public class BudgetScrollItemView extends View {

    public BudgetScrollItemView(Context context) {
        super(context);
    }

    private void loadIcon(NPNetworkImageView imageView, ImageLoader imageLoader, String iconUrl) {
        // The image info is built from the player config, then loaded into imageView; any
        // exception is caught and ignored, leaving the icon as it was.
        try {
            ImageInfo iconImage = ImageUrlBuilder.buildPhotoImage(MasterFeedManager.getPlayerConfig(getContext()), iconUrl);
            imageView.setImage(iconImage, imageLoader);
        } catch (Exception ex) {
        }
    }

    private void bindItem(View item, LanguageFontTextView text,
                          NPNetworkImageView icon, ImageView direction,
                          BudgetScroll.ScrollImage rt, ImageLoader imageLoader,
                          PublicationId languageConfig) {
        if (rt != null) {
            text.setLanguage(languageConfig.languageId);
            text.setText(rt.getHighlight());
            // The direction is matched case-insensitively: "up" shows budget_down_arrow and "down"
            // shows budget_up_arrow, while any other non-empty value leaves the arrow's visibility
            // unchanged.
            if (!TextUtils.isEmpty(rt.getDirection())) {
                if (rt.getDirection().equalsIgnoreCase("up")) {
                    direction.setImageResource(R.drawable.budget_down_arrow);
                    direction.setVisibility(View.VISIBLE);
                } else if (rt.getDirection().equalsIgnoreCase("down")) {
                    direction.setImageResource(R.drawable.budget_up_arrow);
                    direction.setVisibility(View.VISIBLE);
                }
            } else {
                direction.setVisibility(View.GONE);
            }
            // Without an image URL the icon is hidden; with one the icon is loaded, but its
            // visibility is not set here.
            if (!TextUtils.isEmpty(rt.getImageUrl())) {
                loadIcon(icon, imageLoader, rt.getImageUrl());
            } else {
                icon.setVisibility(View.GONE);
            }
            item.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the empty cell's space, so filled cells stay in
            // their left, center or right positions.
            item.setVisibility(View.INVISIBLE);
        }
    }

    public View buildThreeItemView(BudgetScroll.ScrollImage left, BudgetScroll.ScrollImage middle,
                                   BudgetScroll.ScrollImage right, ImageLoader imageLoader,
                                   PublicationId languageConfig) {
        // Inflated without a parent; in this document the pager's page factory receives it as a
        // page.
        View threeItemsLayout = inflate(getContext(), R.layout.budget_view_scroll_item, null);
        View leftItem = threeItemsLayout.findViewById(R.id.left_item);
        NPNetworkImageView leftIcon = threeItemsLayout.findViewById(R.id.left_icon);
        ImageView leftDirection = threeItemsLayout.findViewById(R.id.left_direction);
        LanguageFontTextView leftLabel = threeItemsLayout.findViewById(R.id.left_text);

        // Each cell is bound the same way, from the views with its own left, center or right ids.
        bindItem(leftItem, leftLabel, leftIcon, leftDirection, left, imageLoader, languageConfig);

        View centerItem = threeItemsLayout.findViewById(R.id.center_item);
        NPNetworkImageView centerIcon = threeItemsLayout.findViewById(R.id.center_icon);
        ImageView centerDirection = threeItemsLayout.findViewById(R.id.center_direction);
        LanguageFontTextView centerLabel = threeItemsLayout.findViewById(R.id.center_text);

        bindItem(centerItem, centerLabel, centerIcon,
                centerDirection, middle, imageLoader, languageConfig);

        View rightItem = threeItemsLayout.findViewById(R.id.right_item);
        NPNetworkImageView rightIcon = threeItemsLayout.findViewById(R.id.right_icon);
        ImageView rightDirection = threeItemsLayout.findViewById(R.id.right_direction);
        LanguageFontTextView rightLabel = threeItemsLayout.findViewById(R.id.right_text);

        bindItem(rightItem, rightLabel, rightIcon, rightDirection, right, imageLoader, languageConfig);

        return threeItemsLayout;
    }
}
