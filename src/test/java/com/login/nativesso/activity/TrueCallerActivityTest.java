package com.login.nativesso.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import com.login.nativesso.cache.CallbackRegistry;
import com.login.nativesso.model.SsoError;
import com.login.nativesso.social.AppConfig;
import com.truecaller.android.sdk.TruecallerSDK;

import callbacks.TrueCallerLoginCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrueCallerActivityTest {
    private final List<SsoError> failures = new ArrayList<>();

    @Before
    public void setUp() {
        AppConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        CallbackRegistry.put("TrueCallerLoginCb", (TrueCallerLoginCallback) failures::add);
    }

    @After
    public void tearDown() {
        CallbackRegistry.remove("TrueCallerLoginCb");
        TruecallerSDK.arrangeProfile(null);
    }

    @Test
    public void providerAppMissing_reportsNotInstalledAndCloses() {
        ActivityController<TrueCallerActivity> controller = Robolectric.buildActivity(TrueCallerActivity.class).setup();

        assertEquals(4012, failures.get(0).getCode());
        assertEquals("TRUECALLER_NOT_INSTALLED", failures.get(0).getMessage());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void providerWithoutProfile_reportsProviderErrorAndCloses() {
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.truecaller";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(provider);

        ActivityController<TrueCallerActivity> controller = Robolectric.buildActivity(TrueCallerActivity.class).setup();

        assertEquals(1, failures.size());
        assertEquals(4013, failures.get(0).getCode());
        assertTrue(controller.get().isFinishing());
    }
}
