/*
 * Verifies a one-time code sent to an email address or phone number and acts on the result.
 * onCreate reads the recipient and a verification type from the arguments and classifies the
 * recipient; the type then picks which ssoManager call submits the code and which one resends it.
 * A countdown keeps the resend button disabled and without a listener until it ends. Between
 * onResume and onPause an SMS receiver fills the input with a six-digit code taken from incoming
 * messages. A verified code either refreshes login state for a pending intent, opens the
 * manage-profile screen, or finishes the activity.
 */
package com.ixvevel.np.shared.forgotpassword;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Telephony;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.login.nativesso.callback.OtpSendCallback;
import com.login.nativesso.callback.OtpVerifyCallback;
import com.login.nativesso.callback.PinCallback;
import com.login.nativesso.callback.SsoUserListener;
import com.login.nativesso.callback.VerifyLinkCallback;
import com.login.nativesso.model.LoginUser;
import com.login.nativesso.model.SsoError;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.widget.LanguageFontEditText;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.ui.widget.LanguageTextInputLayout;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.SmsReceiver;

import app.article.parser.ContentUtils;
import identity.sdk.client.listener.SsoException;

/**
 * Acts as the OtpVerifyCallback for signup verification and as the SmsListener for the receiver it
 * registers.
 */
public class OtpVerificationFragment extends BaseSsoFragment implements OtpVerifyCallback, SmsReceiver.SmsListener {
	private String phoneOrEmail;
	/**
	 * Stays -1 when there are no arguments or neither ContentUtils check matches, and -1 is then
	 * passed as is to ssoManager.verifyOtp and sendOtp.
	 */
	private int recipientType = -1;
	/**
	 * Selects the flow: 0 is signup verification through verifyOtp and sendOtp, 1 is the phone
	 * link code and 2 is the email link code; any other value makes submit and resend do nothing.
	 */
	private int verificationType = 0;
	/**
	 * Non-null only while registered with the activity, so registerSmsReceiver and
	 * unregisterSmsReceiver each act at most once per resume and pause.
	 */
	private SmsReceiver smsReceiver;

	@Override
	protected void bindViewHolder(ViewHolder vh, Bundle savedInstanceState) {
		super.bindViewHolder(vh, savedInstanceState);
		// The cast holds because createViewHolder always builds an OtpViewHolder.
		final OtpViewHolder holder = (OtpViewHolder) vh;
		LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(getActivity());
		AppUtils.showFragmentMessage(this, localizedStrings.getSsoVerificationTitle(), sourceCode);

		// Set initial mobile/email value
		holder.recipientText.setText(phoneOrEmail);
		// Initial background only; updateVerifyButton switches it as the input changes.
		holder.verifyButton.setBackgroundResource(getContinueButtonBackground());

		// Start the resend countdown
		startResendCountdown();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so codes are read from SMS only while the
		// fragment is resumed.
		registerSmsReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterSmsReceiver();
	}

	@Override
	public void onSuccess() {
		// After OTP is verified
		if (getActivity() != null) {
			// Reclassifies the recipient with the same checks as onCreate; when neither matches,
			// no login type is stored and no refresh happens, but openManageProfile still runs.
			if (ContentUtils.isValidEmail(phoneOrEmail)) {
				// Persist verified email
				preferences.edit().putString("key_sso_login_type", "Email").apply();

				showAlert("UserStatus", "RegistrationVerified", "Email");
				// refreshLoginState acts only when a pending intent exists and openManageProfile
				// only when none does, so for a valid recipient exactly one of them moves the user
				// on.
				refreshLoginState();
			} else if (ContentUtils.isValidMobileNumber(phoneOrEmail)) {
				// Persist verified phone number
				preferences.edit().putString("key_sso_login_type", "PhoneNumber").apply();

				showAlert("UserStatus", "RegistrationVerified", "Phone Number");
				refreshLoginState();
			}
			openManageProfile();
		}
	}

	@Override
	public void onException(SsoException exception) {
		if (getActivity() != null) {
			// Errors are shown only while the fragment is still attached to an activity.
			AppUtils.showErrorMessage(getActivity(), sourceCode, exception.getCode());
		}
	}

