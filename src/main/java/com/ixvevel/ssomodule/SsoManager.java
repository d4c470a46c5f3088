/*
 * Wraps the shared SsoClient for login, registration, OTP and profile calls, and tracks the
 * current user and login state. onStarted builds the client and TrueSDK, then initializes the
 * login client. That init callback marks the component started, looks up the app session, loads
 * the stored user and fetches the live one. Most methods that call the client return silently,
 * without calling their callback, until markStarted has run. Logins end in getUserDetail, and
 * fetchUser and logout are the only places that change currentUser and loginState after init;
 * every change is broadcast to the registered LoginStateListeners.
 */
package com.ixvevel.ssomodule;

import android.content.Context;

import com.login.nativesso.callback.AppSessionCallback;
import com.login.nativesso.callback.CredentialCallback;
import com.login.nativesso.callback.CrossLoginCallback;
import com.login.nativesso.callback.FirebaseCallback;
import com.login.nativesso.callback.LinkCodeCallback;
import com.login.nativesso.callback.LoginCallback;
import com.login.nativesso.callback.LogoutCallback;
import com.login.nativesso.callback.OtpSendCallback;
import com.login.nativesso.callback.OtpVerifyCallback;
import com.login.nativesso.callback.PasswordResetCallback;
import com.login.nativesso.callback.PinCallback;
import com.login.nativesso.callback.RegistrationCallback;
import com.login.nativesso.callback.RegistrationInfo;
import com.login.nativesso.callback.SsoCallback;
import com.login.nativesso.callback.SsoInitCallback;
import com.login.nativesso.callback.SsoTokenCallback;
import com.login.nativesso.callback.SsoUserListener;
import com.login.nativesso.callback.UpdateCallback;
import com.login.nativesso.callback.VerificationListener;
import com.login.nativesso.callback.VerifyLinkCallback;
import com.login.nativesso.model.AppSession;
import com.login.nativesso.model.LoginUser;
import com.login.nativesso.model.SsoError;
import com.login.nativesso.model.UpdateResult;
import com.ixvevel.np.core.base.EuRegion;
import com.ixvevel.np.core.base.ManagedComponent;
import com.ixvevel.np.core.base.SessionComponent;
import com.ixvevel.np.core.di.ServiceLocator;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;

import app.article.parser.ContentUtils;

import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueError;
import com.truecaller.android.sdk.TrueProfile;
import com.truecaller.android.sdk.TrueSDK;
import com.truecaller.android.sdk.TrueSdkScope;

import identity.sdk.client.SsoClient;
import identity.sdk.client.listener.SsoException;
import app.analytics.dmp.DmpPlugin;

import in.til.sdk.android.identity.sso.SSOIntegration;

import java.util.HashMap;
import java.util.HashSet;

public class SsoManager extends ManagedComponent {

    /**
     * Becomes LOGGED_IN when a stored or fetched user is loaded and goes back to NON_LOGGED_IN
     * only on a successful logout; isLoggedIn reads it.
     */
    private LoginState loginState = LoginState.NON_LOGGED_IN;
    /**
     * Set to true by copyUserToApp; only setUserCopied clears it.
     */
    private boolean userCopied;

    /**
     * Filled asynchronously by findAppSession and read by getAppToken.
     */
    private AppSession appSession;

    /**
     * Cached user; while it is set, getUserDetail answers from it without a network call.
     */
    private LoginUser currentUser;

    /**
     * Created lazily by addStateListener; being a set, it ignores duplicate registrations.
     */
    private HashSet<LoginStateListener> stateListeners;



    public SsoManager(Context context) {
        super(context);
    }

    /**
     * The client must be built and installed as the shared instance before initSsoLogin calls
     * SsoClient.getInstance().
     */
    private void initSso() {
        initSsoSdk();
        initSsoLogin();
    }

    /**
     * Reached only after a cross-login succeeds. The flag is set before the user request, so it
     * stays true even if that request fails.
     */
    private void copyUserToApp() {
        userCopied = true;
        logDebug("copyUserInApp");
        getUserDetail(new SsoUserListener() {
            @Override
            public void onUserLoaded(LoginUser user) {
                logDebug("copyUserInApp:onSuccess");
            }

            @Override
            public void onError(SsoError error) {
                logDebug("copyUserInApp:onFailure");
            }

            @Override
            public void onException(SsoException exception) {

            }
        });
    }

