/*
 * Shows one member card taken from the shared service, with its image, balance or remaining uses,
 * discount, privileges and store, and lets the user apply for, exchange, recharge, share or refund
 * it. onCreate binds the views once through loadView. Each onResume calls initView, which checks
 * whether the logged-in member already holds this card type and picks either the applied layout
 * (filled by showCardInfo) or the apply layout, starting any store or card requests it needs.
 * Every request carries a WebResponse wrapping mHandler, and the handler from getMessageHandler
 * receives the results, updates the card and member fields and redraws through initView or
 * showCardInfo. The card field and the isRefresh and isLogin flags are shared by all these paths,
 * so the redraw after each result reads whatever card the last result stored.
 */
package com.welrivo.carduola;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.AbstractWeibo;

import com.welrivo.carduola.common.AccessDatabase;
import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.common.CarduolaUtil;
import com.welrivo.carduola.common.Config;
import com.welrivo.carduola.common.WorkflowManager;
import com.welrivo.carduola.model.AppConfig;
import com.welrivo.carduola.model.Member;
import com.welrivo.carduola.model.MemberCard;
import com.welrivo.carduola.model.PageData;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.model.Store;
import com.welrivo.carduola.service.IDownloader;
import com.welrivo.carduola.service.WebResponse;
import com.welrivo.carduola.service.impl.CarduolaService;
import com.welrivo.carduola.share.ShareAllGird;
import com.welrivo.carduola.view.BillListView;
import com.welrivo.carduola.view.BussinessInfoView;
import com.welrivo.carduola.view.MemberPrivilView;
import com.welrivo.carduola.view.RefreshableView;

import org.android.framework.cache.IDownloaderCallback;
import org.android.framework.cache.ImageItem;

/**
 * Implements RefreshListener so that a pull on the refresh view reaches onRefresh, which reloads
 * the card from the server.
 */
public final class MemberCardDetailActivity extends BaseActivity implements RefreshableView.RefreshListener {


    /**
     * MODE_SPECIAL and MODE_NORMAL are the values initView chooses for loadMemberCard. MODE_SCAN
     * is the only value compared against the KEY_MODE intent extra.
     */
    public static final String MODE_SPECIAL = "_special";
    public static final String MODE_NORMAL = "_normal";
    public static final String MODE_SCAN = "_scan";
    public static final String KEY_MODE = "_s_mode";
    /**
     * One service instance supplies the current card, the logged-in member and the image
     * downloader, and it sends every request made here.
     */
    final CarduolaService mService = CarduolaService.getCarduolaService();
    /**
     * 显示会员卡的界面
     */
    ImageView mCardImageView;
    /**
     * 会员卡底色图片
     */
    Bitmap mCardBitmap;

    /**
     * Read from the service when the activity is constructed. Later replaced by server results in
     * MSG_QUERY_MEMBER_CARD_INFO_SUCCESS, and changed in place by the exchange, store and refund
     * handlers.
     */
    MemberCard card = mService.getCurrentMemberCard();
    Member member = mService.getLoginMember();
    /**
     * Loaded from the database only the first time the exchange button is pressed, then reused.
     */
    AppConfig config;
    Store store;
    /**
     * 卡的名称
     */
    TextView cardName;
    TextView cardbalance;
    TextView carddiscount;
    TextView cardexpiry;
    TextView txt_memberCount;
    LinearLayout ll_billList;
    RelativeLayout rl_refund;
    /**
     * 余额栏
     */
    LinearLayout ll_banlance;
    /**
     * 申请栏
     */
    LinearLayout ll_applycard;
    LinearLayout ll_recharge;
    LinearLayout ll_discount;

    MemberPrivilView privilView;
    BussinessInfoView storeInfoView;
    BillListView billList;
    ImageView proving_seal;
    Button scanallcard;
    PopupWindow sharepop;
    ScrollView scroll;
    /**
     * Scroll offset saved when the promotion panel is collapsed, and scrolled back to when it is
     * expanded again.
     */
    int storpromotionY;

    /**
     * True when the logged-in member has already applied for this card type. Recomputed at the
     * start of every initView, and also read later by the image callback when a download finishes.
     */
    boolean isCardMode = false;

    /**
     * 是否已扫描或刷新
     */

    private boolean isRefresh = false;

    /**
     * 下载器
     */
    final IDownloader downloader = mService.getDownloader();

