/*
 * Checks a drawn gesture pattern against the logged-in member's stored pattern, which onCreate
 * decrypts once with a key built from the member's guid. SudokuPwdView reports each finished
 * drawing through PwdHandler to doVertify. On a match, the pay check returns PWD_RESULT_CHECKOK at
 * once. The timeout and unlock checks first log in again through two service requests, whose
 * replies reach the handler built in getMessageHandler. Five wrong drawings turn auto-login off,
 * clear the saved pattern and lead to showFailedDialog, which resets the member and returns
 * PWD_RESULT_CHECKFAIL. The check type read from the launching intent decides the tip text, the
 * screen that follows a failure and what the back key does.
 */
package com.welrivo.carduola;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.welrivo.carduola.common.AESEncrypt;
import com.welrivo.carduola.common.AccessDatabase;
import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.common.Config;
import com.welrivo.carduola.common.CarduolaUtil;
import com.welrivo.carduola.exception.ExceptionHandler;
import com.welrivo.carduola.model.AppConfig;
import com.welrivo.carduola.model.Member;
import com.welrivo.carduola.service.WebResponse;
import com.welrivo.carduola.service.impl.CarduolaService;
import com.welrivo.carduola.view.SudokuPwdView;

/**
 * 图形密码验证界面
 * 
 */
public final class GraphPwdActivity extends BaseActivity {

	public static final String KEY_PASSWORD = "_pwd";
	public static final String KEY_PHONE_NUMBER = "_phone";

	/**
	 * Intent extra read in onCreate; when the intent has no extras at all, the timeout type is
	 * used.
	 */
	public static final String PWD_CHECK_KEY = "_pwd_type";    //密码验证类型
	public static final int PWD_CHECK_TYPE_TIMEOUT = 1;        //会话过期类型
	public static final int PWD_CHECK_TYPE_PAY = 2;            //支付验证类型
	public static final int PWD_CHECK_TYPE_UNLOCK = 3;          //自动登录
	
	/**
	 * Result codes given to setResult: CHECKOK after a pay match or a successful re-login,
	 * CHECKFAIL once the failure dialog is confirmed.
	 */
	public static final int PWD_RESULT_CHECKOK = 4;            //密码验证成功
	public static final int PWD_RESULT_CHECKFAIL = 5;          //密码验证失败
	final AppConfig config = AccessDatabase.getAccessDatabase().getAppConfig();
	/**
	 * Read once when the activity is constructed; onCreate and InitView dereference it without a
	 * null check, so a login member must exist before this screen starts.
	 */
	private final Member mMember = CarduolaService.getCarduolaService().getLoginMember();// 获得登录用户信息

	/**
	 * With 5 allowed, the tip counts down 4, 3, 2, 1, 0, and the fifth miss triggers the lockout.
	 */
	private static final int MAX_INPUT = 5;        //手势密码可错误输入的次数

	private int   checkType;           // 密码验证类型
	private ProgressDialog mDialog;    //登录进度条

	private String mGraphPwd;          // 图形密码

	/**
	 * Not reset anywhere after onCreate, so misses add up for the whole life of the activity.
	 */
	private int inputCounter;          // 记录密码填错的次数

	private SudokuPwdView mPwdView;    // 图形密码界面
	private TextView   mTipView;       // 提示信息
	private TextView   mNameView;
	private TextView   mLoginView;
	private TextView   mAutoLoginView;


