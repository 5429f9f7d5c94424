package com.welrivo.carduola.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrivo.carduola.R;

/**
 * 分享界面: shows what will be shared (extras title, text, imagePath or notif_icon) and offers the
 * platforms; the chosen platform is reached through Android's share chooser (短信 through an SMS to
 * the extra address).
 */
public class ShareAllGird extends Activity {
	private String title;
	private String text;
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menber_cartd_share);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		text = intent.getStringExtra("text");
		address = intent.getStringExtra("address");
		((TextView) findViewById(R.id.txt_share_title)).setText(title);
		((TextView) findViewById(R.id.card_share_text)).setText(text);
		ImageView image = (ImageView) findViewById(R.id.img_share);
		String imagePath = intent.getStringExtra("imagePath");
		Bitmap bitmap = imagePath == null || imagePath.length() == 0 ? null : BitmapFactory.decodeFile(imagePath);
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else {
			image.setImageResource(intent.getIntExtra("notif_icon", R.drawable.ic_launcher));
		}
	}

	public void buttonOnclick(View v) {
		Intent send;
		switch (v.getId()) {
		case R.id.card_share_msg:
			send = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + address));
			send.putExtra("sms_body", text);
			break;
		case R.id.card_share_sina:
		case R.id.card_share_tencent:
		case R.id.card_share_qzone:
		case R.id.card_share_weixin:
			send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_SUBJECT, title);
			send.putExtra(Intent.EXTRA_TEXT, text);
			break;
		default:
			finish();
			return;
		}
		startActivity(Intent.createChooser(send, ((TextView) v).getText()));
		finish();
	}
}