    /**
     * 等待进度条
     */
    ProgressBar mDialogProgress;
    /**
     * Pull-to-refresh container. finishRefresh is called on it only from the card-info success
     * path while isRefresh is set.
     */
    private RefreshableView mRefreshableView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before loadView, because every findViewById there reads from it.
        setContentView(R.layout.member_card_detail_layout);

        loadView();

        /* 把当前的Activity加入栈 */
        WorkflowManager.pushActivity(this);

        // Initialises the sharing SDK used by the share screen that the share button opens.
        AbstractWeibo.initSDK(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every resume, so the screen reflects changes made by login, recharge or other
        // screens that were opened from here.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        /* 销毁当前的Activity出栈 */
        WorkflowManager.popActivity(this);
        // Releases the card bitmap's pixel memory if one was set, and drops the reference.
        if (mCardBitmap != null) {
            mCardBitmap.recycle();
            mCardBitmap = null;
        }

    }

    /**
     * Looks up every view once. The exchange fields assigned here are declared further down the
     * class. It also registers this activity as the refresh listener.
     */
    private void loadView() {
        mCardImageView = (ImageView) findViewById(R.id.img_membercard);
        proving_seal = (ImageView) findViewById(R.id.img_proving_seal);
        cardbalance = (TextView) findViewById(R.id.txt_cardbalance);
        cardexpiry = (TextView) findViewById(R.id.txt_cardexpiry);
        cardName = (TextView) findViewById(R.id.detail_card_name);
        carddiscount = (TextView) findViewById(R.id.txt_discount);
        txt_exchangecardbalance = (TextView) findViewById(R.id.txt_exchangecardbalance);
        mDialogProgress = (ProgressBar) findViewById(R.id.wait_progress_bar);
        privilView = (MemberPrivilView) findViewById(R.id.member_privil);
        storeInfoView = (BussinessInfoView) findViewById(R.id.bussiness_info);
        /* 账单 */
        ll_billList = (LinearLayout) findViewById(R.id.bill_list);
        /* 退卡 */
        rl_refund = (RelativeLayout) findViewById(R.id.rl_refund);
        /* 兑换 */
        ll_exchange = (LinearLayout) findViewById(R.id.ll_exchange);
        ll_exchange_count = (LinearLayout) findViewById(R.id.ll_exchange_count);
        ll_exchange_balance = (LinearLayout) findViewById(R.id.ll_exchange_balance);
        ll_exchange_btn = (LinearLayout) findViewById(R.id.ll_exchange_btn);

        /* 卡片余额栏 */
        ll_banlance = (LinearLayout) findViewById(R.id.detail_banlance_bar);
        /* 申请栏 */
        ll_applycard = (LinearLayout) findViewById(R.id.ll_applycard);
        /* 充值 */
        ll_recharge = (LinearLayout) findViewById(R.id.ll_recharge);
        /* 折扣 */
        ll_discount = (LinearLayout) findViewById(R.id.ll_discount);
        txt_exchangecount = (TextView) findViewById(R.id.txt_exchangecount);
        txt_memberCount = (TextView) findViewById(R.id.txt_card_usecount);

        /* 点击 刷新 */
        mRefreshableView = (RefreshableView) findViewById(R.id.refresh_root);
        scanallcard = (Button) findViewById(R.id.bnt_star_allcard);
        mRefreshableView.setRefreshListener(this);
    }

