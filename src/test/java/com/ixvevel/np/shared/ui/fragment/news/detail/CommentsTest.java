/*
 * Checks posting a comment and reporting an offensive one on a story's comment screen, while
 * signed in. startServer adds the post and report addresses, the post fields and the report
 * reasons to the root feed. Each test signs in through the login screen, opens the first story and
 * its comment list, and then polls the server's record of posted requests. The login answers are
 * written as files under the same feeds folder just before the login tap, so the one server also
 * answers the login requests.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail;

import static com.ixvevel.np.shared.ui.fragment.news.detail.ArticleJobsTest.openArticle;
import static com.ixvevel.np.shared.ui.fragment.news.detail.ArticleJobsTest.openComments;
import static com.ixvevel.np.shared.ui.fragment.news.detail.ArticleJobsTest.page;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.ssomodule.SsoManager;
import com.login.nativesso.config.ApiEndpoints;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import localserver.LocalFeedServer;

/** Posting a comment and reporting an offensive one on a story's comment screen, signed in (the sample feeds, with the comment server's post URL). */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    @ClassRule
    public static final TemporaryFolder TMP = new TemporaryFolder();
    /**
     * Kept static so that reply can write login answers into the served folder after the server
     * has started.
     */
    private static File feeds;
    private static LocalFeedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        feeds = TMP.newFolder("feeds");
        AppTests.copySampleFeeds(feeds);
        File root = new File(feeds, "root.json");
        // String.replace changes every occurrence; each key appears once in the root feed. The
        // report address has uname, reason and commenteroid placeholders that the app fills in.
        // The reasons list has four entries, which gives four choices in the report dialog.
        AppTests.write(root, AppTests.read(root).replace("\"shorten_url\"",
                "\"post_comment\": \"http://127.0.0.1:8089/comment/post\", \"comment_rate3\": \"http://127.0.0.1:8089/comment/report?by=<uname>&why=<reason>&c=<commenteroid>\", \"shorten_url\"").replace("\"pub_specific\": {",
                "\"pub_specific\": { \"post_comment_rchid\": \"r1\", \"post_comment_languageid\": \"1\", \"post_comment_feedtype\": \"json\",")
                .replace("\"translation\": {", "\"translation\": { \"offensive_reason\": [\"Abusive\", \"Spam\", \"Off topic\", \"Report\"],"));
        // Port 8089 matches the addresses written into the root feed.
        server = new LocalFeedServer(feeds, 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void signedInReaderPostsACommentAndReportsAnOffensiveOne() throws Exception {
        FragmentContentActivity comments = openCommentsSignedIn();
        // The input field appears only once the comment screen has finished building.
        assertTrue(AppTests.idleUntil(() -> comments.findViewById(R.id.inputField) != null, 40));

        ((EditText) comments.findViewById(R.id.inputField)).setText("Well said");
        comments.findViewById(R.id.post_comment).performClick();
        // The post must carry both the typed words and the story's id 1001, which shows that the
        // comment was sent for this story.
        assertTrue(AppTests.idleUntil(() -> server.getPosted().stream().anyMatch(p -> p.path.equals("/comment/post")
                && p.bodyText().contains("Well") && p.bodyText().contains("1001")), 40));

        // the list reloads after the post
        openReport(comments).findViewById(R.id.tv_report).performClick();
        // c carries the reported comment's id, 5001 for the first comment, and why must be present
        // even when only a preset reason is chosen.
        assertTrue(AppTests.idleUntil(() -> server.getPosted().stream().anyMatch(p -> p.path.equals("/comment/report")
                && p.query.contains("c=5001") && p.query.contains("why=")), 40));
    }

    /** The report's "other" reason carries the reader's own words, and the name and the reason reach the server encoded once. */
    @Test
    public void reportWithATypedReasonSendsItAndTheName() throws Exception {
        FragmentContentActivity comments = openCommentsSignedIn();
        Dialog dialog = openReport(comments);
        ((EditText) dialog.findViewById(R.id.et_name)).setText("Asha Rao");
        // The fourth reason button is chosen first, and the typed reason is then entered into its
        // field.
        dialog.findViewById(R.id.rb4).performClick();
        ((EditText) dialog.findViewById(R.id.et_reason)).setText("Spam & ads");
        dialog.findViewById(R.id.tv_report).performClick();
        // The trailing ampersand proves each value ends where expected. %20 and %26 show a single
        // encoding: Spam & ads becomes Spam%20%26%20ads, while double encoding would give %2520.
        assertTrue(AppTests.idleUntil(() -> server.getPosted().stream().anyMatch(p -> p.path.equals("/comment/report")
                && p.query.contains("by=Asha%20Rao&") && p.query.contains("why=Spam%20%26%20ads&")), 40));
    }

    /** Signs in, opens the first story and, from its comment count, its comment list. */
    private static FragmentContentActivity openCommentsSignedIn() throws Exception {
        // Signing in comes first, so the comment screen opens with a session.
        signIn();
        FragmentContentActivity detail = openArticle("Local server is up");
        ViewPager pager = detail.findViewById(R.id.detail_view_pager);
        // The count of 2 shows that the story and its comment data have loaded before the count
        // row is tapped.
        assertTrue(AppTests.idleUntil(() -> page(pager) != null && page(pager).findViewById(R.id.commentCount) != null
                && "2".equals(((TextView) page(pager).findViewById(R.id.commentCount)).getText().toString()), 80));
        return openComments(detail);
    }

    /** Taps the report button of the list's first comment and hands back the report dialog. */
    private static Dialog openReport(FragmentContentActivity comments) throws Exception {
        // Waits for the list to load, then finds the comment's text view.
        assertTrue(AppTests.idleUntil(() -> ArticleJobsTest.text(comments.getWindow().getDecorView(), "A first reader's comment.") != null, 40));
        View row = ArticleJobsTest.text(comments.getWindow().getDecorView(), "A first reader's comment.");
        while (row.findViewById(R.id.offensive_layout) == null) row = (View) row.getParent();
        row.findViewById(R.id.offensive_layout).performClick();
        // ShadowDialog keeps the latest dialog; it must be showing, so an older dismissed dialog
        // does not count.
        assertTrue(AppTests.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 40));
        return ShadowDialog.getLatestDialog();
    }

    /** Signs in on the login screen as the account that the login server's stand-in answers with. */
    private static void signIn() throws Exception {
        // Opens the login fragment by its name, in a FragmentContentActivity.
        FragmentContentActivity login = AppTests.openScreen(new Bundle(), "sso_login", 0);
        // The result is not asserted; a missing field fails on the lines that use it.
        AppTests.idleUntil(() -> login.findViewById(R.id.ed_userId) != null, 20);
        // Both answers are written before the login tap, so the server has them when the app asks.
        reply(ApiEndpoints.verifyLoginOtpPasswordUrl, "{status:'SUCCESS',data:{ssec:'s1',ticketId:'t1'}}");
        reply(ApiEndpoints.getUserDetailsUrl, "{status:'SUCCESS',code:200,data:{firstName:'Asha',lastName:'Rao',email:'asha@example.com',ssoid:'u42'}}");
        ((EditText) login.findViewById(R.id.ed_userId)).setText("asha@example.com");
        ((EditText) login.findViewById(R.id.ed_password)).setText("secret1");
        login.findViewById(R.id.tv_login).performClick();
        SsoManager sso = SsoManager.getInstance(RuntimeEnvironment.getApplication());
        // Waits until the sign-on manager reports a session, so the caller opens the story signed
        // in.
        assertTrue(AppTests.idleUntil(sso::isLoggedIn, 80));
    }

    private static void reply(String url, String json) throws Exception {
        // Strips the scheme and host and keeps the path under the feeds folder, so an endpoint
        // whose path is /v1/verify is answered from feeds/v1/verify.
        File file = new File(feeds, url.replaceFirst("^https?://[^/]+", ""));
        AppTests.write(file, json);
    }
}
