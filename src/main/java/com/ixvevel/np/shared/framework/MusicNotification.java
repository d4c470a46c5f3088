/*
 * Builds and refreshes the service's foreground notification: a custom RemoteViews layout whose
 * play/pause and stop buttons send command intents back to CalveBexMusicService. show must run
 * first, because it rebuilds the views and notification and posts them with startForeground under
 * id 1; until then update returns at once. update rewrites the image and both text lines from the
 * "livechannelid" preference, sets the button icon, and reposts under the same id. The
 * notification channel is created once, in the constructor.
 */
package com.ixvevel.np.shared.framework;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.PrefsHelper;

@SuppressLint("NewApi")
public class MusicNotification {

	private final NotificationManager notificationManager;
	private final CalveBexMusicService service;
	/**
	 * Null until the first show; update treats it as the sign that the views exist.
	 */
	@SuppressWarnings("deprecation")
	private Notification notification = null;
	/**
	 * The package name plus "_Radio", so each app that uses this class gets its own channel id.
	 */
	private final String channelId;

	/**
	 * Replaced on every show; update edits whichever instance the current notification holds.
	 */
	private RemoteViews remoteViews;

	/**
	 * Static and shared by every instance. When it is non-empty, it replaces line two on each
	 * update, after the channel-based text has been set.
	 */
	public static String subtitleOverride;

	/**
	 * Creates the notification helper and its channel.
	 * 
	 * @param service
	 *            the service associated with this notification
	 */
	public MusicNotification(CalveBexMusicService service) {
		this.service = service;
		this.notificationManager = (NotificationManager) service
				.getSystemService(Context.NOTIFICATION_SERVICE);
		this.channelId = service.getPackageName() + "_Radio";
		createChannel();
	}

	private void createChannel() {

		int intVersion = Build.VERSION.SDK_INT;
		// Notification channels exist only from Android O; older releases use the priority set on
		// the builder instead.
		if (intVersion >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(
					this.channelId, "Example Radio",
					NotificationManager.IMPORTANCE_LOW);
			notificationChannel
					.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

			this.notificationManager.createNotificationChannel(notificationChannel);
		}

	}