    private void initView() {

        // Whether the member holds a card of this card type decides the whole layout chosen below.
        isCardMode = member.checkCardApplied(card.getCardTypeGuid());

        String mode = getIntent().getStringExtra(KEY_MODE);
        // A card-scan request is sent only when the intent asks for scan mode, the card is already
        // applied, its type is static discount, and no scan or refresh has happened yet. Setting
        // isRefresh stops later resumes from scanning again.
        if (mode != null && mode.equals(MODE_SCAN) && isCardMode
                && card.getPreferentialType() == MemberCard.PreferentialType.PreferentialTypeDisCountStatic
                && !isRefresh) {
            isRefresh = true;
            proving_seal.setVisibility(View.VISIBLE);
            mService.ScanCard(card.getCardGuid(), member, new WebResponse(mHandler));
        }

        // 根据卡片是否已申请选择模式
        String cardMode;
        if (isCardMode) {
            cardMode = MODE_SPECIAL;
        } else {
            cardMode = MODE_NORMAL;
        }

        // Unapplied card: the balance, bill and refund rows are hidden and the apply row is shown.
        if (!isCardMode) {
            ll_banlance.setVisibility(View.GONE);
            /* 申请栏 */
            ll_applycard.setVisibility(View.VISIBLE);
            /* 账单 */
            ll_billList.setVisibility(View.GONE);
            /* 退卡 */
            rl_refund.setVisibility(View.GONE);

            // Shows how many people have applied. For example, a member count of 37 gives
            // "37人已申请".
            txt_memberCount.setText(new StringBuilder(String.valueOf(card
                    .getMemberCount())).append("人已申请").toString());

            cardexpiry.setText("有效期：" + card.getExpiryMonth() + "月");

        } else {
            // isLogin is false only after the apply button started a login. The first resume after
            // that fetches fresh card data instead of drawing the cached card.
            if (!isLogin) {
                isLogin = true;
                getAfreshData();
            } else {// 该卡已经申请
                showCardInfo();
            }
        }

        scroll = (ScrollView) findViewById(R.id.scroll_detail);
        cardName.setText(card.getCardTypeName());

        /**
         * 载入卡
         */
        loadMemberCard(cardMode);

        /**
         * 载入特权
         */
        if (card.getCardInstruction() != null) {
            privilView.setVisibility(View.VISIBLE);
            privilView.SetPrivil(card.getCardInstruction());
        }

        /**
         * 载入商店信息
         */
        if (card.getStore() == null) {
            // The card has no store yet, so the store is requested. The success message fills
            // storeInfoView and then asks how many stores accept the card.
            mService.getClientByCard(card.getCardTypeGuid(), new WebResponse(mHandler));
        } else {
            storeInfoView.setStore(card.getStore());
            storeInfoView.setVisibility(View.VISIBLE);
            // The "more stores" link appears only when more than one store accepts the card. For
            // example, 3 stores give "查看其他3家可用商家 >".
            if (card.getStoreCount() > 1) {
                storeInfoView.ll_more_publicstore.setVisibility(View.VISIBLE);
                storeInfoView.cardPublicStoreCount.setText("查看其他"
                        + card.getStoreCount() + "家可用商家 >");
            }

        }

        // Exchange cards override the layout chosen above: the apply and balance bars are hidden
        // and the exchange bar is shown with its own counter.
        if (card.getPreferentialType() == MemberCard.PreferentialType.PreferentialTypeExchange) {
            /* 兑换 */
            if (isCardMode) {
                // For an applied exchange card, the buy button stays only if the card allows
                // multiple purchases. The count row is swapped for the balance row.
                if (!card.getIsMultiBuy()) {
                    ll_exchange_btn.setVisibility(View.GONE);
                }
                ll_exchange_count.setVisibility(View.GONE);
                txt_exchangecardbalance.setText("余额：" + card.getCardBalance()
                        + "元");
                ll_exchange_balance.setVisibility(View.VISIBLE);

            }
            ll_exchange.setVisibility(View.VISIBLE);

            txt_exchangecount.setText(new StringBuilder(String.valueOf(card
                    .getMemberCount())).append("人已兑换").toString());
            /* 申请栏 */
            ll_applycard.setVisibility(View.GONE);
            /* 卡片余额栏 */
            ll_banlance.setVisibility(View.GONE);
        }
    }

    boolean isLogin = true;

    TextView txt_exchangecardbalance;
    /**
     * 兑换栏
     */
    LinearLayout ll_exchange;
    /**
     * 兑换次数
     */
    TextView txt_exchangecount;
    /**
     * 兑换余额
     */
    LinearLayout ll_exchange_balance;

    LinearLayout ll_exchange_count;

    /**
     * 兑换按钮
     */
    LinearLayout ll_exchange_btn;

