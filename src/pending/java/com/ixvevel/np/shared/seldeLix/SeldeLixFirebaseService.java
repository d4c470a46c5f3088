package com.ixvevel.np.shared.seldeLix;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixvevel.np.nplogger.AppLogger;

import java.util.Map;

/**
 * Receives push messages and token refreshes, routing only those tagged for SeldeLix.
 */
public class SeldeLixFirebaseService extends FirebaseMessagingService {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);

		Map<String, String> mapData = remoteMessage.getData();
		String source = mapData.get("source");
		// Only messages whose data carries source "seldeLix" are forwarded, and a missing or empty
		// source is ignored.
		if (!TextUtils.isEmpty(source) && source.equals("seldeLix")) {
			forwardToSeldeLix(remoteMessage);
		}
	}

	private void forwardToSeldeLix(RemoteMessage remoteMessage) {
		SeldeLixManager seldeLixManager = SeldeLixManager.getInstance(getApplicationContext());
		seldeLixManager.handleMessage(remoteMessage);
	}

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		// Token updates are best effort, so any exception is logged and swallowed to keep the
		// service from crashing.
		try {

			SeldeLixManager seldeLixManager = SeldeLixManager.getInstance(getApplicationContext());
			seldeLixManager.updateToken(token);
		} catch (Exception e) {
			AppLogger.printException(e);
		}
	}

}
