/*
 * Checks the form map that ShareParams.buildParamsWithUrs builds for a posted comment from a
 * LoginUser, an article id, a PubSpecificConfig and a rating. The first test fills the user's
 * fields and reads each expected key back. The second passes an empty user and a rating under one
 * to show which keys are then left out.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixvevel.np.data.model.config.PubSpecificConfig;
import com.login.nativesso.model.LoginUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The form of a posted comment: the signed-in user's fields, the article id and the rating. */
@RunWith(RobolectricTestRunner.class)
public class ShareParamsTest {

    @Test
    public void comment_carriesTheUserAndArticleAndDoubledRating() {
        LoginUser user = new LoginUser();
        user.setFirstName("Asha");
        // The padded address checks that fromaddress gets the trimmed value.
        user.setEmail(" asha@example.com ");
        user.setSsoId("u42");
        PubSpecificConfig config = new PubSpecificConfig();
        config.setPostCommentLanguageid("1");

        Map<String, String> form = ShareParams.buildParamsWithUrs("Well said", user, "9001", config, 3.5);

        assertEquals("Well said", form.get("message"));
        assertEquals("Asha", form.get("fromname"));
        assertEquals("asha@example.com", form.get("fromaddress"));
        assertEquals("u42", form.get("userid"));
        assertEquals("9001", form.get("article_id"));
        assertEquals("9001", form.get("rootid"));
        // The 3.5 rating is sent doubled, as the whole number 7.
        assertEquals("7", form.get("urs"));
        assertFalse(form.containsKey("location"));
    }

    @Test
    public void ratingBelowOne_sendsNoRating() {
        // With 0.5 the urs key is absent, and an empty LoginUser leaves fromname out rather than
        // sending it empty.
        Map<String, String> form = ShareParams.buildParamsWithUrs("Hi", new LoginUser(), "1", new PubSpecificConfig(), 0.5);

        assertFalse(form.containsKey("urs"));
        assertFalse(form.containsKey("fromname"));
    }
}
