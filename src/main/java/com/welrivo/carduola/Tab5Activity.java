/*
 * Shows the member's account page. On each resume it reads the saved city and, if logged in,
 * chains two service queries through mHandler: integral balance first, then integral exchange.
 * Only the second reply fills the name, balance, integral, birthday and last-trade texts from the
 * logged-in member. When not logged in, the texts are set to 未登录 instead. Row taps go through
 * buttonOnclick, which sends logged-out users to the login screen for most member rows and
 * otherwise opens the matching page.
 */
package com.welrivo.carduola;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.common.WorkflowManager;
import com.welrivo.carduola.model.AppConfig;
import com.welrivo.carduola.model.Member;
import com.welrivo.carduola.model.MemberCard;
import com.welrivo.carduola.service.WebResponse;

/**
 * 我的界面
 */
public class Tab5Activity extends BaseActivity {
	TextView bnt_more_back;
	TextView tab5_title; //标题
	TextView LoginName;  //用户名
	TextView Balance;  //账户余额
	TextView Integral; //用户积分
	TextView integral_exchange; //积分兑换
	TextView tradeTime; //交易时间
	TextView change_title;
	TextView birthday;  //生日优惠
	TextView holiday;   //节日优惠
	TextView present_city; //当前城市
	/**
	 * Shared by the exchange and recharge rows; each of them sets its target class on it right
	 * before starting it.
	 */
	Intent intent = new Intent();
	/**
	 * Assigned in onResume only while logged in; the handler's exchange query and SetTextValue
	 * both read it.
	 */
	Member mLogin;
	String birth = "";
	ImageView share;// 二维码邀请		
	ProgressBar mDialogProgress;
	MemberCard card = mService.getCurrentMemberCard();
	String menberbirth;
	AppConfig config;
	RelativeLayout more_type3;
	Bitmap mCardBitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_more_layout);
		// 更改activity标记
		WorkflowManager.pushActivity(this);
		// 初始化控件
		InitView();
	
	}
	
	// 初始化控件
	private void InitView() {
		bnt_more_back =(TextView)findViewById(R.id.bnt_more_back);
		tab5_title =(TextView)findViewById(R.id.txt_tab5_title);
		LoginName = (TextView) findViewById(R.id.txt_login_name);
		Balance = (TextView) findViewById(R.id.txt_balance);
		integral_exchange = (TextView) findViewById(R.id.txt_integral_exchange);
		tradeTime = (TextView) findViewById(R.id.txt_trade_lastTime);
		Integral = (TextView) findViewById(R.id.txt_integral);
		change_title = (TextView) findViewById(R.id.txt_manage_title);
		present_city = (TextView)findViewById(R.id.txt_present_city);
		share = (ImageView)findViewById(R.id.img_share);
		birthday = (TextView)findViewById(R.id.txt_birth_discount);
		holiday  = (TextView)findViewById(R.id.txt_holiday_discount);
		mDialogProgress = (ProgressBar)findViewById(R.id.wait_progress_bar);
		
		more_type3 = (RelativeLayout)findViewById(R.id.more_type3);
		///--个人账户处理
		Bundle bundle = this.getIntent().getExtras();
        if (bundle!= null){
        	boolean bnt = bundle.getBoolean("Personal");
        	if(bnt){
        		tab5_title.setText("个人账户");
        		more_type3.setVisibility(View.GONE);
        		bnt_more_back.setVisibility(View.VISIBLE);
        	}
        }
}
	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so a city picked on another page shows on return; the
		// handler's exchange query later takes its city code from here.
		config = mAsscessDatabase.getAppConfig();
	
		present_city.setText(config.getPresentCity());
		
		if (mService.isLogin()) {
			mLogin =mService.getLoginMember();
			// Starts a two-step load: the MSG_MEMBER_QUERY_INTEGRAL_SUCCESS reply sends the exchange query, and only the
			// MSG_QUERY_INTEGRAL_EXCHANGE_SUCCESS reply fills the texts through SetTextValue. mLogin and config must already
			// be set when those replies arrive.
			mService.queryIntegralBalance(mLogin.getSessionToken(),mLogin, new WebResponse(mHandler));
			
		} else {
			Log.i("tab5",LoginName.getText().toString());
			LoginName.setText("未登录");
			change_title.setText("登录");
			integral_exchange.setText("未登录");
			tradeTime.setText("未登录");
			birthday.setText("未登录");
			holiday.setText("未登录");

		}

	}

	/**
	 * Copies fields of mLogin into the texts; it is reached only from the
	 * MSG_QUERY_INTEGRAL_EXCHANGE_SUCCESS reply, so both queries have returned by then.
	 */
	private void SetTextValue() {
		try {
			LoginName.setText(mLogin.getLoginName());
			integral_exchange.setText("余额："+"¥"+mLogin.getIntegral_Exchange());
			
			Balance.setText(String.valueOf(mLogin.getAccountBalance()));
			Integral.setText(mLogin.getIntegral() + "分");
			String lasttime = mLogin.getLastPayTime();
			 
           //生日优惠
            birth	=mLogin.getBirthday();

			//如果用户没有登记生日
			if(birth.length()<6 ){
				// A birthday shorter than six characters counts as not set. An empty value
				// therefore shows 未设置, while a full date string is shown as stored.
				birthday.setText("未设置");
			}else{
				birthday.setText(birth);
			}
             //节日优惠
           	holiday.setText("");
			
			// checkString from the base class decides whether the last payment time is shown; when
			// it rejects the value, 无 is shown instead.
			if (checkString(lasttime)) {
				tradeTime.setText(lasttime);
			} else {
				tradeTime.setText("无");//最后一次交易时间
			}

			change_title.setText(this.getString(R.string.label_tab5_change));
		} catch (Exception e) {
			
		}
	
	}


	// 处理函数
	public void buttonOnclick(View v) {
		// For member rows, a logged-out user goes to ToLogin and the break skips the target page;
		// the settings, city, help and about rows open without any login check.
		switch (v.getId()) {
		case R.id.bnt_more_back:
			finish();
			break;
		//用户修改
		case R.id.rl_more_userchange://登录修改
			ToLogin(true); 
			break;
		//分享
		case R.id.rl_usershare://二维码
			if (!mService.isLogin()){
				ToLogin(true); 
				break;
			}
			Intent share =new Intent(Tab5Activity.this,Tab5_InviteActivity.class);
	
			startActivity(share);
			
			break;
		//积分兑换
		case R.id.rl_integral_exchange:
			
			if (!mService.isLogin()){
				ToLogin(true); 
				break;
			}
			intent.setClass(this, Tab5_ExchangeActivity.class);
			startActivity(intent);

			
			break;
		//消费记录
		case R.id.rl_payrecord:
			if (!mService.isLogin()){
				ToLogin(true); 
				break;
			}
			HomeActivity.startActivity(MorePayRecordActivity.class);
			break;
			
		//生日优惠	
		case R.id.birth_discounts:
			if (!mService.isLogin()){
				ToLogin(true); 
				break;
			}
            
		    // Uses the same six-character rule as SetTextValue: with no usable birthday, a dialog
		    // offers to open MoreUserManageActivity; otherwise the birthday discount page opens.
		    if(mLogin.getBirthday().length()<6){
		    	//如果还没有登记生日信息，给出提示
		    	new AlertDialog.Builder(this)
			  		.setTitle(R.string.dialog_title)
			  		.setIcon(R.drawable.ic_launcher_small)
			  		.setMessage(getString(R.string.msg_nobirthinfo))
			  		.setPositiveButton(R.string.bnt_yes, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(Tab5Activity.this,MoreUserManageActivity.class));
						}
			  		})
			  		.create().show();
		    	
		    }else{
		    	 Intent intent = new Intent();
		 	     intent.setClass(this, MoreBirthDiscountActivity.class);
		 	     startActivity(intent);
		    }
		    
		    break;	
		    
		case R.id.holiday_specials:
			if (!mService.isLogin()){
				ToLogin(true); 
				break;
			}
			startActivity(new Intent(Tab5Activity.this,MoreHolidaySpecial.class));
		    break;
			
		//个人资产
		case R.id.rl_balance:
			if (!mService.isLogin()){
				ToLogin(true); 
				break;
			}
			WorkflowManager.clearWorkflow();
			intent.setClass(this, Recharge1Activity.class);
			startActivity(intent);
			
			break;
			
		//积分
		case R.id.rl_integral:
			
			// The integral row opens no page of its own; it only sends logged-out users to login.
			if (!mService.isLogin()) {
			ToLogin(true); 
		}
			break;
			
			
		//问题反馈	
     	case R.id.rl_feedback:
			if (!mService.isLogin()){
				ToLogin(true); 
				break;
			}
			getHomeActivity().pushActivity(MoreFeedbackActivity.class);
			break;
		case R.id.rl_settings:// 设置
			HomeActivity.startActivity(MoreSettingsActivity.class);
			break;
			//当前城市
		case R.id.rl_chargecity:
			HomeActivity.startActivity(PresentCityActivity.class);
			break;
		case R.id.rl_usehelp://使用帮助		
			     
			Intent it = new Intent(this, MoreCardProtocolActivity.class);
			// Passes type usehelp to the card protocol page opened for the help row.
			it.putExtra("type", "usehelp");
			startActivity(it);

			break;	
		case R.id.rl_about://关于
			getHomeActivity().pushActivity(MoreAboutCarduolaActivity.class);
			break;
			
		default:
			
		}
		
	}
	



	@Override
	protected CarduolaHandler getMessageHandler() {
		// Replies from the WebResponse objects built with mHandler arrive here; codes not listed
		// fall through to CarduolaHandler's handleMessage.
		return new CarduolaHandler(this) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				
				//查询积分余额成功
				case MSG_MEMBER_QUERY_INTEGRAL_SUCCESS:
					

					// Second step of the chain. It relies on config and mLogin, both assigned in
					// onResume before the first query was sent.
					mService.queeyIntegralExchange(config.getCityCode(),mLogin, new WebResponse(mHandler));
					
					break;
					
				case MSG_QUERY_INTEGRAL_EXCHANGE_SUCCESS:// 查询积分兑换成功
					
					SetTextValue();
					break;
				
				// Start and end messages bracket each request, so the progress bar is visible only
				// while a query is running.
				case WebResponse.MSG_REQUEST_START:// 显示进度条
					if(mDialogProgress!=null){
						mDialogProgress.setVisibility(View.VISIBLE);
						}
					break;

				case WebResponse.MSG_REQUEST_END:// 隐藏进度条
					if(mDialogProgress!=null){
						mDialogProgress.setVisibility(View.INVISIBLE);
						}
					break;
				
				// Only the balance-query failure shows a dialog here; other codes, including any
				// exchange failure, go to the base handler.
				case MSG_MEMBER_QUERY_INTEGRAL_FAILED:// 查询积分及余额失败
					showMessageDialog("获取积分及余额信息失败");
					break;
					
				default:
					super.handleMessage(msg);
				}
			}
		};
	}
	
		/**
		 * Opens LoginActivity with the extra _success set to 5; every caller in this page passes
		 * true.
		 */
		public void ToLogin(boolean change) {
			Intent intent = new Intent();

			intent.setClass(mContext, LoginActivity.class);
			intent.putExtra("_success", 5);
			startActivity(intent);
		}

}
