/*
 * Shows an existing PlayerView full screen in landscape inside a frameless dialog fragment.
 * showLandscape creates the fragment, stores the player and the return listener, and shows the
 * dialog. When the view holder binds, the player is removed from its current parent and placed
 * into this fragment's frame. On destroy, the activity is set back to portrait, the player is
 * detached again and handed to the listener, so the caller can put it back into its own layout.
 */
package com.ixvevel.np.shared.slike;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;

import in.slike.player.ui.views.PlayerView;

public class SlikeLandscapeFragment extends BaseFragment {
    private PlayerView playerView;
    /**
     * Receives the player back on destroy; it may be null, in which case nothing is notified.
     */
    private OnPlayerReturnListener fullscreenListener;

    public SlikeLandscapeFragment() {
        // Required empty public constructor
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void exitLandscape() {
        // Portrait is requested no matter what orientation was in place before showLandscape.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        detachPlayer();
        if (fullscreenListener != null) {
            fullscreenListener.onPlayerReturned(playerView);
        }

    }

    /**
     * Does nothing unless showLandscape supplied a player. A fragment built only through the empty
     * constructor has no player to attach.
     */
    private void attachPlayer() {
        //attach player in fragment view.
        if (getViewHolder() != null && playerView != null) {
            // An Android view may have only one parent, so the player must leave its old container
            // before addView, or addView throws.
            detachPlayer();
            // The frame is cleared so that the player is its only child.
            getViewHolder().frameLayout.removeAllViews();
            getViewHolder().frameLayout.addView(playerView);
        }
    }

    private void detachPlayer() {
        //before reattaching player to activity or fragment , player should be detached from old container
        if (playerView == null) return;
        if (playerView.getParent() != null) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
        }
    }

    /**
     * Must run before show so that attachPlayer finds the player once the view binds.
     */
    private void bindPlayer(PlayerView view, OnPlayerReturnListener listener) {
        //main activity or fragment needs to be updated of player view return.
        this.fullscreenListener = listener;
        this.playerView = view;
    }

    public static void showLandscape(FragmentManager fragmentManager, PlayerView view, OnPlayerReturnListener listener) {
        SlikeLandscapeFragment landscapeFragment = new SlikeLandscapeFragment();
        landscapeFragment.bindPlayer(view, listener);
        // Exceptions from show are logged and not rethrown, so the caller never sees the failure.
        try {
            landscapeFragment.show(fragmentManager, "SlikeLandscapeFragment");
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    @Override
    protected void bindViewHolder(ViewHolder viewHolder, Bundle savedInstanceState) {
        super.bindViewHolder(viewHolder, savedInstanceState);
        attachPlayer();
    }

    @Override
    protected LandscapeViewHolder createViewHolder(View fragmentView) {
        return new LandscapeViewHolder(fragmentView);
    }

    @Override
    public LandscapeViewHolder getViewHolder() {
        return (LandscapeViewHolder) super.getViewHolder();
    }

    public interface OnPlayerReturnListener {
        void onPlayerReturned(PlayerView player);
    }

    public static class LandscapeViewHolder extends ViewHolder {
        private final ViewGroup frameLayout;

        LandscapeViewHolder(View v) {
            super(v);
            // Container that receives the player while landscape mode is active.
            frameLayout = (ViewGroup) v.findViewById(R.id.slikeFrameLayout);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_slike_lanscape;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Landscape is requested once the activity exists; exitLandscape reverses this with
        // portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A frameless style with theme 0, which lets DialogFragment pick its default theme for
        // that style.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Transparent window background for the dialog
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onDestroy() {
        // The player is handed back only on destroy, not on pause or stop, so it stays in this
        // frame while the dialog is merely in the background.
        exitLandscape();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

}
