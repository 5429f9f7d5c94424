/*
 * Lets the user pick one of two sexes for the login member. The current choice is kept in sex as 1
 * or 2 and shown by swapping the two check icons. Submit writes the choice into the member object
 * as a string and closes the screen. Back and cancel close without touching the member.
 */
package com.welrivo.carduola;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.welrivo.carduola.model.Member;
import com.welrivo.carduola.service.impl.CarduolaService;

public class MoreSexActitivy extends BaseActivity
{

    ImageButton img_man, img_woman;
    int sex=0;
    /**
     * Read when the activity is constructed, before onCreate, from the service's current login
     * member.
     */
    Member mMember = CarduolaService.getCarduolaService().getLoginMember();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tab_more_sex);
        initView();

    }

    private void initView()
    {
        img_man = (ImageButton) findViewById(R.id.img_man);
        img_woman = (ImageButton) findViewById(R.id.img_woman);
        // With no member neither icon is marked checked, and sex stays 0.
        if (mMember != null)
        {
            // Any value other than "1" or "2" falls back to man. For example, a stored "0" shows
            // man checked and sets sex to 1.
            if (mMember.getSex().equals("1"))
            {
                setManChecked();
            }
            else if(mMember.getSex().equals("2")){
            	setWomanChecked();
            }else{
            	setManChecked();
            }
        }
    }
    
    public void buttonOnclick(View v)
    {

        switch (v.getId())
        {
            case R.id.bnt_more_back:
                finish();
                break;
            case R.id.rl_setting_man:
                setManChecked();
                break;
            case R.id.rl_setting_woman:
                setWomanChecked();
                break;
            case R.id.bnt_sex_submit:
                // Concatenating with "" turns the int into "1" or "2", the same strings initView
                // compares against.
                mMember.setSex(sex+"");
                finish();
                break;
            case R.id.bnt_sex_cancel:
                finish();
                break;

        }
    }
    
    private void setManChecked()
    {
        img_man.setBackgroundResource(R.drawable.icon_sex_checked);
        img_woman.setBackgroundResource(R.drawable.icon_sex_default);
        // sex always follows the icon just marked checked, so submit saves what the user sees.
        sex = 1;
    }
    private void setWomanChecked()
    {
        img_woman.setBackgroundResource(R.drawable.icon_sex_checked);
        img_man.setBackgroundResource(R.drawable.icon_sex_default);
        sex = 2;
    }



}
