/*
 * Turns a session-token timeout message into a launch of GraphPwdActivity in its timeout check
 * mode, using the Context given at construction. Every other message is ignored.
 */
package com.welrivo.carduola.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.welrivo.carduola.GraphPwdActivity;
import com.welrivo.carduola.service.ICarduolaDefine;

public class CarduolaHandler
		extends Handler
		implements ICarduolaDefine{
	
	private Context mContext;

	public CarduolaHandler(Context ctx){
		super();
		mContext = ctx;
	}
	

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what){
		// request to validate the graphic password
		case MSG_SESSION_TOKEN_TIME_OUT:
			Intent intent = new Intent(this.mContext,GraphPwdActivity.class);
			intent.putExtra(GraphPwdActivity.PWD_CHECK_KEY, GraphPwdActivity.PWD_CHECK_TYPE_TIMEOUT);
			// Needed because the stored Context may not be an Activity, and starting an activity
			// from such a context requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.mContext.startActivity(intent);
			break;
		}

	}


	public Context getContext() {
		return mContext;
	}

}
