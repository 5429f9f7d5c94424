/*
 * Lets the user set a gesture pattern by drawing it twice. Drawings from SudokuPwdView reach
 * doVertify through PwdHandler. doVertify keeps the first drawing in firstPwd if it is at least
 * four characters long, then compares the next drawing against it. A match is saved through
 * saveSudokuPwd and confirmed with a dialog that returns PWD_SETCODE_OK; a mismatch starts over.
 * Leaving through the back key or the back button asks for confirmation, then turns auto-login
 * off, resets the login member and returns PWD_SETCODE_FAIL.
 */
package com.welrivo.carduola;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welrivo.carduola.common.AccessDatabase;
import com.welrivo.carduola.common.Config;
import com.welrivo.carduola.exception.ExceptionHandler;
import com.welrivo.carduola.model.AppConfig;
import com.welrivo.carduola.service.impl.CarduolaService;
import com.welrivo.carduola.view.SudokuPwdView;

/**
 * 图形密码设置界面
 * 
 */
public final class GraphPwdSetActivity extends BaseActivity {

	Button  bnt_continue;

	final AppConfig config = AccessDatabase.getAccessDatabase().getAppConfig();

	
	/**
	 * Result codes given to setResult: OK from the success dialog, FAIL from the exit dialog.
	 */
	public static final int PWD_SETCODE_OK = 1;        //密码设置成功
	public static final int PWD_SETCODE_FAIL = 2;      //密码设置失败

	/**
	 * Null while waiting for a first drawing; holds the first valid drawing until the second
	 * arrives and is cleared again on a mismatch.
	 */
	private String firstPwd;               //第一次密码

	private SudokuPwdView mPwdView;  // 图形密码界面
	private TextView    mTipView;          // 提示信息


	/** 图形密码Handler **/
	private final Handler PwdHandler = new Handler() 
	{

		// Overrides dispatchMessage, so posted Runnables never run. Only
		// SudokuPwdView.INPUT_SUCCESS triggers the check, then the grid is cleared.
		@Override
		public void dispatchMessage(Message msg) {
			String strPwd;

			switch (msg.what) 
			{
				case SudokuPwdView.INPUT_SUCCESS:// 密码绘制完毕
	
					strPwd = (String) msg.obj;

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
		//设置未捕获异常的处理器
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.layout_apply_pwd_set);

		InitView();
	}

	private void InitView() 
	{
		BitmapDrawable bgBmp = new BitmapDrawable(BitmapFactory.decodeResource(
				   getResources(), R.drawable.suku_bg));
            bgBmp.setTileModeX(Shader.TileMode.REPEAT);
            bgBmp.setTileModeY(Shader.TileMode.REPEAT);
		getWindow().setBackgroundDrawable(bgBmp);
		
		mPwdView = (SudokuPwdView) findViewById(R.id.graph_pwd_view);
		// Each finished drawing reaches PwdHandler as an INPUT_SUCCESS message carrying the
		// pattern string.
		mPwdView.setDispatch(PwdHandler);

		mTipView = (TextView) findViewById(R.id.tip_view);

		mTipView.setText("绘制密码图案");
	}

    public void buttonOnclick(View v) 
    {
    	int id = v.getId();
    	
      switch(id)
      {
      case R.id.bnt_graphpwd_back:
    	  doExit();
    	  break;
      default:
    	  break;
      }
      
    }
	/**
	 * The back key opens the exit dialog, and the method returns false for every key, BACK
	 * included.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doExit();
		}
		return false;
	}
	
	public void doExit() {
		
		new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_title)
				.setIcon(R.drawable.ic_launcher_small)
				.setMessage("如果取消安全密码设置将退出登录,是否确定取消？")
				.setPositiveButton(R.string.bnt_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								
								// Auto-login is turned off and the member reset before FAIL is
								// returned, so cancelling the setup also ends the login.
								mAsscessDatabase.setAutoLogin(Config.AUTO_LOGIN_OFF);
								CarduolaService.getCarduolaService().getLoginMember().reset();

								setResult(PWD_SETCODE_FAIL);
								finish();

							}
						})
				.setNegativeButton(R.string.bnt_cancel,
						new DialogInterface.OnClickListener() {
							// Empty listener: cancel only closes the dialog and drawing can go on.
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();
	}
	// 显示成功消息
	private final void showSucessDialog(String message) 
	{
		// Unlike the exit dialog this one stays cancelable; only the confirm button sets
		// PWD_SETCODE_OK and finishes.
		new AlertDialog.Builder(this).setTitle(R.string.dialog_title).setIcon(
				R.drawable.ic_launcher_small).setMessage(message)
				.setPositiveButton(R.string.bnt_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which)
							{

								setResult(PWD_SETCODE_OK);
								
								finish();
							}
						}).create().show();
	}
	
	private void doVertify(String strPwd) 
	{
		// Example: drawing "1234" stores it here, and a second "1234" saves it; a second "1235"
		// clears firstPwd, so the next drawing counts as a first one.
		if (firstPwd != null) 
		{// 第二次绘制
			if (strPwd.equals(firstPwd)) 
			{
				// The pattern is stored only after two matching drawings.
				mAsscessDatabase.saveSudokuPwd(strPwd);

				showSucessDialog("安全密码设置成功");
			} 
			else 
			{
				//回到第一步重新绘制
				firstPwd = null;
				mTipView.setTextColor(Color.rgb(0xc0, 0x00, 0x00));
				mTipView.setText("两次密码绘制不一致,请重新绘制密码图形");
			}
		} 
		else 
		{// 第一次绘制

			// 密码太短
			if (strPwd.length() < 4) {

				// A three-character drawing is refused here and firstPwd stays null, so the next
				// drawing is again treated as the first.
				mTipView.setTextColor(Color.rgb(0xc0, 0x00, 0x00));
				mTipView.setText("密码长度不能小于4位,请重新绘制密码图形");
				return;
			}

			// 保存第一次密码
			firstPwd = strPwd;
			// The tip goes back to white after any earlier red error text.
			mTipView.setTextColor(Color.WHITE);
			mTipView.setText("请再次绘制密码图形");
		}
	}
}
