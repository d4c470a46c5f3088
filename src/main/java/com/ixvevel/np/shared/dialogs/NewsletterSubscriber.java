/*
 * Prompts the user to subscribe to newsletters, no more often than a configured number of days
 * allows, and sends the subscription over the network. maybeShowNewsletter is the entry point: it
 * checks a stored subscribed flag and the last prompt time, and subscribeUser then either verifies
 * a signed-in user's email first or opens the choices dialog straight away. The canShowDialog flag
 * travels through the verify request, its handlers and the dialog, and decides which step comes
 * next, so the same verify and submit code serve both orders. A final newsletter request with the
 * chosen ids ends in a thanks dialog. Both that dialog and an already-subscribed verify answer set
 * the flag that stops future prompts.
 */
package com.ixvevel.np.shared.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.login.nativesso.model.LoginUser;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.ixvevel.np.core.base.NetworkComponent;
import com.ixvevel.np.data.model.config.PubSpecificConfig;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.newsletter.SubscribeResponse;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.widget.LanguageFontCheckBox;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.ssomodule.SsoManager;

import app.request.GenericRequest;
import app.article.parser.ContentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsletterSubscriber {

	/**
	 * Boolean set once the user is known to be subscribed; the next key holds epoch millis of the
	 * last prompt and is read with -1 meaning never prompted.
	 */
	private static final String KEY_NEWS_IS_SUBSCRIBE = "key_news_is_subscribe";
	private static final String KEY_NEWS_SUBSCRIBE_TIME = "key_news_subscribe_time";

	/**
	 * The choices dialog last shown, kept so Later or sendNewsletterRequest can dismiss it.
	 */
	private AlertDialog dialog;
	private NetworkRequest requestQueue;
	private final Context context;
	private final PublicationId languageConfig;
	/**
	 * The verify-subscription URL used by sendSubscribeRequest; newsletterUrlTemplate holds a
	 * "<nlid>" placeholder that sendNewsletterRequest fills in.
	 */
	private final String newsletterUrl;
	private final String newsletterUrlTemplate;

	public NewsletterSubscriber(Context context, UrlConfig urlConfig,
			PublicationId languageConfig) {
		this.context = context;
		this.newsletterUrlTemplate = urlConfig.getNewsletterSubscription();
		this.newsletterUrl = urlConfig.getNewsletterVerifySubscription();
		this.languageConfig = languageConfig;
	}

	/**
	 * Asks the verify endpoint whether emailId is already subscribed. The answer goes to
	 * handleSubscribeResponse or handleSubscribeError with the same canShowDialog and checkedIds,
	 * so the flow resumes where it left off. checkedIds is null when the call comes from
	 * subscribeUser, before any choice is made.
	 */
	private void sendSubscribeRequest(PubSpecificConfig config, String emailId,
			String checkedIds, boolean canShowDialog) {
		Map<String, String> headers = new HashMap<>();
		headers.put("EM", emailId);
		headers.put("LS", config.getNewsletterRequestHeadersLs());
		headers.put("APK", config.getNewsletterRequestHeadersApk());
		headers.put("CHT",
				config.getNewsletterRequestHeadersCht());
		GenericRequest<SubscribeResponse> request = new GenericRequest<>(
				SubscribeResponse.class, newsletterUrl,
				0,
				(netResponse, responseData) -> handleSubscribeResponse(
						canShowDialog, config, emailId, checkedIds, netResponse,
						responseData),
				netError -> handleSubscribeError(canShowDialog, config, emailId,
						netError));
		request.setMaxRetries(1);
		request.setHeaders(headers);
		getRequestQueue().addWithRetryPolicy(request);
	}

	/**
	 * Prefers the signed-in SSO user's email. With one, verification runs first and the dialog
	 * opens afterwards with the email filled in; without one, the dialog opens empty and
	 * verification waits until submit.
	 */
	private void subscribeUser(PubSpecificConfig config) {
		if (context == null) {
			return;
		}
		String emailId = null;
		LoginUser loginUser = SsoManager.getInstance(context).getUser();
		if (loginUser != null) {
			emailId = loginUser.getEmail();
		}
		if (!TextUtils.isEmpty(emailId)) {
			sendSubscribeRequest(config, emailId, null, true);
		} else {
			showChoicesDialog(config, emailId, false);
		}
	}

	private void dismissSubscribeDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * With canShowDialog true (signed-in email, no choices yet), a not-subscribed answer opens the
	 * choices dialog. With it false (called after submit), the ids already chosen are sent
	 * straight away. An already-subscribed answer only records the flag.
	 */
	private void handleSubscribeResponse(boolean canShowDialog,
			PubSpecificConfig config, String emailId, String checkedIds,
			NetworkResponse response, SubscribeResponse responseData) {
		if (responseData.isAlreadySubscribed()) {
			markSubscribed();
		} else if (canShowDialog) {
			showChoicesDialog(config, emailId, true);
		} else {
			sendNewsletterRequest(config, emailId, checkedIds);
		}
	}

	/**
	 * A failed verify opens the dialog only when no choice has been made yet; after submit,
	 * nothing further happens here.
	 */
	private void handleSubscribeError(boolean canShowDialog, PubSpecificConfig config,
			String emailId, VolleyError netError) {
		if (canShowDialog) {
			showChoicesDialog(config, emailId, true);
		}
	}

	private void handleNewsletterResult(NetworkResponse response,
			SubscribeResponse responseData) {
		if (responseData.isSuccess()) {
			showThanksDialog();
		}
	}

	private void onLaterClicked(View view) {
		dismissSubscribeDialog();
	}

	/**
	 * Reads the typed email, so a pre-filled one can be changed. Checkbox i maps to
	 * getNewsletterIds().get(i), so that list must follow the order of getNewsletterChoices; ids
	 * a, b, c with the first and third boxes ticked give "a|c|". With canShowDialog true the
	 * verify step has already run, so the request goes out directly; otherwise the typed email is
	 * verified first, with canShowDialog false.
	 */
	private void onSubmitClicked(EditText etEmail, PubSpecificConfig config,
			ArrayList<CheckBox> checkboxes, boolean canShowDialog,
			View view) {
		String emailId = etEmail.getText().toString();
		if (!ContentUtils.isValidEmail(emailId)) {
			LocalizedStrings strings = MasterFeedManager.getFeedState(context);
			showToast(strings.getToastInvalidEmail());
			return;
		}
		List<String> nlids = config.getNewsletterIds();
		StringBuilder checkedIds = new StringBuilder();
		for (int i = 0; i < checkboxes.size(); i++) {
			CheckBox checkBox = checkboxes.get(i);
			if (checkBox.isChecked()) {
				String id = nlids.get(i);
				checkedIds.append(id).append("|");
			}
		}
		// No ticked box leaves the builder empty, and submit stops with the configured message.
		if (TextUtils.isEmpty(checkedIds.toString())) {
			showToast(config.getNewsletterErrorSelectChoice());
			return;
		}
		String ids = checkedIds.toString();
		if (canShowDialog) {
			sendNewsletterRequest(config, emailId, ids);
		} else {
			sendSubscribeRequest(config, emailId, ids, false);
		}
	}

	/**
	 * Expects checkedIds to end with one "|", as built in onSubmitClicked; cutting the last
	 * character turns "a|c|" into "a|c", which replaces "<nlid>" in the template. The open dialog
	 * is dismissed first, and only a response reaches handleNewsletterResult because the error
	 * callback is empty.
	 */
	private void sendNewsletterRequest(PubSpecificConfig config, String emailId,
			String checkedIds) {
		dismissSubscribeDialog();
		checkedIds = checkedIds.substring(0, checkedIds.length() - 1);// remove last |
		Map<String, String> headers = new HashMap<>();
		headers.put("EM", emailId);
		headers.put("LS", config.getNewsletterRequestHeadersLs());
		headers.put("APK", config.getNewsletterRequestHeadersApk());
		headers.put("TCK", "");
		GenericRequest<SubscribeResponse> request = new GenericRequest<>(
				SubscribeResponse.class, newsletterUrlTemplate.replace(
				"<nlid>", checkedIds),
				1,
				(netResponse, responseData) -> handleNewsletterResult(
						netResponse, responseData),
				netError -> {
				});
		request.setHeaders(headers);
		request.setContentType("application/json; charset=UTF-8");
		request.setMaxRetries(1);
		getRequestQueue().addWithRetryPolicy(request);
	}

	private void markSubscribed() {
		PrefsHelper.getPrefs(context).edit().putBoolean(
				KEY_NEWS_IS_SUBSCRIBE, true).apply();
	}

	/**
	 * Lays out the choices two per row, each row from one inflated layout with two boxes; a lone
	 * last choice hides the second box. With choices A, B, C the rows are (A, B) and (C), and
	 * checkboxes holds three entries whose indexes match the choices list, which onSubmitClicked
	 * relies on. The dialog is not cancelable, so it closes only through Later or
	 * sendNewsletterRequest.
	 */
	private void showChoicesDialog(PubSpecificConfig config, String emailId,
			boolean canShowDialog) {
		View contentView = View.inflate(context, R.layout.dialog_news_subcribe,
				null);
		ArrayList<CheckBox> checkboxes = new ArrayList<>();
		List<String> choices = config.getNewsletterChoices();
		LinearLayout choicesContainer = contentView.findViewById(
				R.id.ll_choices);
		choicesContainer.removeAllViews();
		for(int i=0;i<choices.size();i=i+2) {
			List<String> newsletterChoices=choices.subList(i,Math.min(i+2, choices.size()));
			final View item = View.inflate(context,
					R.layout.dialog_news_subcribe_choice, null);
			LanguageFontCheckBox cb1 = item.findViewById(R.id.cb1);
			LanguageFontCheckBox cb2 = item.findViewById(R.id.cb2);
			cb1.setLanguage(languageConfig.languageId);
			cb2.setLanguage(languageConfig.languageId);
			cb1.setText(newsletterChoices.get(0));
			checkboxes.add(cb1);
			if (newsletterChoices.size() > 1) {
				checkboxes.add(cb2);
				cb2.setText(newsletterChoices.get(1));
			} else {
				cb2.setVisibility(View.GONE);
			}
			choicesContainer.addView(item);
		}
		EditText etEmail = contentView.findViewById(R.id.et_email);
		etEmail.setText(emailId);
		contentView.findViewById(R.id.tv_later).setOnClickListener(
				view -> onLaterClicked(view));
		contentView.findViewById(R.id.tv_submit).
				setOnClickListener(
						v -> onSubmitClicked(etEmail, config,
								checkboxes,
								canShowDialog,
								v));
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(contentView);
		builder.setCancelable(false);
		dialog = builder.show();
	}

	private void showThanksDialog() {
		// Records the subscription before showing, so the flag is stored whatever the user does
		// with this dialog.
		markSubscribed();
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("Thanks for subscribing our newsletter");
		dialog.setPositiveButton("OK",
				(dialog1, which) -> dialog1.dismiss()
										 );
		dialog.show();
	}

	private void showToast(String message) {
		AppUtils.showShortToast(languageConfig.languageId, context, message);
	}

	/**
	 * Created lazily with the tag "news_letter" and cached, so all requests of this instance share
	 * one queue.
	 */
	public NetworkRequest getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = NetworkComponent.getNetworkManager(
					context).newRequest("news_letter");
		}
		return requestQueue;
	}

	/**
	 * Does nothing when the feature is off or the flag is set. Otherwise whole days since the last
	 * prompt are compared with getNewsSubsDaysWait. For a last prompt 3 days and 5 hours ago, the
	 * integer divisions give 3, so a wait of 3 shows the prompt and a wait of 4 does not.
	 */
	public void maybeShowNewsletter(PubSpecificConfig config) {
		SharedPreferences pref = PrefsHelper.getPrefs(context);
		boolean isSubscribe = pref.getBoolean(KEY_NEWS_IS_SUBSCRIBE, false);
		if (config.getNewsSubsEnabled() && !isSubscribe) {
			long now = System.currentTimeMillis();
			boolean canShow = false;
			long subscribeTime = pref.getLong(KEY_NEWS_SUBSCRIBE_TIME, -1);
			if (subscribeTime == -1) {
				canShow = true;
			} else {
				long diff = (now - subscribeTime) / 1000 / 60 / 60 / 24;
				if (diff >= config.getNewsSubsDaysWait()) {
					canShow = true;
				}
			}
			if (canShow) {
				// Stored before any network call or dialog, so the wait restarts even if the user
				// picks Later or a request fails.
				pref.edit().putLong(KEY_NEWS_SUBSCRIBE_TIME, now).apply();
				subscribeUser(config);
			}
		}
	}

}
