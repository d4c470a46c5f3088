/*
 * Robolectric tests that drive the login flow across the login, sign-up, OTP, forgot-password,
 * cross-walk, profile, settings, drawer and web screens and check SsoManager's state afterwards.
 * The login server's replies are JSON files that reply writes into the feeds folder, which
 * LocalFeedServer serves on port 8089 and whose posted bodies the tests inspect. A test first
 * opens a screen through loginScreen or settingsScreen, writes its replies, types and clicks, then
 * idles until SsoManager or the next started activity changes. Each step of a flow is an intent
 * that next takes from Robolectric's queue of started activities and builds by hand. The folder
 * and the server are static and no per-test reset exists, so a reply file written by one test
 * stays in place for later tests unless it is overwritten.
 */
package com.ixvevel.np.shared.forgotpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.settings2.SettingsFragmentTest;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.activity.MainActivity;
import com.ixvevel.ssomodule.SsoManager;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.login.nativesso.activity.TrueCallerActivity;
import com.login.nativesso.config.ApiEndpoints;
import com.login.nativesso.config.ProfileSaver;
import com.truecaller.android.sdk.TrueProfile;
import com.truecaller.android.sdk.TruecallerSDK;

import org.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import localserver.LocalFeedServer;

/** The login screen (screen key sso_login) through SsoManager to the login server's stand-in, and the signed-in user on the settings screen and in the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SsoLoginFragmentTest {

    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();

    /**
     * The folder the server serves; reply, loginScreen's feed and the sign-up password texts all
     * read from files under it.
     */
    private static File feeds;
    /**
     * Records each post it receives; loginPosts counts them and several tests search their bodies
     * for typed values.
     */
    private static LocalFeedServer server;

    /**
     * Copies the sample feeds and patches root.json before the server starts, so every request,
     * the first one included, sees the sign-up error texts.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        feeds = temp.newFolder("feeds");
        AppTests.copySampleFeeds(feeds);
        // The feed's texts for the sign-up password checks (a check without its text lets the password pass).
        AppTests.edit(new File(feeds, "root.json"), "\"ssoInvalidIdError\":",
                "\"ssoPasswordSpecialCharError\": \"Add a symbol\", \"ssoPasswordMismatch\": \"Passwords differ\", \"ssoInvalidIdError\":");
        server = new LocalFeedServer(feeds, 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Arranges the login server's reply to one of the SDK's endpoints. */
    private static void reply(String url, String json) throws Exception {
        File file = new File(feeds, url.replaceFirst("^https?://[^/]+", ""));
        AppTests.write(file, json);
    }

    /**
     * Opens the sso_login screen and waits until its id field exists, the region check reports a
     * reader outside the EU, and the root feed's SSO texts have loaded.
     */
    private static View loginScreen() throws Exception {
        FragmentContentActivity activity = AppTests.openScreen(new Bundle(), "sso_login", 0);
        // As after the app's start, the reader's region (outside the EU here) is known: sign-up ticks its consents for such a reader;
        // and the root feed with the screen's texts is in.
        AppTests.idleUntil(() -> activity.findViewById(R.id.ed_userId) != null && !com.ixvevel.np.shared.utils.AppUtils.isInEuropeanUnion(activity)
                && com.ixvevel.np.shared.adcontrol.MasterFeedManager.getFeedState(activity).getSsoInvalidIdError() != null, 40);
        // Callers that need the activity rather than the view reach it through this view's
        // getContext().
        return activity.findViewById(R.id.contentView);
    }

    /**
     * Overwrites both fields on each call, so an empty string really does leave the password
     * empty.
     */
    private static void type(View screen, String userId, String password) {
        ((EditText) screen.findViewById(R.id.ed_userId)).setText(userId);
        ((EditText) screen.findViewById(R.id.ed_password)).setText(password);
    }

    @Test
    public void fieldChecksStopABadIdOrAnEmptyPasswordBeforeTheServer() throws Exception {
        View screen = loginScreen();
        View login = screen.findViewById(R.id.tv_login);
        // The baseline is taken after the screen has opened, so only posts caused by the checks
        // below can change the count.
        long posted = loginPosts();

        type(screen, "asha@example.com", "");
        // Passes only if the button is disabled and performClick also returns false, meaning no
        // click listener ran.
        assertFalse("an empty password leaves login off", login.isEnabled() || login.performClick());

        // An id with no domain suffix and an id made only of digits must each be handled by the
        // click yet flagged with an error on the id field.
        for (String badId : new String[]{"asha@example", "12345"}) {
            type(screen, badId, "secret1");
            assertTrue(login.performClick());
            assertNotNull(badId, ((TextInputLayout) screen.findViewById(R.id.til_userId)).getError());
        }
        // Gives any queued request time to go out before the count is compared.
        AppTests.idle(4);
        assertEquals("nothing is sent to the login server", posted, loginPosts());
        // No phone profile has been arranged here, unlike phoneProfileLoginFromTheLoginScreen, so
        // that entry has to stay hidden.
        assertFalse("no phone profile is offered unless one is shared", screen.findViewById(R.id.ll_truecaller).isShown());
    }

    /** Posts to the server other than the analytics hits (/ga/collect, /seldelix/events) that screens send. */
    private static long loginPosts() {
        // Example: posts to /ga/collect and /seldelix/events are dropped, while any other path,
        // such as a login endpoint's, is counted.
        return server.getPosted().stream().filter(p -> !p.path.startsWith("/ga/") && !p.path.startsWith("/seldelix/")).count();
    }

    @Test
    public void unknownAccountIsSentToSignUp() throws Exception {
        View screen = loginScreen();
        // The reply uses lenient JSON syntax, with unquoted keys and single-quoted strings, as all
        // replies in this class do.
        reply(ApiEndpoints.verifyLoginOtpPasswordUrl, "{status:'FAILURE',code:405,message:'UNREGISTERED_EMAIL'}");
        type(screen, "new@example.com", "secret1");
        assertTrue(screen.findViewById(R.id.tv_login).performClick());
        // peek leaves the intent queued; getNextStartedActivity on the next line removes it.
        AppTests.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 40);

        assertEquals("sso_signup", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("fragmentName"));
        assertFalse(SsoManager.getInstance(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    /** Signs in on the login screen as the account the login server's stand-in is given. */
    private static SsoManager signIn() throws Exception {
        // Opens the login screen before writing the replies because ApiEndpoints' URLs are only
        // set once the app has set up the login server.
        View screen = loginScreen();
        // The SDK's endpoints are read once the app has set the login server up.
        reply(ApiEndpoints.verifyLoginOtpPasswordUrl, "{status:'SUCCESS',data:{ssec:'s1',ticketId:'t1'}}");
        reply(ApiEndpoints.getUserDetailsUrl,
                "{status:'SUCCESS',code:200,data:{firstName:'Asha',lastName:'Rao',email:'asha@example.com',ssoid:'u42'}}");
        type(screen, "asha@example.com", "secret1");
        assertTrue(screen.findViewById(R.id.tv_login).performClick());
        SsoManager sso = SsoManager.getInstance(RuntimeEnvironment.getApplication());
        // Uses a longer bound than the other waits because the login call and the user-details
        // call have to finish one after the other.
        AppTests.idleUntil(sso::isLoggedIn, 80);
        assertTrue(sso.isLoggedIn());
        return sso;
    }

    /** The screen that the last shown one started, set up. */
    private static FragmentContentActivity next() throws Exception {
        // Removes the intent from the queue, so successive calls walk the flow's screens in order;
        // with nothing queued the assertion fails.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("a screen was started", intent);
        // Robolectric does not launch started activities by itself, so each screen of a flow is
        // built and set up from its intent here.
        FragmentContentActivity activity = Robolectric.buildActivity(FragmentContentActivity.class, intent).setup().get();
        AppTests.idle(4);
        return activity;
    }

    /**
     * performClick returns true only when a click listener handled the tap, so a view without one
     * fails the test.
     */
    private static void click(Activity screen, int id) {
        assertTrue(screen.findViewById(id).performClick());
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void logoutInSettingsClearsTheSessionThereAndInTheDrawer() throws Exception {
        SsoManager sso = signIn();
        ActivityController<FragmentContentActivity> settings = SettingsFragmentTest.settingsScreen();
        View logout = SettingsFragmentTest.open(settings, R.id.tv_logout);
        AppTests.idleUntil(logout::isShown, 20);
        assertTrue(logout.performClick());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTests.idle(4);

        assertFalse(sso.isLoggedIn());
        assertTrue(SettingsFragmentTest.find(settings.get().findViewById(R.id.contentView), R.id.ll_no_user).isShown());
        // A new home activity builds its drawer from the current session, so it shows whether the
        // logout reached state shared beyond the settings screen.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View[] login = new View[1];
        // find returns null until the drawer's views exist; the lambda stores its result in a
        // one-element array because it cannot assign a local variable.
        AppTests.idleUntil(() -> (login[0] = SettingsFragmentTest.find(home.findViewById(R.id.drawerFragment), R.id.tv_login)) != null, 40);
        assertEquals("the drawer offers login again", View.VISIBLE, login[0].getVisibility());
        assertEquals(View.GONE, SettingsFragmentTest.find(home.findViewById(R.id.drawerFragment), R.id.tv_user_name).getVisibility());
    }

    @Test
    public void logoutInTheDrawerClearsTheSession() throws Exception {
        SsoManager sso = signIn();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.nav_recyclerview);
        View[] row = new View[1];
        AppTests.idleUntil(() -> (row[0] = SettingsFragmentTest.find(list, "Log Out")) != null, 80);
        assertNotNull("the drawer's logout entry", row[0]);
        while (row[0].getParent() != list) row[0] = (View) row[0].getParent();
        // Example: a row with top 200 and height 100 is tapped at y = 250, ten pixels inside its
        // left edge.
        float x = row[0].getLeft() + 10, y = row[0].getTop() + row[0].getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The tap goes through the list's own touch handling as a down event at the start time and
        // an up event 50 ms later, instead of a direct performClick on the row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTests.idle(4);

        assertFalse(sso.isLoggedIn());
        assertEquals(View.VISIBLE, SettingsFragmentTest.find(list, R.id.tv_login).getVisibility());
    }

    @Test
    public void signUpChecksStopAWeakOrUnmatchedPasswordBeforeTheServer() throws Exception {
        click((Activity) loginScreen().getContext(), R.id.tv_signup);
        Activity signUp = next();
        // The baseline is taken once the sign-up screen is up, so only the two checks below could
        // add posts.
        long posted = loginPosts();
        type(signUp, R.id.ed_name, "Ravi Kumar");
        type(signUp, R.id.ed_userId, "ravi@example.com");
        type(signUp, R.id.ed_password, "secret12");
        type(signUp, R.id.ed_confirm_password, "secret12");
        // The password contains letters and digits but no symbol, so the special-character check
        // fails with the feed text added in startServer.
        click(signUp, R.id.tv_accept_continue);
        assertEquals("Add a symbol", ((TextInputLayout) signUp.findViewById(R.id.til_password)).getError().toString());

        // Now a symbol is present, but the confirmation differs by its last character, so the
        // mismatch check is what fails.
        type(signUp, R.id.ed_password, "Secret#12");
        type(signUp, R.id.ed_confirm_password, "Secret#13");
        click(signUp, R.id.tv_accept_continue);
        assertEquals("Passwords differ", ((TextInputLayout) signUp.findViewById(R.id.til_confirm_password)).getError().toString());
        AppTests.idle(4);
        assertEquals("nothing is sent to the login server", posted, loginPosts());
    }

    @Test
    public void signUpVerifiesTheOtpAndOpensTheNewProfile() throws Exception {
        Activity login = (Activity) loginScreen().getContext();
        // All three replies go in before sign-up starts: registration, OTP verification, and the
        // user-details fetch that follows the login.
        reply(ApiEndpoints.registerUserUrl, "{status:'SUCCESS'}");
        reply(ApiEndpoints.verifySignUpOtpUrl, "{status:'SUCCESS',data:{ssec:'s2',ticketId:'t2'}}");
        reply(ApiEndpoints.getUserDetailsUrl,
                "{status:'SUCCESS',code:200,data:{firstName:'Ravi',lastName:'Kumar',email:'ravi@example.com',ssoid:'u7'}}");
        click(login, R.id.tv_signup);

        Activity signUp = next();
        type(signUp, R.id.ed_name, "Ravi Kumar");
        type(signUp, R.id.ed_userId, "ravi@example.com");
        type(signUp, R.id.ed_password, "Secret#123");
        type(signUp, R.id.ed_confirm_password, "Secret#123");
        click(signUp, R.id.tv_accept_continue);
        AppTests.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 40);

        Activity otp = next();
        assertEquals("ravi@example.com", ((TextView) otp.findViewById(R.id.tv_otp_recepient)).getText().toString());
        type(otp, R.id.ed_otp, "123456");
        click(otp, R.id.tv_verfiy_otp);
        AppTests.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 40);
        // Shows that the typed code reached the server in a post body.
        assertTrue(server.getPosted().stream().anyMatch(p -> p.bodyText().contains("123456")));

        Activity profile = next();
        AppTests.idleUntil(() -> SettingsFragmentTest.find(profile.findViewById(R.id.contentView), "Ravi Kumar") != null, 40);
        assertNotNull("the new user's profile", SettingsFragmentTest.find(profile.findViewById(R.id.contentView), "Ravi Kumar"));
    }

    /** The signed-in user's profile, opened from the settings user row. */
    private static Activity profileScreen() throws Exception {
        // Waits until the name field holds the first and last name from signIn's user-details
        // reply, joined by a space, which shows the profile has loaded.
        View user = SettingsFragmentTest.open(SettingsFragmentTest.settingsScreen(), R.id.tv_username);
        AppTests.idleUntil(user::isShown, 20);
        assertTrue(user.performClick());
        Activity profile = next();
        AppTests.idleUntil(() -> ((TextView) profile.findViewById(R.id.ed_name)).getText().toString().equals("Asha Rao"), 40);
        return profile;
    }

    @Test
    public void manageProfileAddsAPhoneNumberThroughItsOtp() throws Exception {
        signIn();
        Activity profile = profileScreen();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        // Both the request that sends the code and the one that checks it get a success reply.
        reply(ApiEndpoints.updateMobileUrl, "{status:'SUCCESS'}");
        reply(ApiEndpoints.verifyMobileUrl, "{status:'SUCCESS'}");
        type(profile, R.id.ed_phone, "9876543210");
        click(profile, R.id.tv_phone_verify);
        AppTests.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 40);

        Activity otp = next();
        assertEquals("9876543210", ((TextView) otp.findViewById(R.id.tv_otp_recepient)).getText().toString());
        type(otp, R.id.ed_otp, "246810");
        click(otp, R.id.tv_verfiy_otp);
        // The OTP screen finishing is taken as the sign that verification succeeded.
        AppTests.idleUntil(otp::isFinishing, 40);
        assertTrue(otp.isFinishing());
        assertTrue(server.getPosted().stream().anyMatch(p -> p.bodyText().contains("9876543210") && p.bodyText().contains("246810")));
    }

    @Test
    public void manageProfileFromSettingsSavesTheNewName() throws Exception {
        SsoManager sso = signIn();
        Activity profile = profileScreen();
        reply(ApiEndpoints.updateUserDetailsUrl, "{status:'SUCCESS'}");
        // The details reply is rewritten with the new last name, so any fetch after the save
        // returns the changed name.
        reply(ApiEndpoints.getUserDetailsUrl,
                "{status:'SUCCESS',code:200,data:{firstName:'Asha',lastName:'Menon',email:'asha@example.com',ssoid:'u42'}}");
        type(profile, R.id.ed_name, "Asha Menon");
        click(profile, R.id.tv_save_profile);
        AppTests.idleUntil(() -> "Asha Menon".equals(sso.getUserFullName()), 40);

        assertEquals("Asha Menon", sso.getUserFullName());
        assertTrue(server.getPosted().stream().anyMatch(p -> p.bodyText().contains("Asha Menon")));
    }

    @Test
    public void forgotPasswordSendsTheCodeWithTheNewPassword() throws Exception {
        Activity login = (Activity) loginScreen().getContext();
        reply(ApiEndpoints.getForgotPasswordOtpUrl, "{status:'SUCCESS'}");
        reply(ApiEndpoints.verifyForgotPasswordUrl, "{status:'SUCCESS'}");
        click(login, R.id.tv_forgotpassword);

        Activity forgot = next();
        type(forgot, R.id.ed_userId, "asha@example.com");
        click(forgot, R.id.tv_reset_password);
        // The code, password and confirmation fields appear in ll_submit_password only after the
        // request for a code succeeds.
        AppTests.idleUntil(() -> forgot.findViewById(R.id.ll_submit_password).isShown(), 40);
        type(forgot, R.id.ed_otp, "654321");
        type(forgot, R.id.ed_password, "Newpass#12");
        type(forgot, R.id.ed_confirm_password, "Newpass#12");
        click(forgot, R.id.tv_submit_password);
        AppTests.idleUntil(forgot::isFinishing, 40);

        assertTrue(forgot.isFinishing());
        // A single post has to carry the code, the account id and the new password together.
        assertTrue(server.getPosted().stream().map(LocalFeedServer.Posted::bodyText)
                .anyMatch(b -> b.contains("654321") && b.contains("asha@example.com") && b.contains("Newpass#12")));
    }

    @Test
    public void crossWalkFromSettingsContinuesAsTheUserOfTheSsoSession() throws Exception {
        // Nobody has signed in through the app here; the session is placed straight into the SDK's
        // saved profile below.
        ActivityController<FragmentContentActivity> settings = SettingsFragmentTest.settingsScreen();
        View login = SettingsFragmentTest.open(settings, R.id.ll_no_user);
        // Another app of the same login signed the account in: the SDK holds its session.
        ProfileSaver.saveSession(RuntimeEnvironment.getApplication(), new JSONObject()
                .put("TGID", "device1").put("SSECID", "s3").put("TICKETID", "t3").put("SOCIALTYPE", "sso"));
        reply(ApiEndpoints.getUserDetailsUrl,
                "{status:'SUCCESS',code:200,data:{firstName:'Meera',lastName:'Iyer',email:'meera@example.com',ssoid:'u9'}}");
        assertTrue(login.performClick());
        AppTests.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 40);

        Activity crossWalk = next();
        TextView continueAs = crossWalk.findViewById(R.id.tv_continue);
        // Only the end of the text is checked, so the words before the user's full name can change
        // freely.
        assertTrue(continueAs.getText().toString(), continueAs.getText().toString().endsWith("Meera Iyer"));
        assertTrue(continueAs.performClick());
        SsoManager sso = SsoManager.getInstance(RuntimeEnvironment.getApplication());
        AppTests.idleUntil(sso::isLoggedIn, 40);
        assertEquals("u9", sso.getUserId());
        // Continuing also opens the profile screen, which is the next intent in the queue.
        assertEquals("sso_manage_profile", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getStringExtra("fragmentName"));
    }

    @Test
    public void ssoWebPageSendsItsLoginLinkToTheLoginScreenThenGetsTheUserAsCookies() throws Exception {
        // The page opens once the app has started its login manager, as from the home screen.
        Robolectric.buildActivity(MainActivity.class).setup();
        AppTests.idleUntil(SsoManager.getInstance(RuntimeEnvironment.getApplication())::isStarted, 40);
        // The page's URL is the served root feed, so the web view has a local page to load.
        Bundle args = BundleBuilder.homeBundle(null, "http://127.0.0.1:8089/root.json", "Club", false);
        ActivityController<FragmentContentActivity> page = Robolectric.buildActivity(FragmentContentActivity.class,
                FragmentContentActivity.createIntent(RuntimeEnvironment.getApplication(), args, "html_mirror", 0)).setup();
        WebView web = page.get().findViewById(R.id.webview);
        AppTests.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 40);
        // The load has to happen before the link is tested, because the web view client under test
        // is the one the page has set.
        assertEquals("http://127.0.0.1:8089/root.json", shadowOf(web).getLastLoadedUrl());

        // Returns true because the page's client takes over a link with this scheme and starts the
        // login screen instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "mirrorlogin://login?url=http://127.0.0.1:8089/root.json&club=1"));
        assertEquals("sso_login", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("fragmentName"));
        signIn();
        // Pausing and resuming the page makes it notice the session that signIn created.
        page.pause().resume();
        // The page reloads once its cookies are set (they are set off the main thread).
        AppTests.idleUntil(() -> shadowOf(web).getReloadInvocations() > 0, 40);

        // Reads the cookies that the page set for the portal domain after the sign-in.
        String cookies = CookieManager.getInstance().getCookie(".newsportal.example");
        // Both the signed-in user's id and the club parameter from the login link have to appear
        // as cookie values.
        assertTrue(cookies, cookies.contains("ssoid=u42") && cookies.contains("tvAction=club=1"));
        // The domain is an attribute of each cookie, not a cookie of its own.
        assertFalse(cookies, cookies.contains("domain="));
    }

    @Test
    public void phoneProfileLoginFromTheLoginScreen() throws Exception {
        // Registering a package with this name makes the phone-profile app look installed, which
        // is what shows the ll_truecaller entry.
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.truecaller";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(provider);
        TrueProfile profile = new TrueProfile();
        profile.payload = "payload1";
        profile.signature = "sig1";
        // The SDK hands this profile to the next request for one; the finally block clears it so
        // later tests see no profile.
        TruecallerSDK.arrangeProfile(profile);
        try {
            Activity login = (Activity) loginScreen().getContext();
            reply(ApiEndpoints.truecallerUrl, "{status:'SUCCESS',data:{ssec:'s9',ticketId:'t9',identifier:'98'}}");
            reply(ApiEndpoints.getUserDetailsUrl,
                    "{status:'SUCCESS',code:200,data:{firstName:'Kiran',lastName:'Das',email:'kiran@example.com',ssoid:'u5'}}");
            assertTrue(login.findViewById(R.id.ll_truecaller).isShown());
            click(login, R.id.ll_truecaller);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Building the activity from its intent runs the SDK's profile step, which posts to
            // truecallerUrl and then fetches the user's details.
            Robolectric.buildActivity(TrueCallerActivity.class, intent).setup();
            SsoManager sso = SsoManager.getInstance(RuntimeEnvironment.getApplication());
            AppTests.idleUntil(sso::isLoggedIn, 40);
            assertEquals("u5", sso.getUserId());
        } finally {
            TruecallerSDK.arrangeProfile(null);
        }
    }

    @Test
    public void signedInUserIsShownInSettingsAndTheDrawer() throws Exception {
        signIn();

        TextView inSettings = (TextView) SettingsFragmentTest.open(SettingsFragmentTest.settingsScreen(), R.id.tv_username);
        AppTests.idleUntil(() -> inSettings.getText().toString().contains("Asha"), 20);
        assertTrue(inSettings.getText().toString(), inSettings.getText().toString().contains("Asha"));

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView[] inDrawer = new TextView[1];
        // The drawer view can exist before the name is filled in, so the wait needs both
        // conditions to hold.
        AppTests.idleUntil(() -> (inDrawer[0] = (TextView) SettingsFragmentTest.find(
                home.findViewById(R.id.drawerFragment), R.id.tv_user_name)) != null
                && inDrawer[0].getText().toString().contains("Asha"), 40);
        assertNotNull("the drawer's user row", inDrawer[0]);
        assertEquals(View.VISIBLE, inDrawer[0].getVisibility());
        assertTrue(inDrawer[0].getText().toString(), inDrawer[0].getText().toString().contains("Asha"));
    }
}
