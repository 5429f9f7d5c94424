/*
 * Single shared helper that shows a not-logged-in dialog. The positive button opens LoginActivity
 * from the given context, and the negative button just closes the dialog.
 */
package com.welrivo.carduola;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public final class LoginManager {

	private static LoginManager	_instance;
	private static AlertDialog loginDialog;
	
	private LoginManager() {
	}
	
	public static LoginManager getLoginManager()
	{
		// The instance is created on the first call and returned on every later call.
		if(_instance==null) {_instance = new LoginManager();}		
		return _instance;
	}
	
	/**
	 * The same context builds the dialog and starts LoginActivity, so it must be able to show a
	 * dialog.
	 */
	public void doLogin(final Context context) {
		AlertDialog loginDialog = new AlertDialog.Builder(context)
		.setTitle(R.string.dialog_title)
		.setMessage(R.string.label_not_login)
		.setIcon(R.drawable.ic_launcher_small)
		.setPositiveButton(R.string.bnt_go_login, new DialogInterface.OnClickListener() {				
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				context.startActivity(intent);
			}
		})
		.setNegativeButton(R.string.bnt_ask_later, new DialogInterface.OnClickListener() {			
			// The empty listener only lets the button close the dialog without doing anything
			// else.
			public void onClick(DialogInterface dialog, int which) {

			}
		}).create();
		loginDialog.show();
	}
}
