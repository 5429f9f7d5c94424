/*
 * Linear layout that inflates layout_billist into itself. It gives its bill_left and bill_right
 * image views backgrounds made from their bitmaps, repeated vertically so the side strips fill the
 * height of the list. mHandler is bound to the looper of the thread that builds the view.
 */
package com.welrivo.carduola.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrivo.carduola.R;

public class BillListFrame extends LinearLayout {

	protected Context mContext;

	protected Handler mHandler = new Handler();

	public BillListFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.layout_billist, this);
		// 背景
		ImageView view1 = (ImageView) this.findViewById(R.id.bill_left);
		BitmapDrawable bg1 = new BitmapDrawable(BitmapFactory.decodeResource(
				this.getResources(), R.drawable.ic_billlist_left));
		// Only the Y tile mode is set, so the bitmap repeats down the strip while the horizontal
		// mode keeps its default.
		bg1.setTileModeY(Shader.TileMode.REPEAT);
		view1.setBackgroundDrawable(bg1);
		ImageView view2 = (ImageView) this.findViewById(R.id.bill_right);
		BitmapDrawable bg2 = new BitmapDrawable(BitmapFactory.decodeResource(
				this.getResources(), R.drawable.ic_billlist_right));
		bg2.setTileModeY(Shader.TileMode.REPEAT);
		view2.setBackgroundDrawable(bg2);
	}

	public BillListFrame(Context context) {
		// Views created in code get a null attribute set and so no XML attributes.
		this(context, null);
	}

}
