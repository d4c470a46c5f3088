package com.ixvevel.np.shared.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.ixvevel.np.baseutils.app.util.AppInfoUtils;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.binding.AppRateDialogBinding;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.ShareHelper;

/**
 * Two-step rating prompt: declining to rate opens a feedback dialog instead.
 */
public class RateAppDialogs {

	private static void dismissDialog(AlertDialog alertDialog) {
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}

	private static void saveRateChoice(Context context, String value) {
		AnalyticsTracker.trackEventWithCategory(context, "AppRate", value, AppInfoUtils.getVersionName(context));
	}


	private static void showRateFeedbackDialog(final Context context,
			PublicationId publicationConfig) {
		LocalizedStrings strings = MasterFeedManager.getFeedState(context);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		AppRateDialogBinding binding = AppRateDialogBinding
				.inflate(LayoutInflater.from(context));
		binding.tvTitle.setLanguage(publicationConfig.languageId);
		binding.tvSubtitle.setLanguage(publicationConfig.languageId);
		binding.tvPositive.setLanguage(publicationConfig.languageId);
		binding.tvNegative.setLanguage(publicationConfig.languageId);

		binding.tvTitle.setText(strings.getRateFeedbackTitle());
		binding.tvSubtitle.setText(strings.getSuggestionImprove());
		binding.tvPositive.setText(strings.getFeedbackSubmitText());
		binding.tvNegative.setText(strings.getFeedbackLaterText());

		alertDialog.setView(binding.getRoot());
		AlertDialog dialog = alertDialog.show();
		// Listeners are attached after show() because they capture the dialog instance that show()
		// returns.
		binding.tvPositive.setOnClickListener(v -> {

			dismissDialog(dialog);
			ShareHelper.sendFeedbackEmail(context);

		});
		// Only the negative choices are tracked, and the positive paths dismiss without an
		// analytics event.
		binding.tvNegative.setOnClickListener(v -> {
			saveRateChoice(context, "Later");
			dismissDialog(dialog);
		});
		// Neither dialog can be dismissed by back or outside touch, so the user must pick one of
		// the two buttons.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}

	public static void showRateDialog(final Context context,
			PublicationId publicationConfig) {
		LocalizedStrings strings = MasterFeedManager.getFeedState(context);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		AppRateDialogBinding binding = AppRateDialogBinding
				.inflate(LayoutInflater.from(context));

		binding.tvTitle.setLanguage(publicationConfig.languageId);
		binding.tvSubtitle.setLanguage(publicationConfig.languageId);
		binding.tvPositive.setLanguage(publicationConfig.languageId);
		binding.tvNegative.setLanguage(publicationConfig.languageId);

		binding.tvTitle.setText(strings.getRateAppTitle());
		binding.tvSubtitle.setText(strings.getRateAppSubtitle());
		binding.tvPositive.setText(strings.getRateNowText());
		binding.tvNegative.setText(strings.getNeedImprovementText());

		alertDialog.setView(binding.getRoot());
		AlertDialog dialog = alertDialog.show();
		binding.tvPositive.setOnClickListener(v -> {
			dismissDialog(dialog);
			ShareHelper.showRateApp(context, publicationConfig, false);
		});
		// "Improve" records the choice and then chains into the feedback dialog, so the user sees
		// two dialogs in a row.
		binding.tvNegative.setOnClickListener(v -> {
			saveRateChoice(context, "Improve");
			dismissDialog(dialog);

			showRateFeedbackDialog(context, publicationConfig);
		});
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}
}