	private PendingIntent createContentIntent() {
		PendingIntent pendingIntent;
		String appname = this.service.getPackageName();
		PackageManager pm = this.service.getPackageManager();
		// The app's own launch intent, so tapping the notification opens the app.
		Intent intent = pm.getLaunchIntentForPackage(appname);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// extras on each show.
		pendingIntent = PendingIntent.getActivity(
				this.service.getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}

	private void bindButtons() {
		// The play button sends PLAY_PAUSE with MEDIA_BUTTON_TAP, so it toggles like a headset
		// key; the collapse button sends STOP.
		this.remoteViews.setOnClickPendingIntent(R.id.notification_base_play,
				createActionIntent(MusicCommands.ACTION_PLAY));
		this.remoteViews.setOnClickPendingIntent(
				R.id.notification_base_collapse,
				createActionIntent(MusicCommands.ACTION_STOP));

		// Starts with the pause icon; update replaces it unless isLoading is true.
		this.remoteViews.setImageViewResource(R.id.notification_base_play,
				R.drawable.ic_action_pause_notif);
	}

	@SuppressWarnings("deprecation")
	private final PendingIntent createActionIntent(int action) {
		Intent intent;
		PendingIntent actionButton = null;
		// Distinct request codes matter because PendingIntent matching ignores extras. An unknown
		// action returns null.
		switch (action) {
		case MusicCommands.ACTION_PLAY:
			intent = new Intent(this.service, CalveBexMusicService.class);
			intent.putExtra(MusicCommands.EXTRA_PLAYER_COMMAND,
					PlayerCommand.PLAY_PAUSE.getCode());
			intent.putExtra(MusicCommands.EXTRA_PLAYER_COMMAND_ARG,
					PlaybackReason.MEDIA_BUTTON_TAP.getCode());
			actionButton = PendingIntent.getService(this.service,
					MusicCommands.ACTION_PLAY, intent, 0);
			break;
		case MusicCommands.ACTION_NEXT:
			intent = new Intent(this.service, CalveBexMusicService.class);
			intent.putExtra(MusicCommands.EXTRA_PLAYER_COMMAND,
					PlayerCommand.PLAY_NEXT.getCode());
			actionButton = PendingIntent.getService(this.service,
					MusicCommands.ACTION_NEXT, intent, 0);
			break;
		case MusicCommands.ACTION_PREV:
			intent = new Intent(this.service, CalveBexMusicService.class);
			intent.putExtra(MusicCommands.EXTRA_PLAYER_COMMAND,
					PlayerCommand.PLAY_PREVIOUS.getCode());
			actionButton = PendingIntent.getService(this.service,
					MusicCommands.ACTION_PREV, intent, 0);
			break;
		case MusicCommands.ACTION_STOP:
			intent = new Intent(this.service, CalveBexMusicService.class);
			intent.putExtra(MusicCommands.EXTRA_PLAYER_COMMAND,
					PlayerCommand.STOP.getCode());
			actionButton = PendingIntent.getService(this.service,
					MusicCommands.ACTION_STOP, intent, 0);
			break;
		default:
			break;
		}
		return actionButton;
	}

	/**
	 * Shows the notification on the status bar of the Android device.
	 */
	@SuppressLint("NewApi")
	public void show() {
		// New views are made each time, so edits from earlier update calls are discarded and
		// bindButtons must run again.
		this.remoteViews = new RemoteViews(this.service.getPackageName(),
				R.layout.notification_template_base);

		this.notification = new NotificationCompat.Builder(this.service,
				this.channelId).setSmallIcon(R.drawable.icon_statusbar)
						.setContentIntent(createContentIntent())
						.setPriority(NotificationCompat.PRIORITY_DEFAULT)
						.setContent(this.remoteViews).build();

		// Runs before startForeground, so the click targets and the pause icon are part of the
		// posted notification.
		bindButtons();

		// show
		this.service.startForeground(1, this.notification);
	}

	/**
	 * Updates the information shown by the notification.
	 * 
	 * @param isPaused
	 *            if false, a pause button is shown; otherwise, the notification
	 *            shows a play button
	 * @param isLoading
	 *            if true, the play/pause button is left unchanged
	 */
	@SuppressWarnings("deprecation")
	public void update(boolean isPaused, boolean isLoading) {
		// Before the first show there is nothing to update.
		if ((this.notification == null) || (this.notificationManager == null)) {
			return;
		}

		// The prefix of this preference picks the image and line two. For example, "etv" gives
		// et_icon and "Channel Two - Live Audio". Checks run in order and the first matching
		// prefix wins; a non-empty value with no match gives "Live Audio".
		String pieceId = PrefsHelper.getPrefs(this.service.getApplicationContext()).getString(
				"livechannelid", "");
		if (!TextUtils.isEmpty(pieceId)) {
			if (pieceId.startsWith("times")) {
				this.remoteViews.setImageViewResource(
						R.id.notification_base_image, R.drawable.times_tv_icon);
				this.remoteViews.setTextViewText(
						R.id.notification_base_line_one,
						service.getResources().getString(
								R.string.language_now_playing));
				this.remoteViews.setTextViewText(
						R.id.notification_base_line_two, "Channel One - Live Audio");
			} else if (pieceId.startsWith("et")) {
				this.remoteViews.setImageViewResource(
						R.id.notification_base_image, R.drawable.et_icon);
				this.remoteViews.setTextViewText(
						R.id.notification_base_line_one,
						service.getResources().getString(
								R.string.language_now_playing));
				this.remoteViews.setTextViewText(
						R.id.notification_base_line_two, "Channel Two - Live Audio");
			} else if (pieceId.startsWith("zoom")) {
				this.remoteViews.setImageViewResource(
						R.id.notification_base_image, R.drawable.zoom_tv_icon);
				this.remoteViews.setTextViewText(
						R.id.notification_base_line_one,
						service.getResources().getString(
								R.string.language_now_playing));
				this.remoteViews.setTextViewText(
						R.id.notification_base_line_two, "Channel Three - Live Audio");
			} else if (pieceId.startsWith("magic")) {
				this.remoteViews.setImageViewResource(
						R.id.notification_base_image, R.drawable.magic_bricks);
				this.remoteViews.setTextViewText(
						R.id.notification_base_line_one,
						service.getResources().getString(
								R.string.language_now_playing));
				this.remoteViews.setTextViewText(
						R.id.notification_base_line_two, "Channel Four - Live Audio");
			} else {
				this.remoteViews.setImageViewResource(
						R.id.notification_base_image,
						R.drawable.app_icon);
				this.remoteViews.setTextViewText(
						R.id.notification_base_line_one,
						service.getResources().getString(
								R.string.language_now_playing));
				this.remoteViews.setTextViewText(
						R.id.notification_base_line_two,"Live Audio");
			}

		}else {
			// An empty or missing channel id falls back to the app icon with the Channel One
			// label.
			this.remoteViews.setImageViewResource(
					R.id.notification_base_image,
					R.drawable.app_icon);
			this.remoteViews.setTextViewText(
					R.id.notification_base_line_one,
					service.getResources().getString(
							R.string.language_now_playing));
			this.remoteViews.setTextViewText(
					R.id.notification_base_line_two,"Channel One - Live Audio");
		}

		// update the image and text
		if (!isLoading) {

			// Skipped while loading, so the button keeps the icon set by bindButtons or by an
			// earlier update.
			if (this.remoteViews != null) {
				this.remoteViews.setImageViewResource(
						R.id.notification_base_play,
						isPaused ? R.drawable.ic_action_play_notif
								: R.drawable.ic_action_pause_notif);
			}
		}

		// get the subtitle
		if (!android.text.TextUtils.isEmpty(subtitleOverride)) {
			this.remoteViews.setTextViewText(R.id.notification_base_line_two, subtitleOverride);
		}

		// show the notification
		try {
			// Uses the same id 1 as startForeground, so this replaces the foreground notification
			// rather than adding one; failures are ignored.
			this.notificationManager.notify(1, this.notification);
		} catch (Exception e) {
		}
	}
}
