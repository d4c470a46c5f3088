/*
 * Hosts a Truecaller sign-in in a title-less activity using the activity_dummy layout. onCreate
 * initializes the SDK and asks for the user profile, and the SDK answers through the ITrueCallback
 * methods. A shared profile's signed payload and signature are sent in a SignedPayloadRequest
 * handled by TrueProfileResponseListener. Failures go to the TrueCallerLoginCallback registered
 * under "TrueCallerLoginCb" in CallbackRegistry, with code 4012 when the SDK cannot be used. The
 * activity finishes after failure, cancellation or an activity result.
 */
package com.login.nativesso.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import callbacks.TrueCallerLoginCallback;

import com.login.nativesso.R;
import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueError;
import com.truecaller.android.sdk.TrueProfile;
import com.truecaller.android.sdk.TruecallerSDK;
import com.truecaller.android.sdk.TruecallerSdkScope;

import listeners.TrueProfileResponseListener;

import com.login.nativesso.request.SignedPayloadRequest;

import java.util.Locale;

import com.login.nativesso.cache.CallbackRegistry;

import utils.ErrorUtils;
import utils.TrueCallerUtils;

import org.json.JSONObject;

public class TrueCallerActivity extends FragmentActivity implements ITrueCallback, TrueProfileResponseListener.VerificationCallback {

    private TruecallerSdkScope sdkScope;

    private void initSdk() {
        if (!TrueCallerUtils.isTrueCallerInstalled(getApplicationContext())) {
            TrueCallerLoginCallback trueCallerLoginCb = (TrueCallerLoginCallback) CallbackRegistry.get("TrueCallerLoginCb");
            if (trueCallerLoginCb != null) {
                trueCallerLoginCb.onFailure(ErrorUtils.buildError(4012, "TRUECALLER_NOT_INSTALLED"));
            }
            finish();
        }

        // The builder's option codes are passed as given. This activity serves as both the context
        // and the ITrueCallback that receives the result.
        sdkScope = new TruecallerSdkScope.Builder(this, this)
                .consentMode(4)
                .consentTitleOption(3)
                .footerType(1)
                .build();
        TruecallerSDK.init(sdkScope);

        try {
            // The optional "Language" extra sets the SDK locale from a language code. When there
            // are no extras, the resulting exception is swallowed and the default locale stays.
            String lanCode = getIntent().getExtras().getString("Language");
            if (lanCode != null) {
                Locale appLocale = new Locale(lanCode);
                TruecallerSDK.getInstance().setLocale(appLocale);
            }
        } catch (Exception e) {
        }

        try {
            // The result comes back asynchronously through onSuccessProfileShared,
            // onFailureProfileShared or onUserCancelled. A synchronous failure here is reported
            // like a missing app, with code 4012.
            TruecallerSDK.getInstance().getUserProfile(this);
        } catch (Exception e) {
            TrueCallerLoginCallback trueCallerLoginCb = (TrueCallerLoginCallback) CallbackRegistry.get("TrueCallerLoginCb");
            if (trueCallerLoginCb != null) {
                trueCallerLoginCb.onFailure(ErrorUtils.buildError(4012, "TRUECALLER_NOT_INSTALLED"));
            }
            finish();
        }

    }

    @Override
    public void onSuccessProfileShared(@NonNull TrueProfile trueProfile) {
        // The payload and signature go to the server for verification. This method does not finish
        // the activity when a profile is present; TrueProfileResponseListener receives this
        // activity as its VerificationCallback.
        if(trueProfile != null) {
            String payload = trueProfile.payload;
            String signature = trueProfile.signature;
            TrueProfileResponseListener listener = new TrueProfileResponseListener(this, trueProfile);

            //sent verify profile request
            JSONObject params = SignedPayloadRequest.buildSignedPayloadJson(payload, signature);

            // The same listener serves as both the success and the error listener of the request.
            SignedPayloadRequest request = new SignedPayloadRequest(params, listener, listener);
            queue.RequestQueueManager.getInstance().addToRequestQueue(request);
        } else {
            finish();
        }
    }

    @Override
    public void onVerificationRequired(TrueError trueError) {

    }


    @Override
    public void onUserCancelled() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only after initSdk has built the scope. SDK errors here are
        // reported with code 4012, and the activity finishes in this branch either way.
        if (sdkScope != null) {
            try {
                TruecallerSDK.getInstance().onActivityResultObtained(this, requestCode, resultCode, data);
            } catch (Exception e) {
                TrueCallerLoginCallback trueCallerLoginCb = (TrueCallerLoginCallback) CallbackRegistry.get("TrueCallerLoginCb");
                if (trueCallerLoginCb != null) {
                    trueCallerLoginCb.onFailure(ErrorUtils.buildError(4012, "TRUECALLER_NOT_INSTALLED"));
                }
            }
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dummy);
        initSdk();
    }

    @Override
    public void onFailureProfileShared(@NonNull TrueError trueError) {
        TrueCallerLoginCallback trueCallerLoginCb = (TrueCallerLoginCallback) CallbackRegistry.get("TrueCallerLoginCb");
        // TrueCallerUtils translates the SDK's error type into this module's code and message
        // before the registered callback sees it.
        int code = trueError.getErrorType();
        if (trueCallerLoginCb != null) {
            trueCallerLoginCb.onFailure(ErrorUtils.buildError(TrueCallerUtils.getErrorCode(code), TrueCallerUtils.getErrorMessage(code)));
        }
        finish();
    }
}
