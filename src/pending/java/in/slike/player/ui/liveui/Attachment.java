/*
 * Supplies the page shown for any pager position other than 0 in the info sheet. It inflates the
 * attachment layout without attaching it to the container, and hands control to initControls once
 * the view exists. Fields for rewind and forward inputs, a session-mode spinner and four playlist
 * switches start as null.
 */
package in.slike.player.ui.liveui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import in.slike.player.ui.R;

public class Attachment extends Fragment {

    private EditText txtRewind = null;
    private EditText txtForward = null;

    private Spinner sessionModes = null;

    private Switch switchAutoPlaylist = null;
    private Switch switchAutoRepeat = null;
    private Switch switchAutoRepeatList = null;
    private Switch switchSuffleMode = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.attachment, container, false);

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass call, so initControls sees a fully inflated view hierarchy.
        initControls();
    }

    private void initControls() {
    }

}
