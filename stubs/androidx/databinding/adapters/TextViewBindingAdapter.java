// Stand-in for androidx.databinding.adapters.TextViewBindingAdapter (data-binding adapters library of
// the Android build tools, not served): the text setter the generated bindings call.
package androidx.databinding.adapters;

import android.text.TextUtils;
import android.widget.TextView;

public class TextViewBindingAdapter {
    /** Sets the text only when it differs, so an unchanged rebind does not reset the view. */
    public static void setText(TextView view, CharSequence text) {
        CharSequence oldText = view.getText();
        if (text == oldText || (text == null && oldText.length() == 0)) {
            return;
        }
        // Spanned text that matches only in its characters is skipped here; the library compares
        // Spanned text with equals.
        if (text != null && TextUtils.equals(text, oldText)) {
            return;
        }
        view.setText(text);
    }
}