    /**
     * Fills the applied-card layout from the card field. needCharge decides between the recharge
     * row with the bill list and the discount row without it.
     */
    private void showCardInfo() {
        if (card.getPreferentialType() == MemberCard.PreferentialType.PreferentialTypeUseCount) {
            // Count cards show the balance truncated to a whole number of uses. For example, a
            // balance of 5 gives "剩余：5次".
            cardbalance.setText("剩余：" + card.getCardBalance().intValue() + "次");
        } else {
            if (needCharge(card)) {
                cardbalance.setText("余额：" + card.getCardBalance() + "元");
            } else {
                cardbalance.setText("出示此卡即享优惠");
            }
        }

        // An unactivated status takes precedence over both the count-card label and the discount
        // text.
        if (card.getStatus() == MemberCard.MemberCardStatus.UNACTIVATE) {
            carddiscount.setText("未激活");
        } else if (card.getPreferentialType() == MemberCard.PreferentialType.PreferentialTypeUseCount) {
            carddiscount.setText("次数卡");
        } else {
            // The discount is stored as a fraction and shown as a tenths rating. For example, 0.75
            // gives ndisCount 75, which is not a multiple of 10, so the text is 75.0/10.0, shown
            // as "7.5折". A discount of 0.8 gives 80, shown as "8折". A discount of 1.0 gives 100,
            // shown as "无折扣".
            int ndisCount = (int) (card.getDiscount() * 100.0);
            if (ndisCount == 100) {
                carddiscount.setText("无折扣");
            } else {
                if ((ndisCount % 10) == 0) {
                    carddiscount.setText(new StringBuilder(String.valueOf((int) (card
                            .getDiscount() * 10.0))).append("折").toString());
                } else {
                    carddiscount.setText(new StringBuilder(String.valueOf(card
                            .getDiscount() * 100.0 / 10.0)).append("折").toString());
                }
            }
        }
        /* 卡片余额栏 */
        ll_banlance.setVisibility(View.VISIBLE);
        /* 申请栏 */
        ll_applycard.setVisibility(View.GONE);
        /* 账单 */
        ll_billList.setVisibility(View.VISIBLE);
        /* 退卡 */
        rl_refund.setVisibility(View.VISIBLE);
        // This runs after the bill list was made visible just above, so for cards with no charge
        // amount the bill list ends up hidden.
        if (needCharge(card)) {
            ll_recharge.setVisibility(View.VISIBLE);
            // 账单
            ll_billList.setVisibility(View.VISIBLE);
        } else {
            ll_discount.setVisibility(View.VISIBLE);
            // 账单隐藏
            ll_billList.setVisibility(View.GONE);

        }

        cardexpiry.setText("有效期至：" + card.getExpiryDate());
    }

    /**
     * 加载卡图片
     */
    private void loadMemberCard(String mode) {
        String hdUrl = card.getCardImage();
        String lowUrl = card.getCardImageLow();

        // The font sizes are read here, before the request, because the anonymous callback can
        // only use final locals. The big size is used for the high-resolution image and the small
        // size for the low one.
        final int bFontsize = Config.getBigFontSize();
        final int sFontSize = Config.getSmallFontSize();

        downloader.downloadBitmap(hdUrl, lowUrl, card, mCardImageView,
                R.drawable.ic_default_card, new IDownloaderCallback() {

                    @Override
                    public Bitmap handleBitmap(ImageItem item, Bitmap src,
                                               boolean hd) {
                        // When the item or its tag is missing, the image is returned unchanged and
                        // no card number is drawn.
                        if (item == null) {
                            return src;
                        }
                        if (item.getTag() == null) {
                            return src;
                        }
                        // isCardMode is read when the download finishes, not when it was
                        // requested, so an apply that completes meanwhile is reflected.
                        if (isCardMode && (item.getTag() instanceof MemberCard)
                                && (src != null)) {
                            MemberCard obj = (MemberCard) item.getTag();
                            src = CarduolaUtil.addMemberCardNo(src,
                                    obj.getCardNumber(), hd ? bFontsize
                                            : sFontSize);
                        }
                        return src;
                    }

                    // Download progress is ignored. The spinner is driven only by the request
                    // start and end messages.
                    @Override
                    public void downloadProgress(ImageItem item, int total,
                                                 int parent, byte[] data, int length) {

                    }
                }, false);

    }


