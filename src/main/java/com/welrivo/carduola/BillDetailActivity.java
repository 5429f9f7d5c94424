/*
 * Shows one bill and lets the user pick a member card to settle it with. A payment bill lists
 * cards with the amount to pay and the balance, and a refund bill lists cards with the refundable
 * balance. The bill data is handed in beforehand through the static setBillData, while the intent
 * carries the bill id and type. Confirming opens GraphPwdActivity for a password check; on
 * success, onActivityResult sends a pay or refund request. Its progress and outcome come back to
 * the handler from getMessageHandler, which shows a result dialog on the home activity and closes
 * this screen. Card images come through the shared downloader, and handleBitmap draws the card
 * number onto each one.
 */
package com.welrivo.carduola;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.common.CarduolaUtil;
import com.welrivo.carduola.common.Config;
import com.welrivo.carduola.model.BillData;
import com.welrivo.carduola.model.MemberCard;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.service.IDownloader;
import com.welrivo.carduola.service.WebResponse;
import com.welrivo.carduola.view.BillListFrame;
import com.welrivo.carduola.view.BillPayInfoView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.android.framework.cache.IDownloaderCallback;
import org.android.framework.cache.ImageItem;

public final class BillDetailActivity extends BaseActivity implements IDownloaderCallback {
	/**
	 * Intent extra holding the bill id; only the text after its last dot is kept as guid.
	 */
	public static final String KEY_BILL_ID = "_bill_id";
	/**
	 * Intent extra whose value, PAY_BILL or REFUND_CARD_BILL, picks which card list is shown.
	 */
	public static final String KEY_BILL_TYPE = "_bill_type";
	public static final String PAY_BILL = "_pay_bill";
	public static final String REFUND_CARD_BILL = "_refund_card_bill";

	/**
	 * Request code for the password check started from the confirm button.
	 */
	private final int CHECK_PAY_PWD = 1;

	LinearLayout cardList;
	LinearLayout bill_bussinessInfo;
	TextView bill_time;
	TextView money;
	TextView describe;

	ProgressBar waitBar;
	ArrayList<ImageView> iconList = new ArrayList<ImageView>();
	/**
	 * One inflated row per card, in the same order as billData's list, so a row index is also the
	 * card's index in that list.
	 */
	ArrayList<View> cardViewList = new ArrayList<View>();
	/**
	 * -1 means no card is selected; the confirm button does nothing until a card is selected.
	 */
	private int mSelectCardIndex = -1;
	String guid;
	private String bill_type = "";
	/**
	 * Static, so it has to be set through setBillData before this activity starts, and it outlives
	 * the instance; both loaders return early while it is null.
	 */
	private static BillData billData;

	TextView bill_title;
	Button btn_confirm;
	TextView cardCountView;
	TextView bussinessView;

