/*
 * Builds the settings screen: a switch for downloading high-definition images, plus rows that open
 * the login-password, gesture-password reset and profile screens. The switch state lives in flag,
 * which is loaded from Config at creation. updateButtonUI mirrors flag into the button image and
 * the downloader, and writes it back to Config only when asked. The account rows first check the
 * login state and send a logged-out user to LoginActivity instead.
 */
package com.welrivo.carduola;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.welrivo.carduola.common.Config;
import com.welrivo.carduola.service.impl.CarduolaService;

import java.text.DecimalFormat;

public final class MoreSettingsActivity extends BaseActivity
{
    ImageButton bntView;
    /**
     * 高清图片下载开关状态
     */
    boolean              flag;

    final DecimalFormat  mFormat = new DecimalFormat("#0.00");


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_more_settings);
        bntView=(ImageButton)this.findViewById(R.id.bnt_download_toggle);
        // Loaded before updateButtonUI so the first drawn image matches the stored setting.
        flag = Config.getDownloadHD();
        
        // Passing false re-applies the stored value without writing it back on every creation.
        updateButtonUI(false);
        
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    /**
     * 更改按钮的状态
     */
    private void updateButtonUI(boolean save)
    {

        // Both branches push flag to the downloader whatever save is, so the downloader follows
        // the button even on the initial, unsaved call.
        if (flag) {
            bntView.setBackgroundResource(R.drawable.ic_bnt_on);
            if(save){
                Config.setHighDefitioin(true);
            }
            this.mService.getDownloader().setDownloadHDImage(true);

        }
        else {
        	bntView.setBackgroundResource(R.drawable.ic_bnt_off);
            if(save){
                Config.setHighDefitioin(false);
            }
            this.mService.getDownloader().setDownloadHDImage(false);
        }

    }
    
   
    public void buttonOnclick(View v)
    {
        switch (v.getId())
        {
            case R.id.bnt_more_back:
                finish();
                break;
            case R.id.rl_update_loginpwd:
            	// A logged-out user gets the login screen and returns early, so the target screen
            	// is never opened.
            	if(!this.mService.isLogin()){
            		ToLogin();
            		return;
            	}
                startActivity(new Intent(MoreSettingsActivity.this, UpdateLoginPwdActivity.class));
                break;
            case R.id.rl_update_paypwd:
            	if(!this.mService.isLogin()){
            		ToLogin();
            		return;
            	}
            	// Confirming clears the saved gesture password with an empty string, turns
            	// auto-login off and resets the login member. Only then does it open LoginActivity
            	// through the home activity, with extras _success 1 and _back 2.
            	new AlertDialog.Builder(this).setTitle(R.string.dialog_title).setIcon(
                        R.drawable.ic_launcher_small).setMessage(R.string.label_tab5_reset_gesture_pwd).setPositiveButton(
                        R.string.bnt_yes, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                mAsscessDatabase.saveSudokuPwd("");
                                
                                mAsscessDatabase.setAutoLogin(Config.AUTO_LOGIN_OFF);
                                CarduolaService.getCarduolaService().getLoginMember().reset();
                                Intent i = new Intent();
                                i.setClass(getHomeActivity().getCurrentActivity(), LoginActivity.class);
                                i.putExtra("_success", 1);
                                i.putExtra("_back", 2);
                                getHomeActivity().startActivity(i);
                            }
                        }).setNegativeButton(R.string.bnt_cancel, new DialogInterface.OnClickListener()
                {
                    // The cancel button only closes the dialog and leaves every stored value as it
                    // was.
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                }).create().show();

                break;
            case R.id.rl_settings_usermange:
            	if(!this.mService.isLogin()){
            		ToLogin();
            		return;
            	}
            	
            	HomeActivity.startActivity(MoreUserManageActivity.class);
                break;
           case R.id.bnt_download_toggle:
           	   // The state is flipped first, so updateButtonUI(true) saves the new value rather
           	   // than the old one.
           	   flag = !flag;
           	   updateButtonUI(true);
                break;
        }
    }
    
    /**
     * Opens the login screen with no extras, unlike the gesture reset path, which passes _success
     * and _back.
     */
    public void ToLogin(){
    	Intent intent = new Intent();
         intent.setClass(mContext, LoginActivity.class);
         startActivity(intent);
    }
}