	/** 图形密码Handler **/
	private final Handler PwdHandler = new Handler() {

		// Overrides dispatchMessage, so Runnables posted to this handler are never run. Only
		// SudokuPwdView.INPUT_SUCCESS (drawing finished) is acted on.
		@Override
		public void dispatchMessage(Message msg) {
			String strPwd;

			switch (msg.what) {
			case SudokuPwdView.INPUT_SUCCESS:// 密码绘制完毕
				strPwd = (String) msg.obj;

				// The grid is cleared after every check, pass or fail, so the next drawing starts
				// empty.
				doVertify(strPwd);
				mPwdView.clearPassword();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_apply_pwd_check);
		//设置未捕获异常的处理器
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		Bundle bundle = this.getIntent().getExtras();

		if (bundle != null) {
			// getInt gives 0 when extras exist but lack this key; 0 matches no type, so InitView
			// shows the pay tip, doVertify returns CHECKOK without logging in, and onKeyDown
			// offers to quit.
			checkType = bundle.getInt(PWD_CHECK_KEY);
		} else {
			checkType = PWD_CHECK_TYPE_TIMEOUT;
		}

		// 获得保存的图形密码
		mGraphPwd = AESEncrypt.decrypt(CarduolaUtil.createKey(mMember.getGuid()), mMember
				.getSafePassword());

		// 判断图形密码是否有效
		if (mGraphPwd == null || mGraphPwd.isEmpty()) {
			// The dialog is non-cancelable but does not block, so onCreate still goes on to
			// InitView behind it.
			mMember.setSafePassword("");
			mAsscessDatabase.saveSudokuPwd("");
			showFailedDialog("无效安全密码");
		}

		InitView();

		// 初始化输入密码的次数
		inputCounter = 0;
	}

	private void InitView() 
	{
		// The background bitmap is tiled across the window in both directions instead of
		// stretched.
		BitmapDrawable bgBmp = new BitmapDrawable(BitmapFactory.decodeResource(
				   getResources(), R.drawable.suku_bg));
            bgBmp.setTileModeX(Shader.TileMode.REPEAT);
            bgBmp.setTileModeY(Shader.TileMode.REPEAT);
		getWindow().setBackgroundDrawable(bgBmp);
		mPwdView = (SudokuPwdView) findViewById(R.id.graph_pwd_view);
		// Each finished drawing arrives on PwdHandler as an INPUT_SUCCESS message carrying the
		// pattern string.
		mPwdView.setDispatch(PwdHandler);

		mTipView = (TextView) findViewById(R.id.tip_view);
    	mNameView = (TextView)findViewById(R.id.txt_name);
    	mLoginView = (TextView)findViewById(R.id.txt_login);
    	mAutoLoginView = (TextView)findViewById(R.id.txt_autologin);

		if (checkType == PWD_CHECK_TYPE_TIMEOUT) {
			mTipView.setText("当前会话已过期,请绘制密码图形解锁");
		} else if (checkType == PWD_CHECK_TYPE_UNLOCK) {
			// Only the unlock check shows the auto-login text view that buttonOnclick handles.
			mAutoLoginView.setVisibility(android.view.View.VISIBLE);
			mTipView.setText("请绘制密码图形解锁");
		} else {
			mTipView.setText("支付安全验证,请绘制密码图形");
		}

		if (mMember.getName() != null) {
	    	mNameView.setText(mMember.getName());
		} else {			
	    	// With no name, the label falls back to the member prefix plus the member number.
	    	mNameView.setText("会员" + mMember.getMemberNo());
		}
		
    	mLoginView.setText(mMember.getLoginName());
	}

	// 显示错误消息
	private final void showFailedDialog(String message) 
	{
		// Non-cancelable, so the only way out is the confirm button, which always clears the
		// member and ends this screen.
		new AlertDialog.Builder(this).setTitle(R.string.dialog_title).setIcon(
				R.drawable.ic_launcher_small).setMessage(message)
				.setPositiveButton(R.string.bnt_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 清空用户信息
								mService.getLoginMember().reset();
								// Unlock goes straight to HomeActivity; other types open
								// LoginActivity from the home activity's current screen, passing
								// BACK_TO_TAB_2 under "_back".
								if (checkType == PWD_CHECK_TYPE_UNLOCK) {
									startActivity(new Intent(mContext,
											HomeActivity.class));
								} else {
									Intent intent = new Intent();
									intent.setClass(getHomeActivity()
											.getCurrentActivity(),
											LoginActivity.class);
									intent.putExtra("_back", BACK_TO_TAB_2);
									getHomeActivity().startActivity(intent);
								}
								// Set before finish so the caller receives CHECKFAIL.
								setResult(PWD_RESULT_CHECKFAIL);	
								finish();

							}
						})

