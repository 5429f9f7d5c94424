// Stand-in for the Getui push SDK's MessageManager (the real SDK can't be had here): initialize hands the
// app's receiver a client id the way the push service does, and deliverPayload hands it a pushed message.
package com.igexin.slavesdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class MessageManager {
	/** Action of the broadcast the push service sends to the app's receiver. */
	private static final String ACTION = "com.igexin.sdk.action.carduola";
	private static final int GET_MSG_DATA = 10001;
	private static final int GET_CLIENTID = 10002;

	private static final MessageManager instance = new MessageManager();
	private Context mContext;

	public static MessageManager getInstance() {
		return instance;
	}

	/** Registers this installation and reports its client id (kept across runs) to the receiver. */
	public void initialize(Context context) {
		mContext = context.getApplicationContext();
		SharedPreferences prefs = mContext.getSharedPreferences("igexin", Context.MODE_PRIVATE);
		String cid = prefs.getString("clientid", null);
		if (cid == null) {
			cid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", cid).commit();
		}
		Intent intent = newIntent(GET_CLIENTID);
		intent.putExtra("clientid", cid);
		mContext.sendBroadcast(intent);
	}

	/** What the push service does when a message arrives for this client: passes its payload on. */
	public void deliverPayload(byte[] payload) {
		Intent intent = newIntent(GET_MSG_DATA);
		intent.putExtra("payload", payload);
		mContext.sendBroadcast(intent);
	}

	private Intent newIntent(int action) {
		Intent intent = new Intent(ACTION);
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("action", action);
		return intent;
	}
}