    /**
     * Asynchronous lookup. Errors are ignored, so appSession keeps its previous value, possibly
     * null.
     */
    private void findAppSession() {
        logDebug("findUpdateAppSession");
        SsoClient.getInstance().findAppSession(new AppSessionCallback() {
            @Override
            public void onSessionFound(AppSession appSession) {
                logDebug("findUpdateAppSession:onSuccess");
                SsoManager.this.appSession = appSession;
            }

            @Override
            public void onError(SsoError error) {

            }

            @Override
            public void onException(SsoException exception) {

            }
        });
    }

    /**
     * Casts whatever the service locator's createSettingsManager returns, so that object must be
     * an SsoManager or a ClassCastException follows.
     */
    public static SsoManager getInstance(Context context) {
        return (SsoManager) ServiceLocator.getInstance(context).createSettingsManager();
    }

    private String getFirebaseClientId() {
        return getContext().getString(R.string.sso_firebase_clientID);
    }

    /**
     * Reads channel, site id and authority from resources and passes the first element of
     * SsoUserStorage.emptyStringPair() for both of the last two string arguments. Every outcome
     * calls markStarted, so guarded methods unblock even when init fails. Only success goes on to
     * load the session and the user, and markStarted must come first there because fetchUser
     * inside initUserDetail returns early until started.
     */
    private void initSsoLogin() {

        String ssoChannel = getContext().getString(R.string.ssoLoginChannel);
        String ssoSiteId = getContext().getString(R.string.ssoLoginSiteId);
        String ssoAuthority = getContext().getString(R.string.ssoLoginAuthority);

        String[] strings = SsoUserStorage.emptyStringPair();

        SsoClient.getInstance().initialize(getContext(), ssoAuthority, ssoSiteId, ssoChannel, strings[0], strings[0], new SsoInitCallback() {
            @Override
            public void onSuccess() {
                markStarted();
                findAppSession();
                initUserDetail();
                // Runs after initUserDetail has already read the stored user synchronously; the
                // fetch that initUserDetail starts is still in flight at this point.
                SsoUserStorage.logoutCurrentUser(getContext());
            }

            @Override
            public void onError(SsoError error) {
                markStarted();
            }

            @Override
            public void onException(SsoException exception) {
                markStarted();
            }
        });
    }