				.setCancelable(false).create().show();
	}

	private void doVertify(String strPwd) 
	{
		// If decryption gave null, equals returns false, so every drawing counts as a miss.
		if (strPwd.equals(mGraphPwd)) 
		{
			// 密码匹配
			if ((checkType == PWD_CHECK_TYPE_TIMEOUT) || (checkType == PWD_CHECK_TYPE_UNLOCK)) 
			{
				mTipView.setTextColor(Color.WHITE);
				mTipView.setText("正在登录...");
				// Starts the two-step re-login: this request's success reply carries a token that
				// the handler passes to loginByPhone. The progress dialog, the result and finish
				// all come from the handler.
				mService.loginRequest(mMember.getLoginName(), new WebResponse(mHandler));
			} else {
				// A pay check needs no server round trip; a match ends the screen with CHECKOK
				// right away.
				setResult(PWD_RESULT_CHECKOK);
				finish();
			}
		} 
		else 
		{// 密码不匹配

			inputCounter++;

			// 显示错误消息
			mTipView.setTextColor(Color.rgb(0xc0, 0x00, 0x00));
			// Example: after the second miss the tip shows 5 - 2 = 3 attempts left.
			mTipView.setText("密码输入错误,你还可以再输入" + (MAX_INPUT - inputCounter) + "次");

			// 密码错误达到限制，退出登录
			if (inputCounter >= MAX_INPUT) {
				// Auto-login is turned off and the stored pattern cleared before the dialog, so
				// both stay off whatever the user does next.
				mAsscessDatabase.setAutoLogin(Config.AUTO_LOGIN_OFF);
				mAsscessDatabase.saveSudokuPwd("");

				if (checkType == PWD_CHECK_TYPE_UNLOCK) {
					showFailedDialog("自动登陆失败");
				} else {
					showFailedDialog("您已连续密码输错超过5次,请重新登录");
				}
			}
		}
	}

    /**
     * 业务逻辑处理
     */
    @Override
    protected CarduolaHandler getMessageHandler() {
        // Receives the WebResponse messages from loginRequest and loginByPhone and drives the
        // progress dialog and the outcome of the re-login.
        return new CarduolaHandler(this) {
            @Override
            public void handleMessage(Message msg) {    
                mAsscessDatabase.getAppConfig();
                switch (msg.what) {
                case WebResponse.MSG_REQUEST_START:// 开始连接
                	// The progress dialog is created once and reused; a later start message just
                	// shows it again if it is hidden.
                	if(null == mDialog)
                	{
                		mDialog =  ProgressDialog.show(GraphPwdActivity.this,"",getString(R.string.label_wait_for_connect),false,false);
                	}

                	if(!mDialog.isShowing())
                	{
                		mDialog.show();
                	}
                    break;
                case MSG_MEMBER_LOGINREUEST_SUCCESS:// 获得令牌后按手机号登录
                    // The token from the first request is paired with the member's stored login
                    // name and password for the phone login.
                    String strToken = (String)msg.obj;
        			String phone = mMember.getLoginName();
        			String password= mMember.getPassword();
        			mService.loginByPhone(strToken,phone,password, new WebResponse(mHandler));            	
                	break;
                case MSG_MEMBER_LOGINREUEST_FAILED:// 登录失败
                case MSG_MEMBER_LOGIN_FAILED:
                    // Both failure codes share one path: hide the progress dialog, then end
                    // through showFailedDialog.
                    if(mDialog != null && mDialog.isShowing())
                    	mDialog.dismiss();
                    if (checkType == PWD_CHECK_TYPE_UNLOCK) {
                		showFailedDialog("自动登录失败");
                	} else {
                		showFailedDialog("登录失败,请重新登录");
                	}
                	break;
                case MSG_MEMBER_LOGIN_SUCCESS://登录成功

                    if(mDialog != null && mDialog.isShowing())
                    mDialog.dismiss();
                    // The member is saved before finishing; unlock also starts HomeActivity, and
                    // every type returns CHECKOK.
                    mAsscessDatabase.saveLoginMember(mService.getLoginMember());
        			if (checkType == PWD_CHECK_TYPE_UNLOCK) {
        				startActivity(new Intent(mContext, HomeActivity.class));
        			}
        			setResult(PWD_RESULT_CHECKOK);
        			finish();
                    break;
                default:
                    break;
                }
            	
            }
        };
    }
	/**
	 * Only BACK is consumed and answered with a confirm dialog; other keys return false without
	 * calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean actionDone = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (checkType == GraphPwdActivity.PWD_CHECK_TYPE_PAY) {
				ShowDialog("是否取消支付？");
			} else {
				ShowDialog(getString(R.string.quit_application));
			}
			actionDone = true;
		}

		return actionDone;
	}
	/**
	 * On confirm, a pay check just finishes without setting a result; other types finish and then
	 * shut the app down through exitApp. Cancel has no listener and only closes the dialog.
	 */
	private void ShowDialog(String msg) 
	{
		new AlertDialog.Builder(this).setTitle(R.string.dialog_title).setIcon(R.drawable.ic_launcher_small)
					.setMessage(msg)
					.setPositiveButton(R.string.bnt_yes,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									if (checkType == GraphPwdActivity.PWD_CHECK_TYPE_PAY) 
									{
										finish();
									} 
									else 
									{
										finish();
										HomeActivity.exitApp();
									}
								}
							})
					.setNegativeButton(R.string.bnt_cancel,null)
					.create().show();
	}

    public void buttonOnclick(View v) {
    	switch (v.getId()) {
    		case R.id.txt_autologin:
   				// Leaving the unlock screen this way drops the member and turns auto-login off
   				// before going home.
   				mService.getLoginMember().reset();
				mAsscessDatabase.setAutoLogin(Config.AUTO_LOGIN_OFF);
				startActivity(new Intent(mContext, HomeActivity.class));
				finish();
					break;
    		
    	default:
    		break;
    	}
    }
}
