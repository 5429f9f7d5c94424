/*
 * Handles push broadcasts by switching on the integer "action" extra. For 10001, a byte-array
 * payload is parsed as JSON into a MessageInfo that is marked NEW, stamped with the current
 * formatted date and re-broadcast within the app. If parsing fails, a status-bar notification is
 * shown instead. For 10002, the received client id is handed to the service's bindPush. 10004 is
 * only logged.
 */
package com.welrivo.carduola.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welrivo.carduola.R;
import com.welrivo.carduola.common.CarduolaUtil;
import com.welrivo.carduola.debug.Debug;
import com.welrivo.carduola.model.MessageInfo;
import com.welrivo.carduola.service.impl.CarduolaService;

import org.json.JSONObject;

/**
 * 个推消息类
 */
public final class GexinSdkMsgReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		// getInt returns 0 when "action" is absent, which falls to the default case.
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				// Decodes with the platform default charset.
				String data = new String(payload);
				// Every key is read with getString/getInt, so one missing field such as MsgUrl
				// throws. No broadcast is sent in that case, and the user sees the error
				// notification.
				try {
					JSONObject json = new JSONObject(data);
					MessageInfo msg = new MessageInfo();
					msg.setMsgGuid(json.getString("MsgGuid"));
					msg.setMsgType(json.getInt("MsgType"));
					msg.setMsgTitle(json.getString("MsgTitle"));
					msg.setMsgContent(json.getString("MsgContent"));
					msg.setMsgUrl(json.getString("MsgUrl"));
					msg.setMsgStatus(MessageInfo.Status.NEW);
					msg.setMsgDate(CarduolaUtil.getformatDate());

					Intent msgIntent = new Intent();
					// Listeners match this action and read the MessageInfo under "_obj".
					msgIntent.setAction("com.welrivo.carduola.msg");
					msgIntent.putExtra("_obj", msg);
					context.sendBroadcast(msgIntent);
				} catch (Exception e) {
					Debug.LOGD("Got Payload:" + data);
					showNotification(context, intent, "消息转换错误,请联系卡多拉.");
				}
			}
			break;
		case 10002:
			// 获取ClientID(CID)
			// 第三方应用需要将CID上传到第三方服务器，并且将当前用户帐号和CID进行关联，以便日后通过用户帐号查找CID进行消息推送
			String cid = bundle.getString("clientid");
			if (cid != null) {
				Debug.LOGD(cid);
				// Hands the id to the shared service, which binds the current user to it for later
				// pushes.
				CarduolaService.getCarduolaService().bindPush(cid);
			}

			break;
		case 10004:
			String cell = bundle.getString("cell");
			// 获取的别名绑定结果
			Debug.LOGD("BIND_CELL_STATUS:" + cell);

			break;
		default:
			break;
		}
	}

	/**
	 * 在通知栏显示消息
	 * 
	 * @param context
	 * @param intent
	 * @param message
	 */
	private void showNotification(Context context, Intent intent, String message) {

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		CharSequence title = "卡多拉消息提示";
		// 点击该通知后要启动的服务
		PendingIntent contentIntent = PendingIntent.getService(context, 1,
				intent, 0);
		Notification notification = new Notification(
				R.drawable.ic_launcher, // 通知图标
				title, // 状态栏上显现的提示文字
				System.currentTimeMillis() // 发出通知的时间
		);

		notification.setLatestEventInfo(context, title, // 通知的标题
				message, // 通知的内容
				contentIntent);
		// 添加铃声、闪光灯，震动效果
		notification.defaults = Notification.DEFAULT_ALL;
		// FLAG_AUTO_CANCEL removes the notification when it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// A fixed id of 1 means each new error notification replaces the previous one.
		nm.notify(1, notification);

	}
}
