/*
 * Row view for one member card that can be applied for: it shows the card's image, name, member
 * count and privileges, and runs the apply flow from its button. A tap sends a logged-out user to
 * login, opens the details of a card the member already holds, or asks for confirmation. After
 * confirmation it applies at once for a card with no charge, or first queries the member's point
 * balance. Replies to these service calls reach the handler built in the constructor, which
 * toggles the progress bar, opens the next activity or shows the result dialog.
 */
package com.welrivo.carduola.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welrivo.carduola.ApplyMemberCardActivity;
import com.welrivo.carduola.LoginManager;
import com.welrivo.carduola.MemberCardDetailActivity;
import com.welrivo.carduola.R;
import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.model.Member;
import com.welrivo.carduola.model.MemberCard;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.service.IDownloader;
import com.welrivo.carduola.service.WebResponse;
import com.welrivo.carduola.service.impl.CarduolaService;

import java.math.BigDecimal;
import java.util.ArrayList;

/*
 * 可以申请的会员卡信息
 */
public final class MemberCardApplyItemView extends LinearLayout implements
		View.OnClickListener {

	/**
	 * Shared by all instances. It supplies the login state, the logged-in member and every network
	 * request made from this view.
	 */
	final protected static CarduolaService mService = CarduolaService
			.getCarduolaService();

	private final ArrayList<ImageView> imageList = new ArrayList<ImageView>();

	protected Context mContext;
	/**
	 * Built right after mContext is set, since the handler is created with that context.
	 */
	protected final CarduolaHandler mHandler;
	private MemberCard mCard;

	private TextView cardName, cardUsers;
	private Button bntApply;
	private MemberPrivilView privilView;
	private ImageView cardImage;
	private Bitmap mCardBitmap;
	Member member;

	private ProgressBar mDialogProgress;

	public MemberCardApplyItemView(Context context) {
		this(context, null);
	}

	public MemberCardApplyItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mHandler = getMessageHandler();
		// Captured once at construction. setMemberCard and onClick read held cards from this
		// object, while the login test in onClick asks the service.
		this.member = mService.getLoginMember();
		LayoutInflater.from(mContext).inflate(R.layout.memcard_view_item, this);
		initView();
	}

	private void initView() {

		cardImage = (ImageView) findViewById(R.id.img_membercard);
		cardUsers = (TextView) findViewById(R.id.txt_card_usecount);
		privilView = (MemberPrivilView) findViewById(R.id.member_privil);

		cardName = (TextView) findViewById(R.id.txt_card_name);
		bntApply = (Button) findViewById(R.id.bnt_store_apply_card);
		bntApply.setOnClickListener(this);

		this.imageList.add(cardImage);

	}

	public void setDialogProgress(ProgressBar dialog) {
		this.mDialogProgress = dialog;
	}

	/**
	 * A null card leaves the previous texts and image in place.
	 */
	public void setMemberCard(MemberCard card) {
		this.mCard = card;
		if (this.mCard != null) {

			cardUsers.setText(new StringBuilder(mContext
					.getString(R.string.label_store_member_count_suffix))
					.append(card.getMemberCount()).toString());

			cardName.setText(card.getCardTypeName());

			// 设置卡的图片
			final IDownloader downloader = CarduolaService.getCarduolaService()
					.getDownloader();

			String hdUrl = mCard.getCardImage();
			String lowUrl = mCard.getCardImageLow();

			// The downloader gets both the high and low resolution URLs plus the target view, and
			// fills the image itself.
			downloader.downloadBitmap(hdUrl, lowUrl, cardImage);

			// 判断是否已申请该卡
			if (member.isLogin()) {
				MemberCard cardApplyed = member.getMemberCardByType(mCard
						.getCardTypeGuid());
				// For a held card only the button background changes; onClick checks ownership
				// again on its own.
				if (cardApplyed != null)// 已经开通
					bntApply.setBackgroundResource(R.drawable.ic_bnt_view_selector);
			}

			// 设置会员权益
			privilView.SetPrivil(card.getCardIntroduction());

		}
	}

	/**
	 * Releases the bitmap in mCardBitmap, if any, and clears the field so a second call does
	 * nothing.
	 */
	public void onDestory() {

		if (mCardBitmap != null) {
			mCardBitmap.recycle(); // 回收图片所占的内存
			mCardBitmap = null;
		
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnt_store_apply_card:
			if (!mService.isLogin()) {
				LoginManager.getLoginManager().doLogin(mContext);
			} else {
				MemberCard cardApplyed = member.getMemberCardByType(mCard
						.getCardTypeGuid());
				// A card of this type that the member already holds skips the apply dialog and
				// fetches its details instead. The success message for that request opens
				// MemberCardDetailActivity.
				if (cardApplyed != null) {
					// 直接进入详情界面
					mService.queryMemberCardInfo(cardApplyed,
							new WebResponse(mHandler));
				} else {
					new AlertDialog.Builder(mContext)
							.setTitle(R.string.dialog_title)
							.setIcon(R.drawable.ic_launcher_small)
							.setMessage(
									"您是否确定要申请" + mCard.getCardTypeName() + "?")
							.setPositiveButton(R.string.bnt_yes,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											mService.setCurrentMemberCard(mCard);
											// A charge of zero or less applies at once with "0".
											// Any positive charge first queries the point balance,
											// and success of that query opens
											// ApplyMemberCardActivity.
											if (mCard.getChargeAccount()
													.compareTo(BigDecimal.ZERO) <= 0) {
												mService.applyStoreMemberCard(
														mCard, "0",
														new WebResponse(
																mHandler));
											} else {
												mService.queryIntegralBalance(
														mService.getLoginMember()
																.getSessionToken(),
														mService.getLoginMember(),
														new WebResponse(mHandler));
											}
										}
									}).setNegativeButton(R.string.bnt_close,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).create().show();

				}

			}
			break;

		}
	}

	/**
	 * bSuc selects the dialog. Success offers a button that opens MemberCardDetailActivity.
	 * Failure shows strResult after a fixed prefix and offers only a close button.
	 */
	private void showResult(boolean bSuc, String strResult) {
		if (bSuc)
			new AlertDialog.Builder(mContext)
					.setTitle(mContext.getString(R.string.label_cardapply_title))
					.setMessage(mContext.getString(R.string.label_cardapply_success))
					.setPositiveButton(R.string.bnt_see,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mContext.startActivity(new Intent(mContext,
											MemberCardDetailActivity.class));
								}

							}).setNegativeButton(R.string.bnt_close,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create().show();
		else
			new AlertDialog.Builder(mContext)
					.setTitle(mContext.getString(R.string.label_cardapply_title))
					.setMessage("申请失败，" + strResult)
					.setNegativeButton(R.string.bnt_close,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create().show();

	}

	private CarduolaHandler getMessageHandler() {

		return new CarduolaHandler(mContext) {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				// The start and end messages toggle mDialogProgress only when setDialogProgress
				// has supplied one.
				case WebResponse.MSG_REQUEST_START:// 网络请求开始
					if (mDialogProgress != null)
						mDialogProgress.setVisibility(View.VISIBLE);
					break;

				case WebResponse.MSG_REQUEST_END:// 网络请求结束
					if (mDialogProgress != null)
						mDialogProgress.setVisibility(View.INVISIBLE);
					break;
				case MSG_MEMBER_QUERY_INTEGRAL_SUCCESS:// 开始申请
					mContext.startActivity(new Intent(mContext,
							ApplyMemberCardActivity.class));
					break;

				case MSG_ADD_MEMBER_CARD_SUCCESS:// 申请成功
					member.addNewCardInfo((MemberCard) msg.obj);
					showResult(true, null);
					break;
				case MSG_ADD_MEMBER_CARD_FAILED:// 申请失败
					Result result1 = (Result) msg.obj;
					showResult(false, result1.getValue());
					break;

				case MSG_MEMBER_QUERY_INTEGRAL_FAILED:
					showResult(false, "获取账户余额信息失败");
					break;
				case MSG_QUERY_MEMBER_CARD_INFO_SUCCESS:// 获取会员卡详情成功
					MemberCard card = (MemberCard) msg.obj;
					mService.setCurrentMemberCard(card);
					mContext.startActivity(new Intent(mContext,
							MemberCardDetailActivity.class));
					break;
				case MSG_QUERY_MEMBER_CARD_INFO_FAILED:// 获取会员卡详情失败
					Result result = (Result)msg.obj;
					Toast.makeText(mContext, result.getValue(),
								Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}
}