	/**
	 * Font sizes for the card number drawn on card images: the big size for cached bitmaps, the
	 * small size otherwise.
	 */
	final int bFontsize = Config.getBigFontSize();
	final int sFontSize = Config.getSmallFontSize();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_detail_layout);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String id = bundle.getString(KEY_BILL_ID);
			// Keeps the part after the last dot, so "bill.ab12" gives guid "ab12"; with no dot, or
			// a dot only at index 0, guid stays null and only a toast is shown.
			int pos = id.lastIndexOf(".");
			if (pos > 0) {
				guid = id.substring(pos + 1);
			} else {
				Toast.makeText(mContext, "ERROR: guid format is error", Toast.LENGTH_SHORT).show();
			}
			bill_type = bundle.getString(KEY_BILL_TYPE);
		}
		// Views have to be looked up before the loaders below write to them.
		initView();
		Resources res = getResources();
		int mCardIconWidth = res.getDimensionPixelSize(R.dimen.card_package_icon_width);
		int mCardIconHeight = res.getDimensionPixelSize(R.dimen.card_package_icon_height);

		Bitmap mBitmapDefautCard = null;
		if (mBitmapDefautCard == null) {
			mBitmapDefautCard = CarduolaUtil.createScalBitmap(getResources(), R.drawable.ic_default_card, mCardIconWidth,
					mCardIconHeight);
		}
		// bill_type starts as an empty string, so when the intent has no extras it matches neither
		// constant and no card rows are built.
		if (bill_type.equals(PAY_BILL)) {
			loadMemberCards();
		} else if (bill_type.equals(REFUND_CARD_BILL)) {
			loadRefundMemberCard();
		}

	}

	private void initView() {

		waitBar = (ProgressBar) findViewById(R.id.wait_progress_bar);
		BillListFrame billListFrame = (BillListFrame) findViewById(R.id.bill_frame);
		LinearLayout view = (LinearLayout) billListFrame.findViewById(R.id.list_content);
		// The bill content view is created in code and added to the frame's list_content
		// container. The card list and text fields are then found inside it, while the title and
		// the confirm button come from the activity layout.
		BillPayInfoView billPayInfoView = new BillPayInfoView(this);
		billPayInfoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setGravity(Gravity.CENTER);
		view.addView(billPayInfoView);

		cardList = (LinearLayout) billPayInfoView.findViewById(R.id.bill_card_list);
		bill_bussinessInfo = (LinearLayout) billPayInfoView.findViewById(R.id.ll_bill_bussiness);
		bill_title = (TextView) findViewById(R.id.txt_bill_title);
		describe = (TextView) billPayInfoView.findViewById(R.id.bill_descr);
		money = (TextView) billPayInfoView.findViewById(R.id.bill_money);
		bill_time = (TextView) billPayInfoView.findViewById(R.id.bill_time);
		cardCountView = (TextView) billPayInfoView.findViewById(R.id.bill_card_count);
		bussinessView = (TextView) billPayInfoView.findViewById(R.id.bill_bussiness);
		btn_confirm = (Button) findViewById(R.id.bnt_confirm_pay);

	}

	/**
	 * Call before starting this activity; the value also applies to any later instance until it is
	 * replaced.
	 */
	public static void setBillData(BillData bd) {
		billData = bd;
	}

	public void buttonOnclick(View view) {
		switch (view.getId()) {
		/*
		 * 按钮返回
		 */
		case R.id.bnt_bill_back:
			finish();
			break;
		/*
		 * 按钮买入
		 */
		case R.id.bnt_confirm_pay:

			// Proceeds only when a card is selected; the password screen's answer arrives in
			// onActivityResult under CHECK_PAY_PWD.
			if (mSelectCardIndex >= 0) {
				Intent it = new Intent(this, GraphPwdActivity.class);
				it.putExtra("_pwd_type", GraphPwdActivity.PWD_CHECK_TYPE_PAY);
				startActivityForResult(it, CHECK_PAY_PWD);
			}
			break;
		}
	}

	private void showBillResult(String result) {
		Activity curActivity = HomeActivity.getActivityManager();
		DialogInterface.OnClickListener bntReturnClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		};
		// Built on the home activity rather than on this one, because this activity finishes right
		// after showing the dialog; the close button only dismisses it.
		AlertDialog dlg = new AlertDialog.Builder(curActivity).setIcon(R.drawable.ic_launcher_small)
				.setTitle(R.string.dialog_title).setMessage(result)
				.setNegativeButton(R.string.bnt_close, bntReturnClick).create();
		dlg.show();
		finish();
	}

	@Override
	protected CarduolaHandler getMessageHandler() {
		// Shows the progress bar while each web request runs and turns the pay or refund outcome
		// into a result dialog; any other message goes to CarduolaHandler.
		return new CarduolaHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// web request started
				case WebResponse.MSG_REQUEST_START:
					if (waitBar != null) {
						waitBar.setVisibility(View.VISIBLE);
						waitBar.requestFocus();
					}
					break;
				// web request finished
				case WebResponse.MSG_REQUEST_END:
					if (waitBar != null) {
						waitBar.setVisibility(View.GONE);
					}
					break;
				// bill paid
				case MSG_BILL_QUERY_PAY_SUCCESS:
					showBillResult("结账成功！");
					break;
				// card refunded
				case MSG_BILL_REFUND_CARD_SUCCESS:
					// The selected index matches the row order of billData's list, so it finds the
					// refunded card, which is removed from the logged-in member's cards before the
					// result is shown.
					MemberCard del_card = billData.getList().get(mSelectCardIndex);
					mService.getLoginMember().removeCardInfo(del_card);
					showBillResult("退卡成功！");
					break;
				// payment or refund failed
				case MSG_BILL_QUERY_PAY_FAILED:
				case MSG_BILL_REFUND_CARD_FAILED:
					// On failure the message object carries a Result, and its value becomes the
					// dialog text.
					Result result = (Result) msg.obj;
					showBillResult(result.getValue());
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			}
		};
	}

	/**
	 * Fills the payment view with the bill text, amount, merchant name and current time, then
	 * builds one row per card showing its pay amount and balance, and selects the first card.
	 */
	private void loadMemberCards() {

		if (billData == null) {
			return;
		}

		ArrayList<MemberCard> cards;
		cardViewList.clear();
		View.OnClickListener btnlistener;
		int size;

		bill_bussinessInfo.setVisibility(View.VISIBLE);

		describe.setText(billData.getBillContent());
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Shows the time the screen was built, not a time taken from the bill.
		bill_time.setText(sDateFormat.format(new Date()));

		money.setText(billData.getBillMoney() + getString(R.string.label_account_money));
		bussinessView.setText(billData.getBussinessName());

		cards = billData.getList();
		// With no cards, no rows are built and mSelectCardIndex stays -1, so confirm does nothing.
		if (cards == null || cards.isEmpty()) {
			cardCountView.setText("您没有可以结账的会员卡,请先申请会员卡");
			return;
		}
		cardCountView.setText("您有" + cards.size() + "张会员卡可以结账，请选择...");
		cardList.removeAllViews();
		iconList.clear();
		IDownloader downloader = mService.getDownloader();
		size = cards.size();
		for (int i = 0; i < size; ++i) {

			final MemberCard card = cards.get(i);
			final int pos = i;
			// A 10-pixel blank view goes between rows, so cardList holds 2n-1 children for n cards
			// while cardViewList holds n.
			if (i > 0) {
				View emptyView = new View(this);
				cardList.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
			}
			View v = getLayoutInflater().inflate(R.layout.bill_member_card_layout, null);
			cardViewList.add(v);
			TextView nameText = (TextView) v.findViewById(R.id.bill_card_name);
			ImageView icon = (ImageView) v.findViewById(R.id.bill_card_image);
			icon.setTag(card);
			TextView payMoneyText = (TextView) v.findViewById(R.id.bill_card_money);
			TextView balanceText = (TextView) v.findViewById(R.id.bill_card_balance);
			String hdImgUrl = card.getCardImage();
			String lwImgUrl = card.getCardImageLow();
			// The card is passed as the item tag so that handleBitmap can find the card number to
			// draw.
			downloader.downloadBitmap(hdImgUrl, lwImgUrl, card, icon, R.drawable.ic_default_card, this, false);
			nameText.setText(card.getCardTypeName());

			// Count-based cards show the amounts cut to whole numbers of uses, for example 3.0
			// becomes 3次; other cards show the stored amount in 元.
			if (card.getPreferentialType() == MemberCard.PreferentialType.PreferentialTypeUseCount) {
				payMoneyText.setText("实付:" + card.getPayMoney().intValue() + "次");
				balanceText.setText("余额:" + card.getCardBalance().intValue() + "次");
			} else {
				payMoneyText.setText("实付:" + card.getPayMoney() + "元");
				balanceText.setText("余额:" + card.getCardBalance() + "元");
			}

			btnlistener = new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// pos is captured for each row, so a click selects that row's own card index.
					updateSelectCard(pos);
				}
			};
			v.setOnClickListener(btnlistener);
			icon.setOnClickListener(btnlistener);
			cardList.addView(v);
		}
		// Preselects the first card; because mSelectCardIndex starts at -1, the repeat check in
		// updateSelectCard lets this call through.
		updateSelectCard(0);
		cardList.invalidate();
	}

	/**
	 * Builds the rows the same way as loadMemberCards, but retitles the screen and the button for
	 * a refund, hides the merchant block and shows the refundable amount in the pay-money field.
	 */
	private void loadRefundMemberCard() {
		if (billData == null) {
			return;
		}

		ArrayList<MemberCard> cards;
		cardViewList.clear();
		View.OnClickListener btnlistener;
		int size;

		bill_title.setText("退卡账单");
		bill_bussinessInfo.setVisibility(View.GONE);
		btn_confirm.setText("确定退卡");

		cards = billData.getList();
		if (cards == null || cards.isEmpty()) {
			cardCountView.setText("您没有可以申退的会员卡,请先申请会员卡");
			return;
		}
		cardCountView.setText("您有" + cards.size() + "张会员卡可以申请退卡");
		cardList.removeAllViews();
		iconList.clear();
		IDownloader downloader = mService.getDownloader();
		size = cards.size();
		for (int i = 0; i < size; ++i) {

			final MemberCard card = cards.get(i);
			final int pos = i;
			if (i > 0) {
				View emptyView = new View(this);
				cardList.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
			}
			View v = getLayoutInflater().inflate(R.layout.bill_member_card_layout, null);
			cardViewList.add(v);
			TextView nameText = (TextView) v.findViewById(R.id.bill_card_name);
			ImageView icon = (ImageView) v.findViewById(R.id.bill_card_image);
			icon.setTag(card);
			TextView payMoneyText = (TextView) v.findViewById(R.id.bill_card_money);
			TextView balanceText = (TextView) v.findViewById(R.id.bill_card_balance);

			String hdImgUrl = card.getCardImage();
			String lwImgUrl = card.getCardImageLow();
			downloader.downloadBitmap(hdImgUrl, lwImgUrl, card, icon, R.drawable.ic_default_card, this, false);
			nameText.setText(card.getCardTypeName());

			if (card.getPreferentialType() == MemberCard.PreferentialType.PreferentialTypeUseCount) {
				balanceText.setText("余额:" + card.getCardBalance().intValue() + "次");
				// In this view the pay-money field shows the refundable balance.
				payMoneyText.setText("可退余额:" + card.getPayMoney().intValue() + "次");
			} else {
				balanceText.setText("余额:" + card.getCardBalance() + "元");
				payMoneyText.setText("可退余额:" + card.getPayMoney() + "元");
			}

			btnlistener = new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					updateSelectCard(pos);
				}
			};
			v.setOnClickListener(btnlistener);
			icon.setOnClickListener(btnlistener);
			cardList.addView(v);
		}
		updateSelectCard(0);
		cardList.invalidate();
	}

	/**
	 * Highlights row index and clears the previous highlight. An index past the end or equal to
	 * the current one is ignored; for example, selecting 2 after 0 marks row 2, unmarks row 0 and
	 * stores 2.
	 */
	private void updateSelectCard(int index) {
		if (index >= cardViewList.size()) {
			return;
		}

		if (mSelectCardIndex == index) {
			return;
		}

		View v = cardViewList.get(index);
		v.setBackgroundResource(R.drawable.card_select_bg);
		ImageView selected = (ImageView) v.findViewById(R.id.bill_card_select);
		selected.setVisibility(View.VISIBLE);

		// There is an old row to clear only after a first selection has been made.
		if (mSelectCardIndex >= 0) {
			// clear the previous selection
			v = cardViewList.get(mSelectCardIndex);
			v.setBackgroundDrawable(null);
			selected = (ImageView) v.findViewById(R.id.bill_card_select);
			selected.setVisibility(View.GONE);
		}
		mSelectCardIndex = index;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CHECK_PAY_PWD:
			// Uses the card that was selected when confirm was pressed; the bill guid and that
			// card's guid go to the pay or refund call chosen by bill_type, and the reply reaches
			// mHandler.
			if (resultCode == GraphPwdActivity.PWD_RESULT_CHECKOK) {
				ArrayList<MemberCard> cards = billData.getList();
				MemberCard mcard = cards.get(mSelectCardIndex);

				if (bill_type.equals(PAY_BILL)) {
					System.out.println(guid);
					mService.payBill(guid, mcard.getCardGuid(), new WebResponse(mHandler));
				} else if (bill_type.equals(REFUND_CARD_BILL)) {
					mService.payRefundBill(guid, mcard.getCardGuid(), new WebResponse(mHandler));
				}
			} else if (resultCode == GraphPwdActivity.PWD_RESULT_CHECKFAIL) {
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void downloadProgress(ImageItem item, int action, int reaseon, byte[] dataBuffer, int offset) {

	}

	@Override
	public Bitmap handleBitmap(ImageItem item, Bitmap bitmap, boolean cached) {
		// Only images tagged with a MemberCard, as the loaders set them, get the card number drawn
		// on; any other image is returned unchanged.
		if (item != null && item.getTag() != null && item.getTag() instanceof MemberCard) {
			MemberCard card = (MemberCard) item.getTag();
			if (bitmap != null) {
				// Cached bitmaps get the big font size and fresh downloads the small one.
				bitmap = CarduolaUtil.addMemberCardNo(bitmap, card.getCardNumber(),
						cached ? bFontsize : sFontSize);
			}
		}
		return bitmap;
	}

}
