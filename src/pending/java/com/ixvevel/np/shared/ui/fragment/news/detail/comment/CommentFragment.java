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

import com.ixvevel.np.android.volley.AuthFailureError;
import com.ixvevel.np.android.volley.NetworkError;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.android.volley.toolbox.StringRequest;
import com.ixvevel.np.baseutils.util.UrlUtils;
import com.ixvevel.np.core.fragment.RecyclerFragment;
import com.ixvevel.np.core.recycler.decoration.ItemSpacingDecoration;
import com.ixvevel.np.data.model.config.AppConfig2;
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
import com.ixvevel.np.shared.prefs.PrefsHelper;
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
import com.login.nativesso.callback.SsoListener;
import com.login.nativesso.model.LoginUser;
import com.login.nativesso.model.SsoError;
import com.calvebex.tracking.appsflyer.AppsFlyerTracker;

import app.request.JsonBodyModelRequest;

import sso.auth.core.error.SsoFailure;

import java.util.List;
import java.util.Map;

public class CommentFragment extends NewsListFragment implements
        CommentAdapter.CommentActionListener, CommentInputItem.OnSubmitListener,
        SsoListener {
    private final String KEY_COMMENT_SAVED_TEXT = "comment_text";
    private final int loadPageRequestId = 1001;
    private final int countRequestId = 1002;
    private final int postRequestId = 1003;
    private final int reportRequestId = 1004;
    private final int voteRequestId = 1005;
    private Dialog progressDialog;
    private AlertDialog replyDialog;
    private String selectedReason;
    private String commentUrl;
    private String detailId;
    private String screenPath;
    private String commentPath;
    private String contentType;
    private LoginUser ssoUser;
    private CommentInputItem commentAdapter;
    private FeedItem selectedComment;

    private String savedCommentText;

    @Override
    protected RecyclerFragment.RecyclerHolder createViewHolder(View rootView) {
        analytics = LaunchTimeTracker.create();
        return new CommentHeaderHolder(rootView, R.id.recyclerView, config.languageId);
    }

    @Override
    public void resetState() {
        super.resetState();
        AppUtils.hideKeyboard(getActivity().getCurrentFocus());
    }

    public String getSsoUserName() {
        return null != ssoUser ? ssoUser.getDisplayName() : "";
    }

    @Override
    protected void readArguments(Bundle args) {
        super.readArguments(args);
        if (args == null) return;
        commentUrl = args.getString("urlExtra");
        detailId = args.getString("detailID");
        contentType = args.getString("content_type");
        screenPath = args.getString("screenPath");
        commentPath = "comment/" + sectionName;
        if (!TextUtils.isEmpty(screenPath) && screenPath.equals("Home"))
            commentPath = screenPath + "/" + commentPath;

    }

    @Override
    protected void addAdapters(BaseDetailAdapter adapter) {
        commentAdapter = new CommentInputItem(getSectionType(), config, this);
        adapter.addAdapter(commentAdapter);
        super.addAdapters(adapter);
    }

    @Override
    public void saveState(Bundle outState) {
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


    private void saveUserAgent(String key) {
        String value = key + ":" + AnalyticsTracker.getLowerItemName(config)
                + "/" + screenPath;
        if (!TextUtils.isEmpty(contentType))
            value += "/" + contentType;
        AnalyticsTracker.trackDmpEvent(getActivity(),
                "ua", value);
    }

    private void registerSsoListener() {
        if (getActivity() != null) {
            SsoManager.getInstance(getActivity()).getUserDetail(this);
        }
    }

    @Override
    protected ListAdapter<?> createItemAdapter() {
        return new CommentAdapter<>(config, this);
    }

    @Override
    protected VolleyRequest<?> createRequest(int currPage, Uri itemsUri) {
        showProgress2();
        Uri.Builder uriBuilder = itemsUri.buildUpon();
        uriBuilder.appendQueryParameter("curpg", String.valueOf(currPage));
        JsonBodyModelRequest<ListingResponse> req = new JsonBodyModelRequest<>(
                ListingResponse.class, uriBuilder.build().toString(), this, this);
        req.setRequestType(loadPageRequestId);
        return req;
    }

    @Override
    protected VolleyRequest<?> nextRequest(VolleyRequest<?> completedRequest) {
        if (completedRequest.getRequestType() == countRequestId) {
            return loadCommentCount(commentUrl);
        }
        return super.nextRequest(completedRequest);
    }

    @Override
    protected boolean onResponseReceived(NetworkResponse response) {
        return false;
    }

    @Override
    protected String getAnalyticsScreen() {
        return "comment";
    }

    private VolleyRequest<?> loadCommentCount(String url) {
        VolleyRequest<CategoryRef> request = new JsonBodyModelRequest<>(
                CategoryRef.class, url, this, this);
        request.setPriority(VolleyRequest.Priority.LOW);
        request.setRequestType(countRequestId);
        request.setShouldCache(false);
        getRequestManager().enqueue(request);
        return request;
    }

    private void updateSsoUser(LoginUser user) {
        if (user != null && commentAdapter != null) {
            ssoUser = user;
            commentAdapter.setUser(user);
        }
    }

    private void startSsoLogin() {
        if (getActivity() == null) return;
        SsoManager manager = SsoManager.getInstance(getActivity());
        manager.fetchSessionInfo(new SsoListener() {
            @Override
            public void onLoginFailed(SsoFailure failure) {
                if (getActivity() != null) {
                    AppUtils.showErrorMessage(getActivity(), config.languageId, failure.errorCode);
                }
            }

            @Override
            public void onSsoLoginRequired(SsoError error) {
                if (getActivity() != null) {
                    Bundle args = BundleBuilder.putEdition(null, config);
                    args.putBoolean("sso_login_from_settings", false);
                    FragmentContentActivity.start(
                            getActivity(), args, "sso_login", 0);
                }
            }

            @Override
            public void onLoginSuccess(LoginUser user) {
                if (getActivity() != null) {
                    PrefsHelper.getPreferences(getActivity()).edit().putString("key_sso_login_type", "CrossWalk").apply();
                    Bundle args = BundleBuilder.putEdition(null, config);
                    args.putBoolean("sso_crosswalk_from_settings", false);
                    int loginType = FloatingArgs.resolveLoginType(user);
                    FragmentContentActivity.start(
                            getActivity(), args, "sso_cross_walk", loginType);
                }
            }
        });
    }

    private void showReplyDialog(FeedItem comment) {
        selectedComment = comment;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        CommentOffensivePopupBinding binding = CommentOffensivePopupBinding
                .inflate(LayoutInflater.from(getActivity()));
        binding.titleText.setLanguage(config.languageId);
        binding.messageText.setLanguage(config.languageId);
        binding.nameLabel.setLanguage(config.languageId);
        binding.reasonLabel.setLanguage(config.languageId);
        binding.reportText.setLanguage(config.languageId);
        binding.cancelText.setLanguage(config.languageId);
        binding.titleText.setLanguage(config.languageId);
        binding.titleText.setLanguage(config.languageId);
        binding.nameEdit.setLanguage(config.languageId);
        binding.reasonEdit.setLanguage(config.languageId);

        LocalizedStrings feedState = MasterFeedManager.getFeedState(getActivity());
        binding.titleText.setText(feedState.getReplyTitle());
        binding.messageText.setText(feedState.getReplyMessage());
        binding.nameLabel.setText(feedState.getNameLabel());
        binding.reasonLabel.setText(feedState.getReasonLabel());
        binding.reportText.setText(feedState.getReportText());
        binding.cancelText.setText(feedState.getCancelText());
        binding.nameEdit.setText(getSsoUserName());
        binding.reasonEdit.setVisibility(View.GONE);
        List<String> reasons = feedState.getReportReasons();
        String[] reasonsEn = getResources().getStringArray(R.array.language_offensive_reason_eng);
        populateReasons(binding.optionsGroup, reasons);
        selectedReason = reasonsEn[0];
        binding.optionsGroup.setOnCheckedChangeListener((group, checkedId) -> onReasonChecked(binding, reasonsEn, group, checkedId));
        binding.reportText.setOnClickListener(v -> onReplySubmit(binding, feedState, comment, v));
        binding.cancelText.setOnClickListener(this::onReplyCancel);

        builder.setView(binding.getRoot());
        replyDialog = builder.show();
    }

    private void onReasonChecked(CommentOffensivePopupBinding binding, String[] reasonsEn, RadioGroup group, int checkedId) {
        binding.reasonEdit.setVisibility(View.GONE);
        if (checkedId == R.id.rb1) {
            selectedReason = reasonsEn[0];
        } else if (checkedId == R.id.rb2) {
            selectedReason = reasonsEn[1];
        } else if (checkedId == R.id.rb3) {
            selectedReason = reasonsEn[2];
        } else if (checkedId == R.id.rb4) {
            selectedReason = "";
            binding.reasonEdit.setVisibility(View.VISIBLE);
        }
    }

    private void onReplySubmit(CommentOffensivePopupBinding binding, LocalizedStrings feedState, FeedItem comment, View v) {
        String name = binding.nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            binding.nameEdit.requestFocus();
            AppUtils.showShortToast(config.languageId, getActivity(), feedState.getEmptyNameMessage());
            return;
        }
        if (TextUtils.isEmpty(selectedReason)) {
            if (TextUtils.isEmpty(binding.reasonEdit.getText().toString()
                    .trim())) {
                AppUtils.showShortToast(config.languageId, getActivity(), feedState.getEmptyReasonMessage());
                return;
            }
        }
        reportComment(selectedReason, name, comment);
        replyDialog.dismiss();
    }

    private void onReplyCancel(View v) {
        replyDialog.dismiss();
    }

    private void onCommentPosted(NetworkResponse response, String result) {
        dismissProgressDialog();
        if (response.requestInfo.request.getRequestType() == postRequestId) {
            handleCommentResult(result);
            commentAdapter.setCommentText("");
        }
    }

    private void onCommentPostError(LocalizedStrings feedState, VolleyError e) {
        dismissProgressDialog();
        if (e.getRequestInfo().request.getRequestType() == postRequestId) {
            if (e instanceof NetworkError) {
                AppUtils.showShortToast(config.languageId, getActivity(), feedState.getNetworkErrorMessage());
            } else {
                AppUtils.showShortToast(config.languageId, getActivity(), feedState.getFailureMessage());
            }
        }
    }

    @Override
    protected boolean hasPendingRequests(VolleyError arg0) {
        return false;
    }

    private void postComment(final String text, final double rating) {
        LocalizedStrings feedState = MasterFeedManager
                .getFeedState(getActivity());
        final AppConfig2 feedSetting = MasterFeedManager.getFeedSettings(getActivity());
        refreshProgressDialog(false, feedState.getLoadingMessage());
        AnalyticsTracker.trackEventWithCategory(getActivity(), "Comment", "Comment", commentPath);
        if (getActivity() != null)
            AppsFlyerTracker.getInstance(getActivity().getApplicationContext()).trackEvent("articlecommented");
        // request method 1 is POST
        StringRequest request = new StringRequest(1, getFeedData().getPostUrl(), (response, result) -> onCommentPosted(response, result), (e) -> onCommentPostError(feedState, e)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                if (getSectionType() != 7)
                    return ShareParams.buildParams(text, ssoUser, detailId, feedSetting);
                return ShareParams.buildParamsWithUrs(text, ssoUser, detailId, feedSetting, rating);
            }
        };
        request.setRequestType(postRequestId);
        request.setShouldCache(false);
        getRequestManager().enqueue(request);
    }

    private void sendVote(int opinionType, FeedItem comment) {
        String url = getFeedData().getVoteUrl();
        if (!TextUtils.isEmpty(url)) {
            url = url.replaceAll("<opinionid>",
                    comment.getMessageId());
            url = url.replaceAll("typeid",
                    String.valueOf(opinionType));
            StringRequest sendVoteRequest = new StringRequest(
                    voteRequestId,
                    url,
                    (response, s) -> {

                    },
                    (error) -> {

                    });
            getRequestManager().enqueue(sendVoteRequest);
        }
    }

    private void clearCommentDraft() {
        AnalyticsTracker.trackEvent(getActivity(), commentPath);
    }

    @Override
    public void onSubmit(final String text, final double rating) {
        if (ssoUser == null) {
            startSsoLogin();
            return;
        }
        if (getActivity() == null) return;
        SsoManager.getInstance(getActivity()).getUserDetail(new SsoListener() {
            @Override
            public void onLoginFailed(SsoFailure failure) {

            }

            @Override
            public void onLoginSuccess(LoginUser user) {
                if (user != null) {
                    ssoUser = user;
                    postComment(text, rating);
                }
            }

            @Override
            public void onSsoLoginRequired(SsoError error) {

            }
        });

    }

    private void reportComment(final String reason, final String name,
                               FeedItem selectedItem) {
        String reportUrl = getFeedData().getReportUrl();
        if (!TextUtils.isEmpty(reportUrl)) {
            LocalizedStrings feedState = MasterFeedManager.getFeedState(getActivity());
            refreshProgressDialog(false, feedState.getReportingMessage());
            String url = reportUrl.replaceAll("<uname>", name).replaceAll(
                    "<reason>", reason);
            url = url.replaceAll("<commenteroid>",
                    selectedItem.getMessageId());
            url = url
                    .replaceAll(
                            "<channelid>",
                            MasterFeedManager.getFeedSettings(getActivity())
                                    .getChannelId());
            url = url.replaceAll(
                    "<commentid>", detailId);
            url = url.replaceAll(
                    "<userloggedin>", "1");
            url = url.replaceAll("<ssoid>", ssoUser.getSsoId());
            url = url.replaceAll("<user_email>", ssoUser.getSsoId());
            JsonBodyModelRequest<ErrorResponse> request = new JsonBodyModelRequest<>(
                    ErrorResponse.class, UrlUtils.normalizeUrl(url), this, this);
            request.setRequestType(reportRequestId);
            request.setMethod(1);
            getRequestManager().enqueue(request);
        } else {
            LocalizedStrings feedState = MasterFeedManager.getFeedState(getActivity());
            AppUtils.showShortToast(config.languageId, getActivity(), feedState.getDefaultErrorMessage());
        }
        sendVote(103, selectedItem);
    }

    @Override
    protected void onRequestFailed(VolleyError error) {
        super.onRequestFailed(error);
        hideProgress();

        dismissProgressDialog();
        if (getViewHolder() != null) {
            VolleyRequest<?> request = error.getRequestInfo().request;
            if (request.getRequestType() == reportRequestId) {
                LocalizedStrings feedState = MasterFeedManager
                        .getFeedState(getActivity());
                if (error instanceof NetworkError) {
                    AppUtils.showShortToast(config.languageId, getActivity(), feedState.getNetworkErrorMessage());
                } else {
                    AppUtils.showShortToast(config.languageId, getActivity(), feedState.getCommentErrorMessage());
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
    protected void bindHolder(RecyclerFragment.RecyclerHolder holder, Bundle savedInstanceState) {
        super.bindHolder(holder, savedInstanceState);
        registerSsoListener();
        CommentHeaderHolder headerHolder = (CommentHeaderHolder) holder;
        LocalizedStrings feedState = MasterFeedManager.getFeedState(getActivity());
        AppUtils.showFragmentMessage(this, feedState.getCommentsTitle(), config.languageId);
        headerHolder.titleView.setText(sectionName);
        if (savedInstanceState != null)
            savedCommentText = savedInstanceState.getString(KEY_COMMENT_SAVED_TEXT);
        if (!TextUtils.isEmpty(savedCommentText))
            commentAdapter.setCommentText(savedCommentText);
        loadCommentCount(commentUrl);
    }

    @Override
    protected void onResponse(NetworkResponse response, Object o) {
        super.onResponse(response, o);
        VolleyRequest<?> request = response.requestInfo.request;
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
            if (count > 0) {
                LocalizedStrings feedState = MasterFeedManager.getFeedState(getActivity());
                AppUtils.showFragmentMessage(this, feedState.getCommentsTitle() + " (" + count + ")", config.languageId);
            }

        }
    }

    private void showProgressDialog(boolean flag, String message) {
        message += " ";
        SpannableString formattedMessage = TextStyles.createStyledText(getActivity(), message, config.languageId);
        progressDialog = ProgressDialog.show(getActivity(), "", formattedMessage, true, flag);
    }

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

    private void populateReasons(RadioGroup group, List<String> reasons) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            if (view instanceof LanguageFontRadioButton) {
                LanguageFontRadioButton radioButton = (LanguageFontRadioButton) view;
                radioButton.setLanguage(config.languageId);
                radioButton.setText(reasons.get(i));
            }
        }
    }

    private void handleCommentResult(String result) {
        String msg = null;
        LocalizedStrings feedState = MasterFeedManager.getFeedState(getActivity());
        if (!TextUtils.isEmpty(result)
                && result.toLowerCase().contains("success")) {
            saveUserAgent("cmt");
            msg = feedState.getToastClearCacheHelper();
            commentAdapter.notifyItemRangeChanged(0, commentAdapter.getItemCount());
        } else if (!TextUtils.isEmpty(result)
                && result.toLowerCase().contains("abusivecontent")) {
            msg = feedState.getAbusiveContentMessage();
        } else if (!TextUtils.isEmpty(result)
                && result.toLowerCase().contains("failure")) {
            msg = feedState.getFailureMessage();
        } else {
            msg = feedState.getDefaultMessage();
        }
        AppUtils.showShortToast(config.languageId, getActivity(), msg);
    }

    @Override
    public void onDetachFragment() {
        super.onDetachFragment();
    }

    private void handleReportResult(ErrorResponse errorResponse) {
        int codeType = errorResponse.getErrorType();
        LocalizedStrings feedState = MasterFeedManager.getFeedState(getActivity());
        if (codeType == 3) {
            if ("same user".equalsIgnoreCase(errorResponse
                    .getErrorMessage())) {
                AppUtils.showShortToast(config.languageId, getActivity(), feedState.getSameUserMessage());
            } else {
                AppUtils.showShortToast(config.languageId, getActivity(), feedState.getReportedMessage());
                OffensiveManager.getInstance(getActivity()).flag(selectedComment.getMessageId());
            }
        } else if (codeType == 2) {
            OffensiveManager.getInstance(getActivity()).flag(selectedComment.getMessageId());
            AppUtils.showShortToast(config.languageId, getActivity(), feedState.getVoteSuccessMessage());
            refreshAdapter();
        } else {
            AppUtils.showShortToast(config.languageId, getActivity(), feedState.getDefaultErrorMessage());
        }
        selectedComment = null;
    }

    private void refreshAdapter() {
        NetworkRecyclerAdapter adapter = (NetworkRecyclerAdapter) getViewHolder().getRecyclerView().getAdapter();
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
    }

    @Override
    public void onOffensiveClick(final FeedItem feedItem) {
        if (getActivity() == null) return;
        SsoManager.getInstance(getActivity()).getUserDetail(new SsoListener() {
            @Override
            public void onLoginFailed(SsoFailure failure) {

            }

            @Override
            public void onSsoLoginRequired(SsoError error) {
                startSsoLogin();
            }

            @Override
            public void onLoginSuccess(LoginUser user) {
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
        if (isVisibleToUser) {
            updateSsoUser(SsoManager.getInstance(getActivity()).getUser());
            clearCommentDraft();
            hideProgress();
            SsoLoginHelper.checkConsentAndProceed(getActivity(), config);
        }
    }

    @Override
    public void onLoginSuccess(LoginUser user) {
        ssoUser = user;
        updateSsoUser(user);
    }


    @Override
    public void onLoginFailed(SsoFailure failure) {
        updateSsoUser(null);
    }

    @Override
    public void onSsoLoginRequired(SsoError error) {
        updateSsoUser(null);
    }

    @Override
    public void onItemClick(int position, RecyclerView.ViewHolder holder, View view, RecyclerView recyclerView) {
    }

    private static class CommentHeaderHolder extends NewsListFragment.NewsHolder {
        public LanguageFontTextView titleView;


        public CommentHeaderHolder(View itemView, int recyclerViewId, int languageId) {
            super(itemView, recyclerViewId);
            titleView = (LanguageFontTextView) itemView
                    .findViewById(R.id.news_title);
            int offset = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 6, itemView.getContext()
                            .getResources().getDisplayMetrics());
            getRecyclerView().addItemDecoration(
                    new ItemSpacingDecoration(offset,
                            1));
            titleView.setLanguage(languageId);
        }

        @Override
        protected RecyclerView.LayoutManager createLayoutManager(Context context) {
            return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        }
    }
}
