/*
 * Second recharge step: takes the amount string from the intent and lets the user pick a payment
 * option, marking it with a check image. Confirming needs a positive amount and payType 1 before
 * alipay builds the payment string from the order info, the signature and the sign type, then logs
 * it. Options 3 and 4 only show a "not yet available" dialog.
 */
package com.welrivo.carduola;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.common.WorkflowManager;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public final class Recharge2Activity extends BaseActivity {
	public static final String KEY_MONEY = "_money";
	private static final int PAY_TYPE_ZHIFUBAO = 1;
	private static final int PAY_TYPE_ZHIFUBAO_WEB = 2;
	/**
	 * There are four check images, but setCheck only ever toggles the first two.
	 */
	ImageView[] img_check = new ImageView[4];
	float money;

	int payType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge2);
		WorkflowManager.pushActivity(this);
		// Stays 0 when the intent has no extras, so confirming shows the amount error.
		money = 0;
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			String _money = extra.getString(KEY_MONEY);
			money = Float.parseFloat(_money);
		}

		InitView();
	}

	private void InitView() {
		img_check[0] = (ImageView) findViewById(R.id.img_checked_1);
		img_check[1] = (ImageView) findViewById(R.id.img_checked_2);
		img_check[2] = (ImageView) findViewById(R.id.img_checked_3);
		img_check[3] = (ImageView) findViewById(R.id.img_checked_4);
	}

	private void setCheck(int index) {
		// The index is 1-based. After the decrement, 0 selects PAY_TYPE_ZHIFUBAO and 1 selects
		// PAY_TYPE_ZHIFUBAO_WEB, and only the matching image stays visible; for example
		// setCheck(2) sets payType to 2, shows img_check[1] and hides img_check[0].
		if (index > 2) {
			showMessageDialog("该支付方式尚未开通");
			return;
		}
		index--;
		for (int i = 0, j = 2; i < j; i++) {
			if ((index == 0))
				payType = PAY_TYPE_ZHIFUBAO;
			if ((index == 1))
				payType = PAY_TYPE_ZHIFUBAO_WEB;
			if (i == index)
				img_check[i].setVisibility(View.VISIBLE);
			else
				img_check[i].setVisibility(View.GONE);
		}
	}

	public void buttonOnclick(View v) {
		switch (v.getId()) {
		case R.id.bnt_recharge_back:
			finish();

			break;
		case R.id.recharge_type1:
			setCheck(1);
			break;
		case R.id.recharge_alipay_web:
			setCheck(2);
			break;
		case R.id.recharge_type2:
			setCheck(3);
			break;
		case R.id.recharge_type3:
			setCheck(4);
			break;
		case R.id.bnt_recharg_money:
			if(money<=0)
			{
				showMessageDialog(getString(R.string.label_input_money_error));
				return;
			}
			// payType starts at 0, so confirming does nothing until option 1 is picked, and option
			// 2's value of 2 also skips this call.
			if (payType == 1) {
				alipay(money);
			}

			break;
		}

	}

	@Override
	protected CarduolaHandler getMessageHandler() {
		return new CarduolaHandler(this){

			@Override
			public void handleMessage(Message msg) {
				// 本页面不处理消息
			}
			
		};
	}

	private void alipay(float money) {
		try {
			String orderInfo = getOrderInfo("卡多拉充值", "卡多拉充值", money);
			String sign_type = getSignType();
			String strsign = sign(sign_type, orderInfo);
			Log.v("sign:", strsign);
			// The one-argument encode uses the platform default charset.
			strsign = URLEncoder.encode(strsign);

			// Produces orderInfo&sign="<encoded signature>"&sign_type="RSA", because getSignType
			// already returns a complete key="value" fragment.
			final String payInfo = orderInfo + "&sign=" + "\"" + strsign + "\""
					+ "&" + getSignType();
			Log.v("orderInfo:", payInfo);
		} catch (Exception e) {
			Toast.makeText(mContext, "失败", Toast.LENGTH_SHORT).show();
		}
	}

	private boolean checkInfo() {
		return true;
	}

	/**
	 * get the out_trade_no for an order.
	 */
	String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String strKey = format.format(date);

		Random r = new Random();
		// Ten MMddHHmmss digits followed by a random int, which may carry a minus sign, then cut
		// to 15 characters; for example a random 123456789 keeps its first five digits.
		strKey = strKey + r.nextInt();
		strKey = strKey.substring(0, 15);
		return strKey;
	}

	/**
	 * sign the order info.
	 * 
	 * @param signType
	 *            签名方式
	 * @param content
	 *            待签名订单信息
	 * @return 签名，当前总为空
	 */
	private String sign(String signType, String content) {
		return "";
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * get the characet which we use
	 * 
	 */
	String getCharset() {
		return "charset=\"utf-8\"";
	};

	private String getOrderInfo(String subject, String body, float price) {
		StringBuilder orderInfo = new StringBuilder();
		return orderInfo.toString();
	}

}
