/*
 * A RelativeLayout that inflates the error layout into itself and shows an error icon and message.
 * Every constructor runs init, so the image and text children are found before any setter can use
 * them. setException shows the exception's message, or a built-in fallback string when that
 * message is empty.
 */
package in.slike.player.v3.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.slike.player.v3.R;
import in.slike.player.v3core.utils.SAException;

public class ErrorView extends RelativeLayout {
    private ImageView imageView;
    private TextView textView;

    public ErrorView(Context context) {
        super(context);
        this.init();
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    @SuppressLint("NewApi")
    public ErrorView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.init();
    }

    /**
     * Inflating with this as root and attachToRoot true adds the layout's children directly to
     * this view, so the lookups below find them; a layout without these ids would leave the fields
     * null and the setters would throw.
     */
    private void init() {

        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.slk_error_layout, this, true);

        imageView = view.findViewById(R.id.imgerror);
        textView = view.findViewById(R.id.txterror);

    }

    public void setException(SAException saException) {
        // The exception must be non-null. TextUtils.isEmpty treats both a null and a zero-length
        // message as empty, so either case falls back to the resource string.
        CharSequence message = saException.getMessage();

        if (!TextUtils.isEmpty(message)) {
            this.setText(message);
        } else {
            this.setText(getContext().getResources().getString(R.string.slk_something_went_wrong));
        }
    }

    public void setImageIcon(int resourceID) {
        this.imageView.setImageResource(resourceID);
    }

    /**
     * Resolves the text through Resources.getText, so styled text from the resource is passed on
     * to the TextView.
     */
    public void setText(int resourceID) {
        this.textView.setText(this.getContext().getResources().getText(resourceID));
    }

    public void setTextColor(int color) {
        this.textView.setTextColor(color);
    }

    public void setText(CharSequence value) {
        this.textView.setText(value);
    }
}
