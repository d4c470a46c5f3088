/*
 * Builds the popups of an article detail screen: an action menu with listen, bookmark, font-size
 * and comment rows, a dialog with font-size and line-spacing seek bars, and a dialog offering
 * Recommended News as the default home section. Every icon choice turns on whether
 * ThemeUtils.getNetworkClass returns 1, which selects the dark drawables. Menu rows use ids 1 to
 * 4, the same ids getMenuIcon takes, and the font dialog reports type 5 for size and 6 for
 * spacing. Choices go back to the caller through MenuItemListener and FontSizeListener. The font
 * dialog reads stored values but never writes new ones itself.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.data.model.coachmark.RecommendConfig;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.adcontrol.ThemeUtils;
import com.ixvevel.np.shared.binding.PopupMenuDetailNewsItemBinding;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AppUtils;

public class DetailDialogs {

    /**
     * Ids are 1 listen, 2 bookmark, 3 font size and 4 comments, and selected only matters for 1
     * and 2. Any other id falls back to detail_dialog_comment_dark in both themes. Example: dark
     * theme, id 2 and selected gives detail_bookmark_dark_select. The selected listen icon is the
     * same in both themes.
     */
    public static int getMenuIcon(Context ctx, int item, boolean selected) {
        int drawable;
        boolean blackIcon = ThemeUtils.getNetworkClass(ctx) == 1;
        switch (item) {
            case 1:
                if (blackIcon) {
                    drawable = selected ? R.drawable.detail_tts_default_select : R.drawable.detail_tts_dark_unselect;
                } else {
                    drawable = selected ? R.drawable.detail_tts_default_select : R.drawable.detail_tts_default_unselect;
                }
                break;
            case 2:
                if (blackIcon) {
                    drawable = selected ? R.drawable.detail_bookmark_dark_select : R.drawable.detail_bookmark_dark_unselect;
                } else {
                    drawable = selected ? R.drawable.detail_bookmark_default_select : R.drawable.detail_bookmark_default_unselect;
                }
                break;
            case 3:
                drawable = blackIcon ? R.drawable.detail_font_dark : R.drawable.detail_font_default;
                break;
            case 4:
                drawable = blackIcon ? R.drawable.detail_comment_dark : R.drawable.detail_comment_default;
                break;
            default:
                drawable = R.drawable.detail_dialog_comment_dark;
        }
        return drawable;
    }

    /**
     * Slots 0 to 3 follow the row order listen, bookmark, font size, comment, the same order as
     * the visibility and selection arrays in showMenuPopup.
     */
    private static int[] getIconSet(Context ctx, boolean ttsSelected, boolean bookmarkSelected) {
        int[] icons = new int[4];
        boolean blackIcon = ThemeUtils.getNetworkClass(ctx) == 1;
        if (blackIcon) {
            icons[0] = ttsSelected ? R.drawable.ic_tts_selected_dark : R.drawable.ic_tts_unselected_dark;
            icons[1] = bookmarkSelected ? R.drawable.detail_dialog_bookmark_selected_dark : R.drawable.detail_dialog_bookmark_unselected_dark;
            icons[2] = R.drawable.detail_dialog_fonts_dark;
            icons[3] = R.drawable.detail_dialog_comment_dark;
        } else {
            icons[0] = ttsSelected ? R.drawable.ic_tts_selected_default : R.drawable.ic_tts_unselected_default;
            icons[1] = bookmarkSelected ? R.drawable.detail_dialog_bookmark_selected_default : R.drawable.detail_dialog_bookmark_unselected_default;
            icons[2] = R.drawable.detail_dialog_fonts_default;
            icons[3] = R.drawable.detail_dialog_comment_default;
        }
        return icons;
    }

    /**
     * A null listener makes the change a no-op.
     */
    private static void notifyFontChanged(Context context, int type, int value, FontSizeListener listener) {
        if (listener != null) {
            listener.onFontSizeChanged(context, type, value);
        }
    }

    /**
     * The listener runs before dismissal, and the popup is dismissed even when there is no
     * listener.
     */
    private static void onMenuItemSelected(Context context, int itemId, PopupWindow popup, MenuItemListener listener) {
        if (listener != null) listener.onItemClicked(context, itemId);
        if (popup != null) {
            popup.dismiss();
        }
    }

    /**
     * visibility needs at least four entries and selection at least two, in the row order listen,
     * bookmark, font size, comment; shorter arrays throw ArrayIndexOutOfBoundsException. The popup
     * is shown before the rows get their click listeners.
     */
    public static void showMenuPopup(@NonNull Context context,
                                     @NonNull View v,
                                     @NonNull PublicationId language,
                                     @NonNull boolean[] visibility,
                                     @NonNull boolean[] selection,
                                     @Nullable MenuItemListener listener) throws Exception {
        LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(context);

        PopupMenuDetailNewsItemBinding binding = PopupMenuDetailNewsItemBinding.inflate(LayoutInflater.from(context));
        binding.ttsText.setLanguage(language.languageId);
        binding.bookmarkText.setLanguage(language.languageId);
        binding.fontSizeText.setLanguage(language.languageId);
        binding.commentText.setLanguage(language.languageId);

        // currentView tracks the border of the last visible row among the first three. The comment
        // row's visibility is applied to that border afterwards, overriding the value set above,
        // so the row just before comments keeps its border only when comments are shown. Example:
        // visibility {true, false, true, false} leaves currentView on fontSizeBorder, which then
        // gets hidden, so font size ends the menu with no trailing border.
        View currentView = binding.ttsBorder;
        binding.ttsView.setVisibility(visibility[0] ? View.VISIBLE : View.GONE);
        binding.ttsBorder.setVisibility(visibility[0] ? View.VISIBLE : View.GONE);

        currentView = visibility[1] ? binding.bookmarkBorder : currentView;
        binding.bookmarkView.setVisibility(visibility[1] ? View.VISIBLE : View.GONE);
        binding.bookmarkBorder.setVisibility(visibility[1] ? View.VISIBLE : View.GONE);

        currentView = visibility[2] ? binding.fontSizeBorder : currentView;
        binding.fontSizeView.setVisibility(visibility[2] ? View.VISIBLE : View.GONE);
        binding.fontSizeBorder.setVisibility(visibility[2] ? View.VISIBLE : View.GONE);

        binding.commentView.setVisibility(visibility[3] ? View.VISIBLE : View.GONE);
        currentView.setVisibility(visibility[3] ? View.VISIBLE : View.GONE);

        int[] iconSet = getIconSet(context, selection[0], selection[1]);

        binding.ttsIcon.setImageResource(iconSet[0]);
        binding.bookmarkIcon.setImageResource(iconSet[1]);
        binding.fontSizeIcon.setImageResource(iconSet[2]);
        binding.commentIcon.setImageResource(iconSet[3]);

        // Labels follow selection. An active listen shows the close-audio text, and a bookmarked
        // item shows the unbookmark text.
        binding.ttsText.setText(selection[0] ? localizedStrings.getDetailCloseAudio() : localizedStrings.getDetailListenAudio());
        binding.bookmarkText.setText(selection[1] ? localizedStrings.getUnBookmarkItemText() : localizedStrings.getBookmarkItemText());
        binding.fontSizeText.setText(localizedStrings.getFontSize());
        binding.commentText.setText(localizedStrings.getStringComments());


        final PopupWindow popup = new PopupWindow(binding.getRoot(), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // On older Android releases a PopupWindow needs a background drawable before outside
        // touches can dismiss it.
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        popup.setFocusable(true);
        // v only supplies the window. The popup sits at the top end of that window, 35dp down,
        // converted to pixels for the device.
        popup.showAtLocation(v, Gravity.TOP | Gravity.END, 0, AppUtils.dpToPx(context, 35));
        popup.setOnDismissListener(() -> {
        });
        binding.ttsView.setOnClickListener(row -> onMenuItemSelected(row.getContext(), 1, popup, listener));
        binding.bookmarkView.setOnClickListener(row -> onMenuItemSelected(row.getContext(), 2, popup, listener));
        binding.fontSizeView.setOnClickListener(row -> onMenuItemSelected(row.getContext(), 3, popup, listener));
        binding.commentView.setOnClickListener(row -> onMenuItemSelected(row.getContext(), 4, popup, listener));
    }

    /**
     * Both bars run 0 to 2 and start from the stored "fontSize" and "textSpacing" values, which
     * default to 1, the middle step; the SeekBar clamps a stored value above 2. Progress is set
     * before the listeners are attached, and fromUser filters out programmatic moves. So only user
     * drags report type 5 or 6 with the new step.
     */
    public static void showFontDialog(Context context, PublicationId language, final FontSizeListener listener) {
        LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(context);
        SharedPreferences preferences = PrefsHelper.getPreferences(context);
        final int fontSize = preferences.getInt("fontSize", 1);
        final int textSpacing = preferences.getInt("textSpacing", 1);

        View layout = View.inflate(context, R.layout.detail_dialog_font_size, null);
        LanguageFontTextView titleView = layout.findViewById(R.id.title);
        SeekBar fontSizeBar = layout.findViewById(R.id.fontSizeBar);
        SeekBar lineSpacingBar = layout.findViewById(R.id.lineSpacingBar);
        titleView.setLanguage(language.languageId);
        titleView.setText(localizedStrings.getTextSizeDialogTitle());
        fontSizeBar.setMax(2);
        lineSpacingBar.setMax(2);
        fontSizeBar.setProgress(fontSize);
        lineSpacingBar.setProgress(textSpacing);
        fontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    notifyFontChanged(seekBar.getContext(), 5, progress, listener);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        lineSpacingBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    notifyFontChanged(seekBar.getContext(), 6, progress, listener);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        // getWindow can be null, so the transparent background is applied only when a window
        // exists.
        if (null != dialog.getWindow()) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    /**
     * Saves Recommended News as the default home section, then passes the deeplink and language id
     * to AppUtils.showShortToast.
     */
    private static void openRecommendedNews(Context context, String adURL, int languageKey) {
        AppUtils.saveDefaultHomeSection(context, "Recommended-News-01", "Recommended News");
        AppUtils.showShortToast(languageKey, context, adURL);
    }

    /**
     * Returns without showing anything when the feed has no recommend config or its default title
     * is empty. Any exception while building or showing the dialog is logged through AppLogger and
     * not thrown, so callers see no failure.
     */
    public static void showRecommendDialog(@NonNull Context ctx) {
        try {
            PublicationId language = PublicationId.fromContext(ctx);
            RecommendConfig recommendConfig = MasterFeedManager.getFeedSettings(ctx).getRecommendedSettingTextModel();

            if (null == recommendConfig || TextUtils.isEmpty(recommendConfig.getDefaultRecommendedTitle())) {
                return;
            }
            // The deeplink and language id are held in finals here so the accept click listener
            // can use them.
            final String adURL = recommendConfig.getHomeRecommendedDeeplink();
            final int languageKey = language.languageId;

            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            View layout = View.inflate(ctx, R.layout.dialog_recommend_detail_default_home, null);
            LanguageFontTextView title = layout.findViewById(R.id.title);
            final LanguageFontTextView newsAccept = layout.findViewById(R.id.doneView);
            final LanguageFontTextView newsDecline = layout.findViewById(R.id.cancelView);
            title.setLanguage(language.languageId);
            newsAccept.setLanguage(language.languageId);
            newsDecline.setLanguage(language.languageId);

            title.setText(recommendConfig.getDefaultRecommendedTitle());
            newsAccept.setText(recommendConfig.getDefaultRecommendedDone());
            newsDecline.setText(recommendConfig.getDefaultRecommendedSkip());
            builder.setView(layout);
            final AlertDialog dialog = builder.create();
            if (null != dialog.getWindow()) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // Skip only dismisses; accept saves the home section first and then dismisses.
            newsDecline.setOnClickListener(v -> {
                if (null != dialog) {
                    dialog.dismiss();
                }
            });
            newsAccept.setOnClickListener(v -> {
                openRecommendedNews(v.getContext(), adURL, languageKey);
                if (null != dialog) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception exception) {
            AppLogger.printException(exception);
        }

    }

    /**
     * type is 5 for font size and 6 for line spacing; value is the seek-bar step, 0 to 2.
     */
    public interface FontSizeListener {
        void onFontSizeChanged(Context context, int type, int value);
    }

    /**
     * item is the row id 1 to 4, in the order listen, bookmark, font size, comment.
     */
    public interface MenuItemListener {
        void onItemClicked(Context context, int item);
    }

}
