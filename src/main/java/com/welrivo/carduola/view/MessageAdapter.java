/*
 * Binds a list of MessageInfo items to message_item_layout rows and handles their remove buttons.
 * Each row shows an icon chosen by message type and a title coloured by status. When the message's
 * mode is 0 it shows the normal layout with a short date; otherwise it shows the edit layout with
 * a remove button. The list is set by loadMessageList. A tap on a remove button asks the
 * registered IRemoveListener, and only a true answer drops the message and redraws.
 */
package com.welrivo.carduola.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrivo.carduola.R;
import com.welrivo.carduola.common.CarduolaUtil;
import com.welrivo.carduola.model.MessageInfo;

import java.util.ArrayList;

/**
 * 消息List的Adapter
 * 
 * 
 */
public final class MessageAdapter extends BaseCarduolaAdapter implements View.OnClickListener {

	/**
	 * Held by reference, so it is the very list object passed to loadMessageList. It is null until
	 * the first non-null load, and getCount and getItem treat that as empty.
	 */
	private ArrayList<MessageInfo> list;
	private IRemoveListener mRemoveListener;

	public MessageAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public MessageInfo getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	/**
	 * The boolean result decides whether the adapter also removes the message from its own list.
	 */
	public static interface IRemoveListener {
		public boolean onRemove(MessageInfo msg);
	}

	public void setRemoveListener(IRemoveListener l) {
		mRemoveListener = l;
	}

	/**
	 * Calls clearMode on every message except the one at position, which is left as it is, so the
	 * caller can then change that row alone.
	 */
	protected void clearMode(int position) {
		int size = list.size();
		for (int index = 0; index < size; index++) {
			MessageInfo msg = list.get(index);
			if (position != index) {
				msg.clearMode();
			}
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MessageInfo msg = getItem(position);
		int type = msg.getMsgType();

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_item_layout, null);
		}

		View normaLayout = convertView.findViewById(R.id.right_normal_layout);
		View eidtLayout = convertView.findViewById(R.id.right_edit_layout);

		View icon = convertView.findViewById(R.id.msg_icon);
		TextView title = (TextView) convertView.findViewById(R.id.msg_title);
		TextView content = (TextView) convertView.findViewById(R.id.msg_content);
		TextView date = (TextView) convertView.findViewById(R.id.msg_date);

		// 根据不同类型将ico替换
		if (type == 1) {
			icon.setBackgroundResource(R.drawable.ic_msg_system);
		} else if (type == 2) {
			icon.setBackgroundResource(R.drawable.ic_msg_bill);
		} else if (type == 3) {
			icon.setBackgroundResource(R.drawable.ic_msg_charge);
		} else if (type == 4) {
			icon.setBackgroundResource(R.drawable.ic_msg_preferential);
		}

		// 状态为1时标题黑色，否则灰色
		if (msg.getMsgStatus() == 1) {
			title.setTextColor(Color.BLACK);
		} else {
			title.setTextColor(Color.rgb(128, 128, 128));
		}

		title.setText(msg.getMsgTitle());
		content.setText(msg.getMsgContent());

		// 根据不同状态加载不同布局
		if (msg.getMode() == 0) {
			normaLayout.setVisibility(View.VISIBLE);
			eidtLayout.setVisibility(View.GONE);

			date.setText(CarduolaUtil.toShortTime(msg.getMsgDate()));
		} else {
			normaLayout.setVisibility(View.GONE);
			eidtLayout.setVisibility(View.VISIBLE);

			View bnt = eidtLayout.findViewById(R.id.bnt_remove);

			// The message rides on the button's tag, so the single onClick shared by all rows
			// knows which message the tapped button belongs to.
			bnt.setTag(msg);
			bnt.setOnClickListener(this);
		}

		return convertView;
	}

	public void loadMessageList(ArrayList<MessageInfo> ls){
		// A null list is ignored and the previous list stays shown.
		if(ls != null){
			list = ls;
			notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (mRemoveListener != null) {
			MessageInfo msg = (MessageInfo)v.getTag();
			if (mRemoveListener.onRemove(msg)) {
				list.remove(msg);
				notifyDataSetChanged();
			}
		}
	}
}