    /**
     * Enables the "nsso" and "tildmp" entries and registers both factories. An existing shared
     * instance wins, and the newly built client is then discarded. If anything throws, the
     * exception is logged and TrueSDK is not initialized.
     */
    private void initSsoSdk() {
        try {

            HashMap<String, HashMap<String, String>> config = new HashMap<>();
            HashMap<String, String> sso = new HashMap<>();
            sso.put("enabled", "true");
            config.put("nsso", sso);

            HashMap<String, String> dmp = new HashMap<>();
            dmp.put("enabled", "true");
            config.put("tildmp", dmp);

            SsoClient client = new SsoClient.Builder(getContext())
                    .addFactory(SSOIntegration.FACTORY)
                    .addFactory(DmpPlugin.FACTORY)
                    .build(config);

            if (SsoClient.getInstance() == null) {
                SsoClient.setInstance(client);
            }
            initTrueSdk();
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    private void initTrueSdk() {
        // The profile callbacks are empty; the login flow goes through loginWithTrueCaller
        // instead.
        TrueSDK.init(new TrueSdkScope.Builder(getContext(), new ITrueCallback() {
            @Override
            public void onSuccessProfileShared(TrueProfile trueProfile) {
            }

            @Override
            public void onFailureProfileShared(TrueError trueError) {

            }

            @Override
            public void onOtpRequired() {

            }
        })
                .consentMode(4)
                .consentTitleOption(3)
                .footerType(1)
                .build());
    }

    /**
     * The stored user is loaded only when none is in memory, and it marks the state LOGGED_IN
     * before the network confirms it. A failed fetch falls back to cross-login; an exception does
     * nothing.
     */
    private void initUserDetail() {
        if (currentUser == null) {
            currentUser = SsoUserStorage.loadSsoUser(getContext());
            if (currentUser != null) {
                loginState = LoginState.LOGGED_IN;
            }
        }
        logDebug("initUserDetail");
        fetchUser(new SsoUserListener() {
            @Override
            public void onException(SsoException exception) {

            }

            @Override
            public void onError(SsoError error) {
                sendCrossLoginRequest();
            }

            @Override
            public void onUserLoaded(LoginUser user) {
                logDebug("initUserDetail:onSuccess");
            }
        });
    }

    private static void logDebug(String message) {
        AppLogger.debug("NEWSSO", message);
    }

    /**
     * A successful cross-login copies the user into the app through copyUserToApp.
     */
    private void sendCrossLoginRequest() {
        if (!isStarted()) return;
        logDebug("sendLaunchCrossLoginRequest");
        launchCrossLogin(new CrossLoginCallback() {
            @Override
            public void onSuccess() {
                logDebug("sendLaunchCrossLoginRequest:onSuccess");
                SsoManager.this.copyUserToApp();
            }

            @Override
            public void onError(SsoError error) {

            }

            @Override
            public void onException(SsoException exception) {

            }
        });
    }

    /**
     * On success it stores the user and sets LOGGED_IN, calls the caller's listener, then notifies
     * the state listeners. Errors and exceptions are forwarded but change nothing, so a failed
     * fetch never logs the user out. The listener may be null.
     */
    public void fetchUser(final SsoUserListener listener) {
        if (!isStarted()) return;
        SsoClient.getInstance().fetchUserDetail(new SsoUserListener() {
            @Override
            public void onUserLoaded(LoginUser user) {
                currentUser = user;
                loginState = LoginState.LOGGED_IN;
                if (listener != null) {
                    listener.onUserLoaded(user);
                }
                notifyStateListeners();
            }

            @Override
            public void onError(SsoError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }

            @Override
            public void onException(SsoException exception) {
                if (listener != null) {
                    listener.onException(exception);
                }
            }
        });
    }

    /**
     * When not started, the callback is never invoked.
     */
    public void launchCrossLogin(CrossLoginCallback callback) {
        if (!isStarted()) return;
        SsoClient.getInstance().crossLogin(callback);
    }

    public void onUserDetailReceived(LoginUser user) {

    }

    /**
     * A cached user is returned synchronously, and the state listeners are notified even though
     * nothing changed. Otherwise it falls through to a network fetch. After a new login this still
     * returns any previously cached user instead of refetching.
     */
    public void getUserDetail(final SsoUserListener listener) {
        if (!isStarted()) return;
        if (currentUser != null) {
            if (listener != null) {
                listener.onUserLoaded(currentUser);
            }
            notifyStateListeners();
        } else {
            fetchUser(listener);
        }

    }

    /**
     * Type 1 requests a token for an email and type 2 for a mobile number, both passed in the
     * email parameter. Any other type does nothing, and the callback is never called.
     */
    public void requestSsoToken(String email, int emailOrMobile, SsoTokenCallback callback) {
        if (!isStarted()) return;
        if (emailOrMobile == 1) {
            SsoClient.getInstance().requestTokenForEmail(email, callback);
        } else if (emailOrMobile == 2) {
            SsoClient.getInstance().requestTokenForMobile(email, callback);
        }
    }

    public void fetchSessionInfo(SsoUserListener listener) {
        if (!isStarted()) return;
        SsoClient.getInstance().loadSessionInfo(true, listener);
    }

    /**
     * Returns an empty string when no user is loaded.
     */
    public String getUserId() {
        if (currentUser != null) {
            return currentUser.getId();
        }
        return "";
    }

    /**
     * Returns an empty string while no session is stored. The lookup it starts is not guarded by
     * isStarted and fills appSession through its callback, so later calls can pick it up.
     */
    public String getAppToken() {
        if (appSession == null) {
            findAppSession();
        }
        return appSession != null ? appSession.getToken() : "";
    }

    /**
     * Returns null with no user. Otherwise first and last name go through
     * ContentUtils.joinNonEmpty with a space, and the city is passed as the alternative to
     * ContentUtils.firstNonEmpty.
     */
    public String getUserFullName() {
        if (currentUser == null) return null;
        return ContentUtils.firstNonEmpty(ContentUtils.joinNonEmpty(" ", currentUser.getFirstName(), currentUser.getLastName()), currentUser.getCity());
    }

    public LoginUser getUser() {
        return currentUser;
    }

    public boolean isUserCopied() {
        return userCopied;
    }

    public void setUserCopied(boolean userCopied) {
        this.userCopied = userCopied;
    }

    @Override
    public int getPriority() {
        return 1;
    }

    /**
     * The base start runs first, then the whole SSO init chain.
     */
    @Override
    public void onStarted() {
        super.onStarted();
        initSso();
    }

    /**
     * Called with the current state once on registration and again on every notifyStateListeners.
     */
    public interface LoginStateListener {
        void onLoginStateChanged(LoginState state);
    }

    /**
     * Outside the EU region the caller's consent values are overridden: privacyChk, autoLogin and
     * signUpOnKNBody become "1" and subscribe becomes true. Inside it, the caller's values pass
     * through with signUpOnKNBody set to "0". No callback is taken, so the result is not reported
     * here.
     */
    public void registerUser(String firstName, String lastName, String mobile, String email,
                             String passwordHash, RegistrationInfo extraInfo,
                             String consent1, String consent2, boolean subscribe) {
        if (!isStarted()) return;
        String privacyChk = consent1;
        String autoLogin = consent2;
        String signUpOnKNBody = "0";
        if (SessionComponent.getState(getContext()) != EuRegion.IN_EU) {
            signUpOnKNBody = "1";
            privacyChk = "1";
            autoLogin = "1";
            subscribe = true;
        }
        SsoClient.getInstance().registerUser(firstName, lastName, mobile, email, passwordHash,
                subscribe,
                privacyChk, autoLogin, signUpOnKNBody,
                extraInfo);
    }

    public boolean isLoggedIn() {
        return loginState == LoginState.LOGGED_IN;
    }

    /**
     * callback must not be null. On success the stored user is cleared, then the in-memory user
     * and the state, then the callback runs before the state listeners.
     */
    public void logout(Context context, final LogoutCallback callback) {
        if (!isStarted()) return;
        SsoClient.getInstance().logout(context, false, new LogoutCallback() {
            @Override
            public void onSuccess() {
                SsoUserStorage.saveSsoUser(getContext(), null);
                SsoManager.this.currentUser = null;
                loginState = LoginState.NON_LOGGED_IN;
                callback.onSuccess();
                notifyStateListeners();
            }

            @Override
            public void onError(SsoError error) {
                callback.onError(error);
            }

            @Override
            public void onException(SsoException exception) {
                callback.onException(exception);
            }
        });
    }


    /**
     * listener must not be null, since the error paths call it unchecked. Success continues
     * through getUserDetail.
     */
    public void loginWithCredentials(String username, String password, final SsoUserListener listener) {
        if (!isStarted()) return;
        SsoClient.getInstance().loginWithCredentials(username, password, new CredentialCallback() {
            @Override
            public void onSuccess() {
                getUserDetail(listener);
            }

            @Override
            public void onError(SsoError error) {
                listener.onError(error);
            }

            @Override
            public void onException(SsoException exception) {
                listener.onException(exception);
            }
        });
    }

    /**
     * Same flow as loginWithCredentials, using the SDK's own SSO session.
     */
    public void loginWithSso(final SsoUserListener listener) {
        if (!isStarted()) return;
        SsoClient.getInstance().loginWithSso(new SsoCallback() {
            @Override
            public void onSuccess() {
                getUserDetail(listener);
            }

            @Override
            public void onError(SsoError error) {
                listener.onError(error);
            }

            @Override
            public void onException(SsoException exception) {
                listener.onException(exception);
            }
        });
    }

    /**
     * Uses the Firebase client id from resources; success and failure flow as in the other logins.
     */
    public void loginWithFirebase(final SsoUserListener listener) {
        if (!isStarted()) return;
        SsoClient.getInstance().loginWithFirebase(getFirebaseClientId(), new SsoCallback() {
            @Override
            public void onSuccess() {
                getUserDetail(listener);
            }

            @Override
            public void onError(SsoError error) {
                listener.onError(error);
            }

            @Override
            public void onException(SsoException exception) {
                listener.onException(exception);
            }
        });
    }

    /**
     * Token variant of loginWithFirebase with the same client id and the same flow.
     */
    public void loginWithFirebaseToken(final SsoUserListener listener) {
        if (!isStarted()) return;
        SsoClient.getInstance().loginWithFirebaseToken(getFirebaseClientId(), new FirebaseCallback() {
            @Override
            public void onSuccess() {
                getUserDetail(listener);
            }

            @Override
            public void onError(SsoError error) {
                listener.onError(error);
            }

            @Override
            public void onException(SsoException exception) {
                listener.onException(exception);
            }
        });
    }

    /**
     * Mobile number plus OTP; same flow and non-null listener rule as loginWithCredentials.
     */
    public void loginWithMobile(String mobile, String otp, final SsoUserListener listener) {
        if (!isStarted()) return;
        SsoClient.getInstance().loginWithMobile(mobile, otp, new CredentialCallback() {
            @Override
            public void onSuccess() {
                getUserDetail(listener);
            }

            @Override
            public void onError(SsoError error) {
                listener.onError(error);
            }

            @Override
            public void onException(SsoException exception) {
                listener.onException(exception);
            }
        });
    }

    /**
     * Receiving the profile counts as success and leads to getUserDetail.
     */
    public void loginWithTrueCaller(final SsoUserListener listener) {
        if (!isStarted()) return;
        SsoClient.getInstance().loginWithTrueCaller("0", new LoginCallback() {
            @Override
            public void onProfileReceived(TrueProfile profile) {
                getUserDetail(listener);
            }

            @Override
            public void onError(SsoError error) {
                listener.onError(error);
            }

            @Override
            public void onException(SsoException exception) {
                listener.onException(exception);
            }
        });
    }

    public void requestVerification(String trueCallerToken, VerificationListener listener) {
        if (!isStarted()) return;
        SsoClient.getInstance().requestVerification(trueCallerToken, listener);
    }

    /**
     * Sends the current state whether or not it changed. Listeners must not add or remove
     * themselves inside the callback, because that would modify the HashSet during iteration.
     */
    public void notifyStateListeners() {
        if (stateListeners != null && stateListeners.size() > 0) {
            for (LoginStateListener stateListener : stateListeners) {
                stateListener.onLoginStateChanged(loginState);
            }
        }
    }

    /**
     * A new listener is called with the current state before it is stored. A duplicate, by equals,
     * is ignored without a call. A null listener is ignored, but the set is still created.
     */
    public void addStateListener(LoginStateListener stateListener) {
        if (stateListeners == null) {
            stateListeners = new HashSet<>();
        }
        if (stateListener != null && !stateListeners.contains(stateListener)) {
            stateListener.onLoginStateChanged(loginState);
            stateListeners.add(stateListener);
        }
    }

    /**
     * Type 1 puts value in the first position and type 2 in the second, with the other position
     * left empty. Other types do nothing.
     */
    public void sendOtp(final String value, final int valueType, final OtpSendCallback callback) {
        if (!isStarted()) return;
        if (valueType == 1) {
            SsoClient.getInstance().sendOtp(value, "", callback);
        } else if (valueType == 2) {
            SsoClient.getInstance().sendOtp("", value, callback);
        }
    }

    /**
     * Same positional rule as sendOtp, with the OTP passed after both positions.
     */
    public void verifyOtp(final String value, final int valueType, final String otp, final OtpVerifyCallback callback) {
        if (!isStarted()) return;
        if (valueType == 1) {
            SsoClient.getInstance().verifyOtp(value, "", otp, callback);
        } else if (valueType == 2) {
            SsoClient.getInstance().verifyOtp("", value, otp, callback);
        }
    }

    public void requestEmailPin(String email, PinCallback callback) {
        if (!isStarted()) return;
        SsoClient.getInstance().requestEmailCode(email, callback);
    }

    public void requestSmsPin(String mobile, PinCallback callback) {
        if (!isStarted()) return;
        SsoClient.getInstance().requestSmsCode(mobile, callback);
    }

    /**
     * Makes the same client call as requestEmailPin.
     */
    public void resendEmailPin(String email, PinCallback callback) {
        if (!isStarted()) return;
        SsoClient.getInstance().requestEmailCode(email, callback);
    }

    /**
     * Makes the same client call as requestSmsPin.
     */
    public void resendSmsPin(String mobile, PinCallback callback) {
        if (!isStarted()) return;
        SsoClient.getInstance().requestSmsCode(mobile, callback);
    }

    public void verifyRegistration(String channel, String fullName, String email, String mobile,
                                   String otp, RegistrationCallback callback) {
        if (!isStarted()) return;
        SsoClient.getInstance().verifyRegistration(channel, fullName, email, mobile, otp, callback);
    }

    /**
     * A missing name, email or mobile is filled from the current user. With no current user, nulls
     * pass through.
     */
    public void updateUserDetail(String name, String newEmailEncrypted, String newMobileEncrypted,
                                 final SsoUserListener listener) {
        // On success the user is fetched again, so currentUser and the state listeners reflect the
        // update. The error paths need a non-null listener.
        if (!isStarted()) return;
        if (currentUser != null) {
            if (name == null) {
                name = currentUser.getName();
            }
            if (newEmailEncrypted == null) {
                newEmailEncrypted = currentUser.getEmail();
            }
            if (newMobileEncrypted == null) {
                newMobileEncrypted = currentUser.getMobile();
            }
        }
        SsoClient.getInstance().updateUserDetail(name, newEmailEncrypted, newMobileEncrypted, new UpdateCallback() {
            @Override
            public void onUpdateSuccess(UpdateResult result) {
                fetchUser(listener);
            }

            @Override
            public void onError(SsoError error) {
                listener.onError(error);
            }

            @Override
            public void onException(SsoException exception) {
                listener.onException(exception);
            }
        });
    }


    /**
     * Type 1 sends a link code for an email and type 2 for a mobile number; redirectUrl fills two
     * arguments. Other types do nothing.
     */
    public void requestLinkCode(String oldValue, int oldValueType, String channelSiteId,
                                String redirectUrl, LinkCodeCallback callback) {
        if (!isStarted()) return;
        if (oldValueType == 1) {
            SsoClient.getInstance().requestLinkCodeEmail(oldValue, channelSiteId, redirectUrl, redirectUrl, callback);
        } else if (oldValueType == 2) {
            SsoClient.getInstance().requestLinkCodeMobile(oldValue, channelSiteId, redirectUrl, redirectUrl, callback);
        }
    }

    /**
     * Type 1 puts newValue in the first position and type 2 in the second, leaving the other
     * empty.
     */
    public void verifyLinkCode(String newValue, int newValueType, String linkCode,
                               VerifyLinkCallback callback) {
        if (!isStarted()) return;
        if (newValueType == 1) {
            SsoClient.getInstance().verifyLinkCode(newValue, "", linkCode, callback);
        } else if (newValueType == 2) {
            SsoClient.getInstance().verifyLinkCode("", newValue, linkCode, callback);
        }
    }

    public void requestPasswordReset(String username, String channel, PasswordResetCallback callback) {
        if (!isStarted()) return;
        SsoClient.getInstance().requestPasswordReset(username, channel, callback);
    }

    public void resetPassword(String passwordHash, String token, PasswordResetCallback callback) {
        if (!isStarted()) return;
        SsoClient.getInstance().resetPassword(passwordHash, token, callback);
    }

    /**
     * Null-safe, and a no-op before any listener has been added.
     */
    public void removeStateListener(LoginStateListener stateListener) {
        if (stateListeners != null && stateListener != null) {
            stateListeners.remove(stateListener);
        }

    }
}
