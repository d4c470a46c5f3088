/*
 * Shows a survey ad. commitItem registers the NativeItem with ItemClickTracker, and initView
 * inflates a radio-button layout (data type 1), a checkbox layout (data type 2) or, for any other
 * type, a WebView running the item's script. setView then adds one button per SurveyObject.
 * Selections are kept in checkedIds as goal ids. The CTA button turns the options into percentage
 * bars, reports the chosen ids through the survey pixel and handles the click. Impressions are
 * recorded when CmManager reports the view as visible, either at commit or on later scroll
 * changes.
 */
package com.ixvevel.colombia.android.service;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import app.tracking.net.TrackingUtils;
import ad.request.ItemClickTracker;

import com.ixvevel.colombia.android.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class SurveyAdView extends FrameLayout{
    public Context mContext;
    private NativeItem item;
    private WebView mWeb;
    private String itemJson;
    private String content;
    public int topMargin;
    public int leftMargin;

    public RadioGroup radioGroup;
    public LinearLayout cbGroup;
    public NestedScrollView compoundScrollView;
    public Button ctaBtn;
    public TextView title;
    /**
     * Holds the goal ids of the selected options, because each button's view id is its goal id.
     * Cleared on every initView.
     */
    public HashSet checkedIds = new HashSet();

    /**
     * Fires on every scroll change in the window. It records an impression once the item is
     * visible and not yet impressed, and does nothing after that.
     */
    private ViewTreeObserver.OnScrollChangedListener layoutScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (item != null && !item.isImpressed()) {
                if (CmManager.getInstance().isVisible(SurveyAdView.this)) {
                    ItemClickTracker.getInstance().recordImpression(item);
                }
            }

        }
    };

    public SurveyAdView(Context context) {
        super(context);
        mContext = context;
    }

    public SurveyAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public SurveyAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public SurveyAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    /**
     * On every attach, replaces whatever width and height the parent set with the fixed survey
     * dimensions.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewGroup.LayoutParams params = getLayoutParams();

        params.width = (int)mContext.getResources().getDimension(R.dimen.survey_width);
        params.height = (int)mContext.getResources().getDimension(R.dimen.survey_height);

        setLayoutParams(params);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Any listener the caller passes is dropped and the container stays without a click
        // listener; clicks are handled only by the CTA button.
        super.setOnClickListener(null);
    }

    /**
     * The order matters: register the item, build the layout, fill the options, then register the
     * view. Unlike ParallaxAdView, a failed cast is not caught here.
     */
    public void commitItem(Item item){
        NativeItem nItem = (NativeItem)item;
        if(nItem.getItemResponse()==null)return;
        this.item = nItem;

        if(!ItemClickTracker.getInstance().registerItem(nItem.getItemResponse(), nItem)) {
            if(!nItem.isDEventTriggered())
                ItemClickTracker.getInstance().triggerDEvent(nItem);
        }

        initView();

        setView();

        // When registerView returns false, an impression is recorded now if the view is already
        // visible, and the scroll listener covers later visibility.
        if(!ItemClickTracker.getInstance().registerView(nItem.getItemResponse(), nItem, this)){
            if(!nItem.isImpressed()){
                if(CmManager.getInstance().isVisible(this)) ItemClickTracker.getInstance().recordImpression(nItem);
            }
            getViewTreeObserver().addOnScrollChangedListener(layoutScrollListener);
        }
    }

    public void commitItem(Item item, ColombiaAdManager adManager){
        NativeItem nItem = (NativeItem)item;
        if(nItem.getItemResponse()==null)return;
        // The ad manager goes onto the response before the item is stored, so initView registers
        // the view with that manager.
        nItem.getItemResponse().setAdManager(adManager);
        this.item = nItem;
        if(!ItemClickTracker.getInstance().registerItem(nItem.getItemResponse(), nItem)) {
            if(!nItem.isDEventTriggered())
                ItemClickTracker.getInstance().triggerDEvent(nItem);
        }

        initView();

        setView();

        if(!ItemClickTracker.getInstance().registerView(nItem.getItemResponse(), nItem, this)){
            if(!nItem.isImpressed()){
                if(CmManager.getInstance().isVisible(this)) ItemClickTracker.getInstance().recordImpression(nItem);
            }
            getViewTreeObserver().addOnScrollChangedListener(layoutScrollListener);
        }
    }


    private void initView(){
        // A repeat commit starts from scratch: old children are removed, the old web view is
        // destroyed and previous selections are forgotten.
        removeAllViews();
        if(mWeb!=null){
            mWeb.destroy();
            mWeb = null;
        }
        checkedIds.clear();
        int px = (int)mContext.getResources().getDimension(R.dimen.survey_padding);
        setPadding(px, px, px, px);
        View v;
        // Both compound layouts must provide compound_scroll; title and cta are optional and are
        // skipped when absent.
        if(item.getDataType() == 1 || item.getDataType() == 2) {
            if (item.getDataType() == 1){
                v = FrameLayout.inflate(mContext, R.layout.survey_radio_layout, null);

                radioGroup = v.findViewById(R.id.radio_group);
                if (radioGroup != null) {
                    radioGroup.setOnCheckedChangeListener(radioCheckListener);
                    radioGroup.setContentDescription("survey_radiobutton_group");
                }
            }
            else {
                v = FrameLayout.inflate(mContext, R.layout.survey_cb_layout, null);

                cbGroup = v.findViewById(R.id.cb_group);
                if (cbGroup != null) {
                    cbGroup.setContentDescription("survey_checkbox_group");
                }
            }

            compoundScrollView = v.findViewById(R.id.compound_scroll);
            compoundScrollView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Stops the enclosing scrolling parent from taking the gesture so the option
                    // list can scroll; returning false lets the scroll view still handle the
                    // event.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });

            title = v.findViewById(R.id.title);
            if(title!=null) {
                title.setText(item.getTitle());
                title.setContentDescription("survey_title");
            }
            ctaBtn = v.findViewById(R.id.cta);
            if(ctaBtn!=null) {
                ctaBtn.setOnClickListener(ctaClickListener);
                ctaBtn.setText(item.getCtaText());
                ctaBtn.setContentDescription("survey_cta");
            }
        } else {
            // For other data types radioGroup and cbGroup keep their previous values, and setView
            // adds no buttons.
            v = initWebView();
        }


        if(v!=null)
            v.setContentDescription("survey_view");

        addView(v);

        if(this.item.getAdManager()!=null){
            this.item.getAdManager().addView(item.getUID(), this);
        }else{
            CmManager.getInstance().addView(item.getUID(), this);
        }
    }

    private View initWebView(){


        mWeb = new WebView(mContext);

        try {
            // On API 21 and later, third-party cookies are enabled for this web view if they are
            // off; any error here is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !CookieManager.getInstance().acceptThirdPartyCookies(mWeb)) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(mWeb, true);
            }
        } catch (Throwable e) {
        }

        // Kept so SdkDataWebViewClient can pass it to the page after loading.
        itemJson = item.toJSONObjectString();
        content = item.getScript();

        if (mWeb != null) {
            setWebViewProperty();
            // Loads the item's script as HTML with a null base URL.
            mWeb.loadDataWithBaseURL(null, content, "text/html; charset=utf-8", "utf-8", null);
            mWeb.setContentDescription("survey_web_view");
        }

        return mWeb;
    }


    private void setCompoundItemData(CompoundButton button, SurveyObject object, int order){
        button.setTypeface(Typeface.create("sans-serif-condensed-light", Typeface.NORMAL));
        // Using the goal id as the view id lets the check listeners and the CTA map selections
        // back to SurveyObjects.
        button.setId(object.getGoalId());
        button.setText(object.getTitle());
    }

    private void setView(){
        ArrayList<SurveyObject> surveyItems = item.getSurveyObjects();
        // The margins are computed from the option count even for web surveys.
        calculateMargins(surveyItems.size());
        if(item.getDataType() == 1){
            radioGroup.removeAllViews();
            for(int i=0;i<surveyItems.size();i++){
                RadioButton button = new RadioButton(mContext);
                setCompoundItemData(button,surveyItems.get(i),i);
                button.setContentDescription("survey_radiobutton");
                RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                lp.setMargins(leftMargin, topMargin, 0, 0);
                radioGroup.addView(button, lp);
            }
        }
        else if(item.getDataType() == 2){
            cbGroup.removeAllViews();
            for(int i=0;i<surveyItems.size();i++){
                CheckBox cb = new CheckBox(mContext);
                setCompoundItemData(cb,surveyItems.get(i),i);
                cb.setOnCheckedChangeListener(cbCheckedChangeListener);
                cb.setContentDescription("survey_checkbox");
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                lp.setMargins(leftMargin, topMargin, 0, 0);
                cbGroup.addView(cb, lp);
            }
        }
    }

    /**
     * Single choice: each change replaces the whole set with the newly checked id.
     */
    public RadioGroup.OnCheckedChangeListener radioCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            checkedIds.clear();
            checkedIds.add(checkedId);
        }

    };

    /**
     * Multiple choice: the set follows each checkbox's checked state by its goal id.
     */
    public CompoundButton.OnCheckedChangeListener cbCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked)
                checkedIds.add(buttonView.getId());
            else
                checkedIds.remove(buttonView.getId());
        }
    };



    public View.OnClickListener ctaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With nothing selected, only a toast is shown and nothing is counted or reported.
            if(checkedIds.size()==0){
                Toast.makeText(mContext, "Please select option", Toast.LENGTH_SHORT).show();
                return;
            }
            // The survey sum grows by the number of selected options, so a two-box answer adds 2.
            item.incrementSurveySum(checkedIds.size());
            ViewGroup viewGroup;
            if(item.getDataType() == 1)
                viewGroup = radioGroup;
            else
                viewGroup = cbGroup;
            // The same group is reused to show results: every option becomes a result row, and the
            // selected rows are marked clicked and highlighted.
            viewGroup.removeAllViews();
            ArrayList<SurveyObject> surveyItems = item.getSurveyObjects();
            for(int i=0; i<surveyItems.size(); i++){
                SurveyObject surveyObject = surveyItems.get(i);
                if(checkedIds.contains(surveyObject.getGoalId())) {
                    surveyObject.clicked();
                    addResultItemView(viewGroup, surveyObject, true);
                }
                else
                    addResultItemView(viewGroup, surveyObject, false);

            }

            ctaBtn.setText("Thank you");
            // Disabled so the same view cannot submit a second answer.
            ctaBtn.setEnabled(false);

            StringBuilder ids = new StringBuilder();
            // Ids are joined with commas in HashSet iteration order. Example: {7, 12} gives "7,12"
            // or "12,7", which replaces every {goal_id} in the survey pixel.
            for(Iterator iter = checkedIds.iterator(); iter.hasNext();){
                if(ids.length()!=0)
                    ids.append(",");
                ids.append(iter.next());
            }
            TrackingUtils.trackUrl( item.getSurveyPixel().replace("{goal_id}",ids.toString()), 5, "Goal reported", item.isOffline());

            ItemClickTracker.getInstance().handleClick(item, false);
        }
    };

    private void addResultItemView(ViewGroup viewGroup, SurveyObject object, boolean cb){
        View fl = FrameLayout.inflate(mContext, R.layout.survey_result_item_layout, null);
        TextView result_text = fl.findViewById(R.id.result_text);
        ProgressBar pb  = fl.findViewById(R.id.pb);
        TextView pbText  = fl.findViewById(R.id.pbtext);
        if(cb) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                pb.setProgressDrawable(mContext.getDrawable(R.drawable.survey_progress_select_drawable));
            else
                pb.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.survey_progress_select_drawable));
        }
        result_text.setText(object.getTitle());
        // Integer division truncates. Example: count 3 with survey sum 8 gives 300/8 = 37, shown
        // as "37%".
        int val = object.getCount()*100/item.getSurveySum();
        // The animated setProgress overload exists only from API 24.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            pb.setProgress (val, true);
        else
            pb.setProgress (val);
        pbText.setText(val+"%");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.setMargins(0, topMargin, 0, 0);
        viewGroup.addView(fl, lp);
    }

    /**
     * More than two options use the smaller top margin: three options get the smaller one, two or
     * fewer the larger one.
     */
    public void calculateMargins(int size){
        leftMargin = (int) mContext.getResources().getDimension(R.dimen.survey_left_margin);
        if(size>2)
            topMargin = (int) mContext.getResources().getDimension(R.dimen.survey_top_margin_smaller);
        else
            topMargin = (int) mContext.getResources().getDimension(R.dimen.survey_top_margin_larger);
    }

    public void setWebViewProperty() {
        WebSettings webSettings = mWeb.getSettings();
        // JavaScript is needed for the item's script and for the setColombiaSDKData call injected
        // after loading.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort (true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets the page play media without a user tap on API 17 and later.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        mWeb.setVerticalScrollBarEnabled(false);
        mWeb.setHorizontalScrollBarEnabled(false);
        mWeb.setBackgroundColor(Color.TRANSPARENT);
        mWeb.setWebChromeClient(new WebChromeClient());
        mWeb.setWebViewClient(new SdkDataWebViewClient());
        mWeb.setOnTouchListener(new MoveTouchListener());
    }

    // Consumes move events so the survey web view does not scroll
    public class MoveTouchListener implements View.OnTouchListener {
        private MoveTouchListener() {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            return action == MotionEvent.ACTION_MOVE;
        }
    }

    public class SdkDataWebViewClient extends WebViewClient {
        private SdkDataWebViewClient() {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every page load and passes the item JSON to the page's setColombiaSDKData
            // as a literal argument.
            view.loadUrl("javascript:setColombiaSDKData(" + itemJson + ")");
        }
    }
}
