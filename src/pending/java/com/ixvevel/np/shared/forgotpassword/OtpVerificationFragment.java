package com.ixvevel.np.shared.forgotpassword;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Telephony;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.login.nativesso.a.d0;
import com.login.nativesso.a.i0;
import com.login.nativesso.a.k0;
import com.login.nativesso.a.m;
import com.login.nativesso.a.u;
import com.login.nativesso.e.c_2;
import com.login.nativesso.e.e_2;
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

import app.article.parser.f_2;
import g.a.b.b.d_2;

public class OtpVerificationFragment extends BaseSsoFragment implements k0, SmsReceiver.SmsListener {
	private String phoneOrEmail;
	/**
	 * Stays -1 when there are no arguments or neither f_2 check matches, and -1 is then passed as
	 * is to ssoManager.v0 and g0.
	 */
	private int recipientType = -1;
	/**
	 * 0, 1 and 2 pick the branch in submitOtp and resendOtp. Any other value makes verify and
	 * resend do nothing.
	 */
	private int verificationType = 0;
	private SmsReceiver smsReceiver;

	@Override
	protected void onViewHolderCreated(ViewHolder vh, Bundle savedInstanceState) {
		super.onViewHolderCreated(vh, savedInstanceState);
		final OtpViewHolder holder = (OtpViewHolder) vh;
		LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(getActivity());
		AppUtils.showFragmentMessage(this, localizedStrings.getOtpVerificationTitle(), sourceCode);

		// Set initial mobile/email value
		holder.recipientText.setText(phoneOrEmail);
		holder.verifyButton.setBackgroundResource(getContinueButtonBackground());

		// Start the resend countdown
		startResendCountdown();
	}

