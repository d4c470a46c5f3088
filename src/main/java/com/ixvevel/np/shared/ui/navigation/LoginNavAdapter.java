/*
 * Shows exactly one row whether or not anyone is signed in, and setLoggedInUser stores the user
 * and rebinds that row. Binding shows either the user's name or the login button. It routes taps
 * on the name, the login button, the theme toggle and the close button to the listener.
 */
package com.ixvevel.np.shared.ui.navigation;

import android.text.TextUtils;
import android.view.View;

import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.login.nativesso.model.LoginUser;

/**
 * The drawer's top row: the signed-in user's name (tap: manage profile) or a login button, the
 * theme toggle and the close button.
 */
public class LoginNavAdapter extends SingleTypeAdapter<LoginUser> {

    public interface LoginNavListener {
        void onUserClick();

        void onLoginClick();

        void onToggleChanged();

        void onCancel();
    }

    private final PublicationId languageInfo;
    private final LoginNavListener listener;
    private LoginUser user;

    public LoginNavAdapter(PublicationId languageInfo, LoginNavListener listener) {
        super(R.layout.nav_login_row);
        this.languageInfo = languageInfo;
        this.listener = listener;
    }

    /** The signed-in user, or null when nobody is signed in. */
    public void setLoggedInUser(LoginUser user) {
        this.user = user;
        // The group this row sits in passes on range changes only.
        notifyItemChanged(0);
    }

    @Override
    protected int computeItemCount() {
        // Always one row, unlike DownloadLanguageAdapter, so a change of user never inserts or
        // removes it.
        return 1;
    }

    @Override
    public LoginUser getItem(int position) {
        // Ignores the position and returns the current user, or null when nobody is signed in.
        return user;
    }

    @Override
    protected void bindItem(SingleTypeAdapter.ItemHolder holder, int position, LoginUser item) {
        super.bindItem(holder, position, item);
        LanguageFontTextView name = holder.findView(R.id.tv_user_name);
        LanguageFontTextView login = holder.findView(R.id.tv_login);
        name.setLanguage(languageInfo.languageId);
        login.setLanguage(languageInfo.languageId);
        boolean signedIn = item != null;
        name.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        // GONE collapses whichever view is hidden, so only one of name and login takes up space.
        login.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        if (signedIn) {
            // Falls back to the email when the name is null or empty.
            name.setText(TextUtils.isEmpty(item.getName()) ? item.getEmail() : item.getName());
        }
        // Set on every bind, including on the view that is hidden and so cannot be tapped.
        name.setOnClickListener(v -> listener.onUserClick());
        login.setOnClickListener(v -> listener.onLoginClick());
        holder.findView(R.id.theme_toggle).setOnClickListener(v -> listener.onToggleChanged());
        holder.findView(R.id.iv_close).setOnClickListener(v -> listener.onCancel());
    }

    @Override
    protected int computeSpanSize(int position, int spanCount) {
        // The row spans the full grid width.
        return spanCount;
    }
}
