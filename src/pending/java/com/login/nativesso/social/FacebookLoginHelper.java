/*
 * Runs Facebook login from a single shared instance that delivers its result to a DummyActivity.
 * startFacebookLogin must run first. It stores the activity, creates the CallbackManager that the
 * host gets through getCallbackManager, starts the SDK and registers the login callback. The
 * loginWith methods then open the permission request and remember a pendingId. On success, the
 * access token and profile ID go to the activity's deliverResult, either at once or through a
 * ProfileTracker if the profile is not loaded yet. On error, the token is cleared, an error is
 * delivered for pendingId and the activity is finished.
 */
package com.login.nativesso.social;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.login.nativesso.activity.DummyActivity;
import com.login.nativesso.config.LoginErrors;

import java.util.Arrays;

public class FacebookLoginHelper {

    private static FacebookLoginHelper instance = new FacebookLoginHelper();

    private CallbackManager callbackManager;
    private ProfileTracker profileTracker;
    private Activity activity;
    private String pendingId;

    private FacebookLoginHelper() {

    }

    /**
     * Skipped when the SDK has not been initialised, so no LoginManager call happens before
     * startup.
     */
    public static void logOut() {
        if(FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
    }

    public static FacebookLoginHelper getInstance() {
        return instance;
    }

    /**
     * A null profile is ignored so the tracker can deliver it later. The activity is cleared after
     * the first delivery, so only one of the two possible calls reaches it. The activity must be a
     * DummyActivity, or the cast fails.
     */
    private void deliverResult(Profile profile) {
        if(profile == null) return;
        // The token is read from the current access token when delivery happens.
        String token = AccessToken.getCurrentAccessToken().getToken();
        String apId = profile.getId();
        if(activity != null) {
            ((DummyActivity)activity).deliverResult(token, apId);
            activity = null;
        }
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public void startFacebookLogin(Activity activity) {
        this.activity = activity;
        // A new CallbackManager is created on every start. The host must fetch it after this call,
        // or results go to a stale manager.
        callbackManager = CallbackManager.Factory.create();
        FacebookSdk.sdkInitialize(activity);
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Profile profile = Profile.getCurrentProfile();
                        // The profile may not be loaded yet; deliver it once it changes
                        profileTracker = new ProfileTracker() {
                            @Override
                            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                                profileTracker.stopTracking();
                                deliverResult(currentProfile);
                            }
                        };
                        // If the profile was already cached, it is delivered here. The later
                        // tracker call then finds the activity null and does nothing.
                        deliverResult(profile);
                    }
                    @Override
                    public void onCancel() {
                    }
                    @Override
                    public void onError(FacebookException exception) {
                        exception.printStackTrace();
                        // The current token is cleared so that a failed attempt leaves no token
                        // behind.
                        AccessToken.setCurrentAccessToken(null);
                        // pendingId is cleared after its error is delivered, so it is never
                        // reported twice.
                        LoginErrors.deliverError(pendingId);
                        pendingId = null;
                        if(FacebookLoginHelper.this.activity != null) {
                            FacebookLoginHelper.this.activity.finish();
                        }
                    }
                });
    }

    /**
     * This uses the activity saved by startFacebookLogin. pendingId is kept only so that a failure
     * can be reported against it.
     */
    public void loginWithDefaultPermissions(String pendingId) {
        this.pendingId = pendingId;
        LoginManager.getInstance()
                .logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    public void loginWithPermissions(String pendingId, String[] permissions) {
        this.pendingId = pendingId;
        LoginManager.getInstance()
                .logInWithReadPermissions(activity, Arrays.asList(permissions));
    }

}