	@Override
	public void onResume() {
		super.onResume();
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
			if (f_2.T(phoneOrEmail)) {
				// Persist verified email
				preferences.edit().putString("key_sso_login_type", "Email").apply();

				showAlert("UserStatus", "RegistrationVerified", "Email");
				refreshLoginState();
			} else if (f_2.X(phoneOrEmail)) {
				// Persist verified phone number
				preferences.edit().putString("key_sso_login_type", "PhoneNumber").apply();

				showAlert("UserStatus", "RegistrationVerified", "Phone Number");
				refreshLoginState();
			}
			// Runs after either branch, or neither. It acts only without a pending intent, and
			// refreshLoginState acts only with one, so at most one of them leaves the screen.
			openManageProfile();
		}
	}

	@Override
	public void U(d_2 connectivityNetworkInfo) {
		if (getActivity() != null) {
			AppUtils.showErrorMessage(getActivity(), sourceCode, connectivityNetworkInfo.a_4);
		}
	}

	@Override
	public void a(c_2 ssoError) {
		if (getActivity() != null) {
			AppUtils.showErrorMessage(getActivity(), sourceCode, ssoError.a);
		}
	}

	@Override
	public void onClick(View view) {
		// The holder is read before super.onClick, so the view comparisons use the current holder.
		OtpViewHolder holder = (OtpViewHolder) getViewHolder();
		super.onClick(view);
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
			verificationType = getArguments().getInt("sso_verification_type");
			if (f_2.T(phoneOrEmail)) {
				recipientType = 1;
			} else if (f_2.X(phoneOrEmail)) {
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
		if (verificationType == 0) {
			// Success for this flow comes back through this fragment's onSuccess. Types 1 and 2
			// use their own callbacks and just finish the activity.
			ssoManager.v0(phoneOrEmail, recipientType, otp, this);
		} else if (verificationType == 1) {
			ssoManager.x0(phoneOrEmail, otp, new i0() {
				@Override
				public void U(d_2 connectivityNetworkInfo) {
					if (getActivity() != null) {
						AppUtils.showErrorMessage(getActivity(), sourceCode, connectivityNetworkInfo.a_4);
					}
				}

				@Override
				public void a(c_2 ssoError) {
					if (getActivity() != null) {
						AppUtils.showErrorMessage(getActivity(), sourceCode, ssoError.a);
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
			ssoManager.w0(phoneOrEmail, otp, new i0() {
				@Override
				public void U(d_2 connectivityNetworkInfo) {
					if (getActivity() != null) {
						AppUtils.showErrorMessage(getActivity(), sourceCode, connectivityNetworkInfo.a_4);
					}
				}

				@Override
				public void a(c_2 ssoError) {
					if (getActivity() != null) {
						AppUtils.showErrorMessage(getActivity(), sourceCode, ssoError.a);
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
		ssoManager.g0(phoneOrEmail, recipientType, new u() {
			@Override
			public void U(d_2 connectivityNetworkInfo) {
				if (getActivity() != null) {
					AppUtils.showErrorMessage(getActivity(), sourceCode, connectivityNetworkInfo.a_4);
				}
			}

			@Override
			public void a(c_2 ssoError) {
				if (getActivity() != null) {
					AppUtils.showErrorMessage(getActivity(), sourceCode, ssoError.a);
				}
			}

			@Override
			public void onSuccess() {
				// Called before the activity check because startResendCountdown checks for a view
				// holder itself.
				startResendCountdown();
				if (getActivity() != null) {
					String message = MasterFeedManager.getFeedState(getActivity()).getOtpResentText() + " " + phoneOrEmail;
					AppUtils.showToastText(getActivity(), message);
					String type = "Email";
					// Any recipientType other than 2, including -1, is reported as "Email".
					if (recipientType == 2) {
						type = "Phone Number";
					}
					showAlert("UserStatus", "ResendOtpSignup", type);
				}
			}
		});
	}

	private void resendPhoneOtp() {
		ssoManager.i0(phoneOrEmail, new d0() {
			@Override
			public void U(d_2 connectivityNetworkInfo) {
				if (getActivity() != null) {
					AppUtils.showErrorMessage(getActivity(), sourceCode, connectivityNetworkInfo.a_4);
				}
			}

			@Override
			public void a(c_2 ssoError) {
				if (getActivity() != null) {
					AppUtils.showErrorMessage(getActivity(), sourceCode, ssoError.a);
				}
			}

			@Override
			public void onSuccess() {
				if (getActivity() != null) {
					String message = MasterFeedManager.getFeedState(getActivity()).getOtpResentText() + " " + phoneOrEmail;
					AppUtils.showToastText(getActivity(), message);
				}
			}
		});
	}

	private void resendEmailOtp() {
		ssoManager.h0(phoneOrEmail, new d0() {
			@Override
			public void U(d_2 connectivityNetworkInfo) {
				if (getActivity() != null) {
					AppUtils.showErrorMessage(getActivity(), sourceCode, connectivityNetworkInfo.a_4);
				}
			}

			@Override
			public void a(c_2 ssoError) {
				if (getActivity() != null) {
					AppUtils.showErrorMessage(getActivity(), sourceCode, ssoError.a);
				}
			}

			@Override
			public void onSuccess() {
				if (getActivity() != null) {
					String message = MasterFeedManager.getFeedState(getActivity()).getOtpResentText() + " " + phoneOrEmail;
					AppUtils.showToastText(getActivity(), message);
				}
			}
		});
	}

	private void startResendCountdown() {
		if (getViewHolder() != null) {
			final OtpViewHolder holder = (OtpViewHolder) getViewHolder();
			// The feed value is in seconds and the timer takes milliseconds, so 30 becomes 30000.
			int countdown = MasterFeedManager.getFeedState(getActivity()).getOtpResendWaitSeconds() * 1000;
			holder.resendButton.setTextColor(getInfoTextColor());
			holder.noOtpText.setVisibility(View.VISIBLE);
			holder.resendButton.setVisibility(View.VISIBLE);

			// Disable resend button
			holder.resendButton.setEnabled(false);
			// Remove click listener
			holder.resendButton.setOnClickListener(null);

			// Label shown before the remaining seconds
			final String resendText = MasterFeedManager.getFeedState(getActivity()).getResendOtpInText();

			// The timer is not kept, so its callbacks check getActivity because they can fire
			// after the view is gone.
			CountDownTimer timer = new CountDownTimer(countdown, 1000) {
				@Override
				public void onFinish() {
					if (getActivity() != null && holder != null) {
						holder.resendButton.setTextColor(getResources().getColor(R.color.sso_red_color));
						holder.resendButton.setText(MasterFeedManager.getFeedState(getActivity()).getResendOtpText());
						// Enable resend button
						holder.resendButton.setEnabled(true);
						// Set click listener
						holder.resendButton.setOnClickListener(OtpVerificationFragment.this);
					}
				}

				@Override
				public void onTick(long l) {
					if (getActivity() != null && holder != null) {
						// Integer division drops the fraction, so 29999 ms shows as "29s".
						holder.resendButton.setText(resendText + " " + (l / 1000) + "s");
					}
				}
			};
			timer.start();
		}
	}

	private void refreshLoginState() {
		if (getPendingIntent() != null) {
			// If the refresh fails, the activity still finishes. Only a successful refresh sends
			// the pending intent.
			ssoManager.E(new m() {
				@Override
				public void c1(e_2 loginUser) {
					sendPendingIntent();
				}

				@Override
				public void U(d_2 connectivityNetworkInfo) {
					finishActivity(true);
				}

				@Override
				public void a(c_2 ssoError) {
					finishActivity(true);
				}
			});
		}
	}

	private void openManageProfile() {
		if (getPendingIntent() == null) {
			Bundle arguments = BundleBuilder.putEdition(new Bundle(), ssoConfig);
			FragmentContentActivity.start(getActivity(), arguments, "sso_manage_profile", 0);
			// getActivity is not null-checked here. The only caller, onSuccess, checks it first.
			getActivity().finish();
		}
	}

	@Override
	public void onSmsReceived(String messageSender, String message) {
		if (getActivity() != null && getViewHolder() != null) {
			// Setting the text fires the OTP watcher, which enables the verify button when the
			// text is not empty.
			String otp = AppUtils.extractSixDigitCode(message);
			OtpViewHolder holder = (OtpViewHolder) getViewHolder();
			holder.otpInput.setText(otp);
		}
	}

	// Register to auto read otp
	private void registerSmsReceiver() {
		// Registers only once per resume. onPause clears the field, so the next onResume registers
		// again.
		if (smsReceiver == null) {
			smsReceiver = new SmsReceiver(AppUtils.getAccountFilters(), this);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
			getActivity().registerReceiver(smsReceiver, intentFilter);
		}
	}

	private void unregisterSmsReceiver() {
		// The null check keeps a pause without a prior registration from calling
		// unregisterReceiver.
		if (smsReceiver != null) {
			getActivity().unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
	}

	@Override
	public String getScreenName() {
		return "OTPVerification";
	}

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

			// updateVerifyButton runs only on text changes, so the verify button changes state
			// only after the first edit or an SMS fill.
			addOtpWatcher();
			bindTexts();
		}

		/**
		 * Removing the listener while the input is empty is what stops an empty OTP from being
		 * submitted.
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

		private void bindTexts() {
			LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(getActivity());
			noOtpText.setText(localizedStrings.getNoOtpReceivedText());
			otpLayout.setHint(localizedStrings.getSsoOtpHint());
			sentText.setText(localizedStrings.getOtpSentText());
			verifyButton.setText(localizedStrings.getVerifyOtpText());
		}
	}
}
