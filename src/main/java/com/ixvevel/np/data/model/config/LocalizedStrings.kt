/*
 * Holds user-facing text values, plus a few nested text configs, that are filled from a single
 * JSON object. readFrom walks that object once. It copies string values into properties, refills
 * string lists in place, and hands nested objects to the readFrom of types such as
 * PermissionDialogConfig, RatingTexts and AppUpdateInfo. A key that is missing or JSON null leaves
 * a property at its current value, which on a fresh instance is its declared default: null for
 * most, a fixed English string or an empty value for some. Unknown keys are skipped. Every var has
 * a private setter, so readFrom is the only writer and callers can only read.
 */
package com.ixvevel.np.data.model.config

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel
import com.ixvevel.np.data.model.update.AppUpdateInfo
import com.ixvevel.np.data.model.dialogs.OptionTexts
import com.ixvevel.np.data.model.dialogs.RatingTexts
import com.ixvevel.np.data.model.dialogs.SelectiveNewsTextModel
import com.ixvevel.np.data.model.error.ErrorResponse
import com.ixvevel.np.data.model.gaana.GaanaConfig
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

/**
 * Implements JsonModel through readFrom, which mutates this instance and returns it. Until
 * readFrom runs, a new instance exposes only declared defaults. Calling readFrom again on the same
 * instance overlays the old values: keys present in the new JSON overwrite, and keys absent from
 * it keep whatever the earlier read stored.
 */
class LocalizedStrings : JsonModel {
    /**
     * Filled from the "language_polls" key. Like the other nullable strings here, it stays null
     * when the key is absent or its value is JSON null, so every reader must handle null.
     */
    var languagePolls: String? = null
        private set
    var languagePollsResults: String? = null
        private set
    var languagePollsVote: String? = null
        private set
    var languagePollsActive: String? = null
        private set
    var languagePollsOld: String? = null
        private set
    var languagePollsTotalVotes: String? = null
        private set
    /**
     * Read from "language_otp_something_went_wrong". This is a separate key from
     * "toast_something_went_wrong" (toastSomethingWentWrong), and neither falls back to the other
     * when missing.
     */
    var languageOtpSomethingWentWrong: String? = null
        private set
    /**
     * The toast texts below come from "language_toast_select_option" and
     * "language_toast_vote_success". Each is set only when its own key carries a string.
     */
    var languageToastSelectOption: String? = null
        private set
    var languageToastVoteSuccess: String? = null
        private set
    private var languageWifiAutoDownloadSubText: String? = null
    private var languageTitleWifiAutoDownloadTime: String? = null
    /**
     * The key is "language_offline_download_stories_subText", mixed case. Matching in readFrom is
     * exact and case-sensitive, so a key sent in all lower case would be skipped as unknown.
     */
    var languageOfflineDownloadStoriesSubText: String? = null
        private set
    private var languageTitleGeneralDownloadSetting: String? = null
    private var languageArticlesToRead: String? = null
    /**
     * The JSON key is the camelCase "noWidgetCityData". Keys in this model mix snake_case and
     * camelCase, so check the literal in readFrom rather than deriving a key from the property
     * name.
     */
    var noWidgetCityData: String? = null
        private set
    var languageOfflineDownloadStories: String? = null
        private set
    var languageNpsTitle: String? = null
        private set
    var languageThankYou: String? = null
        private set
    /**
     * Comes from "language_global_network_error_message". networkErrorToastMessage,
     * networkErrorDefault and networkUnavailable each have their own key, and no fallback links
     * them; a missing key simply leaves that one property null.
     */
    var languageGlobalNetworkErrorMessage: String? = null
        private set
    var languageGlobalRetry: String? = null
        private set
    var languageNoLiveAudio: String? = null
        private set
    var languageStringLiveBlogShare: String? = null
        private set
    private var languageTapHereToRead: String? = null
    var languageOnWifiNetworkNotificationText: String? = null
        private set
    var languageLikely: String? = null
        private set
    var languageUnlikely: String? = null
        private set
    /**
     * The notif* properties map to snake_case keys that start with "notif_", for example
     * "notif_list_empty" and "notif_time_alert".
     */
    var notifListEmpty: String? = null
        private set
    var notifVibration: String? = null
        private set
    var notifSound: String? = null
        private set
    var notifSelectAlert: String? = null
        private set
    var notifTimeAlert: String? = null
        private set
    var noLiveVideo: String? = null
        private set
    var addAComment: String? = null
        private set
    var relatedVideos: String? = null
        private set
    var relatedNews: String? = null
        private set
    /**
     * topPagerToastText and lastPagerToastText use camelCase keys identical to their property
     * names.
     */
    var topPagerToastText: String? = null
        private set
    var lastPagerToastText: String? = null
        private set
    /**
     * Read from "font_size". textSizeDialogTitle below comes from "text_size_dialog_title".
     */
    var fontSize: String? = null
        private set
    var textSizeDialogTitle: String? = null
        private set

    /**
     * The offline-news title and subtitle use the camelCase keys "offlineNewsTitle" and
     * "offlineNewsSubTitle".
     */
    var offlineNewsTitle: String? = null
        private set
    var offlineNewsSubTitle: String? = null
        private set
    var noOldPollsText: String? = null
        private set
    var knowYourCityNews: String? = null
        private set
    var addARating: String? = null
        private set
    var improve: String? = null
        private set
    var suggestionTitle: String? = null
        private set
    var suggestionImprove: String? = null
        private set
    /**
     * Non-null, with "Theme" as the default. readFrom skips JSON null before it reaches the
     * assignment, so a null or missing "theme" keeps "Theme" and the property can never become
     * null.
     */
    var theme: String = "Theme"
        private set
    var ssoCrossWalkLogin: String? = null
        private set
    /**
     * Set from "network_error_toast_message", which is a different key from
     * "language_global_network_error_message".
     */
    var networkErrorToastMessage: String? = null
        private set
    /**
     * This list is the same instance for the whole life of the object. The "rating_jokes" branch
     * clears it and then appends each element in order, so a second read replaces the content
     * instead of appending to it. Anyone holding this reference sees the new content. If the key
     * is absent, the list is left untouched, and it is empty on a fresh instance.
     */
    val ratingJokes: MutableList<String> = mutableListOf()
    /**
     * Refilled in place from the "rating_text" array in the same clear-then-append way. It is
     * empty until that key arrives.
     */
    val ratingText: MutableList<String> = mutableListOf()
    /**
     * Refilled in place from the "ua_tag_display_name" array. Element order follows the JSON
     * order.
     */
    val uaTagDisplayName: MutableList<String> = mutableListOf()
    /**
     * Declared nullable, but readFrom only ever stores the non-null result of nextString. It
     * therefore keeps this default until a string arrives under "noDataError".
     */
    var noDataError: String? = "No Results were found"
        private set
    var bookmarkNewsTitle: String? = null
        private set
    var bookmarkPhotoTitle: String? = null
        private set
    var bookmarkPhotoStoryTitle: String? = null
        private set
    var bookmarkMovieTitle: String? = null
        private set
    /**
     * The key is "bookmark_nodata", all lower case after the prefix.
     */
    var bookmarkNodata: String? = null
        private set
    var notificationCenter: String? = null
        private set
    var pressExit: String? = null
        private set

    /**
     * The dialog button texts come from "dialog_ok", "dialog_cancel", "dialog_done" and
     * "dialog_skip". Each is null until its own key is read.
     */
    var dialogOk: String? = null
        private set
    var dialogCancel: String? = null
        private set
    var dialogDone: String? = null
        private set
    var dialogSkip: String? = null
        private set
    var pressExitDialogue: String? = null
        private set
    var flashCard: String? = null
        private set
    var nowPlaying: String? = null
        private set
    var dfpPersonalizeSettingText: String? = null
        private set
    /**
     * Filled from the short key "hello", not from "helloTitle".
     */
    var helloTitle: String? = null
        private set

