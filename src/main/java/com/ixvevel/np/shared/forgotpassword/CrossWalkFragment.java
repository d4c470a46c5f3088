/*
 * Cross-app login screen: it shows a user who is already signed in elsewhere, taken from
 * FloatingArgs, and offers to continue as that user, sign in as someone else, or skip. Continue
 * runs SsoManager.launchCrossLogin and, on success, getUserDetail. After that a welcome toast
 * appears and the screen opens profile management if it was started from settings, or otherwise
 * just finishes. "Different user" and "skip" both open the login screen with the same fromSettings
 * flag and close this one. Errors from either SSO call are shown in the edition's language via
 * sourceCode.
 */
package com.ixvevel.np.shared.forgotpassword;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.login.nativesso.callback.CrossLoginCallback;
import com.login.nativesso.callback.SsoUserListener;
import com.login.nativesso.model.LoginUser;
import com.login.nativesso.model.SsoError;
import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.core.widget.NPNetworkImageView;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.ui.activity.FloatingArgs;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.ssomodule.SsoManager;

import identity.sdk.client.listener.SsoException;

public class CrossWalkFragment extends BaseSsoFragment {

    /**
     * Read from "sso_crosswalk_from_settings"; after login it chooses profile management over a
     * plain finish, and it is forwarded to the login screen.
     */
    private boolean fromSettings;

    /**
     * Display name taken from the bound profile's name or email, and reused in the welcome toast.
     */
    private String userName;

    private class CrossWalkViewHolder extends BaseFragment.ViewHolder {

        private final LanguageFontTextView skipView;

        private final LanguageFontTextView continueView;

        private final LanguageFontTextView differentUserView;

        /**
         * All three actions route to the fragment's onClick, which tells them apart by view
         * identity; the language comes from sourceCode, which onCreate set before any view exists.
         */
        public CrossWalkViewHolder(View view) {
            super(view);

            skipView = view.findViewById(R.id.tv_skip_cross_walk);
            continueView = view.findViewById(R.id.tv_continue);
            differentUserView = view.findViewById(R.id.tv_different_user);

            NPNetworkImageView userImage = view.findViewById(R.id.user_image);
            RelativeLayout userContinueLayout = view.findViewById(R.id.rl_user_continue);

            LanguageFontTextView tncView = view.findViewById(R.id.tv_terms_conditions);

            differentUserView.setOnClickListener(CrossWalkFragment.this);
            continueView.setOnClickListener(CrossWalkFragment.this);
            skipView.setOnClickListener(CrossWalkFragment.this);

            // The skip label comes from the master feed rather than the layout.
            skipView.setText(MasterFeedManager.getFeedState(getActivity()).getSsoSkip());
            applyLanguage();

            SsoLoginHelper.setTermsText(null, tncView, getActivity());
        }

        private void applyLanguage() {
            skipView.setLanguage(sourceCode);
            continueView.setLanguage(sourceCode);
            differentUserView.setLanguage(sourceCode);
        }
    }

