/*
 * A text view that, on a double tap, copies its full text to the clipboard and shows that text in
 * a long toast.
 */
package com.ixvevel.np.shared.ui.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import com.ixvevel.np.core.widget.CustomFontTextView;

public class ConfigTextView extends CustomFontTextView {

    /**
     * Built during field initialization, after the superclass constructor has run, so getContext()
     * already returns the view's context.
     */
    private final GestureDetector gestureDetector=new GestureDetector(getContext(),new GestureDetector.SimpleOnGestureListener(){
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    String data = getText().toString();
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    if(clipboard==null){
                        // With no clipboard service, nothing is copied and no toast appears.
                        return super.onDoubleTap(e);
                    }
                    ClipData clip = ClipData.newPlainText("Copied Text", data);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getContext(), getText().toString(), Toast.LENGTH_LONG).show();
                    return super.onDoubleTap(e);
                }

            }
    );


    public ConfigTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true and never calls the superclass, so this view consumes every touch
        // event, and each one reaches the detector, including the down event a double tap needs.
        gestureDetector.onTouchEvent(event);
        return true;
    }


}