    /**
     * The property and its key "sigin_dialog_text" are spelled exactly this way. Renaming the key
     * on only one side would leave this property null.
     */
    var siginDialogText: String? = null
        private set
    var ssoSignInWithGoogle: String? = null
        private set
    var ssoSignInFacebook: String? = null
        private set
    var ssoSignInAsDiffUser: String? = null
        private set
    var ssoSkip: String? = null
        private set
    var ssoContinueAs: String? = null
        private set
    /**
     * This property and the next five are non-null with an empty default. A missing or null key
     * leaves each one empty rather than null, so callers can join them into a sentence without
     * null checks.
     */
    var ssoPrivacyPolicy: String = ""
        private set
    var ssoTerms: String = ""
        private set
    var ssoTermsPrefix: String = ""
        private set
    var ssoAnd: String = ""
        private set
    var ssoAgree: String = ""
        private set
    var ssoDialogDetails: String = ""
        private set
    var ssoSignInWithTrueCaller: String? = null
        private set

    var ssoLoginTitle: String? = null
        private set
    var ssoLoginViaEmail: String? = null
        private set
    var ssoLoginOption: String? = null
        private set
    /**
     * Read from "ssoPasswordHint". confirmPasswordHint ("confirm_password_hint") and
     * ssoConfirmPasswordHint ("ssoConfirmPasswordHint") are separate keys with separate values.
     */
    var ssoPasswordHint: String? = null
        private set
    var ssoForgotPassword: String? = null
        private set
    var ssoNoInternet: String? = null
        private set
    var ssoSignUp: String? = null
        private set
    var ssoUserLogin: String? = null
        private set


    var ssoLoginSuccess: String? = null
        private set
    var ssoSignUpTitle: String? = null
        private set
    var ssoSignUpViaMail: String? = null
        private set
    var ssoSignUpViaMobile: String? = null
        private set
    /**
     * Non-null with an empty default. It is overwritten only when "ssoWelcomeTo" carries a string.
     */
    var ssoWelcomeTo: String = ""
        private set
    var ssoNewUser: String? = null
        private set
    var ssoUnregisteredId: String? = null
        private set
    var ssoInvalidIdError: String? = null
        private set
    var ssoExpiredOtp: String? = null
        private set
    var ssoUserIdHint: String? = null
        private set
    var ssoNameHint: String? = null
        private set
    var ssoAddNumber: String? = null
        private set
    var verifyEmailTitle: String? = null
        private set
    var ssoAddEmail: String? = null
        private set
    var ssoOtpSentHeader: String? = null
        private set
    var ssoOtpResend: String? = null
        private set
    var ssoOtpNotReceived: String? = null
        private set
    /**
     * The key is "ssoSendingOTP", with OTP in upper case. Because matching is case-sensitive,
     * "ssoSendingOtp" would be skipped.
     */
    var ssoSendingOtp: String? = null
        private set
    /**
     * Read from "otpHint". ssoOtpHint has its own key, "ssoOtpHint", and neither one fills the
     * other.
     */
    var otpHint: String? = null
        private set
    /**
     * Mapped from the snake_case "otp_send_otp". otpLater uses "otp_later".
     */
    var otpSendOtp: String? = null
        private set
    var otpLater: String? = null
        private set
    var confirmOtp: String? = null
        private set
    var ssoInvalidOtp: String? = null
        private set


    /**
     * Built by PermissionDialogConfig().readFrom(reader) when "permissionDialogModel" holds a
     * non-null value. Each appearance creates a fresh object that replaces any earlier one. Null
     * until then.
     */
    var permissionDialogModel: PermissionDialogConfig? = null
        private set

    var ssoResetPassword: String? = null
        private set
    var ssoInvalidEmail: String? = null
        private set
    var ssoInvalidMobile: String? = null
        private set

    /**
     * Filled from "hi_user".
     */
    var hiUser: String? = null
        private set


    /**
     * Parsed by a new CubeExitConfig's readFrom from "cubeSettingTextModel". That nested readFrom
     * must consume the whole value so that the outer loop resumes at the next key.
     */
    var cubeSettingTextModel: CubeExitConfig? = null
        private set
    var fullPageAdTitle: String? = null
        private set
    var audioOnlyText: String? = null
        private set
    var sensexTitle: String? = null
        private set
    var niftyTitle: String? = null
        private set
    /**
     * The business texts (sensexTitle through petrolTitle) use camelCase keys that match their
     * property names.
     */
    var businessUpdatedOn: String? = null
        private set
    var dieselTitle: String? = null
        private set
    var petrolTitle: String? = null
        private set
    var gaanaModel: GaanaConfig? = null
        private set
    /**
     * The JSON key is "user_permission_sms". The "localize_" prefix exists only on the property.
     */
    var localize_user_permission_sms: String? = null
        private set

    var textMailSub: String? = null
        private set
    var textMailExtra: String? = null
        private set

    var imagesYes: String? = null
        private set
    var imagesNo: String? = null
        private set

    var flashCardExplain: String? = null
        private set
    var flashTextDismiss: String? = null
        private set
    var flashTitleShowPage: String? = null
        private set

    var shareThroughText: String? = null
        private set
    /**
     * Stored exactly as received from "default_video_url"; readFrom does not check that it is a
     * well-formed URL.
     */
    var defaultVideoUrl: String? = null
        private set

    var textFeedbackmailSub: String? = null
        private set
    /**
     * Filled from "text_enable". That branch sits among the sso keys in readFrom, but branch order
     * in the when has no effect on which property a key reaches.
     */
    var textEnable: String? = null
        private set
    var settingsNotifications: String? = null
        private set
    var settingsBookmarks: String? = null
        private set
    var settingsLogin: String? = null
        private set
    var settingsLogout: String? = null
        private set
    var settingsSave: String? = null
        private set
    var settingsTitle: String? = null
        private set
    var textLogoutSure: String? = null
        private set
    /**
     * Uses the camelCase key "changeDefaultHome".
     */
    var changeDefaultHome: String? = null
        private set

    var nextStory: String? = null
        private set
    /**
     * Read from the bare key "more". If the JSON sends a number, nextString returns its text form,
     * so 5 would be stored as "5".
     */
    var more: String? = null
        private set
    var searchCity: String? = null
        private set
    var searchResultsNotFound: String? = null
        private set

    var toastTypeASearch: String? = null
        private set
    var detailListenAudio: String? = null
        private set
    var detailCloseAudio: String? = null
        private set
    var allSections: String? = null
        private set
    var defaultSection: String? = null
        private set

    var changeCityText: String? = null
        private set
    var popularCityText: String? = null
        private set

    var businessMarketText: String? = null
        private set

    var businessCommodityText: String? = null
        private set
    /**
     * A RatingTexts parsed from "recipeTextModel". A new instance replaces the old one on every
     * read that contains the key.
     */
    var recipeTextModel: RatingTexts? = null
        private set
    var currentLocation: String? = null
        private set
    var readMore: String? = null
        private set
    /**
     * The key is "succesfully_bookmarked", spelled exactly as in readFrom. A different spelling
     * would be skipped as unknown.
     */
    var successfullyBookmarked: String? = null
        private set
    var bookmarkRemoved: String? = null
        private set
    var dataConsentSuccess: String? = null
        private set


    /**
     * This property and the location strings after it keep their snake_case names, which match
     * their keys except toastNoLocationDetected ("toast_no_location_detected").
     */
    var posting_comment: String? = null
        private set
    var permission_location: String? = null
        private set
    var permission_location_city: String? = null
        private set
    var fetching_location: String? = null
        private set
    var toastNoLocationDetected: String? = null
        private set
    /**
     * Null until "eu_error_message_map" is read. Unlike the val lists, this one gets a brand-new
     * list on each read, so an earlier reference keeps the old entries. An empty JSON array yields
     * an empty, non-null list.
     */
    var error_message_map: MutableList<ErrorResponse>? = null
        private set

