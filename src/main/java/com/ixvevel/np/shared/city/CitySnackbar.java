/*
 * Presents a city prompt as a snackbar whose view is built and bound by CityListAdapter. display
 * runs prepare first, which registers a close receiver and loads the publication id and feed
 * settings. It then builds the view, places its arrow under a navigation slot named in the
 * settings, and presents it. An ACTION_CITY_SELECT_SNACBAR_CLOSE local broadcast, a tap, the row's
 * action and the row's dismiss callback all dismiss it. onDismissed unregisters the receiver.
 */
package com.ixvevel.np.shared.city;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.brief.data.CityDismissListener;
import com.ixvevel.np.shared.brief.data.CityListAdapter;
import com.ixvevel.np.shared.snackbar.SnackBarPresenter;
import com.ixvevel.np.shared.utils.AppUtils;

public class CitySnackbar extends SnackBarPresenter implements View.OnClickListener, CityDismissListener {

  private final String cityName, cityUrl;
  private final NetworkRequest requestManager;
  private com.ixvevel.np.data.model.config.PubSpecificConfig cityData;
  private PublicationId publicationId;

  /**
   * Registered in prepare and unregistered in onDismissed, so it only listens while a snackbar has
   * been shown.
   */
  private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if ("ACTION_CITY_SELECT_SNACBAR_CLOSE".equals(intent.getAction())) {
        dismiss();
      }
    }
  };

  public CitySnackbar(String cityName, String cityUrl, NetworkRequest requestManager) {
    this.cityName = cityName;
    this.cityUrl = cityUrl;
    this.requestManager = requestManager;
  }

  @Override
  public void onShown(Context context) {
  }

  @Override
  public void onDismissed(Context context) {
    registerCloseReceiver(false, context);
  }

  @Override
  public void onTimedOut(Context context) {
  }

  /**
   * Fixed display time passed to the snackbar presenter.
   */
  @Override
  public int getDuration() {
    return 1800;
  }

  /**
   * With no navigation position in the settings the arrow keeps its layout margins. Otherwise the
   * container gets a 42dp bottom margin and the arrow a 60dp bottom margin plus a left offset;
   * theme 1 tints the arrow dark.
   */
  private void positionArrow(View view) {
    String position = cityData.getMyCityNavigationPosition();

    if (TextUtils.isEmpty(position)) {
      return;
    }

    ViewGroup parent = (ViewGroup) view.findViewById(R.id.parentView);
    ImageView arrow = (ImageView) view.findViewById(R.id.img_arrow);

    if (AppUtils.getThemeSelection(view.getContext()) == 1) {
      arrow.setColorFilter(Color.parseColor("#333333"), PorterDuff.Mode.SRC_ATOP);
    }

    parent.setLayoutParams(applyMargins(0, 42, view.getContext(), (ViewGroup.MarginLayoutParams) parent.getLayoutParams()));
    arrow.setLayoutParams(applyMargins(computeArrowOffset(view.getContext(), position), 60, view.getContext(), (ViewGroup.MarginLayoutParams) arrow.getLayoutParams()));
  }

  /**
   * The position reads "index,count" with a 1-based index. Example "2,5" on a 1080px screen: slot
   * width 216, so the offset is 216 + (108 − 20dp); at density 3, 20dp is 60px, giving 264.
   * Non-numeric parts, fewer than two parts or a count of 0 throw.
   */
  private int computeArrowOffset(Context context, String position) {
    DisplayMetrics dm = new DisplayMetrics();
    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

    String[] info = position.split(",");
    int count = Integer.parseInt(info[1]);
    int index = Integer.parseInt(info[0]);
    int width = dm.widthPixels / count;
    return (index - 1) * width + (width / 2 - AppUtils.dpToPx(context, 20));
  }

  /**
   * Left is in pixels, while bottom is converted from dp; top and right are set to 0.
   */
  private ViewGroup.MarginLayoutParams applyMargins(int left, int bottom, Context context, ViewGroup.MarginLayoutParams params) {
    params.setMargins(left, 0, 0, AppUtils.dpToPx(context, bottom));
    return params;
  }

  @Override
  public void bindViews(View view) {
  }

  /**
   * Ignores the selected uid and code and only dismisses.
   */
  private void onSnackbarAction(String uid, String code) {
    dismiss();
  }

  @Override
  public int getLayoutId() {
    return R.layout.item_news_city_snackbar;
  }

  /**
   * true registers for the close action; false unregisters the same receiver instance.
   */
  private void registerCloseReceiver(boolean register, Context ctx) {
    if (register) {
      IntentFilter filter = new IntentFilter();
      filter.addAction("ACTION_CITY_SELECT_SNACBAR_CLOSE");

      LocalBroadcastManager.getInstance(ctx).registerReceiver(closeReceiver, filter);
      return;
    }

    LocalBroadcastManager.getInstance(ctx).unregisterReceiver(closeReceiver);
  }

  /**
   * Loads the state that display and positionArrow read: publicationId for building the view and
   * cityData for the arrow.
   */
  @Override
  protected void prepare(Context context) {
    registerCloseReceiver(true, context);
    publicationId = PublicationId.fromContext(context);
    cityData = MasterFeedManager.getFeedSettings(context);
  }

  /** Shows the city snackbar over the given view of the activity. */
  public void show(androidx.fragment.app.FragmentActivity activity, View view) {
    display(activity, view);
  }

  @Override
  public void display(Context context, View view) {
    // prepare must run before the view is built, since positionArrow reads cityData and the view
    // uses publicationId.
    prepare(context);
    CityListAdapter.CityViewHolder viewHolder = CityListAdapter.createViewHolder(getLayoutId(), context,
        null, publicationId, this::onSnackbarAction, cityName, cityUrl, false);
    viewHolder.setDismissListener(this);
    CityListAdapter.bindCityView(viewHolder, requestManager, false, false);

    View item = viewHolder.getItemView();
    positionArrow(item);
    presentSnackBar(item, view);
  }

  @Override
  public void onClick(View view) {
    dismiss();
  }

  /**
   * Called through CityDismissListener when the bound city row asks to close.
   */
  @Override
  public void onDismiss() {
    dismiss();
  }

}
