/*
 * Settings row that switches between a signed-out panel and a signed-in panel, depending on
 * whether a LoginUser has been supplied through setUser. Each bind sets the fixed title and
 * subtitle texts, then shows one panel and wires click listeners only on the views active in that
 * state. onClick routes clicks by view id to the three LoginListener callbacks, so the host
 * decides what the login, logout and profile taps do.
 */
package com.ixvevel.np.shared.settings.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.login.nativesso.model.LoginUser;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

import app.article.parser.ContentUtils;
import de.hdodenhof.circleimageview.CircleImageView;

public class LoginItem extends SingleItemAdapter implements View.OnClickListener {

	private final String title;
	private final String subtitle;
	private final int language;
	private final LoginListener listener;

	/**
	 * Null means signed out; bindViewHolder checks it on every bind to choose the panel.
	 */
	private LoginUser user = null;

	public interface LoginListener {
		void onLoginClick();
		void onLogoutClick();
		void onUserClick();
	}

	public LoginItem(String title, String subtitle, LoginListener listener, int language) {
		super(R.layout.settings_login);
		this.title = title;
		this.subtitle = subtitle;
		this.listener = listener;
		this.language = language;
	}

	@Override
	public void onBindItem(BaseViewHolder holder, int position) {
		super.onBindItem(holder, position);
		LoginViewHolder vh = (LoginViewHolder) holder;
		bindViewHolder(vh);
	}

	private void bindViewHolder(LoginViewHolder holder) {
		holder.loginText.setText(title);
		// The subtitle goes into the logout text, which sits in the signed-in panel and is
		// clickable only in that state.
		holder.logoutText.setText(subtitle);

		if (user != null) {
			showUserState(holder);
		} else {
			showLoginState(holder);
		}
	}

	private void showUserState(LoginViewHolder holder) {
		holder.noUserView.setVisibility(View.GONE);
		// Clearing the hidden signed-out panel's listener keeps it from firing onLoginClick while
		// a user is shown.
		holder.noUserView.setOnClickListener(null);

		holder.userView.setVisibility(View.VISIBLE);
		holder.logoutText.setOnClickListener(this);
		holder.userImage.setOnClickListener(this);
		holder.usernameText.setOnClickListener(this);

		// The default user drawable shows while the image loads and replaces it when loading
		// fails.
		RequestOptions options = new RequestOptions().placeholder(R.drawable.user_default).error(R.drawable.user_default);

		Glide
				.with(holder.getContext2())
				.load(user.getImageUrl())
				.apply(options)
				.into(holder.userImage);

		String name = ContentUtils.joinNonEmpty(" ", user.getFirstName(), user.getLastName());

		// When the joined name is empty, the name view is hidden instead of showing a blank line.
		if (!TextUtils.isEmpty(name)) {
			holder.usernameText.setText(name);
			holder.usernameText.setVisibility(View.VISIBLE);
		} else {
			holder.usernameText.setVisibility(View.GONE);
		}
	}

	private void showLoginState(LoginViewHolder holder) {
		holder.userView.setVisibility(View.GONE);

		holder.noUserView.setVisibility(View.VISIBLE);
		holder.noUserView.setOnClickListener(this);

		// Removing this listener means the logout text triggers nothing while no user is set.
		holder.logoutText.setOnClickListener(null);
	}

	@Override
	public ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int id) {
		return new LoginViewHolder(viewType, context, parent, language);
	}


	private static class LoginViewHolder extends ItemHolder {
		private final View noUserView = findView(R.id.ll_no_user);
		private final LanguageFontTextView loginText = findView(R.id.tv_login);
		private final View userView = findView(R.id.ll_user);
		private final CircleImageView userImage = findView(R.id.img_user);
		private final TextView usernameText = findView(R.id.tv_username);
		private final LanguageFontTextView logoutText = findView(R.id.tv_logout);

		LoginViewHolder(int layoutId, Context context, ViewGroup parent, int language) {
			super(layoutId, context, parent);
			loginText.setLanguage(language);
			logoutText.setLanguage(language);
		}
	}

	/**
	 * bindViewHolder reads the stored user on each bind to choose which panel to show.
	 */
	public void setUser(LoginUser user) {
		this.user = user;
		updateEmptyState();
	}

	@Override
	public void onClick(View v) {
		// Views whose ids match none of these branches produce no callback.
		if (v.getId() == R.id.ll_no_user) {
			listener.onLoginClick();
		} else if (v.getId() == R.id.tv_logout) {
			listener.onLogoutClick();
		} else if (v.getId() == R.id.img_user || v.getId() == R.id.tv_username) {
			listener.onUserClick();
		}
	}
}
