/*
 * Handles QR scans. decodeSuccess sends each decoded text one way by its prefix: a store card
 * lookup, a bill query, a refund-bill query, the browser, or a dialog that shows the raw text.
 * Server replies come back through mHandler. It forwards to MemberCardDetailActivity or
 * BillDetailActivity, or shows an error, and each forward finishes the scanner.
 */
package com.welrivo.carduola;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.model.BillData;
import com.welrivo.carduola.model.Member;
import com.welrivo.carduola.model.MemberCard;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.service.WebResponse;
import com.welrivo.carduola.service.impl.CarduolaService;

public final class Tab3Activity extends CaptureActivity{

	/**
	 * Set in onCreate to the application context. decodeSuccess uses it for the beep, so it must
	 * be set first.
	 */
	protected Context mContext;
	ProgressDialog mDialog;
	private String mQRCode;
	private final String CARDUOLA_STORE_GUID = "store.";
	private final String CARDUOLA_BILL_GUID = "bill.";
	private final String CARDUOLA_REFUNDD_GUID = "refundcard.";
	private final String CARDUOLA_URL = "http:";
	/**
	 * Once a scan is accepted, later decodes are ignored until message MSG_SESSION_TOKEN_TIME_OUT clears this flag.
	 */
	private boolean mSuccess = false;
	/**
	 * One instance is reused for every scan that falls back to a card-type lookup; only its type
	 * guid is set.
	 */
	private final MemberCard mCard = new MemberCard();
	CarduolaService mService = CarduolaService.getCarduolaService();
	private final Member mMember = CarduolaService.getCarduolaService().getLoginMember();
	private final CarduolaHandler mHandler = new CarduolaHandler(this) {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case WebResponse.MSG_REQUEST_START:
				// Creates the progress dialog the first time and reuses it after that.
				if (mDialog == null)
					mDialog = ProgressDialog.show(Tab3Activity.this, "",
							"正在查询", false, false);
				if (!mDialog.isShowing())
					mDialog.show();
				break;
			case WebResponse.MSG_REQUEST_END:
				if (mDialog != null && mDialog.isShowing())
					mDialog.dismiss();
				break;
			case MSG_QUERY_MEMBER_CARD_INFO_SUCCESS:
			{
				MemberCard card = (MemberCard)msg.obj;
				forwardMemcard(card);
			}
			break;
			
			case MSG_QUERY_MEMBER_CARD_INFO_FAILED:
				Toast.makeText(Tab3Activity.this.mContext, getString(R.string.label_scan_faild), Toast.LENGTH_SHORT).show();
				break;				
			case MSG_BILL_QUERY_CARDLIST_SUCCESS:
			{
				BillData bd = (BillData) msg.obj;
				BillDetailActivity.setBillData(bd);
				// Both bill replies reach forwardBillPay; only the type string differs
				// ("_pay_bill" here, "_refund_card_bill" for refunds).
				forwardBillPay("_pay_bill");
			}
			break;
			
			case MSG_BILL_QUERY_CARDLIST_FAILED:
			{
				Result result = (Result)msg.obj;
				showBillResult(result.getValue());
			}
			break;
			
			case MSG_BILL_REFUND_CARDLIST_SUCCESS:
			{
				BillData bd = (BillData) msg.obj;  
				BillDetailActivity.setBillData(bd); 
				forwardBillPay("_refund_card_bill");
			}
			break;
			
			case MSG_BILL_REFUND_CARDLIST_FAILED:
			{
				Result result = (Result)msg.obj;
				showBillResult(result.getValue());
			}
			break;
		
			case MSG_SESSION_TOKEN_TIME_OUT:
				// Falls through to default, so the base handler also receives this message after
				// the flag is cleared.
				mSuccess = false;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
	}