    var noFetchCity: String? = null
        private set
    var searchViewHint: String? = null
        private set
    var noCityFoundTitle: String? = null
        private set


    /**
     * Read from "highlight_text". It is separate from highLightExpand and highLightCollapse, which
     * have defaults and their own keys.
     */
    var highlightText: String? = null
        private set
    var noCityNews: String? = null
        private set

    var trendingSearchTitle: String? = null
        private set
    var recommendedNewsTitle: String? = null
        private set
    var commentSuccessToastMessage: String? = null
        private set
    var commentFailureToastMessage: String? = null
        private set
    var commentAbusiveToastMessage: String? = null
        private set
    var commentReported: String? = null
        private set
    var commentAlreadOffensive: String? = null
        private set
    /**
     * Same instance for the object's life, and refilled from "movie_comment_rating_array" on each
     * read that carries that key.
     */
    val movieCommentRatingArray: MutableList<String> = mutableListOf()
    var movieCommentYourRating: String? = null
        private set
    var movieReviewDirector: String? = null
        private set
    var movieReviewGenre: String? = null
        private set
    var movieReviewReleaseDate: String? = null
        private set
    var movieReviewDuration: String? = null
        private set
    var movieReviewCast: String? = null
        private set
    var movieReviewCriticsRating: String? = null
        private set
    var movieReviewReadersRating: String? = null
        private set
    var movieReviewAddAReview: String? = null
        private set
    /**
     * The key is "recieve_notification", with that spelling.
     */
    var recieveNotification: String? = null
        private set
    var logoutSuccessful: String? = null
        private set
    var recommendedColombia: String? = null
        private set
    var doubleTapMessage: String? = null
        private set
    var toastValidReason: String? = null
        private set
    var ssoTrueCallerNotLoggedIn: String? = null
        private set

    /**
     * The three screen texts come from the numbered keys "userDataScreenText1" to
     * "userDataScreenText3", one key each.
     */
    var userDataScreenText1: String? = null
        private set
    var userDataScreenText2: String? = null
        private set
    var userDataScreenText3: String? = null
        private set
    var userDataIdHint: String? = null
        private set
    var userDataDeleteTitle: String? = null
        private set
    var userDataDownloadTitle: String? = null
        private set

    var ssoInvalidUserName: String? = null
        private set

    var editCategories: String? = null
        private set
    var editCategoriesHeader: String? = null
        private set
    var notificationInitializationMessage: String? = null
        private set
    /**
     * Filled from "comment_nodata". commentSuccessToastMessage, commentFailureToastMessage and
     * commentAbusiveToastMessage above use the matching "comment_*_toast_message" keys.
     */
    var commentNodata: String? = null
        private set
    var jokesRatingInput: String? = null
        private set
    var jokesRatingText: String? = null
        private set
    var jokesRatingThanks: String? = null
        private set
    /**
     * Cleared and refilled from "jokes_rating_thanks_array". This is independent of the single
     * string jokesRatingThanks.
     */
    val jokesRatingThanksArray: MutableList<String> = mutableListOf()
    var jokesAlreadyRated: String? = null
        private set
    /**
     * Refilled in place from "offensive_reason". Only string or number elements are accepted.
     */
    val offensiveReason: MutableList<String> = mutableListOf()
    var offensiveMessage: String? = null
        private set
    var offensiveOwnComment: String? = null
        private set
    var postOffenceComment: String? = null
        private set
    var toastValidPassword: String? = null
        private set
    var toastValidUsername: String? = null
        private set
    var toastInvalidEmail: String? = null
        private set
    /**
     * Non-null with an empty default, overwritten only by a string under "ssoSharedData".
     */
    var ssoSharedData: String = ""
        private set
    var toastClearCache: String? = null
        private set
    /**
     * The JSON key is "offenstive_title", and only that exact literal reaches this property.
     */
    var offensiveTitle: String? = null
        private set
    var offensiveReport: String? = null
        private set
    /**
     * Non-null with a fixed default. The default stays until a string arrives under
     * "galleryRetryTitle".
     */
    var galleryRetryTitle: String = "Retry Title need to come here..."
        private set
    var stringComments: String? = null
        private set
    var stringLiveBlog: String? = null
        private set
    var stringBreakingNews: String? = null
        private set

    var newsTitle: String? = null
        private set
    var newsCommentAddAComment: String? = null
        private set
    var newsCommentPostYourCommentHere: String? = null
        private set
    var newsCommentLoginToPostComment: String? = null
        private set
    var movieCommentPostYourReviewHere: String? = null
        private set
    var movieCommentLoginToPostReview: String? = null
        private set
    var titleSharepost: String? = null
        private set
    var confirmPasswordHint: String? = null
        private set
    var userNameHint: String? = null
        private set
    var comment_offensive_failure: String? = null
        private set


    /**
     * Filled from "voteSubmitted", not from a key that contains the property name. "Vote
     * Submitted" remains when that key is missing or null.
     */
    var eu_vote_submitted: String = "Vote Submitted"
        private set

    /**
     * Non-null and defaults to "Thanks". It is distinct from languageThankYou, which reads
     * "language_thank_you".
     */
    var thanks: String = "Thanks"
        private set

    /**
     * Mapped from "other_bookmarks". The default "Other Bookmarks" survives a missing or null
     * value.
     */
    var eu_other_bookmarks: String = "Other Bookmarks"
        private set

    var bookmarkItemText: String? = null
        private set

    var unBookmarkItemText: String? = null
        private set

    var rateApp: String? = null
        private set

    var rateAppMessage: String? = null
        private set

    var rateAppTitle: String? = null
        private set

    var rateAppFiveStar: String? = null
        private set

    /**
     * Read from "app_share_url" and stored as plain text, with no parsing.
     */
    var appShareUrl: String? = null
        private set

    var appShareTitle: String? = null
        private set

    var appShareMessage: String? = null
        private set

    /**
     * The sticky switch labels use "sticky_switch_on" and "sticky_switch_off".
     */
    var stickySwitchOn: String? = null
        private set
    var stickySwitchOff: String? = null
        private set

    var cricketNotificationSwitchTitle: String? = null
        private set

    var gvmNotificationSwitchTitle: String? = null
        private set

    var gameNotificationSwitchTitle: String? = null
        private set

    /**
     * The three sticky-notification strings read "sticky_notification_title",
     * "sticky_notification_message" and "sticky_notification_card_message".
     */
    var stickyNotificationTitle: String? = null
        private set
    var stickyNotificationMessage: String? = null
        private set
    var stickyNotificationCardMessage: String? = null
        private set

    var newsNotificationCardText: String? = null
        private set

    var newsNotificationCardConfigure: String? = null
        private set

    /**
     * An OptionTexts built from "pipTextModel". It is replaced whenever the key reappears.
     */
    var pipTextModel: OptionTexts? = null
        private set

    var swipeForMore: String? = null
        private set

    var swipeForOldHome: String? = null
        private set

    /**
     * A SelectiveNewsTextModel from "selectiveNewsTextModel". Its readFrom has to leave the reader
     * just past the nested value.
     */
    var selectiveNewsTextModel: SelectiveNewsTextModel? = null
        private set
    var readMoreSectionNews: String? = null
        private set
    var readMoreSectionPhoto: String? = null
        private set
    var readMoreSectionVideo: String? = null
        private set
    var briefTabDescription: String? = null
        private set

    /**
     * The property name and the key "ctn_new_stories_available" are identical.
     */
    var ctn_new_stories_available: String? = null
        private set
    /**
     * An AppUpdateInfo parsed from "app_update_notification_object". It stays null when that key
     * is absent or null.
     */
    var appUpdateNotificationObject: AppUpdateInfo? = null
        private set


