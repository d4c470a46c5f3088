/*
 * Shows the details page of the info sheet and lets the user copy the text of its url view.
 * onViewCreated wires that view's clicks to this fragment, onClick filters by view id, and
 * copyClipBoard puts the text on the system clipboard as plain text.
 */
package in.slike.player.ui.liveui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import in.slike.player.ui.R;

public class Details extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.details, container, false);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initControls(view);
    }

    private void initControls(View view) {
        TextView txtUrl = view.findViewById(R.id.url);
        txtUrl.setOnClickListener(this);
    }

    private void copyClipBoard(String text) {
        // Without an attached activity there is no context to reach the clipboard service, so the
        // copy is silently dropped.
        if (getActivity() == null)
            return;
        
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", text);
        clipboard.setPrimaryClip(clip);
    }

    public void onClick(View v) {

        // The id check is the only guard before v is cast to TextView.
        if (v.getId() == R.id.url) {
            copyClipBoard(((TextView) v).getText().toString());
        }
    }

}
