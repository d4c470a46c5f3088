/*
 * Maps a screen key string to a freshly constructed fragment and gives it the caller's Bundle as
 * its arguments. create is a single switch in which several keys share one fragment class; each
 * call returns a new instance, and an unknown key returns null with no arguments set. fromContext
 * returns the factory held by the context's ActivityRouter, cast to the caller's expected type.
 */
package com.ixvevel.np.shared.ads.fragment;

import android.content.Context;
import android.os.Bundle;

import com.ixvevel.np.core.di.ActivityRouter;
import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.core.fragment.FragmentFactory;
import com.ixvevel.np.shared.brief.BriefFragment;
import com.ixvevel.np.shared.bookmark.BookmarkFragment;
import com.ixvevel.np.shared.bookmark.BookmarkListFragment;
import com.ixvevel.np.shared.bookmark.BookmarkPagerFragment;
import com.ixvevel.np.shared.city.CityNewsFragment;
import com.ixvevel.np.shared.donotsell.DoNotSellConsentFragment;
import com.ixvevel.np.shared.waitingdialog.WaitingDialogFragment;
import com.ixvevel.np.shared.election.pages.CandidateListFragment;
import com.ixvevel.np.shared.election.pages.ElectionResultPage;
import com.ixvevel.np.shared.election.pages.ElectoralMapPage;
import com.ixvevel.np.shared.newslist.CtnNewsListFragment;
import com.ixvevel.np.shared.newslist.MovieListFragment;
import com.ixvevel.np.shared.newslist.NewsListFragment;
import com.ixvevel.np.shared.forgotpassword.ForgotPasswordFragment;
import com.ixvevel.np.shared.forgotpassword.ManageProfileFragment;
import com.ixvevel.np.shared.forgotpassword.SignUpFragment;
import com.ixvevel.np.shared.forgotpassword.CrossWalkFragment;
import com.ixvevel.np.shared.forgotpassword.SsoLoginFragment;
import com.ixvevel.np.shared.forgotpassword.OtpVerificationFragment;
import com.ixvevel.np.shared.gallery.detail.SectionNewsFragment;
import com.ixvevel.np.shared.gallery.detail.FullSizeGalleryAdFragment;
import com.ixvevel.np.shared.gallery.detail.GallerySlideshowFragment;
import com.ixvevel.np.shared.gallery.detail.PhotoGalleryFragment;
import com.ixvevel.np.shared.media.fragments.GifDetailFragment;
import com.ixvevel.np.shared.media.fragments.GvmFragment;
import com.ixvevel.np.shared.liveblog.LiveBlogFragment;
import com.ixvevel.np.shared.more.MoreFragment;
import com.ixvevel.np.shared.notificationcenter.NotificationCenterFragment;
import com.ixvevel.np.shared.gallery2.GalleryListFragment;
import com.ixvevel.np.shared.poll.fragment.ActivePollsFragment;
import com.ixvevel.np.shared.poll.fragment.OldPollsFragment;
import com.ixvevel.np.shared.poll.fragment.PollsParentFragment;
import com.ixvevel.np.shared.userdata.UserDataFragment;
import com.ixvevel.np.shared.exitad.LiveTvFragment;
import com.ixvevel.np.shared.sections.reorder.ReorderFragment;
import com.ixvevel.np.shared.sections.trending.SearchFragment;
import com.ixvevel.np.shared.selectivenews.SelectiveNewsListFragment;
import com.ixvevel.np.shared.settings2.NotificationPreferenceFragment;
import com.ixvevel.np.shared.settings2.SettingsFragment;
import com.ixvevel.np.shared.settings2.SettingsParentFragment;
import com.ixvevel.np.shared.ctn.video.RecommendationListFragment;
import com.ixvevel.np.shared.ctn.video.VideoListFragment;
import com.ixvevel.np.shared.ads.fragment.video.pip.PipFragment;
import com.ixvevel.np.shared.slike.SlikeVideoFragment;
import com.ixvevel.np.shared.ui.fragment.home.newHome.HomeFragment;
import com.ixvevel.np.shared.ui.fragment.news.detail.FullSizeArticleAdFragment;
import com.ixvevel.np.shared.ui.fragment.news.detail.NewsDetailFragment;
import com.ixvevel.np.shared.ui.fragment.news.detail.NewsDetailMovieFragment;
import com.ixvevel.np.shared.ui.fragment.news.detail.NewsDetailPhotoStoryFragment;
import com.ixvevel.np.shared.ui.fragment.news.detail.NewsDetailStoryFragment;
import com.ixvevel.np.shared.ui.fragment.news.detail.NewsDetailWebFragment;
import com.ixvevel.np.shared.ui.fragment.news.detail.SearchTopicDetailFragment;
import com.ixvevel.np.shared.ui.fragment.news.detail.comment.CommentFragment;
import com.ixvevel.np.shared.ui.fragment.news.detail.deals.DealsDetailFragment;