    @Override
    protected void bindViewHolder(BaseFragment.ViewHolder vh, Bundle savedInstanceState) {
        super.bindViewHolder(vh, savedInstanceState);
        // The profile arrives through FloatingArgs under an int id in the arguments. Anything
        // other than a LoginUser leaves the card unbound.
        Object floatingArg = FloatingArgs.retrieve(getArguments().getInt("floatingArgsIdentifier"));
        if (floatingArg instanceof LoginUser) {
            bindUserCard((LoginUser) floatingArg);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sso_cross_login;
    }

    @Override
    protected BaseFragment.ViewHolder createViewHolder(View v) {
        return new CrossWalkViewHolder(v);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (getViewHolder() != null) {
            CrossWalkViewHolder holder = ((CrossWalkViewHolder) getViewHolder());
            // Different user and skip both open the login screen; only continue attempts the cross
            // login.
            if (v == holder.differentUserView) {
                openLogin();
            } else if (v == holder.continueView) {
                verifyAndLogin();
            } else if (v == holder.skipView) {
                openLogin();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present here; the flag is false when the key is absent.
        fromSettings = getArguments().getBoolean("sso_crosswalk_from_settings");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getScreenName() {
        return "CrossWalk";
    }

    /**
     * Starts "sso_manage_profile" with only the edition, then finishes this activity so back
     * doesn't return here.
     */
    private void openManageProfile() {
        Bundle bundle = BundleBuilder.putEdition(new Bundle(), publicationId);
        if (getActivity() != null) {
            FragmentContentActivity.start(getActivity(), bundle, "sso_manage_profile", 0);
            getActivity().finish();
        }
    }

    private void verifyAndLogin() {
        if (getActivity() == null) {
            return;
        }
        // Each callback checks getActivity because the result can arrive after detach; errors are
        // shown as messages keyed by the SSO error code.
        SsoManager.getInstance(getActivity()).launchCrossLogin(new CrossLoginCallback() {
            @Override
            public void onException(SsoException ex) {
                if (getActivity() != null)
                    AppUtils.showErrorMessage(getActivity(), sourceCode, ex.getCode());
            }

            @Override
            public void onError(SsoError error) {
                if (getActivity() != null)
                    AppUtils.showErrorMessage(getActivity(), sourceCode, error.getCode());
            }

            @Override
            public void onSuccess() {
                // Cross login only establishes the session; completeLogin then loads the user
                // before the screen closes.
                completeLogin();
            }
        });
    }

    private void completeLogin() {
        if (getActivity() == null) {
            return;
        }

        SsoManager.getInstance(getActivity()).getUserDetail(new SsoUserListener() {
            @Override
            public void onException(SsoException ex) {
                if (getActivity() != null) {
                    AppUtils.showErrorMessage(getActivity(), sourceCode, ex.getCode());
                }
            }

            @Override
            public void onError(SsoError error) {
                if (getActivity() != null) {
                    AppUtils.showErrorMessage(getActivity(), sourceCode, error.getCode());
                }
            }

            @Override
            public void onUserLoaded(LoginUser loginUser) {
                if (getActivity() != null) {
                    // The toast uses the userName set by bindUserCard, not the loaded LoginUser.
                    AppUtils.showToastText(getActivity(), getResources().getString(R.string.ssoWelcomeBack) + " " + userName);
                    if (fromSettings) {
                        openManageProfile();
                    } else {
                        getActivity().finish();
                    }
                }
            }
        });
    }

    private void bindUserCard(LoginUser profile) {
        if (getViewHolder() != null) {
            CrossWalkViewHolder holder = (CrossWalkViewHolder) getViewHolder();

            // The name is preferred over the email, and a literal "null" string counts as missing;
            // for example, an empty name with an email present puts the email after the
            // continue-as text.
            if (!TextUtils.isEmpty(profile.getName()) && !"null".equalsIgnoreCase(profile.getName())) {
                userName = profile.getName();
            } else if (!TextUtils.isEmpty(profile.getEmail()) && !"null".equalsIgnoreCase(profile.getEmail())) {
                userName = profile.getEmail();
            }

            holder.continueView.setText(MasterFeedManager.getFeedState(getContext()).getSsoContinueAs() + " " + userName);
            holder.differentUserView.setText(MasterFeedManager.getFeedState(getContext()).getSsoSignInAsDiffUser());
        }
    }

    private void openLogin() {
        if (getActivity() != null) {
            // This passes null to putEdition and adds the settings flag so the login screen knows
            // it was opened from settings.
            Bundle bundle = BundleBuilder.putEdition(null, publicationId);
            bundle.putBoolean("sso_login_from_settings", fromSettings);
            FragmentContentActivity.start(getActivity(), bundle, "sso_login", 0);
            getActivity().finish();
        }
    }
}