    var ssoSubmitPassword: String? = null
        private set
    var ssoConfirmPasswordHint: String? = null
        private set
    var ssoOtpHint: String? = null
        private set
    var ssoVerificationTitle: String? = null
        private set
    var ssoChangeNumber: String? = null
        private set
    var ssoOtpResendClock: String? = null
        private set
    /**
     * The password validation messages each have a camelCase key equal to the property name,
     * including "ssoPassWordLengthError" with its capital W.
     */
    var ssoPasswordLowercaseCharError: String? = null
        private set
    var ssoPasswordMatchesLastThree: String? = null
        private set
    var ssoPassWordLengthError: String? = null
        private set
    var ssoPasswordNumberError: String? = null
        private set
    var ssoPasswordSpecialCharError: String? = null
        private set
    var ssoPasswordEmptyError: String? = null
        private set
    var ssoPasswordMismatch: String? = null
        private set
    var ssoOtpVerify: String? = null
        private set
    var ssoUserExists: String? = null
        private set
    var ssoPasswordReset: String? = null
        private set
    var ssoEmailExists: String? = null
        private set
    var ssoPhoneExists: String? = null
        private set
    var ssoAcceptAndCreateAccount: String? = null
        private set
    var ssoDetailsSaved: String? = null
        private set
    var ssoSelectGender: String? = null
        private set
    // EU data permission dialog (ui/consent/ConsentDialog)
    var dataPermissionTitle: String? = null
        private set
    var dataPermissionConsentText: String? = null
        private set
    var dataPermissionMessage: String? = null
        private set
    var continueText: String? = null
        private set
    var ssoSelectGenderTitle: String? = null
        private set
    /**
     * highLightExpand and highLightCollapse are non-null with English defaults, and they change
     * only when "highLightExpand" or "highLightCollapse" carries a string.
     */
    var highLightExpand: String = "Expand Now"
        private set
    var highLightCollapse: String = "Collapse Now"
        private set
    var noActivePollsText: String? = null
        private set
    var noNotificationText: String? = null
        private set

    var ssoProfileOk: String? = null
        private set
    var ssoManageProfileTitle: String? = null
        private set
    var notifClearDialogTitle: String? = null
        private set


    /**
     * ssoInvalidPassword and ssoUnverifiedId read keys equal to their names.
     */
    var ssoInvalidPassword: String? = null
        private set
    var ssoUnverifiedId: String? = null
        private set

    var ssoForgotPasswordTitle: String? = null
        private set
    var ssoNewOtpSent: String? = null
        private set
    var crossAppLoginText: String? = null
        private set
    var stackNotification: String? = null
        private set
    var toastSomethingWentWrong: String? = null
        private set
    var toastNowhatsapp: String? = null
        private set
    var networkErrorDefault: String? = null
        private set
    var gvmScreenTitle: String? = null
        private set
    /**
     * Non-null, defaulting to "Next Gallery" until "nextGallery" supplies a string.
     */
    var nextGallery: String = "Next Gallery"
        private set
    var seeAll: String? = null
        private set
    var networkUnavailable: String? = null
        private set
    var noAudioText: String? = null
        private set
    /**
     * The live opt-out messages use camelCase keys equal to the property names.
     */
    var liveCricketOptOutMsg: String? = null
        private set
    var liveElectionOptOutMsg: String? = null
        private set
    private var liveElectionCloseText: String? = null
    var liveNotificationTag: String? = null
        private set
    var liveNotificationSubText: String? = null
        private set
    var liveStreamingErrorToast: String? = null
        private set
    private var fullResultsText: String? = null
    var liveTvHeadline: String? = null
        private set
    var liveTvWatch: String? = null
        private set
    var shareFeedback: String? = null
        private set
    var doLater: String? = null
        private set
    var contentBlocked: String? = null
        private set
    var morePolls: String? = null
        private set
    /**
     * Read from "sunsign_change_text". Its branch in readFrom assigns without "this.", which has
     * the same effect as the other branches.
     */
    var sunsignChangeText: String? = null
        private set

    /**
     * Returns 60 on every call. No JSON key feeds this value, so reading a new config never
     * changes it.
     */
    fun resendTimeout(): Int {
        return 60
    }