	@Override
	protected void decodeSuccess(com.google.zxing.Result rawResult) {
		mQRCode = rawResult.getText();
		// A null text or a scan that was already accepted is ignored.
		if ((mQRCode != null) && (!mSuccess)) {
			mSuccess = true;
			MediaPlayer mp = MediaPlayer.create(mContext, R.raw.beep);		
			mp.start();
			if (mQRCode.startsWith(CARDUOLA_STORE_GUID)) {
				// The prefix is stripped: "store.17" gives type guid "17".
				String cardTypeGuid = mQRCode.substring(CARDUOLA_STORE_GUID.length());
				MemberCard cardApplied = null;
				
				// already login and has bound this mem card?
				if (mService.isLogin())
					cardApplied = mService.getLoginMember().getMemberCardByType(cardTypeGuid);
				
				if (cardApplied != null){
					mService.setCurrentMemberCard(cardApplied);
					mService.queryMemberCardInfo(cardApplied, new WebResponse(mHandler));
				}else{
					mCard.setCardTypeGuid(cardTypeGuid);
					mService.getCardTypeInfo(mCard, new WebResponse(mHandler));
				}
			}
			else if (mQRCode.startsWith(CARDUOLA_BILL_GUID)) {				
				// If the user is not logged in, login starts on the current activity and the
				// scanner closes without querying.
				if (!mService.isLogin()){
					LoginManager.getLoginManager().doLogin(HomeActivity.getActivityManager().getCurrentActivity());
					finish();
				}
				else
					mService.queryBillInfoByMember(mQRCode.substring(CARDUOLA_BILL_GUID.length()), new WebResponse(mHandler));
			}
			else if (mQRCode.startsWith(CARDUOLA_URL)) {	
				Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(mQRCode));
				// Pinned to the stock browser component where the device has it; otherwise the
				// system chooses.
				it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
				if (getPackageManager().resolveActivity(it, 0) == null)
					it.setComponent(null);
				startActivity(it);
				finish();
			}
			else if (mQRCode.startsWith(CARDUOLA_REFUNDD_GUID)){
				if (!mService.isLogin()){
					LoginManager.getLoginManager().doLogin(HomeActivity.getActivityManager().getCurrentActivity());
					finish();
				}else{
					mService.queryBillInfoByRefundBill(mQRCode.substring(CARDUOLA_REFUNDD_GUID.length()), new WebResponse(mHandler)); 
				}
			}
			else{
				// The dialog is built on the activity from HomeActivity.getActivityManager(), not
				// on this one, which finishes right after show.
				Activity curActivity = HomeActivity.getActivityManager();
				AlertDialog dlg = new AlertDialog.Builder(curActivity)
				.setIcon(R.drawable.ic_launcher_small)
	    		.setTitle(R.string.dialog_title)
	    		.setMessage(mQRCode)
	    		.setNegativeButton(R.string.bnt_close,
	    		new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    		}})
	    		.create();
	    		dlg.show();
				finish();
			}
			
		}
	}
	
	private void forwardBillPay(String billtype){
		Activity curActivity = HomeActivity.getActivityManager();
		Intent intent = new Intent();	
		intent.setClass(curActivity, BillDetailActivity.class);
		// Carries the full scanned text with its prefix. For "bill.42" the query got "42", but
		// this extra is "bill.42".
		intent.putExtra("_bill_id", this.mQRCode);
		intent.putExtra("_bill_type", billtype);
		startActivity(intent);	
		finish();
	}
	
	private void forwardMemcard(MemberCard card) {
		CarduolaService.getCarduolaService().setCurrentMemberCard(card);
		
		Intent intent = new Intent();
		// Tells MemberCardDetailActivity that it was opened from a scan.
		intent.putExtra("_s_mode", "_scan");
		intent.setClass(this, MemberCardDetailActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void showBillResult(String msg) {
		AlertDialog dlg = new AlertDialog.Builder(this)
		.setIcon(R.drawable.ic_launcher_small)
		.setTitle(R.string.dialog_title)
		.setMessage(msg)
		.setNegativeButton(R.string.bnt_close,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Closing the error dialog also closes the scanner.
						Tab3Activity.this.finish();
					}
				}).create();
		dlg.show();
	}
	
}