    /**
     * Dispatches on the clicked view's id.
     */
    public void buttonOnclick(View v) {
        switch (v.getId()) {
            case R.id.bnt_membercard_detail_back:
                finish();
                break;

            // Builds the share text from the card's type name and introduction plus the share
            // link. It passes both the cached disk path of the high-resolution image and the
            // low-resolution image URL to the share screen.
            case R.id.img_share:
                String apk_link = getString(R.string.label_shareURL);
                String sharetext = "我有一张" + card.getCardTypeName() + card.getCardIntroduction() + "。有心动的同学们么?来自#示例应用#的会员卡" + apk_link;

                Intent i = new Intent(getBaseContext(), ShareAllGird.class);
                // The share screen is started as a new task and kept out of the recents list.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                i.putExtra("type", "Share");
                i.putExtra("notif_icon", R.drawable.ic_launcher);
                i.putExtra("notif_title", getBaseContext().getString(R.string.app_name));
                i.putExtra("address", "");
                i.putExtra("title", getBaseContext().getString(R.string.share));
                i.putExtra("titleUrl", "http://www.app.example");
                i.putExtra("text", sharetext);
                String path = downloader.getDiskPath(card.getCardImage());
                i.putExtra("imagePath", path);
                i.putExtra("imageUrl", card.getCardImageLow());

                i.putExtra("url", "");
                i.putExtra("comment", getBaseContext().getString(R.string.share));
                i.putExtra("site", getBaseContext().getString(R.string.app_name));
                i.putExtra("siteUrl", "http://app.example");
                startActivity(i);

                break;

            case R.id.bnt_exchange:
                // The city code from the app config goes into the exchange request. The card is
                // made the service's current card before the request is sent.
                if (config == null) {
                    config = AccessDatabase.getAccessDatabase().getAppConfig();
                }
                mService.setCurrentMemberCard(card);
                mService.ExchangeCard(card, config.getCityCode(), new WebResponse(mHandler));
                break;
            case R.id.bnt_recharge:
                Intent intent = new Intent(MemberCardDetailActivity.this, MemberCardrRechargeActivity.class);
                intent.putExtra("mguid", card.getCardGuid());
                startActivity(intent);
                break;
            // Without a login, isLogin is cleared so the next initView fetches fresh card data
            // after login returns. With a login, the apply request is sent only after the user
            // confirms the dialog.
            case R.id.bnt_store_apply_card:
                if (!mService.isLogin()) {
                    isLogin = false;
                    LoginManager.getLoginManager().doLogin(this);
                } else {

                    new AlertDialog.Builder(this)
                            .setTitle(R.string.dialog_title)
                            .setIcon(R.drawable.ic_launcher_small)
                            .setMessage(getString(R.string.msg_applycard_remaind))
                            .setPositiveButton(R.string.bnt_yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    /* 确认申请 */
                                    mService.setCurrentMemberCard(card);
                                    mService.applyStoreMemberCard(card, "0", new WebResponse(mHandler));

                                }
                            })
                            .setNegativeButton(R.string.bnt_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).create().show();
                }
                break;
            case R.id.bnt_star_allcard:
                // Opens the store list in store mode with this card's store. The store may still
                // be null if the store request has not returned yet.
                intent = new Intent(MemberCardDetailActivity.this, StoreListActivity.class);
                intent.putExtra(StoreListActivity.list_Type, StoreListActivity.STORE);
                intent.putExtra(StoreListActivity.STORE, card.getStore());
                startActivity(intent);
                break;
            case R.id.rl_billlsit:
                startActivity(new Intent(this, BillListDialogActivity.class));
                break;
            case R.id.btn_refund:
                // The refund request carries the logged-in member's session token and is sent only
                // after the user confirms.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title)
                        .setIcon(R.drawable.ic_launcher_small)
                        .setMessage(getString(R.string.msg_refund_remaind))
                        .setPositiveButton(R.string.bnt_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mService.cardRefund(card, CarduolaService.getCarduolaService().getLoginMember().getSessionToken(), new WebResponse(mHandler));
                            }
                        })
                        .setNegativeButton(R.string.bnt_cancel, null)
                        .create().show();


                break;
            // Toggles the promotion panel and swaps the expand and collapse icons.
            case R.id.ll_promotion:

                LinearLayout layout_promotion = (LinearLayout) findViewById(R.id.ll_promotion_view);
                ImageView promotion_open = (ImageView) findViewById(R.id.img_promotion_open);
                if (layout_promotion.getVisibility() == View.GONE) {
                    layout_promotion.setVisibility(View.VISIBLE);
                    promotion_open.setImageResource(R.drawable.collapse);
                    // The scroll is posted so that it runs after the newly visible panel has been
                    // laid out.
                    scroll.post(new Runnable() {
                        public void run() {
                            scroll.smoothScrollTo(0, storpromotionY);
                        }
                    });
                } else {
                    // The current offset is saved before collapsing, so the next expand returns to
                    // the same place.
                    storpromotionY = scroll.getScrollY();
                    layout_promotion.setVisibility(View.GONE);
                    promotion_open.setImageResource(R.drawable.expand);
                }


        }
    }

    /**
     * Reports whether the card has a non-zero charge amount, using the first key of its
     * charge-info map. An empty map gives false. Only the exact keys "0.00" and "0" count as zero,
     * so a first key of "50.00" gives true.
     */
    private boolean needCharge(MemberCard card) {

        if (card.getChargeInfo().size() < 1) {
            return false;
        }

        String strChargeMoney = card.getChargeInfo().firstKey();
        if (strChargeMoney.equals("0.00") || strChargeMoney.equals("0")) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Handles the results of the requests started in this class. Any message not listed here goes
     * to CarduolaHandler.
     */
    @Override
    protected CarduolaHandler getMessageHandler() {
        return new CarduolaHandler(this) {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case MSG_MEMBER_QUERY_INTEGRAL_SUCCESS:
                        startActivity(new Intent(MemberCardDetailActivity.this, CardRechargeActivity.class));
                        break;
                    /**
                     * 获取客户账户信息失败
                     */
                    case MSG_MEMBER_QUERY_INTEGRAL_FAILED:
                        showMessageDialog("获取账户余额信息失败");
                        break;
                    // Request start and end show and hide the wait spinner. The null checks guard
                    // against messages that arrive before loadView has run.
                    case WebResponse.MSG_REQUEST_START:
                        if (null != mDialogProgress) {
                            mDialogProgress.setVisibility(View.VISIBLE);
                        }
                        break;
                    case WebResponse.MSG_REQUEST_END:
                        if (null != mDialogProgress) {
                            mDialogProgress.setVisibility(View.INVISIBLE);
                        }
                        break;

                    // Replaces the card field with the server copy. During a refresh the whole
                    // screen is rebuilt and the pull indicator is closed; otherwise only the
                    // applied-card fields are redrawn. isRefresh is never cleared afterwards.
                    case MSG_QUERY_MEMBER_CARD_INFO_SUCCESS:

                        card = (MemberCard) msg.obj;
                        if (isRefresh) {
                            initView();
                            mRefreshableView.finishRefresh();
                        } else
                            showCardInfo();
                        break;

                    case MSG_QUERY_STORE_CARDS_FAILED:
                        Result result1 = (Result) msg.obj;
                        Toast.makeText(mContext, result1.getValue(), Toast.LENGTH_SHORT).show();
                        break;

                    // Adding the card to the member's list makes initView's checkCardApplied true,
                    // so the screen switches to the applied layout. The success text depends on
                    // whether the new card needs charging first.
                    case MSG_ADD_MEMBER_CARD_SUCCESS:
                        MemberCard obj = (MemberCard) msg.obj;
                        member.addNewCardInfo(obj);// 添加该卡到登录用户会员卡列表
                        initView();
                        // 显示申请结果
                        if (needCharge(obj)) {
                            showResult(true, "恭喜您申请成功,请充值后使用");
                        } else {
                            showResult(true, "恭喜您申请成功,您可以到商家消费时出示该卡享受优惠");
                        }
                        break;

                    case MSG_ADD_MEMBER_CARD_FAILED:
                        Result result = (Result) msg.obj;
                        showResult(false, result.getValue()); // 显示申请失败原因
                        break;
                    case MSG_QUERY_MEMBER_CARD_INFO_FAILED:
                        result = (Result) msg.obj;
                        showMessageToast(result.getValue());
                        break;

                    // The public-store query was sent with a page size of 1, and its page count is
                    // stored as the card's store count. The "more stores" link shows only when
                    // that count is above 1.
                    case MSG_QUERY_PUBLICSTORE_SUCCESS:
                        PageData page = (PageData) msg.obj;
                        card.setStoreCount(page.getPageCount());
                        if (card.getStoreCount() > 1) {
                            storeInfoView.cardPublicStoreCount.setText("查看其他"
                                    + card.getStoreCount() + "家可用商家 >");
                            storeInfoView.ll_more_publicstore
                                    .setVisibility(View.VISIBLE);
                        } else {
                            storeInfoView.ll_more_publicstore
                                    .setVisibility(View.GONE);
                        }
                        break;
                    case MSG_QUERY_PUBLICSTORE_FAILED:
                        storeInfoView.ll_more_publicstore
                                .setVisibility(View.GONE);
                        break;

                    // Raises the displayed exchange count by one and records the card on the
                    // member, so the following initView draws it as an applied exchange card.
                    case MSG_EXCHANGECARD_SUCCESS:
                        card.setMemberCount(card.getMemberCount() + 1);
                        member.addNewCardInfo(card);
                        initView();
                        showResult(true, "兑换成功");


                        break;

                    // Stores the returned store on the card, so later initView calls skip the
                    // store request, then queries the public stores with one item per page for the
                    // count handled above.
                    case MSG_getClientByCard_SUCCESS:
                        Store store = (Store) msg.obj;
                        card.setStore(store);
                        storeInfoView.setStore(store);
                        storeInfoView.setVisibility(View.VISIBLE);
                        page = new PageData();
                        page.setPageSize(1);
                        mService.queryPublicClientByCard(card, page,
                                new WebResponse(mHandler));
                        break;

                    // Refund failures and store lookup failures share the same message dialog.
                    case MSG_MEMBER_CARD_REFUND_FAILED:
                    case MSG_getClientByCard_FAILED:
                        result = (Result) msg.obj;
                        showMessageDialog(result.getValue());
                        break;
                    case MSG_MEMBER_CARD_REFUND_SUCCESS:
                        // Works on the activity field, the card the refund was sent for. Its card
                        // number is cleared before it is removed from the logged-in member's card
                        // list.
                        card.setCardNumber("");
                        member.removeCardInfo(card);//设置此会员卡对象的CardNumber为空并从登陆的会员列表中删除。
                        showRefund("退卡成功！");
                        break;

                    // Exchange failures are shown through the success branch of showResult, so the
                    // server message appears as-is with an OK button and no failure prefix.
                    case MSG_EXCHANGECARD_FAILED:
                        result = (Result) msg.obj;
                        showResult(true, result.getValue());
                        break;
                    default:
                        super.handleMessage(msg);

                }
            }
        };
    }

    /**
     * The dialog cannot be cancelled, so the user must press OK. That clears the card guid on the
     * card field and closes this screen.
     */
    private void showRefund(String strResult) {
        new AlertDialog.Builder(MemberCardDetailActivity.this)
                .setIcon(R.drawable.ic_launcher_small)
                .setTitle(getString(R.string.label_cardapply_title))
                .setMessage(strResult)
                .setCancelable(false)
                .setPositiveButton(R.string.bnt_yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        card.setCardGuid(null);
                        finish();
                    }
                }).create().show();
    }

    /**
     * 显示申请结果
     *
     * @param bSuc     结果（成功/失败）
     * @param strResult 出错原因
     */
    private void showResult(boolean bSuc, String strResult) {
        // Success shows the message with a do-nothing OK button. Failure prefixes "申请失败，" to the
        // reason, and closing that dialog redraws the screen through initView.
        if (bSuc) {
            new AlertDialog.Builder(MemberCardDetailActivity.this).setTitle(getString(R.string.label_cardapply_title))
                    .setMessage(strResult).setIcon(R.drawable.ic_launcher_small)
                    .setPositiveButton(R.string.bnt_yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
        } else {
            new AlertDialog.Builder(this).setTitle(getString(R.string.label_cardapply_title))
                    .setMessage("申请失败，" + strResult)// 错误原因
                    .setIcon(R.drawable.ic_launcher_small).setNegativeButton(R.string.bnt_close, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            initView();
                        }
                    }).create().show();

        }

    }


    @Override
    public void onRefresh(RefreshableView view) {
        // Setting isRefresh makes the card-info success message rebuild the full screen and close
        // the pull indicator.
        isRefresh = true;
        getAfreshData();
    }

    /**
     * When logged in, the member's own card of this type is queried, so the answer carries their
     * balance and status. Otherwise, or when the member has no such card, only the card type's
     * info is requested.
     */
    private void getAfreshData() {
        MemberCard cardc = null;
        if (mService.isLogin()) {
            cardc = mService.getLoginMember().getMemberCardByType(card.getCardTypeGuid());
        }
        if (cardc != null)
            mService.queryMemberCardInfo(cardc, new WebResponse(mHandler));
        else
            mService.getCardTypeInfo(card, new WebResponse(mHandler));

    }

}