    /**
     * Lists checked exceptions so that Java callers must handle them. A value of the wrong JSON
     * type (an object where a string is expected, for example) makes JsonReader throw
     * IllegalStateException instead. That exception is unchecked and not listed, and it stops the
     * parse with only the earlier keys applied.
     */
    @Throws(IOException::class, ParseException::class, JSONException::class)
    override fun readFrom(reader: JsonReader): LocalizedStrings {
        // The reader must be positioned at the start of an object. Any other token makes
        // beginObject throw before a single property is touched.
        reader.beginObject()
        // Repeats once per name/value pair until the closing brace. An empty object {} runs zero
        // times and returns the instance unchanged.
        while (reader.hasNext()) {
            // Consumes the key. Every path below then consumes exactly one value (a skip, a
            // string, an array or a nested object), which keeps the reader aligned for the next
            // nextName.
            val name = reader.nextName()
            // Checks the token without consuming it. nextString would throw on a JSON null, so
            // this guard lets null values pass and keeps non-null properties safe.
            if (reader.peek() === JsonToken.NULL) {
                // Consumes the null and leaves the property as it was. For example, {"theme":
                // null} keeps theme at "Theme".
                reader.skipValue()
            } else {
                // Matches the key as an exact, case-sensitive string. A number value passes
                // through nextString as its text form, while a boolean or object value under a
                // string key throws.
                when (name) {
                    "language_polls" -> this.languagePolls = reader.nextString()
                    "language_polls_vote" -> this.languagePollsVote = reader.nextString()
                    "language_polls_results" -> this.languagePollsResults = reader.nextString()
                    "language_polls_active" -> this.languagePollsActive = reader.nextString()
                    "language_polls_old" -> this.languagePollsOld = reader.nextString()
                    "language_polls_total_votes" -> this.languagePollsTotalVotes =
                        reader.nextString()
                    "language_otp_something_went_wrong" -> this.languageOtpSomethingWentWrong =
                        reader.nextString()
                    "language_toast_select_option" -> this.languageToastSelectOption =
                        reader.nextString()
                    "language_toast_vote_success" -> this.languageToastVoteSuccess =
                        reader.nextString()
                    "language_wifi_auto_download_sub_text" -> this.languageWifiAutoDownloadSubText =
                        reader.nextString()
                    "language_title_wifi_auto_download_time" -> this.languageTitleWifiAutoDownloadTime =
                        reader.nextString()
                    "language_offline_download_stories_subText" -> this.languageOfflineDownloadStoriesSubText =
                        reader.nextString()
                    "language_title_general_download_setting" -> this.languageTitleGeneralDownloadSetting =
                        reader.nextString()
                    "language_articles_to_read" -> this.languageArticlesToRead =
                        reader.nextString()
                    "noWidgetCityData" -> this.noWidgetCityData = reader.nextString()
                    "language_offline_download_stories" -> this.languageOfflineDownloadStories =
                        reader.nextString()
                    "language_nps_title" -> this.languageNpsTitle = reader.nextString()
                    "language_thank_you" -> this.languageThankYou = reader.nextString()
                    "language_global_network_error_message" -> this.languageGlobalNetworkErrorMessage =
                        reader.nextString()
                    "language_global_retry" -> this.languageGlobalRetry = reader.nextString()
                    "language_no_live_audio" -> this.languageNoLiveAudio = reader.nextString()
                    "language_string_live_blog_share" -> this.languageStringLiveBlogShare =
                        reader.nextString()
                    "language_tap_here_to_read" -> this.languageTapHereToRead = reader.nextString()
                    "language_on_wifi_network_notification_text" -> this.languageOnWifiNetworkNotificationText =
                        reader.nextString()
                    "language_likely" -> this.languageLikely = reader.nextString()
                    "language_unlikely" -> this.languageUnlikely = reader.nextString()
                    "notif_list_empty" -> this.notifListEmpty = reader.nextString()
                    "notif_vibration" -> this.notifVibration = reader.nextString()
                    "notif_sound" -> this.notifSound = reader.nextString()
                    "notif_select_alert" -> this.notifSelectAlert = reader.nextString()
                    "notif_time_alert" -> this.notifTimeAlert = reader.nextString()
                    "no_live_video" -> this.noLiveVideo = reader.nextString()
                    "add_a_comment" -> this.addAComment = reader.nextString()
                    "related_videos" -> this.relatedVideos = reader.nextString()
                    "related_news" -> this.relatedNews = reader.nextString()
                    "topPagerToastText" -> this.topPagerToastText = reader.nextString()
                    "lastPagerToastText" -> this.lastPagerToastText = reader.nextString()
                    "font_size" -> this.fontSize = reader.nextString()
                    "text_size_dialog_title" -> this.textSizeDialogTitle = reader.nextString()
                    "offlineNewsTitle" -> this.offlineNewsTitle = reader.nextString()
                    "offlineNewsSubTitle" -> this.offlineNewsSubTitle = reader.nextString()
                    "noOldPollsText" -> this.noOldPollsText = reader.nextString()
                    "know_your_city_news" -> this.knowYourCityNews = reader.nextString()
                    "add_a_rating" -> this.addARating = reader.nextString()
                    "improve" -> this.improve = reader.nextString()
                    "suggestion_title" -> this.suggestionTitle = reader.nextString()
                    "suggestion_improve" -> this.suggestionImprove = reader.nextString()
                    "theme" -> this.theme = reader.nextString()
                    "ssoCrossWalkLogin" -> this.ssoCrossWalkLogin = reader.nextString()
                    "network_error_toast_message" -> this.networkErrorToastMessage =
                        reader.nextString()
                    "rating_jokes" -> {
                        // Clears the list before reading, so the JSON array replaces the old
                        // content. Reading ["a"] after ["x","y"] leaves ["a"].
                        ratingJokes.clear()
                        // Requires an array value. A single string sent here makes beginArray
                        // throw.
                        reader.beginArray()
                        // Each element goes through nextString. A null element throws, because the
                        // null guard above applies only to the whole value and not to array items.
                        while (reader.hasNext()) {
                            ratingJokes.add(reader.nextString())
                        }
                        // Consumes the closing bracket so that the object loop resumes at the next
                        // key.
                        reader.endArray()
                    }
                    "rating_text" -> {
                        // Same replace-in-place pattern as the rating_jokes branch, applied to
                        // ratingText.
                        ratingText.clear()
                        reader.beginArray()
                        // Appends the elements in JSON order. An empty array leaves the list
                        // empty.
                        while (reader.hasNext()) {
                            ratingText.add(reader.nextString())
                        }
                        // Closes the array before control returns to the object loop.
                        reader.endArray()
                    }
                    "noDataError" -> this.noDataError = reader.nextString()
                    "bookmark_news_title" -> this.bookmarkNewsTitle = reader.nextString()
                    "bookmark_photo_title" -> this.bookmarkPhotoTitle = reader.nextString()
                    "bookmark_photo_story_title" -> this.bookmarkPhotoStoryTitle =
                        reader.nextString()
                    "bookmark_movie_title" -> this.bookmarkMovieTitle = reader.nextString()
                    "bookmark_nodata" -> this.bookmarkNodata = reader.nextString()
                    "notification_center" -> this.notificationCenter = reader.nextString()
                    "press_exit" -> this.pressExit = reader.nextString()
                    "dialog_ok" -> this.dialogOk = reader.nextString()
                    "dialog_cancel" -> this.dialogCancel = reader.nextString()
                    "dialog_done" -> this.dialogDone = reader.nextString()
                    "dialog_skip" -> this.dialogSkip = reader.nextString()
                    "press_exit_dialogue" -> this.pressExitDialogue = reader.nextString()
                    "flash_card" -> this.flashCard = reader.nextString()
                    "now_playing" -> this.nowPlaying = reader.nextString()
                    "dfpPersonalizeSettingText" -> this.dfpPersonalizeSettingText =
                        reader.nextString()
                    "hello" -> this.helloTitle = reader.nextString()
                    "sigin_dialog_text" -> this.siginDialogText = reader.nextString()
                    "ssoSignInWithGoogle" -> this.ssoSignInWithGoogle = reader.nextString()
                    "ssoSignInFacebook" -> this.ssoSignInFacebook = reader.nextString()
                    "ssoSignInAsDiffUser" -> this.ssoSignInAsDiffUser = reader.nextString()
                    "ssoSkip" -> this.ssoSkip = reader.nextString()
                    "ssoContinueAs" -> this.ssoContinueAs = reader.nextString()
                    "ssoPrivacyPolicy" -> this.ssoPrivacyPolicy = reader.nextString()
                    "ssoTerms" -> this.ssoTerms = reader.nextString()
                    "ssoTermsPrefix" -> this.ssoTermsPrefix = reader.nextString()
                    "ssoAnd" -> this.ssoAnd = reader.nextString()
                    "ssoAgree" -> this.ssoAgree = reader.nextString()
                    "ssoDialogDetails" -> this.ssoDialogDetails = reader.nextString()
                    "ssoSignInWithTrueCaller" -> this.ssoSignInWithTrueCaller = reader.nextString()
                    "ssoLoginTitle" -> this.ssoLoginTitle = reader.nextString()
                    "ssoLoginViaEmail" -> this.ssoLoginViaEmail = reader.nextString()
                    "ssoLoginOption" -> this.ssoLoginOption = reader.nextString()
                    "ssoForgotPassword" -> this.ssoForgotPassword = reader.nextString()
                    "ssoNoInternet" -> this.ssoNoInternet = reader.nextString()
                    "ssoWelcomeTo" -> this.ssoWelcomeTo = reader.nextString()
                    "ssoSignUp" -> this.ssoSignUp = reader.nextString()

                    "ssoUserLogin" -> this.ssoUserLogin = reader.nextString()
                    "ssoLoginSuccess" -> this.ssoLoginSuccess = reader.nextString()
                    "ssoSignUpTitle" -> this.ssoSignUpTitle = reader.nextString()
                    "text_enable" -> this.textEnable = reader.nextString()
                    "ssoSignUpViaMail" -> this.ssoSignUpViaMail = reader.nextString()
                    "ssoSignUpViaMobile" -> this.ssoSignUpViaMobile = reader.nextString()
                    "ssoNewUser" -> this.ssoNewUser = reader.nextString()
                    "ssoUnregisteredId" -> this.ssoUnregisteredId = reader.nextString()
                    "ssoInvalidIdError" -> this.ssoInvalidIdError = reader.nextString()
                    "ssoExpiredOtp" -> this.ssoExpiredOtp = reader.nextString()
                    "ssoUserIdHint" -> this.ssoUserIdHint = reader.nextString()
                    "ssoNameHint" -> this.ssoNameHint = reader.nextString()
                    "ssoAddNumber" -> this.ssoAddNumber = reader.nextString()
                    "verifyEmailTitle" -> this.verifyEmailTitle = reader.nextString()
                    "ssoAddEmail" -> this.ssoAddEmail = reader.nextString()
                    "ssoOtpSentHeader" -> this.ssoOtpSentHeader = reader.nextString()
                    "ssoOtpResend" -> this.ssoOtpResend = reader.nextString()
                    "ssoOtpNotReceived" -> this.ssoOtpNotReceived = reader.nextString()
                    "ssoSendingOTP" -> this.ssoSendingOtp = reader.nextString()
                    "otpHint" -> this.otpHint = reader.nextString()
                    "otp_send_otp" -> this.otpSendOtp = reader.nextString()
                    "otp_later" -> this.otpLater = reader.nextString()
                    "confirmOtp" -> this.confirmOtp = reader.nextString()
                    "ssoInvalidOtp" -> this.ssoInvalidOtp = reader.nextString()
                    "permissionDialogModel" -> this.permissionDialogModel =
                        PermissionDialogConfig().readFrom(reader)
                    "ssoResetPassword" -> this.ssoResetPassword = reader.nextString()
                    "ssoInvalidEmail" -> this.ssoInvalidEmail = reader.nextString()
                    "ssoInvalidMobile" -> this.ssoInvalidMobile = reader.nextString()
                    "hi_user" -> this.hiUser = reader.nextString()
                    "cubeSettingTextModel" -> this.cubeSettingTextModel =
                        CubeExitConfig().readFrom(reader)
                    "fullPageAdTitle" -> this.fullPageAdTitle = reader.nextString()
                    "audio_only_text" -> this.audioOnlyText = reader.nextString()
                    "sensexTitle" -> this.sensexTitle = reader.nextString()
                    "niftyTitle" -> this.niftyTitle = reader.nextString()
                    "businessUpdatedOn" -> this.businessUpdatedOn = reader.nextString()
                    "dieselTitle" -> this.dieselTitle = reader.nextString()
                    "petrolTitle" -> this.petrolTitle = reader.nextString()
                    "gaana" -> this.gaanaModel =
                        GaanaConfig().readFrom(reader)
                    "user_permission_sms" -> this.localize_user_permission_sms =
                        reader.nextString()
                    "text_mail_sub" -> this.textMailSub = reader.nextString()
                    "text_mail_extra" -> this.textMailExtra = reader.nextString()
                    "images_yes" -> this.imagesYes = reader.nextString()
                    "images_no" -> this.imagesNo = reader.nextString()
                    "flash_card_explain" -> this.flashCardExplain = reader.nextString()
                    "flash_text_dismiss" -> this.flashTextDismiss = reader.nextString()
                    "flash_title_show_page" -> this.flashTitleShowPage = reader.nextString()
                    "share_through_text" -> this.shareThroughText = reader.nextString()
                    "default_video_url" -> this.defaultVideoUrl = reader.nextString()
                    "text_feedbackmail_sub" -> this.textFeedbackmailSub = reader.nextString()
                    "settings_notifications" -> this.settingsNotifications = reader.nextString()
                    "settings_bookmarks" -> this.settingsBookmarks = reader.nextString()
                    "settings_login" -> this.settingsLogin = reader.nextString()
                    "settings_logout" -> this.settingsLogout = reader.nextString()
                    "settings_save" -> this.settingsSave = reader.nextString()
                    "settings_title" -> this.settingsTitle = reader.nextString()
                    "text_logout_sure" -> this.textLogoutSure = reader.nextString()
                    "changeDefaultHome" -> this.changeDefaultHome = reader.nextString()
                    "next_story" -> this.nextStory = reader.nextString()
                    "more" -> this.more = reader.nextString()
                    "search_city" -> this.searchCity = reader.nextString()
                    "search_results_not_found" -> this.searchResultsNotFound = reader.nextString()
                    "toast_type_a_search" -> this.toastTypeASearch = reader.nextString()
                    "detailListenAudio" -> this.detailListenAudio = reader.nextString()
                    "detailCloseAudio" -> this.detailCloseAudio = reader.nextString()
                    "all_sections" -> this.allSections = reader.nextString()
                    "default_section" -> this.defaultSection = reader.nextString()
                    "change_city_text" -> this.changeCityText = reader.nextString()
                    "popularCityText" -> this.popularCityText = reader.nextString()
                    "businessMarketText" -> this.businessMarketText = reader.nextString()
                    "businessCommodityText" -> this.businessCommodityText = reader.nextString()
                    "recipeTextModel" -> this.recipeTextModel =
                        RatingTexts().readFrom(reader)
                    "current_location" -> this.currentLocation = reader.nextString()
                    "read_more" -> this.readMore = reader.nextString()
                    "succesfully_bookmarked" -> this.successfullyBookmarked = reader.nextString()
                    "bookmark_removed" -> this.bookmarkRemoved = reader.nextString()
                    "dataConsentSuccess" -> this.dataConsentSuccess = reader.nextString()
                    "posting_comment" -> this.posting_comment = reader.nextString()
                    "permission_location" -> this.permission_location = reader.nextString()
                    "permission_location_city" -> this.permission_location_city =
                        reader.nextString()
                    "fetching_location" -> this.fetching_location = reader.nextString()
                    "toast_no_location_detected" -> this.toastNoLocationDetected =
                        reader.nextString()
                    "eu_error_message_map" -> {
                        // Allocates a new list instead of clearing the old one. A list returned to
                        // a caller earlier is left as it was.
                        error_message_map = mutableListOf()
                        // The value must be an array; an object here throws.
                        reader.beginArray()
                        // Keeps going until the array's closing bracket, one ErrorResponse per
                        // element.
                        while (reader.hasNext()) {
                            // The safe call is needed only because the property type is nullable;
                            // the list was assigned just above. Each element is parsed by a fresh
                            // ErrorResponse, whose readFrom must consume the whole element or the
                            // next hasNext reads misplaced tokens.
                            error_message_map?.add(
                                ErrorResponse().readFrom(reader)
                            )
                        }
                        // Ends the array so that the next nextName sees a key.
                        reader.endArray()
                    }
                    "no_fetch_city" -> this.noFetchCity = reader.nextString()
                    "search_view_hint" -> this.searchViewHint = reader.nextString()
                    "no_city_found_title" -> this.noCityFoundTitle = reader.nextString()
                    "highlight_text" -> this.highlightText = reader.nextString()
                    "no_city_news" -> this.noCityNews = reader.nextString()
                    "trending_search_title" -> this.trendingSearchTitle = reader.nextString()
                    "recommended_news_title" -> this.recommendedNewsTitle = reader.nextString()
                    "movie_comment_rating_array" -> {
                        // Emptied first. A JSON array of three labels therefore yields exactly
                        // three entries, however many the previous read left behind.
                        movieCommentRatingArray.clear()
                        reader.beginArray()
                        while (reader.hasNext()) {
                            // Elements are stored as strings in order. A numeric element such as 4
                            // becomes "4".
                            movieCommentRatingArray.add(reader.nextString())
                        }
                        // Consumes the array's end token.
                        reader.endArray()
                    }
                    "movie_comment_your_rating" -> this.movieCommentYourRating =
                        reader.nextString()
                    "movie_review_director" -> this.movieReviewDirector = reader.nextString()
                    "movie_review_genre" -> this.movieReviewGenre = reader.nextString()
                    "movie_review_release_date" -> this.movieReviewReleaseDate =
                        reader.nextString()
                    "movie_review_duration" -> this.movieReviewDuration = reader.nextString()
                    "movie_review_cast" -> this.movieReviewCast = reader.nextString()
                    "movie_review_critics_rating" -> this.movieReviewCriticsRating =
                        reader.nextString()
                    "movie_review_readers_rating" -> this.movieReviewReadersRating =
                        reader.nextString()
                    "movie_review_add_a_review" -> this.movieReviewAddAReview = reader.nextString()
                    "recieve_notification" -> this.recieveNotification = reader.nextString()
                    "logout_successful" -> this.logoutSuccessful = reader.nextString()
                    "recommended_colombia" -> this.recommendedColombia = reader.nextString()
                    "double_tap_message" -> this.doubleTapMessage = reader.nextString()
                    "toast_valid_reason" -> this.toastValidReason = reader.nextString()
                    "ssoTrueCallerNotLoggedIn" -> this.ssoTrueCallerNotLoggedIn =
                        reader.nextString()
                    "userDataScreenText1" -> this.userDataScreenText1 = reader.nextString()
                    "userDataScreenText2" -> this.userDataScreenText2 = reader.nextString()
                    "userDataScreenText3" -> this.userDataScreenText3 = reader.nextString()
                    "userDataIdHint" -> this.userDataIdHint = reader.nextString()
                    "userDataDeleteTitle" -> this.userDataDeleteTitle = reader.nextString()
                    "userDataDownloadTitle" -> this.userDataDownloadTitle = reader.nextString()
                    "ssoInvalidUserName" -> this.ssoInvalidUserName = reader.nextString()
                    "edit_categories" -> this.editCategories = reader.nextString()
                    "edit_categories_header" -> this.editCategoriesHeader = reader.nextString()
                    "notification_initialization_message" -> this.notificationInitializationMessage =
                        reader.nextString()
                    "jokes_rating_input" -> this.jokesRatingInput = reader.nextString()
                    "jokes_rating_text" -> this.jokesRatingText = reader.nextString()
                    "jokes_rating_thanks" -> this.jokesRatingThanks = reader.nextString()
                    "jokes_rating_thanks_array" -> {
                        // Cleared before refilling. A duplicate "jokes_rating_thanks_array" key in
                        // one object leaves only the last array's content.
                        jokesRatingThanksArray.clear()
                        reader.beginArray()
                        while (reader.hasNext()) {
                            // Adds each string element. A nested array element makes nextString
                            // throw.
                            jokesRatingThanksArray.add(reader.nextString())
                        }
                        // Closes the array.
                        reader.endArray()
                    }
                    "jokes_already_rated" -> this.jokesAlreadyRated = reader.nextString()
                    "offensive_reason" -> {
                        // Replaced wholesale on each read that carries "offensive_reason". The
                        // list object itself stays the same.
                        offensiveReason.clear()
                        reader.beginArray()
                        while (reader.hasNext()) {
                            // Appends the elements in JSON order.
                            offensiveReason.add(reader.nextString())
                        }
                        // Returns the reader to the object level.
                        reader.endArray()
                    }
                    "offensive_message" -> this.offensiveMessage = reader.nextString()
                    "offensive_own_comment" -> this.offensiveOwnComment = reader.nextString()
                    "post_offence_comment" -> this.postOffenceComment = reader.nextString()
                    "toast_valid_password" -> this.toastValidPassword = reader.nextString()
                    "toast_valid_username" -> this.toastValidUsername = reader.nextString()
                    "toast_invalid_email" -> this.toastInvalidEmail = reader.nextString()
                    "ssoSharedData" -> this.ssoSharedData = reader.nextString()
                    "toast_clear_cache" -> this.toastClearCache = reader.nextString()
                    "offenstive_title" -> this.offensiveTitle = reader.nextString()
                    "offensive_report" -> this.offensiveReport = reader.nextString()
                    "galleryRetryTitle" -> this.galleryRetryTitle = reader.nextString()
                    "string_comments" -> this.stringComments = reader.nextString()
                    "string_live_blog" -> this.stringLiveBlog = reader.nextString()
                    "string_breaking_news" -> this.stringBreakingNews = reader.nextString()
                    "news_title" -> this.newsTitle = reader.nextString()
                    "news_comment_add_a_comment" -> this.newsCommentAddAComment = reader.nextString()
                    "news_comment_post_your_comment_here" -> this.newsCommentPostYourCommentHere =
                        reader.nextString()
                    "news_comment_login_to_post_comment" -> this.newsCommentLoginToPostComment =
                        reader.nextString()
                    "movie_comment_post_your_review_here" -> this.movieCommentPostYourReviewHere =
                        reader.nextString()
                    "movie_comment_login_to_post_review" -> this.movieCommentLoginToPostReview =
                        reader.nextString()
                    "title_sharepost" -> this.titleSharepost = reader.nextString()
                    "confirm_password_hint" -> this.confirmPasswordHint = reader.nextString()
                    "user_name_hint" -> this.userNameHint = reader.nextString()
                    "comment_offensive_failure" -> this.comment_offensive_failure =
                        reader.nextString()
                    "voteSubmitted" -> this.eu_vote_submitted = reader.nextString()
                    "thanks" -> this.thanks = reader.nextString()
                    "other_bookmarks" -> this.eu_other_bookmarks = reader.nextString()
                    "bookmarkItemText" -> this.bookmarkItemText = reader.nextString()
                    "unBookmarkItemText" -> this.unBookmarkItemText = reader.nextString()
                    "rate_app" -> this.rateApp = reader.nextString()
                    "rate_app_message" -> this.rateAppMessage = reader.nextString()
                    "rate_app_title" -> this.rateAppTitle = reader.nextString()
                    "rateAppFiveStar" -> this.rateAppFiveStar = reader.nextString()
                    "app_share_url" -> this.appShareUrl = reader.nextString()
                    "app_share_title" -> this.appShareTitle = reader.nextString()
                    "app_share_message" -> this.appShareMessage = reader.nextString()
                    "sticky_switch_on" -> this.stickySwitchOn = reader.nextString()
                    "sticky_switch_off" -> this.stickySwitchOff = reader.nextString()
                    "ssoSubmitPassword" -> this.ssoSubmitPassword = reader.nextString()
                    "ssoConfirmPasswordHint" -> this.ssoConfirmPasswordHint = reader.nextString()
                    "ssoPasswordHint" -> this.ssoPasswordHint = reader.nextString()

                    "ssoOtpHint" -> this.ssoOtpHint = reader.nextString()
                    "ssoVerificationTitle" -> this.ssoVerificationTitle = reader.nextString()
                    "ssoChangeNumber" -> this.ssoChangeNumber = reader.nextString()
                    "ssoOtpResendClock" -> this.ssoOtpResendClock = reader.nextString()
                    "ssoPasswordLowercaseCharError" ->
                        this.ssoPasswordLowercaseCharError = reader.nextString()

                    "ssoPasswordMatchesLastThree" ->
                        this.ssoPasswordMatchesLastThree = reader.nextString()

                    "ssoPassWordLengthError" -> this.ssoPassWordLengthError = reader.nextString()
                    "ssoPasswordNumberError" -> this.ssoPasswordNumberError = reader.nextString()
                    "ssoPasswordSpecialCharError" ->
                        this.ssoPasswordSpecialCharError = reader.nextString()

                    "ssoPasswordEmptyError" -> this.ssoPasswordEmptyError = reader.nextString()
                    "ssoPasswordMismatch" -> this.ssoPasswordMismatch = reader.nextString()
                    "ssoOtpVerify" -> this.ssoOtpVerify = reader.nextString()
                    "ssoUserExists" -> this.ssoUserExists = reader.nextString()
                    "ssoPasswordReset" -> this.ssoPasswordReset = reader.nextString()
                    "ssoEmailExists" -> this.ssoEmailExists = reader.nextString()
                    "ssoPhoneExists" -> this.ssoPhoneExists = reader.nextString()
                    "ssoAcceptAndCreateAccount" -> this.ssoAcceptAndCreateAccount = reader.nextString()
                    "ssoDetailsSaved" -> this.ssoDetailsSaved = reader.nextString()
                    "ssoSelectGender" -> this.ssoSelectGender = reader.nextString()
                    "ssoSelectGenderTitle" -> this.ssoSelectGenderTitle = reader.nextString()
                    "dataPermissionTitle" -> this.dataPermissionTitle = reader.nextString()
                    "dataPermissionConsentText" -> this.dataPermissionConsentText = reader.nextString()
                    "dataPermissionMessage" -> this.dataPermissionMessage = reader.nextString()
                    "continueText" -> this.continueText = reader.nextString()

                    "sticky_notification_title" -> this.stickyNotificationTitle = reader.nextString()

                    "sticky_notification_card_message" ->
                        this.stickyNotificationCardMessage = reader.nextString()

                    "cricket_notification_switch_title" ->
                        this.cricketNotificationSwitchTitle = reader.nextString()
                    "gvmNotificationSwitchTitle" ->
                        this.gvmNotificationSwitchTitle = reader.nextString()
                    "gameNotificationSwitchTitle" ->
                        this.gameNotificationSwitchTitle = reader.nextString()

                    "news_notification_card_text" ->
                        this.newsNotificationCardText = reader.nextString()
                    "news_notification_card_configure" ->
                        this.newsNotificationCardConfigure = reader.nextString()
                    "notif_clear_dialog_title" -> this.notifClearDialogTitle = reader.nextString()
                    "highLightExpand" -> this.highLightExpand = reader.nextString()
                    "highLightCollapse" -> this.highLightCollapse = reader.nextString()
                    "sticky_notification_message" ->
                        this.stickyNotificationMessage = reader.nextString()

                    "noActivePollsText" -> this.noActivePollsText = reader.nextString()
                    "no_notification_text" -> this.noNotificationText = reader.nextString()
                    "swipe_for_more" -> this.swipeForMore = reader.nextString()
                    "swipeForOldHome" -> this.swipeForOldHome = reader.nextString()
                    "ssoProfileOk" -> this.ssoProfileOk = reader.nextString()
                    "ssoManageProfileTitle" -> this.ssoManageProfileTitle = reader.nextString()
                    "readMoreSectionNews" -> this.readMoreSectionNews = reader.nextString()
                    "readMoreSectionPhoto" -> this.readMoreSectionPhoto = reader.nextString()
                    "select_city_cta" -> this.selectCityCta = reader.nextString()
                    "pipTextModel" ->
                        this.pipTextModel = OptionTexts().readFrom(reader)
                    "readMoreSectionVideo" -> this.readMoreSectionVideo = reader.nextString()
                    "briefTabDescription" -> this.briefTabDescription = reader.nextString()
                    "ctn_new_stories_available" -> this.ctn_new_stories_available = reader.nextString()
                    "ua_tag_display_name" -> {
                        // Cleared, then filled from "ua_tag_display_name". An absent key leaves
                        // the previous entries in place.
                        uaTagDisplayName.clear()
                        reader.beginArray()
                        while (reader.hasNext()) {
                            // Only string or number elements are accepted.
                            uaTagDisplayName.add(reader.nextString())
                        }
                        // Consumes the end of the array.
                        reader.endArray()
                    }
                    "selectiveNewsTextModel" -> this.selectiveNewsTextModel =
                        SelectiveNewsTextModel().readFrom(reader)
                    "app_update_notification_object" ->
                        this.appUpdateNotificationObject =
                            AppUpdateInfo().readFrom(reader)

                    "eu_detected_closer_message" -> this.euDetectedCloserMessage =
                        reader.nextString()
                    "toast_something_went_wrong" -> this.toastSomethingWentWrong =
                        reader.nextString()
                    "toast_nowhatsapp" -> this.toastNowhatsapp = reader.nextString()
                    "network_error_default" -> this.networkErrorDefault = reader.nextString()
                    "comment_abusive_toast_message" -> this.commentAbusiveToastMessage =
                        reader.nextString()
                    "comment_failure_toast_message" -> this.commentFailureToastMessage =
                        reader.nextString()
                    "comment_success_toast_message" -> this.commentSuccessToastMessage =
                        reader.nextString()
                    "comment_nodata" -> this.commentNodata = reader.nextString()
                    "comment_reported" -> this.commentReported = reader.nextString()
                    "otpVerificationText" -> this.otpVerificationText = reader.nextString()

                    "comment_alread_offensive" -> this.commentAlreadOffensive = reader.nextString()

                    "login_for_result" -> loginForResult = reader.nextString()

                    "sunsign_change_text" -> sunsignChangeText = reader.nextString()

                    "ssoForgotPasswordTitle" -> this.ssoForgotPasswordTitle = reader.nextString()
                    "ssoInvalidPassword" -> this.ssoInvalidPassword = reader.nextString()
                    "ssoNewOtpSent" -> this.ssoNewOtpSent = reader.nextString()
                    "ssoDefaultError" -> this.ssoDefaultError = reader.nextString()
                    "resendOtp" -> this.resendOtp = reader.nextString()
                    "ssologinmoredetails" -> this.ssologinmoredetails = reader.nextString()
                    "ssoUnverifiedId" -> this.ssoUnverifiedId = reader.nextString()
                    "crossAppLoginText" -> this.crossAppLoginText = reader.nextString()
                    "stack_notification" -> this.stackNotification = reader.nextString()
                    "see_all" -> this.seeAll = reader.nextString()
                    "gvm_screen_title" -> this.gvmScreenTitle = reader.nextString()
                    "nextGallery" -> this.nextGallery = reader.nextString()
                    "network_unavailable" -> this.networkUnavailable = reader.nextString()
                    "no_audio_text" -> this.noAudioText = reader.nextString()
                    "report_reason" -> this.reportReason = reader.nextString()
                    "col_around_web" -> this.colAroundWeb = reader.nextString()
                    "you_may_also_like" -> this.youMayAlsoLike = reader.nextString()
                    "col_we_recommend" -> this.colWeRecommend = reader.nextString()
                    "liveCricketOptOutMsg" -> this.liveCricketOptOutMsg = reader.nextString()
                    "liveElectionOptOutMsg" -> this.liveElectionOptOutMsg = reader.nextString()
                    "liveElectionCloseText" -> this.liveElectionCloseText = reader.nextString()
                    "liveNotificationTag" -> this.liveNotificationTag = reader.nextString()
                    "liveNotificationSubText" -> this.liveNotificationSubText = reader.nextString()
                    "liveStreamingErrorToast" -> this.liveStreamingErrorToast = reader.nextString()
                    "fullResultsText" -> this.fullResultsText = reader.nextString()
                    "live_tv_headline" -> this.liveTvHeadline = reader.nextString()
                    "live_tv_watch" -> this.liveTvWatch = reader.nextString()
                    "share_feedback" -> this.shareFeedback = reader.nextString()
                    "do_later" -> this.doLater = reader.nextString()
                    "contentBlocked" -> this.contentBlocked = reader.nextString()
                    "more_polls" -> this.morePolls = reader.nextString()
                    else -> {
                        // Skips the whole value of an unrecognised key, including any nested
                        // objects or arrays. Extra keys in the JSON are therefore ignored without
                        // an error and without losing alignment.
                        reader.skipValue()
                    }
                }
            }
        }
        // Requires the object's closing brace. It leaves the reader just after the object, so a
        // parent parser can continue with its own next key.
        reader.endObject()
        // Returns the same mutated instance, which allows a call such as
        // LocalizedStrings().readFrom(reader) to be used directly.
        return this
    }

