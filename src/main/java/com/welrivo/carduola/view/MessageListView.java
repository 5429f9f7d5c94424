/*
 * A list of messages backed by a MessageAdapter created in the constructor. Messages arrive only
 * through loadMessageType, and the clear, reload and next-page hooks do nothing. A tap opens the
 * message detail screen, and a long press switches the pressed row into its remove mode.
 */
package com.welrivo.carduola.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.welrivo.carduola.MessageDetailActivity;
import com.welrivo.carduola.model.MessageInfo;
import com.welrivo.carduola.service.impl.CarduolaService;

import java.util.ArrayList;

/**
 * 消息ListView
 *
 */
public final class MessageListView extends BaseCarduolaListView implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	MessageAdapter adapter;

	public MessageListView(Context context) {
		this(context, null);
	}

	public MessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		adapter = new MessageAdapter(context);
		setAdapter(adapter);
		uniteListView(this);
		setOnItemClickListener(this);
		setOnItemLongClickListener(this);
		setIdleState();
	}

	
	public void loadMessageType(ArrayList<MessageInfo> list) {
		adapter.loadMessageList(list);
	}

	@Override
	public void onClear() {
	}

	@Override
	public void onReload() {
		
	}

	@Override
	protected void onLoadNextPage() {
	}

	public void setRemoveListener(MessageAdapter.IRemoveListener l) {
		adapter.setRemoveListener(l);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MessageInfo info = adapter.getItem(position);
		// The chosen message is handed over through the shared service; the intent itself carries
		// no extras.
		CarduolaService.getCarduolaService().setMessageInfo(info);
		mContext.startActivity(new Intent(mContext, MessageDetailActivity.class));
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Every other row gets clearMode first, then the pressed row gets chooseMode, and the
		// redraw shows the edit layout for each row whose mode is not 0. Returning true consumes
		// the press, so no item click follows it.
		adapter.clearMode(position);
		MessageInfo msg = adapter.getItem(position);
		msg.chooseMode();
		adapter.notifyDataSetChanged();
		return true;
	}
}
