/*
 * Wraps the Google Sign-In client in a single shared instance. initialize builds options that ask
 * for the user's email and an ID token for the given server client ID, then creates a client bound
 * to the given activity. startSignIn and signOut both use that stored client and activity, so
 * initialize must run first. The sign-in result comes back to the activity's onActivityResult
 * under the stored request code.
 */
package com.login.nativesso.social;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GoogleLoginHelper {

    /**
     * Created eagerly when the class loads, so every getInstance call returns this same object.
     */
    private static GoogleLoginHelper instance = new GoogleLoginHelper();

    private Activity activity;
    private int requestCode;
    GoogleSignInClient client;

    private GoogleLoginHelper() {

    }

    public static GoogleLoginHelper getInstance() {
        return instance;
    }

    /**
     * Each call replaces the stored activity, request code and client, so later sign-in or
     * sign-out calls use the most recent activity.
     */
    public void initialize(String serverClientId, Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(serverClientId)
                .build();
        client = GoogleSignIn.getClient(activity, options);
    }

    public void startSignIn(String serverClientId) {
        // client is null until initialize has run, so calling this earlier throws a
        // NullPointerException.
        Intent intent = client.getSignInIntent();
        activity.startActivityForResult(intent, requestCode);
    }

    public void signOut() {
        client.signOut()
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                    }
                });
    }
}