public class ScreenFragmentFactory implements FragmentFactory {


    /**
     * The cast is unchecked: a ClassCastException is thrown here if the router's holder is not a
     * ScreenFragmentFactory, and at the caller if it is not the caller's subtype T.
     */
    public static <T extends ScreenFragmentFactory> T fromContext(Context context) {
        return (T) ActivityRouter.getInstance(context).getHolder();
    }



    /**
     * Nothing is cached, so two calls with the same key give two separate instances.
     */
    @Override
    public BaseFragment create(String key, Bundle arg) {
        BaseFragment fragment = null;
        // Keys are matched exactly and case-sensitively, spaces included, as in "detail news
        // text"; a null key makes the String switch throw a NullPointerException.
        switch (key) {
            // Classes used here without an import, such as SsoWebViewFragment, WebFragment,
            // ConfigFragment and SectionFragment, resolve from this package.
            case "html_mirror":
                fragment = new SsoWebViewFragment();
                break;
            case "detailDeals":
                fragment = new DealsDetailFragment();
                break;
            case "photo_detail_content":
                fragment = new PhotoGalleryFragment();
                break;
            case "video_play":
                fragment = new PipFragment();
                break;
            case "section_reorder":
                fragment = new ReorderFragment();
                break;
            case "gmv_fragment":
                fragment = new GvmFragment();
                break;
            // These three keys, and "newsSection" further down, build the same NewsListFragment
            // from the newslist package; the key itself is not passed on, so any difference
            // between them must come from the arguments.
            case "recommend_news":
            case "biz":
            case "news":
                fragment = new NewsListFragment();
                break;
            // A different class from the one above: this NewsListFragment comes from the
            // feed.paged package, and "apps" uses a third one from feed.list.
            case "top_news":
                fragment = new com.ixvevel.np.shared.feed.paged.NewsListFragment();
                break;
            case "electionLanding":
                fragment = new ElectionResultPage<>();
                break;
            // Together with "photo_detail_content", these keys all produce PhotoGalleryFragment.
            case "slideShowContent":
            case "slide_show_fragment":
                fragment = new PhotoGalleryFragment();
                break;
            case "newsSection":
                fragment = new NewsListFragment();
                break;
            case "settings_parent":
                fragment = new SettingsParentFragment();
                break;
            case "sso_signup":
                fragment = new SignUpFragment();
                break;
            case "gif_detail":
                fragment = new GifDetailFragment();
                break;
            case "eu_user_data":
                fragment = new UserDataFragment();
                break;
            case "list_live_tv":
                fragment = new LiveTvFragment();
                break;
            case "news_detail_content":
                fragment = new NewsDetailFragment<>();
                break;
            // "detail news text" and "detailRecipe" share NewsDetailStoryFragment.
            case "detail news text":
                fragment = new NewsDetailStoryFragment();
                break;
            case "slikePlay":
                fragment = new SlikeVideoFragment();
                break;
            case "sso_login":
                fragment = new SsoLoginFragment();
                break;
            // Both keys build CtnNewsListFragment.
            case "ctn_news_fragment":
            case "recommend_news_ctn":
                fragment = new CtnNewsListFragment();
                break;
            case "galley_detail_item":
                fragment = new GallerySlideshowFragment<>();
                break;
            case "full_size_article_ad":
                fragment = new FullSizeArticleAdFragment();
                break;
            case "polls_old":
                fragment = new OldPollsFragment();
                break;
            case "sso_forgot_password":
                fragment = new ForgotPasswordFragment();
                break;
            case "apps":
                fragment = new com.ixvevel.np.shared.feed.list.NewsListFragment();
                break;
            case "home":
                fragment = new HomeFragment();
                break;
            // "html" gives the plain WebFragment, while "html_mirror" gives SsoWebViewFragment
            // instead.
            case "html":
                fragment = new WebFragment();
                break;
            case "more":
                fragment = new MoreFragment();
                break;
            case "waiting_dialog":
                fragment = new WaitingDialogFragment();
                break;
            case "brief":
                fragment = new BriefFragment();
                break;
            case "photo":
                fragment = new GalleryListFragment();
                break;
            // CustomTabFragment then reads "play_game_title", "sectionUrl", "game_orientation" and
            // "screenPath" from the arguments attached below.
            case "fragment_custom_tab":
                fragment = new CustomTabFragment();
                break;
            case "ctn_video_fragment":
                fragment = new RecommendationListFragment();
                break;
            case "bookmark_list":
                fragment = new BookmarkListFragment();
                break;
            case "manage_notification":
                fragment = new NotificationPreferenceFragment();
                break;
            case "sso_otp_verification":
                fragment = new OtpVerificationFragment();
                break;
            case "detailRecipe":
                fragment = new NewsDetailStoryFragment();
                break;
            case "configuration_fragment":
                fragment = new ConfigFragment();
                break;
            case "electionCandidate":
                fragment = new CandidateListFragment<>();
                break;
            case "all_galleries":
                fragment = new SectionNewsFragment();
                break;
            case "electionMap":
                fragment = new ElectoralMapPage<>();
                break;
            case "notification_center":
                fragment = new NotificationCenterFragment();
                break;
            case "detail news web":
                fragment = new NewsDetailWebFragment();
                break;
            case "sso_manage_profile":
                fragment = new ManageProfileFragment();
                break;
            case "search_story_detail":
                fragment = new SearchTopicDetailFragment();
                break;
            case "sso_cross_walk":
                fragment = new CrossWalkFragment();
                break;
            case "selectiveNews":
                fragment = new SelectiveNewsListFragment();
                break;
            // "detail news photo story" and "detailPhotoFeature" share
            // NewsDetailPhotoStoryFragment.
            case "detail news photo story":
                fragment = new NewsDetailPhotoStoryFragment();
                break;
            case "local_city":
                fragment = new CityNewsFragment();
                break;
            case "fragment_parent_polls":
                fragment = new PollsParentFragment();
                break;
            case "detailPhotoFeature":
                fragment = new NewsDetailPhotoStoryFragment();
                break;
            case "liveblog":
                fragment = new LiveBlogFragment();
                break;
            case "settings":
                fragment = new SettingsFragment();
                break;
            case "search_screen":
                fragment = new SearchFragment();
                break;
            case "bookmark_detail_content":
                fragment = new BookmarkPagerFragment();
                break;
            // GaanaWebFragment reads only "screenPath" from its arguments; its page URL and
            // languages come from the feed, not from the Bundle.
            case "fragment_gaana_web":
                fragment = new GaanaWebFragment();
                break;
            // "fragment_game_web" maps to SectionFragment, not to CustomTabFragment, which has its
            // own key "fragment_custom_tab".
            case "fragment_game_web":
                fragment = new SectionFragment();
                break;
            case "doNotSellConsent":
                fragment = new DoNotSellConsentFragment();
                break;
            case "full_size_photo_ad":
                fragment = new FullSizeGalleryAdFragment();
                break;
            case "movie reviews":
                fragment = new MovieListFragment();
                break;
            case "bookmark":
                fragment = new BookmarkFragment<>();
                break;
            case "commentpage":
                fragment = new CommentFragment();
                break;
            case "collapsingVideo":
                fragment = new VideoListFragment();
                break;
            case "detail movie review":
                fragment = new NewsDetailMovieFragment();
                break;
            case "polls_active":
                fragment = new ActivePollsFragment();
                break;
            // Unknown keys end here, so the caller receives null and no Bundle is attached.
            default:
                fragment = null;
                break;
        }
        // setArguments runs before the fragment is returned, so the arguments are in place before
        // lifecycle callbacks such as CustomTabFragment.onCreate read them.
        if (fragment != null) {
            fragment.setArguments(arg);
        }
        return fragment;
    }
}
