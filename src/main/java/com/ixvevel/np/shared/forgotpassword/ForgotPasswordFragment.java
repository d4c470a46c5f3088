/*
 * Runs a two-step password reset for an account identified by an email address or a mobile number.
 * requestOtp validates the entered ID and sets userIdType to 1 for email or 2 for mobile. Email
 * requests go straight to the SSO manager. Mobile requests may first ask for the SMS permission in
 * checkSmsPermissionAndSend. The fragment itself is the callback for that first request: its
 * onSuccess hides the ID form and shows the OTP and new-password form with a resend countdown.
 * While the fragment is resumed, an SMS receiver fills the OTP field automatically.
 */
package com.ixvevel.np.shared.forgotpassword;

import android.Manifest;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import com.login.nativesso.callback.PasswordResetCallback;
import com.login.nativesso.model.SsoError;
import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.dialogs.PermissionDialogs;
import com.ixvevel.np.shared.ui.widget.LanguageFontEditText;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.ui.widget.LanguageTextInputLayout;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.SmsReceiver;
import com.ixvevel.np.shared.utils.TextStyles;

import app.article.parser.ContentUtils;

import identity.sdk.client.listener.SsoException;

public class ForgotPasswordFragment extends BaseSsoFragment implements
		SmsReceiver.OtpListener, PasswordResetCallback {
	/**
	 * Non-null only between onResume and onPause; the register and unregister methods use null to
	 * mean not registered.
	 */
	private SmsReceiver smsReceiver;

	/**
	 * Set by requestOtp from the input field, shown on the recipient label, and reused by
	 * resendOtp; submitNewPassword reads it back from that label.
	 */
	private String userId;
	/**
	 * Stays -1 until requestOtp classifies the ID: 1 for email, 2 for mobile. Each request maps 2
	 * to "mobile" and any other value, including -1, to "email".
	 */
	private int userIdType = -1;
	/**
	 * Passed to requestPermissions and matched again in onRequestPermissionsResult.
	 */
	private final int permissionRequestCode = 2001;
	/**
	 * Holds the views of both steps: the reset layout for entering the user ID, and the submit
	 * layout for the OTP and new password.
	 */
	private class ForgotPasswordHolder extends ViewHolder {
		private final LinearLayout resetPasswordLayout;
		private final LinearLayout submitPasswordLayout;
		private final LanguageTextInputLayout userIdLayout;
		private final LanguageFontEditText userIdField;
		private final LanguageTextInputLayout otpLayout;
		private final LanguageFontEditText otpField;

		private final LanguageTextInputLayout passwordLayout;
		private final LanguageFontEditText passwordField;

		private final LanguageTextInputLayout confirmPasswordLayout;
		private final LanguageFontEditText confirmPasswordField;

		private final LanguageFontTextView resetPasswordButton;
		private final LanguageFontTextView submitPasswordButton;
		private final LanguageFontTextView otpSentLabel;
		private final LanguageFontTextView otpRecipientLabel;
		private final LanguageFontTextView noOtpLabel;
		private final LanguageFontTextView resendOtpButton;
		private final LanguageFontTextView skipButton;

		/**
		 * Enables the button only when the ID field is non-empty. The click listener is attached
		 * or removed along with it, so a disabled button never reaches onClick.
		 */
		private void updateResetButton() {
			String nameText = userIdField.getText().toString();
			if (!TextUtils.isEmpty(nameText)) {
				resetPasswordButton.setEnabled(true);
				resetPasswordButton.setOnClickListener(ForgotPasswordFragment.this);
				resetPasswordButton.setBackgroundResource(getContinueButtonBackground());
			} else {
				resetPasswordButton.setEnabled(false);
				resetPasswordButton.setOnClickListener(null);
				resetPasswordButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.sso_continue_button_bg));
			}
		}

		/**
		 * Requires the OTP and both password fields to be non-empty. Format, strength and matching
		 * are checked only on click, in validatePasswordFields.
		 */
		private void updateSubmitButton() {
			String otpText = otpField.getText().toString();
			String passwordText = passwordField.getText().toString();
			String confirmPasswordText = confirmPasswordField.getText()
					.toString();

			if (!TextUtils.isEmpty(otpText)
					&& !TextUtils.isEmpty(passwordText)
					&& !TextUtils.isEmpty(confirmPasswordText)) {
				submitPasswordButton.setEnabled(true);
				submitPasswordButton
						.setOnClickListener(ForgotPasswordFragment.this);
				submitPasswordButton
						.setBackgroundResource(getContinueButtonBackground());
			} else {
				submitPasswordButton.setEnabled(false);
				submitPasswordButton.setOnClickListener(null);
				submitPasswordButton.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.sso_continue_button_bg));
			}
		}

		/**
		 * Only the skip button gets a listener here. The reset and submit buttons get theirs from
		 * the update methods, which run only after the first text change.
		 */
		public ForgotPasswordHolder(View v) {
			super(v);
			resetPasswordLayout = (LinearLayout) v
					.findViewById(R.id.ll_reset_password);
			userIdLayout = (LanguageTextInputLayout) v
					.findViewById(R.id.til_userId);
			userIdField = (LanguageFontEditText) v.findViewById(R.id.ed_userId);
			resetPasswordButton = (LanguageFontTextView) v
					.findViewById(R.id.tv_reset_password);
			submitPasswordLayout = (LinearLayout) v
					.findViewById(R.id.ll_submit_password);
			otpSentLabel = (LanguageFontTextView) v
					.findViewById(R.id.tv_otp_sent);
			otpRecipientLabel = (LanguageFontTextView) v
					.findViewById(R.id.tv_otp_recepient);
			otpLayout = (LanguageTextInputLayout) v.findViewById(R.id.til_otp);
			otpField = (LanguageFontEditText) v.findViewById(R.id.ed_otp);
			passwordLayout = (LanguageTextInputLayout) v
					.findViewById(R.id.til_password);
			passwordField = (LanguageFontEditText) v
					.findViewById(R.id.ed_password);
			confirmPasswordLayout = (LanguageTextInputLayout) v
					.findViewById(R.id.til_confirm_password);
			confirmPasswordField = (LanguageFontEditText) v
					.findViewById(R.id.ed_confirm_password);
			submitPasswordButton = (LanguageFontTextView) v
					.findViewById(R.id.tv_submit_password);
			noOtpLabel = (LanguageFontTextView) v
					.findViewById(R.id.tv_no_otp);
			resendOtpButton = (LanguageFontTextView) v
					.findViewById(R.id.tv_resend_otp);
			skipButton = (LanguageFontTextView) v
					.findViewById(R.id.tv_skip_forgot_password);
			skipButton.setOnClickListener(ForgotPasswordFragment.this);
			// Watchers are attached before the labels are bound, so changing a hint does not run
			// the button updates.
			addTextWatchers();
			bindLabels();
		}

		private void addTextWatchers() {
			userIdField.addTextChangedListener(new TextWatcher() {

				// Clears a shown validation error as soon as the user edits the field, and only
				// when there is error text to clear.
				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
					if (userIdLayout.getError() != null
							&& !TextUtils.isEmpty(userIdLayout.getError()
							.toString())) {
						userIdLayout.setError(null);
						userIdLayout.setErrorEnabled(false);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				// Re-checks the button state after each edit, so clearing the field disables the
				// button again.
				@Override
				public void afterTextChanged(Editable s) {
					updateResetButton();
				}
			});

			// This watcher also fires when onOtpReceived sets the code, so an auto-filled OTP can
			// enable submit if both password fields are already filled.
			otpField.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
					if (otpLayout.getError() != null
							&& !TextUtils.isEmpty(otpLayout.getError()
							.toString())) {
						otpLayout.setError(null);
						otpLayout.setErrorEnabled(false);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					updateSubmitButton();
				}
			});

			passwordField.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
					if (passwordLayout.getError() != null
							&& !TextUtils.isEmpty(passwordLayout.getError()
							.toString())) {
						passwordLayout.setError(null);
						passwordLayout.setErrorEnabled(false);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					updateSubmitButton();
				}
			});

			confirmPasswordField.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
					if (confirmPasswordLayout.getError() != null
							&& !TextUtils.isEmpty(confirmPasswordLayout
							.getError().toString())) {
						confirmPasswordLayout.setError(null);
						confirmPasswordLayout.setErrorEnabled(false);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					updateSubmitButton();
				}
			});
		}

		/**
		 * All visible texts and hints come from the localized feed state, not from layout
		 * resources.
		 */
		private void bindLabels() {
			LocalizedStrings stringModel = MasterFeedManager.getFeedState(ForgotPasswordFragment.this.getActivity());
			noOtpLabel.setText(stringModel.getSsoOtpNotReceived());
			resetPasswordButton.setText(stringModel.getSsoResetPassword());
			submitPasswordButton.setText(stringModel.getSsoSubmitPassword());
			userIdLayout.setHint(stringModel.getSsoUserIdHint());
			otpLayout.setHint(stringModel.getSsoOtpHint());
			passwordLayout.setHint(stringModel.getSsoPasswordHint());
			confirmPasswordLayout.setHint(stringModel.getSsoConfirmPasswordHint());
		}
	}

	/**
	 * Shows a progress view, then requests the OTP with this fragment as the callback. onSuccess,
	 * onError or onException then dismisses the progress. Called on the mobile path once
	 * permission handling is done.
	 */
	public void sendOtp() {
		LocalizedStrings stringModel = MasterFeedManager.getFeedState(getActivity());
		String otpSendingText = stringModel.getSsoSendingOtp();
		SpannableString styledText = TextStyles.createStyledText(getActivity(),
				otpSendingText, sourceCode);
		showOrReplaceProgress(false, styledText);
		ssoManager.requestPasswordReset(userId, userIdType == 2 ? "mobile" : "email", this);
	}

	@Override
	protected BaseFragment.ViewHolder createViewHolder(View root) {
		return new ForgotPasswordHolder(root);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_sso_forgot_password;
	}

	/**
	 * After the base binding, shows the localized forgot-password title.
	 */
	@Override
	protected void bindViewHolder(BaseFragment.ViewHolder holder, Bundle savedState) {
		super.bindViewHolder(holder, savedState);
		LocalizedStrings stringModel = MasterFeedManager.getFeedState(getActivity());
		AppUtils.showFragmentMessage(this, stringModel.getSsoForgotPasswordTitle(),
				sourceCode);
	}

	/**
	 * Logs the skip event and hides the keyboard before the base class handles the back press.
	 */
	@Override
	protected void onBackClicked() {
		showAlert("UserStatus", "ResetPasswordSkip", "");
		AppUtils.hideKeyboard(getRootView());
		super.onBackClicked();
	}

	/**
	 * The base class handles its own views first. The rest are told apart by identity with the
	 * holder's buttons. Nothing happens if the view holder is gone.
	 */
	@Override
	public void onClick(View v) {
		if (getViewHolder() != null) {
			ForgotPasswordHolder holder = (ForgotPasswordHolder) getViewHolder();
			super.onClick(v);
			if (v == holder.resendOtpButton) {
				resendOtp(holder);
			} else if (v == holder.resetPasswordButton) {
				AppUtils.hideKeyboard(v);
				requestOtp(holder);
			} else if (v == holder.submitPasswordButton) {
				AppUtils.hideKeyboard(v);
				submitNewPassword(holder);
			} else if (v == holder.skipButton) {
				skipResetPassword();
			}

		}
	}

	/**
	 * Runs every field check first. It then sends the new password and OTP through its own
	 * callback, which shows errors but closes no progress view. On success it shows a toast, logs
	 * the ID type and finishes the host activity.
	 */
	private void submitNewPassword(ForgotPasswordHolder holder) {
		if (!validatePasswordFields()) {
			return;
		}
		// The label holds the ID that showResetPasswordForm put there after the OTP was sent.
		userId = holder.otpRecipientLabel.getText().toString();
		String resetOtpString = holder.otpField.getText().toString();
		String password = holder.passwordField.getText().toString();
		ssoManager.resetPassword(password, resetOtpString,
				new PasswordResetCallback() {
					@Override
					public void onError(SsoError apiError) {
						if (getActivity() != null) {
							AppUtils.showErrorMessage(getActivity(),
									sourceCode, apiError.code);
						}
					}

					@Override
					public void onException(SsoException exception) {
						if (getActivity() != null) {
							AppUtils.showErrorMessage(getActivity(),
									sourceCode, exception.getCode());
						}
					}

					@Override
					public void onSuccess() {
						if (getActivity() != null) {
							AppUtils.showToastText(getActivity(), MasterFeedManager.getFeedState(getActivity())
									.getSsoPasswordReset());
							// The ID type label is sent with the analytics event; userIdType 2
							// gives "Phone Number", anything else gives "Email".
							String ph = userIdType == 2 ? "Phone Number" : "Email";
							showAlert("UserStatus",
									"ResetPasswordSuccessful", ph);
							getActivity().finish();
						}
					}
				});
	}

	/**
	 * Logs the same skip event as the back button, then closes the host activity without a reset.
	 */
	private void skipResetPassword() {
		showAlert("UserStatus", "ResetPasswordSkip", "");
		getActivity().finish();
	}

	/**
	 * Sends a new request with the stored userId and userIdType. No progress is shown; a success
	 * restarts the resend countdown and shows the new-OTP text with the ID.
	 */
	private void resendOtp(final ForgotPasswordHolder holder) {
		ssoManager.requestPasswordReset(userId, userIdType == 2 ? "mobile" : "email", new PasswordResetCallback() {
			@Override
			public void onError(SsoError apiError) {
				if (getActivity() != null) {
					AppUtils.showErrorMessage(getActivity(),
							sourceCode, apiError.code);
				}
			}

			@Override
			public void onException(SsoException exception) {
				if (getActivity() != null) {
					AppUtils.showErrorMessage(getActivity(),
							sourceCode, exception.getCode());
				}
			}

			@Override
			public void onSuccess() {
				// Called before the activity check; startResendCountdown does its own view-holder
				// check.
				startResendCountdown();
				if (getActivity() != null) {
					String otpText = MasterFeedManager
							.getFeedState(getActivity()).getSsoNewOtpSent()
							+ userId;
					AppUtils.showToastText(getActivity(), otpText);
					String ph = userIdType == 2 ? "Phone Number" : "Email";
					AnalyticsTracker.trackEventWithCategory(getActivity(), "UserStatus",
							"ResendOTPReset", ph);
				}
			}
		});
	}

	/**
	 * Returns early if the ID is neither an email nor a mobile number. The email check runs first,
	 * so input that matches both patterns is treated as email.
	 */
	private void requestOtp(ForgotPasswordHolder holder) {
		if (!validateUserId()) {
			return;
		}
		userId = holder.userIdField.getText().toString();
		if (ContentUtils.isValidEmail(userId)) {
			userIdType = 1;
			LocalizedStrings stringModel = MasterFeedManager.getFeedState(getActivity());
			String otpSendingText = stringModel.getSsoSendingOtp();
			SpannableString styledText = TextStyles.createStyledText(
					getActivity(), otpSendingText, sourceCode);
			showOrReplaceProgress(false, styledText);
			// userIdType was just set to 1, so this request always sends "email".
			ssoManager.requestPasswordReset(userId, userIdType == 2 ? "mobile" : "email", this);
		} else if (ContentUtils.isValidMobileNumber(userId)) {
			userIdType = 2;
			// The mobile path defers sending until the permission dialog or the system prompt has
			// been answered.
			checkSmsPermissionAndSend();

		}
	}

	// Asks for the SMS permission first when it is enabled and not yet granted, so the OTP can be read automatically
	private void checkSmsPermissionAndSend(){
		// A boolean resource lets the SMS permission prompt be turned off; then the OTP is sent at
		// once.
		Resources resources = getResources();
		boolean enabled = resources.getBoolean(R.bool.smsReceivePermissionEnabled);
		String permission = Manifest.permission.RECEIVE_SMS;
		if(enabled && !AppUtils.hasPermission(getContext(), permission)){
			// Declining the app's own dialog still sends the OTP, only without auto-fill.
			// Accepting opens the system prompt, and sending waits for its result.
			PermissionDialogs.showPermissionDialog(getActivity(),1003, publicationId, new PermissionDialogs.PermissionCallback() {
				@Override
				public void onNegative() {
					sendOtp();
				}

				@Override
				public void onPositive() {
					requestPermissions(new String[]{permission},permissionRequestCode);
				}
			});
		}
		else{
			sendOtp();
		}

	}
	/**
	 * grantResults is not inspected, so the OTP is sent whether the permission was granted or
	 * denied.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == permissionRequestCode){
			sendOtp();
		}
	}

	/**
	 * The feed gives the timeout in seconds; a value of 30 becomes 30000 ms, ticking every 1000
	 * ms.
	 */
	private void startResendCountdown() {
		if (getViewHolder() != null) {
			ForgotPasswordHolder holder = (ForgotPasswordHolder) getViewHolder();
			final int timeout = MasterFeedManager.getFeedState(getActivity())
					.resendTimeout() * 1000;

			holder.resendOtpButton.setTextColor(getInfoTextColor());
			holder.noOtpLabel.setVisibility(View.VISIBLE);
			holder.resendOtpButton.setVisibility(View.VISIBLE);

			// The button stays disabled with no listener for the whole countdown, so a resend
			// cannot start until the timer ends.
			holder.resendOtpButton.setEnabled(false);
			holder.resendOtpButton.setOnClickListener(null);
			final String resendText = MasterFeedManager.getFeedState(getActivity())
					.getSsoOtpResendClock();
			final CountDownTimer countDownTimer = new CountDownTimer(timeout,
					1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					// Skips UI updates once the fragment has no activity, since the timer can
					// outlive it.
					if (getActivity() != null) {
						if (holder != null) {
							holder.resendOtpButton.setText(resendText + " "
									+ (millisUntilFinished / 1000) + "s");
						}
					}
				}

				@Override
				public void onFinish() {
					if (getActivity() != null) {
						if (holder != null) {
							holder.resendOtpButton
									.setTextColor(getResources().getColor(
											R.color.sso_red_color));
							holder.resendOtpButton
									.setText(MasterFeedManager
											.getFeedState(getActivity())
											.getSsoOtpResend());
							holder.resendOtpButton.setEnabled(true);
							holder.resendOtpButton
									.setOnClickListener(ForgotPasswordFragment.this);
						}
					}
				}
			};
			countDownTimer.start();
		}
	}

	/**
	 * Shows the OTP step with the recipient ID and starts the first resend countdown.
	 */
	private void showResetPasswordForm(ForgotPasswordHolder holder) {
		holder.otpSentLabel.setText(MasterFeedManager.getFeedState(getActivity())
				.getSsoOtpSentHeader());
		holder.otpRecipientLabel.setText(userId);
		holder.submitPasswordLayout.setVisibility(View.VISIBLE);
		startResendCountdown();
	}

	/**
	 * Runs every check without returning early, so each failing field shows its own error and
	 * focus ends on the last one that failed. For example, an empty OTP with matching, strong
	 * passwords marks only the OTP field and returns false. Returns true when no view holder
	 * exists.
	 */
	private boolean validatePasswordFields() {
		if (getViewHolder() != null) {
			ForgotPasswordHolder holder = (ForgotPasswordHolder) getViewHolder();
			String otpText = holder.otpField.getText().toString();
			String passwordText = holder.passwordField.getText().toString();
			String confirmPasswordText = holder.confirmPasswordField.getText()
					.toString();
			boolean valid = true;
			if (TextUtils.isEmpty(otpText)) {
				holder.otpField.requestFocus();
				holder.otpLayout.setError(MasterFeedManager.getFeedState(getActivity()).getSsoInvalidOtp());
				valid = false;
			}
			LocalizedStrings stringModel = MasterFeedManager.getFeedState(getActivity());
			// A non-empty message means the password failed the strength rules. The same message
			// is set on both the password and confirm layouts.
			String errorMessage = AppUtils.getPasswordStrengthMessage(stringModel,
					passwordText);
			if (!TextUtils.isEmpty(errorMessage)) {
				holder.passwordField.requestFocus();
				holder.passwordLayout.setError(errorMessage);
				valid = false;
			}
			if (!TextUtils.isEmpty(errorMessage)) {
				holder.confirmPasswordField.requestFocus();
				holder.confirmPasswordLayout.setError(errorMessage);
				valid = false;
			}
			// Runs after the strength check, so on a mismatch its message replaces any strength
			// message on the confirm layout.
			if (!passwordText.equals(confirmPasswordText)) {
				holder.confirmPasswordField.requestFocus();
				holder.confirmPasswordLayout.setError(MasterFeedManager.getFeedState(getActivity())
						.getSsoPasswordMismatch());
				valid = false;
			}
			return valid;
		}
		return true;
	}

	/**
	 * Accepts the text if it is a valid email or a valid mobile number. Returns true without
	 * checking when no view holder exists.
	 */
	private boolean validateUserId() {
		if (getViewHolder() != null) {
			ForgotPasswordHolder holder = (ForgotPasswordHolder) getViewHolder();
			String userIdText = holder.userIdField.getText().toString();
			// Validate by trying email and phone formats
			if (!ContentUtils.isValidEmail(userIdText)
					&& !ContentUtils.isValidMobileNumber(userIdText)) {
				holder.userIdField.requestFocus();
				holder.userIdLayout.setError(MasterFeedManager.getFeedState(getActivity())
						.getSsoInvalidIdError());
				return false;
			}
		}
		return true;
	}

	/**
	 * The account filters are handed to the receiver, and matching messages come back through
	 * onOtpReceived. The null check prevents registering twice.
	 */
	private void registerSmsReceiver() {
		if (smsReceiver == null) {
			smsReceiver = new SmsReceiver(AppUtils.getAccountFilters(),
					ForgotPasswordFragment.this);
			IntentFilter smsReceiverFilter = new IntentFilter();
			smsReceiverFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
			getActivity().registerReceiver(smsReceiver, smsReceiverFilter);
		}
	}

	/**
	 * Resetting to null lets the next onResume register a fresh receiver.
	 */
	private void unregisterSmsReceiver() {
		if (smsReceiver != null) {
			getActivity().unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
	}

	/**
	 * Paired with onResume, so SMS messages are listened for only while the screen is in the
	 * foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		unregisterSmsReceiver();
	}

	@Override
	public String getScreenName() {
		return "ForgotPassword";
	}


	@Override
	public void onResume() {
		super.onResume();
		registerSmsReceiver();
	}

	/**
	 * Runs when the first OTP request, from requestOtp or sendOtp, succeeds: the progress is
	 * dismissed, the ID form is hidden and the OTP form appears.
	 */
	@Override
	public void onSuccess() {
		if (getActivity() != null) {
			dismissDialog();
			ForgotPasswordHolder holder = (ForgotPasswordHolder)getViewHolder();
			if (holder != null) {
				holder.resetPasswordLayout.setVisibility(View.GONE);
				showAlert("User status", "ResetPasswordRequest", userIdType == 2 ? "Phone Number" : "Email");
				showResetPasswordForm(holder);
			}
		}
	}

	/**
	 * Both failure paths close the progress view and show a message looked up by the error code.
	 */
	@Override
	public void onError(SsoError apiError) {
		if (getActivity() != null) {
			dismissDialog();
			AppUtils.showErrorMessage(getActivity(), sourceCode, apiError.code);
		}
	}

	@Override
	public void onException(SsoException exception) {
		if (getActivity() != null) {
			dismissDialog();
			AppUtils.showErrorMessage(getActivity(), sourceCode, exception.getCode());
		}
	}

	// Fills the OTP field with the code taken from the received SMS text
	@Override
	public void onOtpReceived(String originatingAddress, String message) {
		// setText fires the OTP field's watcher, so the submit button state is updated as if the
		// user had typed the code.
		if (getActivity() != null && getViewHolder() != null) {
			String sixDigitCode = AppUtils.extractSixDigitCode(message);
			((ForgotPasswordHolder)getViewHolder()).otpField.setText(sixDigitCode);
		}
	}
}
