/*
 * Drives an article's comment screen: it pages comments from a listing URL, shows a comment count
 * in the header, lets a signed-in user post a comment or rating through an input item above the
 * list, and lets them report a comment through a reason dialog. Requests go through the shared
 * request manager and are tagged with a numeric request type. onResponseReceived and
 * onRequestFailed route results by that type, while posting handles its results in its own
 * lambdas. The signed-in user is cached in ssoUser and refreshed on resume and before each post or
 * report, and the login screens open when no user is available. The progress and report dialogs
 * live in fields so later callbacks can dismiss them.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail.comment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.android.volley.toolbox.StringRequest;
import com.ixvevel.np.core.fragment.RecyclerFragment;
import com.ixvevel.np.core.recycler.decoration.ItemSpacingDecoration;
import com.ixvevel.np.data.model.config.PubSpecificConfig;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.data.model.feed.listing.CategoryRef;
import com.ixvevel.np.data.model.feed.listing.ErrorResponse;
import com.ixvevel.np.data.model.feed.listing.FeedItem;
import com.ixvevel.np.data.model.feed.listing.ListingResponse;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.OffensiveManager;
import com.ixvevel.np.shared.analytics.LaunchTimeTracker;
import com.ixvevel.np.shared.binding.CommentOffensivePopupBinding;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.business.NewsListFragment;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.forgotpassword.SsoLoginHelper;
import com.ixvevel.np.shared.ui.activity.FloatingArgs;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.widget.LanguageFontRadioButton;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.TextStyles;
import com.ixvevel.ssomodule.SsoManager;
import com.login.nativesso.callback.SsoUserListener;
import com.login.nativesso.model.LoginUser;
import com.login.nativesso.model.SsoError;
import com.calvebex.tracking.appsflyer.AppsFlyerTracker;

import app.request.JsonBodyModelRequest;

import identity.sdk.client.listener.SsoException;

import java.util.List;
import java.util.Map;

public class CommentFragment extends NewsListFragment implements
        CommentAdapter.CommentActionListener, CommentInputItem.OnSubmitListener,
        SsoUserListener {
    /**
     * Bundle key under which the unsent input text survives a state save.
     */
    private final String KEY_COMMENT_SAVED_TEXT = "comment_text";
    /**
     * Request-type tags; each kind of request has its own value, and the response and failure
     * handlers branch on them.
     */
    private final int loadPageRequestId = 1001;
    private final int countRequestId = 1002;
    private final int postRequestId = 1003;
    private final int reportRequestId = 1004;
    private final int voteRequestId = 1005;
    private Dialog progressDialog;
    private AlertDialog replyDialog;
    /**
     * English reason sent to the server, while the dialog shows localized labels; an empty value
     * means the free-text option was chosen.
     */
    private String selectedReason;
    private String commentUrl;
    private String detailId;
    private String screenPath;
    private String commentPath;
    private String contentType;
    private LoginUser ssoUser;
    /**
     * The input item placed above the list, separate from the list adapter built in
     * createItemAdapter.
     */
    private CommentInputItem commentAdapter;
    /**
     * Set when the report dialog opens and read by handleReportResult, which clears it afterwards.
     */
    private FeedItem selectedComment;

    private String savedCommentText;

    @Override
    protected RecyclerFragment.RecyclerHolder createViewHolder(View rootView) {
        analytics = LaunchTimeTracker.create();
        return new CommentHeaderHolder(rootView, R.id.recyclerView, publicationId.languageId);
    }

    @Override
    public void resetState() {
        super.resetState();
        AppUtils.hideKeyboard(getActivity().getCurrentFocus());
    }

    public String getSsoUserName() {
        // Returns an empty string rather than null so it can prefill the report dialog's name
        // field directly.
        return null != ssoUser ? ssoUser.getName() : "";
    }

    @Override
    protected void readArguments(Bundle args) {
        super.readArguments(args);
        // With no arguments the URLs and ids stay null, although the superclass still reads its
        // part.
        if (args == null) return;
        commentUrl = args.getString("urlExtra");
        detailId = args.getString("detailID");
        contentType = args.getString("content_type");
        screenPath = args.getString("screenPath");
        // Analytics label: a sectionName "Sports" gives "comment/Sports", and a screenPath of
        // "Home" turns it into "Home/comment/Sports".
        commentPath = "comment/" + sectionName;
        if (!TextUtils.isEmpty(screenPath) && screenPath.equals("Home"))
            commentPath = screenPath + "/" + commentPath;

    }

    @Override
    protected void addAdapters(BaseDetailAdapter adapter) {
        // Added before the superclass adds its own adapters.
        commentAdapter = new CommentInputItem(getSectionType(), publicationId, this);
        adapter.addAdapter(commentAdapter);
        super.addAdapters(adapter);
    }

    @Override
    public void saveState(Bundle outState) {
        // Skipped while the input item has not been created yet, which leaves the draft out of the
        // bundle.
        if (commentAdapter != null)
            outState.putString(KEY_COMMENT_SAVED_TEXT,
                    commentAdapter.getCommentText());
        super.saveState(outState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.comment_page_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAdFrequency(5);
    }


    /**
     * Builds "key:publication/screenPath", with "/contentType" appended when present, and sends it
     * as a "ua" DMP event; only a successful post calls it, with "cmt".
     */
    private void saveUserAgent(String key) {
        String value = key + ":" + AnalyticsTracker.getLowerItemName(publicationId)
                + "/" + screenPath;
        if (!TextUtils.isEmpty(contentType))
            value += "/" + contentType;
        AnalyticsTracker.trackDmpEvent(getActivity(),
                "ua", value);
    }

    /**
     * Results arrive in this fragment's own onUserLoaded, onError and onException at the end of
     * the class.
     */
    private void registerSsoUserListener() {
        if (getActivity() != null) {
            SsoManager.getInstance(getActivity()).getUserDetail(this);
        }
    }

    @Override
    protected ListAdapter<?> createItemAdapter() {
        return new CommentAdapter<>(publicationId, this);
    }

    @Override
    protected VolleyRequest<?> createRequest(int currPage, Uri itemsUri) {
        showProgress2();
        // Adds the page number as curpg, so page 2 requests "...?curpg=2"; the load-page tag makes
        // failures count as list errors.
        Uri.Builder uriBuilder = itemsUri.buildUpon();
        uriBuilder.appendQueryParameter("curpg", String.valueOf(currPage));
        JsonBodyModelRequest<ListingResponse> req = new JsonBodyModelRequest<>(
                ListingResponse.class, uriBuilder.build().toString(), this, this);
        req.setRequestType(loadPageRequestId);
        return req;
    }

    @Override
    protected VolleyRequest<?> prepareRequest(VolleyRequest completedRequest) {
        // When the finished request was the count request, a new count request is built and
        // returned instead of the superclass's choice.
        if (completedRequest.getRequestType() == countRequestId) {
            return loadCommentCount(commentUrl);
        }
        return super.prepareRequest(completedRequest);
    }

    @Override
    protected boolean shouldIgnoreResponse(NetworkResponse response) {
        return false;
    }

    @Override
    protected String getAnalyticsScreen() {
        return "comment";
    }

    /**
     * The count request has low priority and skips the cache, so each call reaches the server; the
     * reply's code is read as the comment count in onResponseReceived.
     */
    private VolleyRequest<?> loadCommentCount(String url) {
        VolleyRequest<CategoryRef> request = new JsonBodyModelRequest<>(
                CategoryRef.class, url, this, this);
        request.setPriority(VolleyRequest.Priority.LOW);
        request.setRequestType(countRequestId);
        request.setShouldCache(false);
        getRequestManager().addWithRetryPolicy(request);
        return request;
    }

    private void updateSsoUser(LoginUser user) {
        // A null user is ignored, so failed lookups never clear an already cached user.
        if (user != null && commentAdapter != null) {
            ssoUser = user;
            commentAdapter.setUser(user);
        }
    }

    /**
     * Asks the login module for an existing session. An exception shows an error message, and an
     * error opens the plain login screen. A loaded user sets the login type to "CrossWalk" and
     * opens the cross-walk screen, passing the user through FloatingArgs.store as the last start
     * argument.
     */
    private void startSsoLogin() {
        if (getActivity() == null) return;
        SsoManager manager = SsoManager.getInstance(getActivity());
        manager.fetchSessionInfo(new SsoUserListener() {
            @Override
            public void onException(SsoException failure) {
                if (getActivity() != null) {
                    AppUtils.showErrorMessage(getActivity(), publicationId.languageId, failure.getCode());
                }
            }

            @Override
            public void onError(SsoError error) {
                if (getActivity() != null) {
                    Bundle args = BundleBuilder.putEdition(null, publicationId);
                    args.putBoolean("sso_login_from_settings", false);
                    FragmentContentActivity.start(
                            getActivity(), args, "sso_login", 0);
                }
            }

            @Override
            public void onUserLoaded(LoginUser user) {
                if (getActivity() != null) {
                    PrefsHelper.getPreferences(getActivity()).edit().putString("key_sso_login_type", "CrossWalk").apply();
                    Bundle args = BundleBuilder.putEdition(null, publicationId);
                    args.putBoolean("sso_crosswalk_from_settings", false);
                    int loginType = FloatingArgs.store(user);
                    FragmentContentActivity.start(
                            getActivity(), args, "sso_cross_walk", loginType);
                }
            }
        });
    }

    /**
     * Remembers the comment for handleReportResult, localizes every dialog view, fills the radio
     * buttons with localized reasons and preselects the first English reason.
     */
    private void showReplyDialog(FeedItem comment) {
        selectedComment = comment;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        CommentOffensivePopupBinding binding = CommentOffensivePopupBinding
                .inflate(LayoutInflater.from(getActivity()));
        binding.tvTitle.setLanguage(publicationId.languageId);
        binding.tvMessage.setLanguage(publicationId.languageId);
        binding.tvName.setLanguage(publicationId.languageId);
        binding.tvReason.setLanguage(publicationId.languageId);
        binding.tvReport.setLanguage(publicationId.languageId);
        binding.tvCancel.setLanguage(publicationId.languageId);
        binding.tvTitle.setLanguage(publicationId.languageId);
        binding.tvTitle.setLanguage(publicationId.languageId);
        binding.etName.setLanguage(publicationId.languageId);
        binding.etReason.setLanguage(publicationId.languageId);

        LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(getActivity());
        binding.tvTitle.setText(localizedStrings.getOffensiveTitle());
        binding.tvMessage.setText(localizedStrings.getOffensiveMessage());
        binding.tvName.setText(localizedStrings.getUserNameHint());
        binding.tvReason.setText(localizedStrings.getReportReason());
        binding.tvReport.setText(localizedStrings.getOffensiveReport());
        binding.tvCancel.setText(localizedStrings.getDialogCancel());
        // Prefills the name with the cached user's name, or leaves it empty when no user is known.
        binding.etName.setText(getSsoUserName());
        // The free-text reason stays hidden until the fourth option is chosen.
        binding.etReason.setVisibility(View.GONE);
        List<String> reasons = localizedStrings.getOffensiveReason();
        String[] reasonsEn = getResources().getStringArray(R.array.language_offensive_reason_eng);
        populateReasons(binding.rgOptions, reasons);
        // Preset so that submitting without touching the radio group sends the first reason.
        selectedReason = reasonsEn[0];
        binding.rgOptions.setOnCheckedChangeListener((group, checkedId) -> onReasonChecked(binding, reasonsEn, group, checkedId));
        binding.tvReport.setOnClickListener(v -> onReplySubmit(binding, localizedStrings, comment, v));
        binding.tvCancel.setOnClickListener(this::onReplyCancel);

        builder.setView(binding.getRoot());
        replyDialog = builder.show();
    }

    /**
     * Maps rb1 to rb3 onto English reasons 0 to 2; rb4 clears selectedReason and shows the
     * free-text field. Every change hides the field first.
     */
    private void onReasonChecked(CommentOffensivePopupBinding binding, String[] reasonsEn, RadioGroup group, int checkedId) {
        binding.etReason.setVisibility(View.GONE);
        if (checkedId == R.id.rb1) {
            selectedReason = reasonsEn[0];
        } else if (checkedId == R.id.rb2) {
            selectedReason = reasonsEn[1];
        } else if (checkedId == R.id.rb3) {
            selectedReason = reasonsEn[2];
        } else if (checkedId == R.id.rb4) {
            selectedReason = "";
            binding.etReason.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A name is required. When selectedReason is empty, the trimmed free text becomes the reason
     * and must be non-empty. Only then does the report go out and the dialog close.
     */
    private void onReplySubmit(CommentOffensivePopupBinding binding, LocalizedStrings localizedStrings, FeedItem comment, View v) {
        String name = binding.etName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            binding.etName.requestFocus();
            AppUtils.showShortToast(publicationId.languageId, getActivity(), localizedStrings.getToastValidUsername());
            return;
        }
        if (TextUtils.isEmpty(selectedReason)) {
            if (TextUtils.isEmpty(binding.etReason.getText().toString()
                    .trim())) {
                AppUtils.showShortToast(publicationId.languageId, getActivity(), localizedStrings.getToastValidReason());
                return;
            }
            selectedReason = binding.etReason.getText().toString().trim();
        }
        reportComment(selectedReason, name, comment);
        replyDialog.dismiss();
    }

    private void onReplyCancel(View v) {
        replyDialog.dismiss();
    }

    private void onCommentPosted(NetworkResponse response, String result) {
        dismissProgressDialog();
        // Acts only on the post request; the input text is cleared after the result message is
        // chosen.
        if (response.rawResponse.request.getRequestType() == postRequestId) {
            handleCommentResult(result);
            commentAdapter.setCommentText("");
        }
    }

    private void onCommentPostError(LocalizedStrings localizedStrings, VolleyError e) {
        dismissProgressDialog();
        if (e.getRawResponse().request.getRequestType() == postRequestId) {
            // A network-level cause gets the network message; any other failure gets the generic
            // comment-failure message.
            if (e.getCause() instanceof NetworkError) {
                AppUtils.showShortToast(publicationId.languageId, getActivity(), localizedStrings.getNetworkErrorToastMessage());
            } else {
                AppUtils.showShortToast(publicationId.languageId, getActivity(), localizedStrings.getCommentFailureToastMessage());
            }
        }
    }

    @Override
    protected boolean hasPendingRequests(VolleyError error) {
        // Always false here, so onRequestFailed never reaches its showNetworkError call for page
        // loads.
        return false;
    }

    /**
     * Shows progress, records analytics and queues an uncached POST to the post-comment URL. Its
     * body is built when Volley calls getParams, so it uses the ssoUser current at send time.
     */
    private void postComment(final String text, final double rating) {
        LocalizedStrings localizedStrings = MasterFeedManager
                .getFeedState(getActivity());
        final PubSpecificConfig feedSetting = MasterFeedManager.getFeedSettings(getActivity());
        refreshProgressDialog(false, localizedStrings.getPosting_comment());
        AnalyticsTracker.trackEventWithCategory(getActivity(), "Comment", "Comment", commentPath);
        if (getActivity() != null)
            AppsFlyerTracker.getInstance(getActivity().getApplicationContext()).trackEvent("articlecommented");
        StringRequest request = new StringRequest(Request.Method.POST, getUrlConfig().getPostComment(), (response, result) -> onCommentPosted(response, result), (e) -> onCommentPostError(localizedStrings, e)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Only section type 7 includes the rating in the parameters.
                if (getSectionType() != 7)
                    return ShareParams.buildParams(text, ssoUser, detailId, feedSetting);
                return ShareParams.buildParamsWithUrs(text, ssoUser, detailId, feedSetting, rating);
            }
        };
        request.setRequestType(postRequestId);
        request.setShouldCache(false);
        getRequestManager().addWithRetryPolicy(request);
    }

    private void sendVote(int opinionType, FeedItem comment) {
        // The template needs the comment's id in place of <opinionid> and the opinion type in
        // place of typeid. An empty template sends nothing, and replies and errors are ignored.
        String url = getUrlConfig().getCommentRate2();
        if (!TextUtils.isEmpty(url)) {
            url = url.replaceAll("<opinionid>",
                    comment.getMessageId());
            url = url.replaceAll("typeid",
                    String.valueOf(opinionType));
            // request method 0 is GET
            StringRequest sendVoteRequest = new StringRequest(
                    0,
                    url,
                    (response, s) -> {

                    },
                    (error) -> {

                    });
            sendVoteRequest.setRequestType(voteRequestId);
            getRequestManager().addWithRetryPolicy(sendVoteRequest);
        }
    }

    private void clearCommentDraft() {
        // Records the comment path as an analytics event and does not change the input text.
        AnalyticsTracker.trackEvent(getActivity(), commentPath);
    }

    @Override
    public void onSubmit(final String text, final double rating) {
        // Without a cached user the login flow starts and the text is not posted; it stays in the
        // input item.
        if (ssoUser == null) {
            startSsoLogin();
            return;
        }
        if (getActivity() == null) return;
        // The user is fetched again before posting so the request carries the current account.
        // Exceptions and errors are ignored, and nothing is posted in those cases.
        SsoManager.getInstance(getActivity()).getUserDetail(new SsoUserListener() {
            @Override
            public void onException(SsoException failure) {

            }

            @Override
            public void onUserLoaded(LoginUser user) {
                if (user != null) {
                    ssoUser = user;
                    postComment(text, rating);
                }
            }

            @Override
            public void onError(SsoError error) {

            }
        });

    }

    /**
     * Fills the report URL template. The name and reason are URI-encoded, while the ids, channel,
     * logged-in flag and SSO id are inserted as they are. ssoUser must be set, which
     * onOffensiveClick does before the dialog opens. With an empty template only a toast shows.
     * sendVote runs in both cases.
     */
    private void reportComment(final String reason, final String name,
                               FeedItem selectedItem) {
        String reportUrl = getUrlConfig().getCommentRate3();
        if (!TextUtils.isEmpty(reportUrl)) {
            LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(getActivity());
            refreshProgressDialog(false, localizedStrings.getPostOffenceComment());
            String url = reportUrl.replace("<uname>", Uri.encode(name)).replace(
                    "<reason>", Uri.encode(reason));
            url = url.replaceAll("<commenteroid>",
                    selectedItem.getMessageId());
            url = url
                    .replaceAll(
                            "<channelid>",
                            MasterFeedManager.getFeedSettings(getActivity())
                                    .getPostCommentRchid());
            url = url.replaceAll(
                    "<commentid>", detailId);
            url = url.replaceAll(
                    "<userloggedin>", "1");
            url = url.replaceAll("<ssoid>", ssoUser.getSsoId());
            url = url.replaceAll("<user_email>", ssoUser.getSsoId());
            JsonBodyModelRequest<ErrorResponse> request = new JsonBodyModelRequest<>(
                    ErrorResponse.class, url, this, this);
            request.setRequestType(reportRequestId);
            request.setMethod(Request.Method.POST);
            getRequestManager().addWithRetryPolicy(request);
        } else {
            LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(getActivity());
            AppUtils.showShortToast(publicationId.languageId, getActivity(), localizedStrings.getToastSomethingWentWrong());
        }
        sendVote(103, selectedItem);
    }

    @Override
    protected void onRequestFailed(VolleyError error) {
        super.onRequestFailed(error);
        // Progress indicators close for every failure before the request type is examined.
        hideProgress();

        dismissProgressDialog();
        if (getViewHolder() != null) {
            VolleyRequest<?> request = error.getRawResponse().request;
            // A failed report shows a network or offence-failure toast and closes the report
            // dialog; a failed page load is passed to reportListError.
            if (request.getRequestType() == reportRequestId) {
                LocalizedStrings localizedStrings = MasterFeedManager
                        .getFeedState(getActivity());
                if (error.getCause() instanceof NetworkError) {
                    AppUtils.showShortToast(publicationId.languageId, getActivity(), localizedStrings.getNetworkErrorToastMessage());
                } else {
                    AppUtils.showShortToast(publicationId.languageId, getActivity(), localizedStrings.getComment_offensive_failure());
                }
                dismissReplyDialog();
            } else if (request.getRequestType() == loadPageRequestId) {
                reportListError(null, error);
                if (hasPendingRequests(error))
                    showNetworkError();
            }
        }
    }

    @Override
    protected void bindViewHolder(RecyclerFragment.RecyclerHolder holder, Bundle savedInstanceState) {
        super.bindViewHolder(holder, savedInstanceState);
        // Registers for the user first, sets the header text and title, restores any draft, then
        // requests the comment count.
        registerSsoUserListener();
        CommentHeaderHolder headerHolder = (CommentHeaderHolder) holder;
        LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(getActivity());
        AppUtils.showFragmentMessage(this, localizedStrings.getStringComments(), publicationId.languageId);
        headerHolder.titleView.setText(sectionName);
        if (savedInstanceState != null)
            savedCommentText = savedInstanceState.getString(KEY_COMMENT_SAVED_TEXT);
        if (!TextUtils.isEmpty(savedCommentText))
            commentAdapter.setCommentText(savedCommentText);
        loadCommentCount(commentUrl);
    }

    @Override
    protected void onResponseReceived(NetworkResponse response, Object o) {
        super.onResponseReceived(response, o);
        VolleyRequest<?> request = response.rawResponse.request;
        // An empty or missing item list switches on the input item's extra row.
        if (o instanceof ListingResponse) {
            hideProgress();
            reportListError(response, null);
            List<FeedItem> items = ((ListingResponse) o).getItems2();
            boolean showNoComments = (items == null || items.size() == 0);
            commentAdapter.setShowExtra(showNoComments);
        } else if (request.getRequestType() == reportRequestId) {
            ErrorResponse errorResponse = (ErrorResponse) o;
            handleReportResult(errorResponse);
            dismissReplyDialog();
            dismissProgressDialog();
        } else if (request.getRequestType() == countRequestId
                && o instanceof CategoryRef) {
            int count = ((CategoryRef) o).getCode();
            // A count of 12 changes the header to "<comments label> (12)"; a zero count leaves the
            // plain label set in bindViewHolder.
            if (count > 0) {
                LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(getActivity());
                AppUtils.showFragmentMessage(this, localizedStrings.getStringComments() + " (" + count + ")", publicationId.languageId);
            }

        }
    }

    private void showProgressDialog(boolean flag, String message) {
        // A trailing space is appended before styling. The dialog is indeterminate, and flag
        // decides whether it can be cancelled.
        message += " ";
        SpannableString formattedMessage = TextStyles.createStyledText(getActivity(), message, publicationId.languageId);
        progressDialog = ProgressDialog.show(getActivity(), "", formattedMessage, true, flag);
    }

    /**
     * Always shows a new dialog, dismissing the current one first if it is visible. Exceptions are
     * swallowed, so the request that follows still goes out.
     */
    private void refreshProgressDialog(boolean flag, String message) {
        try {
            if (progressDialog == null) {
                showProgressDialog(flag, message);
            } else if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                showProgressDialog(flag, message);
            } else {
                showProgressDialog(flag, message);
            }
        } catch (Exception e) {
        }
    }

    private void dismissReplyDialog() {
        if (replyDialog != null) {
            replyDialog.dismiss();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Child i receives reasons.get(i), so the list needs an entry at every radio-button position,
     * or get throws.
     */
    private void populateReasons(RadioGroup group, List<String> reasons) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            if (view instanceof LanguageFontRadioButton) {
                LanguageFontRadioButton radioButton = (LanguageFontRadioButton) view;
                radioButton.setLanguage(publicationId.languageId);
                radioButton.setText(reasons.get(i));
            }
        }
    }

    /**
     * Case-insensitive substring checks run in order: "success", then "abusivecontent", then
     * "failure". For example, "Failure: x" gives the failure message, while an empty or unmatched
     * reply gets the success message. Only the "success" branch sends the analytics event and
     * rebinds the input item.
     */
    private void handleCommentResult(String result) {
        String msg = null;
        LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(getActivity());
        if (!TextUtils.isEmpty(result)
                && result.toLowerCase().contains("success")) {
            saveUserAgent("cmt");
            msg = localizedStrings.getToastClearCache();
            commentAdapter.notifyItemRangeChanged(0, commentAdapter.getItemCount());
        } else if (!TextUtils.isEmpty(result)
                && result.toLowerCase().contains("abusivecontent")) {
            msg = localizedStrings.getCommentAbusiveToastMessage();
        } else if (!TextUtils.isEmpty(result)
                && result.toLowerCase().contains("failure")) {
            msg = localizedStrings.getCommentFailureToastMessage();
        } else {
            msg = localizedStrings.getCommentSuccessToastMessage();
        }
        AppUtils.showShortToast(publicationId.languageId, getActivity(), msg);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void handleReportResult(ErrorResponse errorResponse) {
        // Error type 3 with the message "same user" means the user's own comment. Any other type 3
        // means already reported and flags the comment locally. Type 2 flags it, confirms and
        // rebinds the list so rows show the reported label. Anything else shows a generic error.
        int codeType = errorResponse.getErrorType();
        LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(getActivity());
        if (codeType == 3) {
            if ("same user".equalsIgnoreCase(errorResponse
                    .getErrorMessage())) {
                AppUtils.showShortToast(publicationId.languageId, getActivity(), localizedStrings.getOffensiveOwnComment());
            } else {
                AppUtils.showShortToast(publicationId.languageId, getActivity(), localizedStrings.getCommentAlreadOffensive());
                OffensiveManager.getInstance(getActivity()).flag(selectedComment.getMessageId());
            }
        } else if (codeType == 2) {
            OffensiveManager.getInstance(getActivity()).flag(selectedComment.getMessageId());
            AppUtils.showShortToast(publicationId.languageId, getActivity(), localizedStrings.getCommentReported());
            refreshAdapter();
        } else {
            AppUtils.showShortToast(publicationId.languageId, getActivity(), localizedStrings.getToastSomethingWentWrong());
        }
        // Cleared so a later reply cannot flag a stale comment; every branch above runs before
        // this line.
        selectedComment = null;
    }

    private void refreshAdapter() {
        // Rebinds every row so CommentAdapter rereads the local flags.
        NetworkRecyclerAdapter adapter = (NetworkRecyclerAdapter) getViewHolder().getRecyclerView().getAdapter();
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
    }

    @Override
    public void onOffensiveClick(final FeedItem feedItem) {
        if (getActivity() == null) return;
        SsoManager.getInstance(getActivity()).getUserDetail(new SsoUserListener() {
            @Override
            public void onException(SsoException failure) {

            }

            @Override
            public void onError(SsoError error) {
                startSsoLogin();
            }

            @Override
            public void onUserLoaded(LoginUser user) {
                if (user == null) {
                    startSsoLogin();
                    return;
                }
                ssoUser = user;
                showReplyDialog(feedItem);
            }
        });


    }

    @Override
    protected void setResumed(boolean isVisibleToUser) {
        super.setResumed(isVisibleToUser);
        // On becoming visible, the user is retaken from SsoManager, analytics is recorded, the
        // list progress is hidden and the consent check runs.
        if (isVisibleToUser) {
            updateSsoUser(SsoManager.getInstance(getActivity()).getUser());
            clearCommentDraft();
            hideProgress();
            SsoLoginHelper.checkConsentAndProceed(getActivity(), publicationId);
        }
    }

    @Override
    public void onUserLoaded(LoginUser user) {
        // The direct assignment means a null user clears the cache here, which updateSsoUser alone
        // would not do.
        ssoUser = user;
        updateSsoUser(user);
    }


    @Override
    public void onException(SsoException failure) {
        // Passing null leaves any cached user in place, because updateSsoUser ignores null.
        updateSsoUser(null);
    }

    @Override
    public void onError(SsoError error) {
        updateSsoUser(null);
    }

    @Override
    public void onItemClick(int position, RecyclerView.ViewHolder holder, View view, RecyclerView recyclerView) {
    }

    /**
     * Header holder that adds the title view, vertical spacing between rows and a vertical linear
     * layout.
     */
    private static class CommentHeaderHolder extends NewsListFragment.NewsHolder {
        public LanguageFontTextView titleView;


        public CommentHeaderHolder(View itemView, int recyclerViewId, int languageId) {
            super(itemView, recyclerViewId);
            titleView = (LanguageFontTextView) itemView
                    .findViewById(R.id.news_title);
            // Converts 6 dp to pixels for the row spacing; at density 2.0 this gives 12 px.
            int offset = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 6, itemView.getContext()
                            .getResources().getDisplayMetrics());
            getRecyclerView().addItemDecoration(
                    new ItemSpacingDecoration(offset,
                            ItemSpacingDecoration.Y));
            titleView.setLanguage(languageId);
        }

        @Override
        protected RecyclerView.LayoutManager createLayoutManager(Context context) {
            return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        }
    }
}
