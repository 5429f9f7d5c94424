/*
 * Base for list adapters that keeps the Context and a LayoutInflater made from it; the no-argument
 * constructor leaves both null.
 */
package com.welrivo.carduola.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

public abstract class BaseCarduolaAdapter extends BaseAdapter{

	protected LayoutInflater inflater;

	protected Context context;

	public BaseCarduolaAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public BaseCarduolaAdapter() {
		super();
	}
	
}