	@Override
	public void onError(SsoError ssoError) {
		if (getActivity() != null) {
			AppUtils.showErrorMessage(getActivity(), sourceCode, ssoError.code);
		}
	}

	@Override
	public void onClick(View view) {
		// The holder is read before delegating so the button checks below compare against this
		// screen's views.
		OtpViewHolder holder = (OtpViewHolder) getViewHolder();
		super.onClick(view);
		// The resend button only gets this fragment as listener when the countdown finishes, and
		// the verify button only while the input is non-empty.
		if (view == holder.resendButton) {
			resendOtp();
		} else if (view == holder.verifyButton) {
			submitOtp(holder.otpInput.getText().toString());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			phoneOrEmail = getArguments().getString("sso_otp_recipient");
			// getInt returns 0 for a missing key, so without a type the signup flow is used.
			verificationType = getArguments().getInt("sso_verification_type");
			// The email check runs first, so a value accepted by both checks counts as an email: 1
			// means email and 2 means phone.
			if (ContentUtils.isValidEmail(phoneOrEmail)) {
				recipientType = 1;
			} else if (ContentUtils.isValidMobileNumber(phoneOrEmail)) {
				recipientType = 2;
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_sso_verification;
	}

	@Override
	protected ViewHolder createViewHolder(View root) {
		return new OtpViewHolder(root);
	}

	private void submitOtp(String otp) {
		// The typed code is passed unchanged; the button only calls this when the input is
		// non-empty.
		if (verificationType == 0) {
			ssoManager.verifyOtp(phoneOrEmail, recipientType, otp, this);
		} else if (verificationType == 1) {
			// The fixed 2 marks a phone recipient, matching the numbering of recipientType;
			// success shows an alert and closes the activity.
			ssoManager.verifyLinkCode(phoneOrEmail, 2, otp, new VerifyLinkCallback() {
				@Override
				public void onException(SsoException exception) {
					if (getActivity() != null) {
						AppUtils.showErrorMessage(getActivity(), sourceCode, exception.getCode());
					}
				}

				@Override
				public void onError(SsoError ssoError) {
					if (getActivity() != null) {
						AppUtils.showErrorMessage(getActivity(), sourceCode, ssoError.code);
					}
				}

				@Override
				public void onSuccess() {
					if (getActivity() != null) {
						showAlert("UserStatus", "VerifyNumberProfile", "PhoneNumber");
						getActivity().finish();
					}
				}
			});
		} else if (verificationType == 2) {
			// The fixed 1 marks an email recipient; success also closes the activity.
			ssoManager.verifyLinkCode(phoneOrEmail, 1, otp, new VerifyLinkCallback() {
				@Override
				public void onException(SsoException exception) {
					if (getActivity() != null) {
						AppUtils.showErrorMessage(getActivity(), sourceCode, exception.getCode());
					}
				}

				@Override
				public void onError(SsoError ssoError) {
					if (getActivity() != null) {
						AppUtils.showErrorMessage(getActivity(), sourceCode, ssoError.code);
					}
				}

				@Override
				public void onSuccess() {
					if (getActivity() != null) {
						showAlert("UserStatus", "VerifyEmailProfile", "Email");
						getActivity().finish();
					}
				}
			});
		}
	}

	/**
	 * Dispatches on the same verificationType values as submitOtp.
	 */
	private void resendOtp() {
		if (verificationType == 0) {
			resendSignupOtp();
		} else if (verificationType == 1) {
			resendPhoneOtp();
		} else if (verificationType == 2) {
			resendEmailOtp();
		}
	}

	private void resendSignupOtp() {
		// Only this resend path restarts the countdown on success; the phone and email paths just
		// show a toast.
		ssoManager.sendOtp(phoneOrEmail, recipientType, new OtpSendCallback() {
			@Override
			public void onException(SsoException exception) {
				if (getActivity() != null) {
					AppUtils.showErrorMessage(getActivity(), sourceCode, exception.getCode());
				}
			}

			@Override
			public void onError(SsoError ssoError) {
				if (getActivity() != null) {
					AppUtils.showErrorMessage(getActivity(), sourceCode, ssoError.code);
				}
			}

			@Override
			public void onSuccess() {
				startResendCountdown();
				if (getActivity() != null) {
					String message = MasterFeedManager.getFeedState(getActivity()).getSsoNewOtpSent() + " " + phoneOrEmail;
					AppUtils.showToastText(getActivity(), message);
					// Any recipientType other than 2, including -1, is reported as Email.
					String type = "Email";
					if (recipientType == 2) {
						type = "Phone Number";
					}
					showAlert("UserStatus", "ResendOtpSignup", type);
				}
			}
		});
	}

	private void resendPhoneOtp() {
		ssoManager.resendSmsPin(phoneOrEmail, new PinCallback() {
			@Override
			public void onException(SsoException exception) {
				if (getActivity() != null) {
					AppUtils.showErrorMessage(getActivity(), sourceCode, exception.getCode());
				}
			}

			@Override
			public void onError(SsoError ssoError) {
				if (getActivity() != null) {
					AppUtils.showErrorMessage(getActivity(), sourceCode, ssoError.code);
				}
			}

			@Override
			public void onSuccess() {
				if (getActivity() != null) {
					String message = MasterFeedManager.getFeedState(getActivity()).getSsoNewOtpSent() + " " + phoneOrEmail;
					AppUtils.showToastText(getActivity(), message);
				}
			}
		});
	}

	private void resendEmailOtp() {
		ssoManager.resendEmailPin(phoneOrEmail, new PinCallback() {
			@Override
			public void onException(SsoException exception) {
				if (getActivity() != null) {
					AppUtils.showErrorMessage(getActivity(), sourceCode, exception.getCode());
				}
			}

			@Override
			public void onError(SsoError ssoError) {
				if (getActivity() != null) {
					AppUtils.showErrorMessage(getActivity(), sourceCode, ssoError.code);
				}
			}

			@Override
			public void onSuccess() {
				if (getActivity() != null) {
					String message = MasterFeedManager.getFeedState(getActivity()).getSsoNewOtpSent() + " " + phoneOrEmail;
					AppUtils.showToastText(getActivity(), message);
				}
			}
		});
	}

	/**
	 * The feed timeout is in seconds and becomes milliseconds, e.g. 30 gives a 30000 ms timer
	 * ticking every 1000 ms. Does nothing before the view holder exists.
	 */
	private void startResendCountdown() {
		if (getViewHolder() != null) {
			final OtpViewHolder holder = (OtpViewHolder) getViewHolder();
			int countdown = MasterFeedManager.getFeedState(getActivity()).resendTimeout() * 1000;
			holder.resendButton.setTextColor(getInfoTextColor());
			holder.noOtpText.setVisibility(View.VISIBLE);
			holder.resendButton.setVisibility(View.VISIBLE);

			// Disable resend button
			holder.resendButton.setEnabled(false);
			// Remove click listener
			holder.resendButton.setOnClickListener(null);

			// Label shown before the remaining seconds
			final String resendText = MasterFeedManager.getFeedState(getActivity()).getSsoOtpResendClock();

			// onTick shows the label and the whole seconds left by integer division, so 29500 ms
			// remaining reads as 29s.
			CountDownTimer timer = new CountDownTimer(countdown, 1000) {
				@Override
				public void onFinish() {
					// On finish the button turns red, shows the resend label and is enabled with
					// this fragment as listener.
					if (getActivity() != null && holder != null) {
						holder.resendButton.setTextColor(getResources().getColor(R.color.sso_red_color));
						holder.resendButton.setText(MasterFeedManager.getFeedState(getActivity()).getSsoOtpResend());
						// Enable resend button
						holder.resendButton.setEnabled(true);
						// Set click listener
						holder.resendButton.setOnClickListener(OtpVerificationFragment.this);
					}
				}

				@Override
				public void onTick(long l) {
					if (getActivity() != null && holder != null) {
						holder.resendButton.setText(resendText + " " + (l / 1000) + "s");
					}
				}
			};
			timer.start();
		}
	}

	/**
	 * Loads user details only when a pending intent is waiting; the intent is sent once the user
	 * loads, and any error or exception closes the activity instead.
	 */
	private void refreshLoginState() {
		if (getPendingIntent() != null) {
			ssoManager.getUserDetail(new SsoUserListener() {
				@Override
				public void onUserLoaded(LoginUser loginUser) {
					sendPendingIntent();
				}

				@Override
				public void onException(SsoException exception) {
					closeActivity(true);
				}

				@Override
				public void onError(SsoError ssoError) {
					closeActivity(true);
				}
			});
		}
	}

	/**
	 * Runs only without a pending intent, starting the manage-profile screen with the current
	 * edition and then finishing this activity.
	 */
	private void openManageProfile() {
		if (getPendingIntent() == null) {
			Bundle arguments = BundleBuilder.putEdition(new Bundle(), publicationId);
			FragmentContentActivity.start(getActivity(), arguments, "sso_manage_profile", 0);
			getActivity().finish();
		}
	}

	@Override
	public void onSmsReceived(String messageSender, String message) {
		if (getActivity() != null && getViewHolder() != null) {
			// Setting the text fires the input watcher, which enables the verify button when the
			// result is non-empty.
			String otp = AppUtils.extractSixDigitCode(message);
			OtpViewHolder holder = (OtpViewHolder) getViewHolder();
			holder.otpInput.setText(otp);
		}
	}

	// Register to auto read otp
	private void registerSmsReceiver() {
		// The null check stops a second registration if onResume runs again without an onPause in
		// between.
		if (smsReceiver == null) {
			smsReceiver = new SmsReceiver(AppUtils.getAccountFilters(), this);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
			getActivity().registerReceiver(smsReceiver, intentFilter);
		}
	}

	private void unregisterSmsReceiver() {
		if (smsReceiver != null) {
			getActivity().unregisterReceiver(smsReceiver);
			// Cleared so the next onResume registers a fresh receiver.
			smsReceiver = null;
		}
	}

	@Override
	public String getScreenName() {
		return "OTPVerification";
	}

	/**
	 * Finds the views, attaches the input watcher and sets the localized texts, all in the
	 * constructor.
	 */
	private class OtpViewHolder extends ViewHolder {
		private final LanguageFontTextView sentText;
		private final LanguageFontTextView recipientText;
		private final LanguageFontEditText otpInput;
		private final LanguageTextInputLayout otpLayout;
		private final LanguageFontTextView verifyButton;
		private final LanguageFontTextView resendButton;
		private final LanguageFontTextView noOtpText;

		public OtpViewHolder(View root) {
			super(root);
			sentText = (LanguageFontTextView) root.findViewById(R.id.tv_otp_sent);
			recipientText = (LanguageFontTextView) root.findViewById(R.id.tv_otp_recepient);
			otpLayout = (LanguageTextInputLayout) root.findViewById(R.id.til_otp);
			otpInput = (LanguageFontEditText) root.findViewById(R.id.ed_otp);
			verifyButton = (LanguageFontTextView) root.findViewById(R.id.tv_verfiy_otp);
			noOtpText = (LanguageFontTextView) root.findViewById(R.id.tv_no_otp);
			resendButton = (LanguageFontTextView) root.findViewById(R.id.tv_resend_otp);

			addOtpWatcher();
			bindTexts();
		}

		/**
		 * A non-empty input enables the verify button with this fragment as listener and the
		 * continue background; an empty one disables it, removes the listener and restores the
		 * default background.
		 */
		private void updateVerifyButton() {
			if (!TextUtils.isEmpty(otpInput.getText().toString())) {
				verifyButton.setEnabled(true);
				verifyButton.setOnClickListener(OtpVerificationFragment.this);
				verifyButton.setBackgroundResource(getContinueButtonBackground());
			} else {
				verifyButton.setEnabled(false);
				verifyButton.setOnClickListener(null);
				verifyButton.setBackgroundResource(R.drawable.sso_continue_button_bg);
			}
		}

		/**
		 * Only afterTextChanged acts, so the button state follows every edit, including text set
		 * from an SMS.
		 */
		private void addOtpWatcher() {
			otpInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				}

				@Override
				public void afterTextChanged(Editable editable) {
					updateVerifyButton();
				}
			});
		}

		/**
		 * Texts come from the localized feed state read at construction time.
		 */
		private void bindTexts() {
			LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(getActivity());
			noOtpText.setText(localizedStrings.getSsoOtpNotReceived());
			otpLayout.setHint(localizedStrings.getSsoOtpHint());
			sentText.setText(localizedStrings.getSsoOtpSentHeader());
			verifyButton.setText(localizedStrings.getSsoOtpVerify());
		}
	}
}
