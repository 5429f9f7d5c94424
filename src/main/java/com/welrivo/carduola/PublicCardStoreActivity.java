/*
 * Shows the stores that accept the service's current member card, which is read from mService when
 * the instance is built. InitView clears the card's cached store list before onReload so the list
 * view loads it again, and it titles the screen with the card type name.
 */
package com.welrivo.carduola;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrivo.carduola.model.MemberCard;
import com.welrivo.carduola.view.PublicCardStoreListView;

public class PublicCardStoreActivity extends BaseActivity {

	ProgressBar mDialogProgress;
	PublicCardStoreListView list_publiccardstore;
	
	TextView cardname;
	final MemberCard card = mService.getCurrentMemberCard();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publiccard_stores_list);
        InitView();
    }

	private void InitView(){
		
		list_publiccardstore = (PublicCardStoreListView) findViewById(R.id.list_publiccardstore);
		cardname = (TextView) findViewById(R.id.txt_cardname);
		mDialogProgress = (ProgressBar) findViewById(R.id.wait_progress_bar);
		list_publiccardstore.setDialogProgress(mDialogProgress);
		
		if(card!=null)
			card.getCard_publicStores().clear();
		// Runs even when there is no current card, and only the clearing and the title depend on
		// it.
		list_publiccardstore.onReload();
		
		if(card!=null)
			cardname.setText(card.getCardTypeName());
		
		
		
	}
	
	public void buttonOnclick(View v) {


		switch(v.getId()){
		case R.id.bnt_publiccard_back:
			finish();
			break;
		default:
			break;
		}

	}

}
