/*
 * Shows the messages tab. On each resume it asks the server for unread messages and at once lists
 * what the local database holds. When the server replies with success, the fetched messages are
 * saved and the list reloads from the database. A broadcast with action
 * com.welrivo.carduola.msg.update also reloads the list, and removing an item deletes it from the
 * database.
 */
package com.welrivo.carduola;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.model.MessageInfo;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.service.WebResponse;
import com.welrivo.carduola.view.MessageAdapter;
import com.welrivo.carduola.view.MessageListView;

import java.util.ArrayList;

public final class Tab4Activity extends BaseActivity {
	MessageListView listView;
	final static String TAG = "Tab4Activity";
	BroadcastReceiver receiver;
	/**
	 * Passed to queryNotReadMessage in onResume; refreshServerMessage reads it back on
	 * MSG_NOT_READ_SUCCESS.
	 */
	final ArrayList<MessageInfo> notReadList = new ArrayList<MessageInfo>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tab_message_layout);
        listView = (MessageListView)this.findViewById(R.id.msg_list);
        
        IntentFilter filter = new IntentFilter(); 
        filter.addAction("com.welrivo.carduola.msg.update");
        receiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {					
				onReload();
			}        	
        };
        // Registered here and unregistered in onDestroy, so it lasts for the whole life of the
        // activity.
        registerReceiver(receiver, filter);
        listView.setRemoveListener(new MessageAdapter.IRemoveListener(){
			public boolean onRemove(MessageInfo messageInfo) {
				boolean result = false;
				// A null item is not deleted and reports false.
				if (messageInfo != null){
					mAsscessDatabase.deleteObject(messageInfo);
					result = true;
				}
				return result;
			}
        });
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	this.unregisterReceiver(receiver);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	//get not-read messages from server first
    	notReadList.clear();
    	// The list loads from the local database right away. It loads again after message
    	// MSG_NOT_READ_SUCCESS arrives and the server results are saved.
    	mService.queryNotReadMessage(notReadList, new WebResponse(mHandler));
    	
    	//reload the messages stored in the local db
    	onReload(); 	
    }
    
    private void refreshServerMessage(){
    	if (notReadList.size() > 0){
        	// The items are copied into an Object list because saveObjectList takes
        	// ArrayList<Object>, which an ArrayList<MessageInfo> cannot be passed as.
        	final ArrayList<Object> infoList = new ArrayList<Object>();
        	for (MessageInfo messageInfo : notReadList)
        		infoList.add(messageInfo);	
        	mAsscessDatabase.saveObjectList(infoList);
        	infoList.clear();
        	// Cleared so the same results are not saved again by a later success.
        	notReadList.clear();
    	}
    	// Reloads even when nothing new arrived.
    	onReload();
    }
    
    private void onReload(){
   		ArrayList<MessageInfo> list = mAsscessDatabase.queryAllMessageInfoList();
   		int msgCount = 0;
   		// Counts messages whose status is 1: statuses 1, 0, 1 give 2.
   		for (MessageInfo msg : list)
   			if (msg.getMsgStatus() == 1)
   				++msgCount;
        updateMessageNumber(msgCount);
        listView.loadMessageType(list);
    }
    
	@Override
	protected 	CarduolaHandler getMessageHandler(){
	       return new CarduolaHandler(this){ 		
		       @Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MSG_NOT_READ_SUCCESS:
		    			refreshServerMessage();
						break;
					case MSG_NOT_READ_FAILED:
					{
						Result result = (Result)msg.obj;
						// A failure is only logged; the locally loaded list stays as it is.
						Log.d(TAG, result.getValue());
					}					
						break;
					default:
						super.handleMessage(msg);
						break;
					}
				}
         };
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// As in the market tab, every key is reported unhandled without calling super.
		return false;
	}

}