    /**
     * Declared after readFrom, but all property initialisers run during construction in
     * declaration order, so these are set before readFrom can run. Filled from
     * "eu_detected_closer_message".
     */
    var euDetectedCloserMessage: String? = null
        private set

    /**
     * Read from "select_city_cta". Its branch sits among the read-more keys in readFrom.
     */
    var selectCityCta: String? = null
        private set
    /**
     * colAroundWeb, youMayAlsoLike and colWeRecommend come from "col_around_web",
     * "you_may_also_like" and "col_we_recommend".
     */
    var colAroundWeb: String? = null
        private set
    var youMayAlsoLike: String? = null
        private set
    var colWeRecommend: String? = null
        private set

    /**
     * Filled from "report_reason". It is unrelated to the offensiveReason list, which has its own
     * array key.
     */
    var reportReason: String? = null
        private set

    /**
     * Read from "ssoDefaultError", and null until that key carries a string.
     */
    var ssoDefaultError: String? = null
        private set
    /**
     * Comes from "resendOtp". It is separate from ssoOtpResend ("ssoOtpResend") and from the fixed
     * number returned by resendTimeout.
     */
    var resendOtp: String? = null
        private set
    /**
     * The key "ssologinmoredetails" is all lower case, and only that exact form matches.
     */
    var ssologinmoredetails: String? = null
        private set
    /**
     * Filled from "otpVerificationText".
     */
    var otpVerificationText: String? = null
        private set
    /**
     * Non-null with a fixed English default. Its branch assigns from "login_for_result" without
     * "this.", and a null or missing value keeps the default.
     */
    var loginForResult: String = "Login to view Poll Result"
        private set
}
