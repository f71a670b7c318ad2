package com.cyvidex.android.servicehall;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.List;
import java.util.UUID;

/**
 * State the screens share, and the call and e-mail actions of their buttons.
 */
public class HelperActions {
	public static String userName;
	public static String threadID;
	// 0 Georgian, 1 English
	public static int languageId = 0;
	public static boolean soundIsOn = true;
	public static boolean appIsInForeground;
	public static List<RowChat> chatHistory;

	// The chat poll's cursor: the last messageid seen.
	private static String messageID = "1";
	private static String deviceToken;

	public static void setMessageID(String id) {
		messageID = id;
	}

	public static String getMessageID() {
		return messageID;
	}

	/**
	 * Names this device to the service; made once a run.
	 */
	public static String getDeviceToken() {
		if (deviceToken == null) deviceToken = UUID.randomUUID().toString();
		return deviceToken;
	}

	public static void dial(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + activity.getString(R.string.phoneNumber))));
	}

	public static void sendEmail(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_SENDTO,
				Uri.parse("mailto:" + activity.getString(R.string.emailAddress))));
	}
}
