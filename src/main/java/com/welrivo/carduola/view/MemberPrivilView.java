/*
 * Shows a member's privileges as a vertical stack of text rows inside privil_group. SetPrivil
 * parses a JSON array string into strings, removes the current rows, and inflates one
 * member_privilege_item row per string, each with a small top margin.
 */
package com.welrivo.carduola.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrivo.carduola.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MemberPrivilView extends LinearLayout {

	protected Context mContext;
	LayoutInflater mInflater;

	LinearLayout privilGroup;

	protected Handler mHandler = new Handler();

	public MemberPrivilView(Context context) {
		this(context, null);
	}

	public MemberPrivilView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mInflater.inflate(R.layout.member_privilege, this);
		privilGroup = (LinearLayout) findViewById(R.id.privil_group);
	}

	public void SetPrivil(String strPrivil) {

		// A null or empty string returns at once and leaves the rows already shown untouched, so
		// only non-empty input replaces them.
		if (strPrivil != null && !strPrivil.isEmpty()) {
			ArrayList<String> privilList = new ArrayList<String>();
			try {

				JSONArray jsonArray = new JSONArray(strPrivil);
				for (int i = 0; i < jsonArray.length(); i++) {
					privilList.add(jsonArray.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			privilGroup.removeAllViews();

			for (int k = 0; k < privilList.size(); k++) {
				LinearLayout privil_item = (LinearLayout) mInflater.inflate(R.layout.member_privilege_item, null);

				TextView privil_txt = (TextView) privil_item.findViewById(R.id.txt_privil_content);
				privil_txt.setText(privilList.get(k));

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// The 6 is passed straight to setMargins, so it is in pixels, not dp.
				lp.setMargins(0, 6, 0, 0);
				privil_item.setLayoutParams(lp);
				privilGroup.addView(privil_item);
			}
		}
	}

}
