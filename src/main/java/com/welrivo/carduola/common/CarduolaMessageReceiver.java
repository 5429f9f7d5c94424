/*
 * Handles pushed messages that arrive as broadcasts carrying a MessageInfo under the "_obj" extra.
 * Each one is stored, and both HomeActivity and listeners of the update action are told. A
 * notification is then shown whose tap target depends on the type. Preferential, charge and bill
 * messages open the detail screen, system messages open the home screen, and any other type
 * re-sends the received intent to a service. All notifications use id 1, so each new one replaces
 * the one before.
 */
package com.welrivo.carduola.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.welrivo.carduola.HomeActivity;
import com.welrivo.carduola.MessageDetailActivity;
import com.welrivo.carduola.R;
import com.welrivo.carduola.model.MessageInfo;
import com.welrivo.carduola.service.impl.CarduolaService;

import java.io.Serializable;

public final class CarduolaMessageReceiver extends BroadcastReceiver {



	@Override
	public void onReceive(Context context, Intent intent) {
		Serializable extra = intent.getExtras().getSerializable("_obj");
		if (extra instanceof MessageInfo){
			MessageInfo info = (MessageInfo)extra;
			// Creates the database on demand so saveObject has an instance even when nothing else
			// has set it up yet.
			if (AccessDatabase.getAccessDatabase() == null){
				AccessDatabase.initAccessDatabase(context);
			}
			
			AccessDatabase.getAccessDatabase().saveObject(info);
			
			HomeActivity.updateMessage();
			
			Intent broad = new Intent();
			broad.setAction("com.welrivo.carduola.msg.update");
			context.sendBroadcast(broad);
			
			int type = info.getMsgType();
			Log.i("dev", type + "  消息类型");
			
			if ((type == MessageInfo.Type.MSG_PREFERENTIALINFO) ||
					(type == MessageInfo.Type.MSG_CHARGEINFO) ||
					(type == MessageInfo.Type.MSG_BILLINFO)){
				showOpenMessageDetailActivity(context,info.getMsgTitle(),info.getMsgContent(),info);
			}else if (type == MessageInfo.Type.MSG_SYSTEM){
				showOpenHomeActivity(context,info.getMsgTitle(),info.getMsgContent());
			} else{
				showMessageNotification(context,intent,info.getMsgTitle(),info.getMsgContent());
			}
			
		}
	}
	
	
	protected void showOpenUrlNotification(Context context,String title,String msg, String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				0, intent, 0);
		showNotification(context,contentIntent,title,msg);
	}	
	
	
	protected void showOpenMessageDetailActivity(Context context,String title,String msg,MessageInfo info)
	{

		// The message reaches the detail screen through the service singleton rather than through
		// the intent, so each later message of these types replaces the one set here.
		CarduolaService.getCarduolaService().setMessageInfo(info);
		
		
		Intent intent = new Intent(context, MessageDetailActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				1, intent, 0);
		showNotification(context,contentIntent,title,msg);
	}	

	
	protected void showOpenHomeActivity(Context context,String title,String msg)
	{

		Intent intent = new Intent(context, HomeActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				1, intent, 0);
		showNotification(context,contentIntent,title,msg);
	}	
	
	
	private void showMessageNotification(Context context,Intent intent,String title,String msg)
	{

		// Wraps the received intent itself, extras included, as a service PendingIntent.
		PendingIntent contentIntent = PendingIntent.getService(context, 1,intent, 0);
		showNotification(context,contentIntent,title,msg);
	}


	private final void showNotification(Context context, PendingIntent contentIntent, String title,String msg) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher,
				title, System.currentTimeMillis());
		notification.setLatestEventInfo(context, title,msg,	contentIntent);
		notification.defaults = Notification.DEFAULT_ALL;
		// FLAG_AUTO_CANCEL removes the notification when it is tapped, and DEFAULT_ALL adds the
		// default sound, vibration and lights.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(1, notification);
	}

}
