package com.cyvidex.android.servicehall;

import android.content.Context;
import android.net.Uri;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

/**
 * The chat's requests to the service, through Ion: one request each, naming its action and its
 * values on the same base as FragmentInfo's urlInfo.
 */
public class ServiceHandler {
	private static final String URL = "http://portal.example/service/json/?";

	private static String url(String action, String... values) {
		StringBuilder b = new StringBuilder(URL).append(action);
		for (int i = 0; i < values.length; i += 2) {
			b.append('&').append(values[i]).append('=').append(Uri.encode(values[i + 1]));
		}
		return b.toString();
	}

	public static void getDepartments(Context context, FutureCallback<Response<String>> callback) {
		Ion.with(context).load(url("departments")).asString().withResponse().setCallback(callback);
	}

	public static void createNewThread(Context context, String userName, int groupID,
			FutureCallback<Response<String>> callback) {
		Ion.with(context).load(url("newthread", "name", userName, "groupid", String.valueOf(groupID),
				"token", HelperActions.getDeviceToken())).asString().withResponse().setCallback(callback);
	}

	public static void postMessages(Context context, String userName, String message,
			FutureCallback<String> callback) {
		Ion.with(context).load(url("post", "threadid", HelperActions.threadID, "name", userName,
				"message", message)).asString().setCallback(callback);
	}

	public static void getMessages(Context context, String messageID, FutureCallback<String> callback) {
		Ion.with(context).load(url("messages", "threadid", HelperActions.threadID, "messageid", messageID))
				.asString().setCallback(callback);
	}

	public static void removeDeviceToken(Context context, String token) {
		Ion.with(context).load(url("removetoken", "token", token)).asString();
	}
}
