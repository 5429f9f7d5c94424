/*
 * Starts a store search from typed text, from a grid of preset terms, or from speech, and every
 * path ends in ToStoreList, which opens StoreListActivity in name mode. Voice search uses a speech
 * recognizer when some activity can handle one. Otherwise it offers to fetch a voice APK through
 * DownloadManager and keeps the download id in the default SharedPreferences under DL_ID. A
 * receiver, registered at most once and unregistered in onDestroy, checks that download whenever a
 * download completes and starts the package installer on success.
 */
package com.welrivo.carduola;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.welrivo.carduola.service.ICarduolaDefine;
import com.welrivo.carduola.view.SearchButtonAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchStoreActivity extends BaseActivity {

	/**
	 * Preference key for the enqueued download id; while it is present, tapping again checks that
	 * download instead of starting a new one.
	 */
	private static final String DL_ID = "GoogleVoiceId";

	/**
	 * 搜索按钮的宫格排列列表
	 */
	private GridView grid_searchlist;
	
	EditText sercher_store;
	/**
	 * These terms fill the grid in this order, and ItemClickListener indexes this array by grid
	 * position, so both must stay aligned.
	 */
	private String[] search_names = { "KFC", "万达广场", "麦当劳", "免费办理", "看电影",
			"美利达", "背包客", "餐饮美食" };
	private ArrayList<String> search_list;
	private DownloadManager downloadManager;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_store);
		InitView();
	}

	private void InitView() {
		sercher_store = (EditText) findViewById(R.id.edit_sercher_store);
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		grid_searchlist= (GridView) findViewById(R.id.grid_searchlist);
		search_list = new ArrayList<String>();
		for (int i = 0; i < search_names.length; i++) {
			search_list.add(search_names[i]);
		}
		
		SearchButtonAdapter saImageItems = new SearchButtonAdapter(this);
        saImageItems.onReload(search_list);
        grid_searchlist.setAdapter(saImageItems);
		
	}

	

	

	public void buttonOnclick(View v) {
		

		switch (v.getId()) {
		case R.id.bnt_search_back:
			hideVirtualKeyPad(this, sercher_store);
			finish();

			break;
		case R.id.bnt_search:
			String storeName = sercher_store.getEditableText().toString()
					.trim();
			// A blank entry after trimming shows the hint and opens nothing.
			if (storeName.equals("")) {// 空值时提示输入
				showMessageDialog(getString(R.string.bnt_search_hint));
				break;
			}
			ToStoreList(storeName);
			break;
		case R.id.img_voice_search:
			PackageManager pm = getPackageManager();  
			// With flags 0 this lists every activity that can take a speech-recognition intent,
			// and an empty list sends the user to the download offer.
			List<ResolveInfo> activities = pm.queryIntentActivities(  
			        new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);  
			if (activities.size() != 0) {  
			    Speech();  
			} else {  
			   DownLoadVoice();
			}  
			
			break;

		}

	}

	private void Speech() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

		// Specify voice recognition mode to utilize the language model.
		// EXTRA_LANGUAGE_MODEL (required)
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

		// Specify a prompt to display to the user when recognizing.
		// EXTRA_PROMPT (optional)
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "说出您要查询的会员卡名称");

		// Start the activity, the intent will be populated with the speech
		// text.
		startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
	}

	private void DownLoadVoice() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_title)
				.setIcon(R.drawable.ic_launcher_small)
				.setMessage(getString(R.string.label_GoogleVoice))
				.setPositiveButton(R.string.bnt_yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								// Without a stored id, external storage must be mounted. An
								// existing file is installed at once; otherwise the APK is
								// enqueued over Wi-Fi or mobile data, never while roaming, and the
								// returned id is stored.
								if (!prefs.contains(DL_ID)) {
									// 检查是否存在SD卡
									boolean sdCardExist = Environment
											.getExternalStorageState().equals(
													android.os.Environment.MEDIA_MOUNTED);
									if (sdCardExist) {

														// Must match the destination given at
														// setDestinationInExternalPublicDir and the path in
														// install(), so the existence check and the
														// installer find the downloaded file.
														String relativePath="/download/GoogleVoice.apk";
														String sdCardPath = Environment
																.getExternalStorageDirectory() 
																+ relativePath;
														
														File file = new File(sdCardPath);
														boolean exist = file.exists();
														if(exist)
															install();
														else{
														String url = "http://downloads.example/apk/GoogleVoice_V2.apk";
														Uri resource = Uri
																.parse(url);
														DownloadManager.Request request = new DownloadManager.Request(
																resource);

														request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
																| DownloadManager.Request.NETWORK_MOBILE);
														request.setAllowedOverRoaming(false);

														// if exists, point to
														// the extension type
														MimeTypeMap mimeTypeMap = MimeTypeMap
																.getSingleton();
														String mimeString = mimeTypeMap
																.getMimeTypeFromExtension(MimeTypeMap
																		.getFileExtensionFromUrl(url));
														request.setMimeType(mimeString);

														request.setShowRunningNotification(true);
														request.setVisibleInDownloadsUi(true);
														request.setDestinationInExternalPublicDir("/download/", "GoogleVoice.apk");

														// set the title
														request.setTitle("GoogleVoice");

														// finally, enqueue the
														// request
														long id = downloadManager
																.enqueue(request);

														prefs.edit()
																.putLong(DL_ID,
																		id)
																.commit();
														}

									} else {
										showMessageToast("未安装内存卡，无法下载GoogleVoice");
										// Returning here also skips registering the receiver.
										return;
									}
								} else {
									queryDownloadStatus();
								}
								

								// The flag keeps repeated taps from registering twice and tells
								// onDestroy whether there is anything to unregister.
								if (!receiverRegistered) {
									registerReceiver(
											receiver,
											new IntentFilter(
													DownloadManager.ACTION_DOWNLOAD_COMPLETE));
									receiverRegistered = true;
								}

							}
						}).setNegativeButton(R.string.bnt_cancel, null)
				.create().show();

	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// The broadcast's own id is not checked, so any completed download triggers a look at
			// the id stored in prefs.
			queryDownloadStatus();
		}
	};
	private boolean receiverRegistered;

	@Override
	protected void onDestroy() {
		if (receiverRegistered)
			unregisterReceiver(receiver);
		super.onDestroy();
	}

	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

	/**
	 * Handle the results from the recognition activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			// Fill the list view with the strings the recognizer thought it
			// could have heard
			ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

			// Only the first match, the recognizer's most likely result, is searched.
			if (matches.size() > 0) {
				String storeName =  matches.get(0);
				ToStoreList(storeName);
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void queryDownloadStatus() {

		DownloadManager.Query query = new DownloadManager.Query();
		// The filter uses the stored id, or 0 when none is stored.
		query.setFilterById(prefs.getLong(DL_ID, 0));
		Cursor c = downloadManager.query(query);
		if (c.moveToFirst()) {

			int status = c.getInt(c
					.getColumnIndex(DownloadManager.COLUMN_STATUS));
			// Paused, pending and running states wait for the next broadcast or tap. On failure
			// the download is removed and every preference is cleared, not only DL_ID, so the next
			// tap starts a fresh download.
			switch (status) {
			case DownloadManager.STATUS_PAUSED:
			case DownloadManager.STATUS_PENDING:
			case DownloadManager.STATUS_RUNNING:

				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				// 下载完成安装APK
				install();

				break;
			case DownloadManager.STATUS_FAILED:
				downloadManager.remove(prefs.getLong(DL_ID, 0));
				prefs.edit().clear().commit();
				break;
			case ICarduolaDefine.MSG_SESSION_TOKEN_TIME_OUT:
				showMessageDialog("验证过期，重新登录");
				break;
			default:
				break;
			}
		}
		// Closed whether or not a row was found.
		c.close();
	}

	private void install() {
		String relativePath="/download/GoogleVoice.apk";
		String sdCardPath = Environment
				.getExternalStorageDirectory() 
				+ relativePath;
		// 安装程序
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Gives the file URI the package-archive MIME type so the system installer opens it.
		intent.setDataAndType(
				Uri.fromFile(new File(sdCardPath)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	private void ToStoreList(String storeName){
		Intent intent = new Intent(SearchStoreActivity.this,
				StoreListActivity.class);// 跳转到商户列表页面
		// list_Type set to NAME tells StoreListActivity to read the search term from the NAME
		// extra.
		intent.putExtra(StoreListActivity.list_Type,
				StoreListActivity.NAME);
		intent.putExtra(StoreListActivity.NAME, storeName);
		startActivity(intent);
	}
	/**
	 * Copies the tapped preset into the search box without starting a search.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {  
        /** 
         * 点击搜索项时填入搜索框
         */  
        public void onItemClick(AdapterView<?> parent, View view, int position,  
                long id) {  
            sercher_store.setText(search_names[position]);
        }  
          
    }  

}
