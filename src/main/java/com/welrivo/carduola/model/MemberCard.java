/*
 * Holds one membership card, or one card type, as a mutable model filled from server JSON by six
 * initFrom methods, each reading its own set of keys. Image URLs pass through CarduolaUtil to give
 * a high and a low image path, money values are parsed from text into BigDecimal, and numeric
 * codes become PreferentialType and MemberCardStatus values. The constructor calls reset, so the
 * money fields start at BigDecimal.ZERO rather than null. Equality and hashing look only at
 * cardTypeGuid, so cards of the same type count as one in sets and maps.
 */
package com.welrivo.carduola.model;

import com.welrivo.carduola.common.CarduolaUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.TreeMap;

import org.android.framework.db.Table;
import org.android.framework.db.TableID;
import org.android.framework.db.TableInt;
import org.android.framework.db.TableString;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The org.android.framework.db annotations name the table, mark the id key and give string
 * lengths; fields without one, such as addTime or cardBalance, carry no column annotation.
 */
@Table(TableName = "MemberCard")
public final class MemberCard implements Serializable{
	private static final long serialVersionUID = -7573106026157838257L;

	/**
	 * Marked as an auto-increment key; none of the JSON readers below set it.
	 */
	@TableID(increase = TableID.INCREASE_TYPE.AUTO)
	@TableInt
	private int id;

	@TableString(length = 32)
	private String cardGuid;
	private String addTime;
	@TableString(length = 256)
	private String cardHeadImage;
	@TableString(length = 256)
	private String cardHeadImageLow;
	@TableString(length = 256)
	private String cardImage;
	@TableString(length = 256)
	private String cardImageLow;
	/**
	 * Starts at BigDecimal.ZERO through reset and is only replaced by parsing text in
	 * setCardBalance.
	 */
	private BigDecimal cardBalance;
	@TableString(length = 1024)
	private String cardIntroduction;
	private String cardInstruction;
	private String expiryDate;                       // 有效期
	@TableString(length = 10)
	private String cardNumber;
	@TableString(length = 32)
	private String cardTypeGuid;
	@TableString(length = 32)
	private String cardTypeName;
	@TableString(length = 32)
	private String tradeGuid;
	@TableString(length = 32)
	private String storeGuid;

	/**
	 * Set to null by reset; no JSON reader fills it, only setStore.
	 */
	private Store store;	
	private String expiryMonth;                     //有效月份
	
	/**
	 * Public, and setCard_publicStores stores the caller's list by reference, so both sides share
	 * it; reset leaves it alone.
	 */
	public ArrayList<Store> card_publicStores = new ArrayList<Store>();  //适用范围
    private int cardSurplusNum = 0;                 //库存
	private boolean isMultiBuy = false;             //是否可以多次兑换
	/**
	 * Filled only by initFromExchangeCard.
	 */
	private double minCharge = 0.0;
	private int storeCount = 0;						// 门店数量
	private int memberCount = 0;
	@TableString(length = 32)
	private String memberGuid;

	/**
	 * Stays null until a reader that has a PreferentialType key or the setter runs; reset does not
	 * clear it.
	 */
	private PreferentialType preferentialType;
	public enum PreferentialType{
		PreferentialTypeDisCountStatic,  //静态会员卡
		PreferentialTypeDisCount, //充值会员卡
		PreferentialTypeGift,
		PreferentialTypeUseCount,
		PreferentialTypeExchange,
		PreferentialTypeUnkown;
		
		/**
		 * Codes 0 to 3 each map to their own value, 81 and 82 both give PreferentialTypeExchange,
		 * and any other code, e.g. 4 or -1, gives PreferentialTypeUnkown instead of failing.
		 */
		public static PreferentialType create(int type)
		{
			switch (type) {
			case 0:
				return PreferentialTypeDisCountStatic;
			case 1:
				return PreferentialTypeDisCount;
			case 2:
				return PreferentialTypeGift;
			case 3:
				return PreferentialTypeUseCount;
			case 81:
			case 82:
				return PreferentialTypeExchange;
			default:
				return PreferentialTypeUnkown;
			}
		};
	};
	
	private BigDecimal payMoney;
	private double discount ;
	private BigDecimal chargeAccount;
	private int visitCount;
	
	/**
	 * The TreeMap orders keys as strings, so "100" sorts before "50"; the numeric minimum is
	 * tracked separately in chargeAccount by initFromCardTypeInfo.
	 */
	private TreeMap<String, String> chargeInfo = new TreeMap<String, String>();
	/**
	 * Each constant keeps its server code as text and getStatus parses it back, e.g. CANCELLED
	 * gives 9 and UNKOWN gives -1.
	 */
	public enum MemberCardStatus {
		UNACTIVATE("0"), ACTIVATE("1"), FREEZE("2"), CANCELLED("9"), UNKOWN("-1");

		private String status;

		private MemberCardStatus(String status) {
			this.status = status;
		}

		public final int getStatus() {
			return Integer.valueOf(status);
		}
		
		/**
		 * Reverse of getStatus for the four known codes; any other int, e.g. 3, gives UNKOWN.
		 */
		public static MemberCardStatus create(int status){
			return status==0 ? MemberCardStatus.UNACTIVATE  :
			status==1 ? MemberCardStatus.ACTIVATE  :
			status==2 ? MemberCardStatus.FREEZE :
			status==9 ? MemberCardStatus.CANCELLED : MemberCardStatus.UNKOWN;
		}
		
		/**
		 * Takes a constant's name, not its code: "FREEZE" gives 2, while "2" or null give -1,
		 * since equals is called on the literal.
		 */
		public static int getIntStatus(String status){
			return "UNACTIVATE".equals(status)  ? 0 :
			"ACTIVATE".equals(status)  ? 1 :
			"FREEZE".equals(status) ? 2 :
			"CANCELLED".equals(status) ? 9 : -1;
		}
	}
	
	private MemberCardStatus status;
	private boolean hasDetail;
	public MemberCard()
	{
		reset();
	}
	/**
	 * Sets the trade and type identifiers to empty strings, the counts to zero, the three money
	 * values to BigDecimal.ZERO and store to null, leaving fields such as cardGuid, cardNumber,
	 * the images, status, preferentialType, discount and chargeInfo as they were.
	 */
	public void reset()
	{
		tradeGuid = "";
		cardTypeGuid = "";
		cardTypeName = "";
		visitCount = 0;
		memberCount = 0;
		payMoney = BigDecimal.ZERO;
		cardBalance = BigDecimal.ZERO;
		chargeAccount = BigDecimal.ZERO;
		store = null;
		storeCount = 0;
		hasDetail = false;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCardGuid() {
		return cardGuid;
	}

	public Store getStore() {
		return store;
	}

	public void setStore(Store store) {
		this.store = store;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public BigDecimal getPayMoney() {
		return payMoney;
	}

	/**
	 * Parses decimal text; non-numeric text throws NumberFormatException and null throws
	 * NullPointerException, leaving the old value in place.
	 */
	public void setPayMoney(String payMoney) {
		this.payMoney = new BigDecimal(payMoney);
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public BigDecimal getChargeAccount() {
		return chargeAccount;
	}

	/**
	 * Same parsing rules as setPayMoney; initFromCardTypeInfo calls it with charge keys.
	 */
	public void setChargeAccount(String chargeAccount) {
		this.chargeAccount = new BigDecimal(chargeAccount);
	}

	public boolean isHasDetail() {
		return hasDetail;
	}

	public void setHasDetail(boolean hasDetail) {
		this.hasDetail = hasDetail;
	}
	
	public PreferentialType getPreferentialType() {
		return preferentialType;
	}
	public void setPreferentialType(PreferentialType preferentialType) {
		this.preferentialType = preferentialType;
	}

	public MemberCardStatus getStatus() {
		return status;
	}

	public void setStatus(MemberCardStatus status) {
		this.status = status;
	}

	public void setCardGuid(String cardGuid) {
		this.cardGuid = cardGuid;
	}

	public String getStoreGuid() {
		return storeGuid;
	}

	public void setStoreGuid(String storeGuid) {
		this.storeGuid = storeGuid;
	}

	public String getMemberGuid() {
		return memberGuid;
	}

	public void setMemberGuid(String memberGuid) {
		this.memberGuid = memberGuid;
	}

	public String getCardHeadImage() {
		return cardHeadImage;
	}
	
	public String getCardHeadImageLow() {
		return cardHeadImageLow;
	}

	public void setCardHeadImageLow(String cardHeadImageLow) {
		this.cardHeadImageLow = cardHeadImageLow;
	}

	public void setCardHeadImage(String cardHeadImage) {
		this.cardHeadImage = cardHeadImage;
	}

	public String getCardImage() {
		return cardImage;
	}

	public BigDecimal getCardBalance() {
		return cardBalance;
	}

	/**
	 * Same parsing rules as setPayMoney, used by the detail and bill readers.
	 */
	public void setCardBalance(String cardbalance) {
		this.cardBalance = new BigDecimal(cardbalance);
	}

	public String getCardIntroduction() {
		return cardIntroduction;
	}

	public void setCardIntroduction(String cardIntroduction) {
		this.cardIntroduction = cardIntroduction;
	}

	public String getCardInstruction() {
		return cardInstruction;
	}

	public void setCardInstruction(String cardInstruction) {
		this.cardInstruction = cardInstruction;
	}

	/**
	 * Returns the live map, so changes by the caller show up in this card.
	 */
	public TreeMap<String, String> getChargeInfo() {
		return chargeInfo;
	}

	/**
	 * Stores the given map by reference; the detail and card-type readers later clear and refill
	 * that same map.
	 */
	public void setChargeInfo(TreeMap<String, String> _chargeInfo) {
		this.chargeInfo = _chargeInfo;

	}

	public String getCardTypeName() {
		return cardTypeName;
	}

	public void setCardImage(String cardImage) {
		this.cardImage = cardImage;
	}

	public void setCardTypeName(String cardTypeName) {
		this.cardTypeName = cardTypeName;
	}

	public String getCardImageLow() {
		return cardImageLow;
	}

	public void setCardImageLow(String cardImageLow) {
		this.cardImageLow = cardImageLow;
	}

	public String getCardTypeGuid() {
		return cardTypeGuid;
	}

	public void setCardTypeGuid(String cardTypeGuid) {
		this.cardTypeGuid = cardTypeGuid;
	}
	
	public double getDiscount() {
		return discount;
	}
	
	public void setDiscount(double discount) {
		this.discount = discount;
	}
	
	public int getMemberCount() {
		return memberCount;
	}
	
	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}
	
	public int getVisitCount() {
		return visitCount;
	}

	public void setVisitCount(int visitCount) {
		this.visitCount = visitCount;
	}
	
	public double getMinCharge() {
		return minCharge;
	}
	
	public void setMinCharge(double mincharge) {
		this.minCharge = mincharge;
	}
	
	public int getCardSurplusNum(){
		return cardSurplusNum;
	}
	
	public void setCardSurplusNum(int SurplusNum){
		this.cardSurplusNum = SurplusNum;
	}
	
	public boolean getIsMultiBuy() {
		return isMultiBuy;
	}

	public void setIsMultiBuy(boolean _isMultiBuy) {
		this.isMultiBuy = _isMultiBuy;
	}
	
	public String getTradeGuid(){
		return tradeGuid;
	}

	public void setTradeGuid(String tradeId) {
		this.tradeGuid = tradeId;
	}
	
	public String getExpiryDate(){
		return expiryDate;
	}

	public void setExpiryDate(String _expiryDate) {
		this.expiryDate = _expiryDate;
	}
	
	public String getExpiryMonth(){
		return expiryMonth;
	}

	public void setExpiryMonth(String _expiryMonth) {
		this.expiryMonth = _expiryMonth;
	}
	public int getStoreCount() {
		return storeCount;
	}
	public void setStoreCount(int storeCount) {
		this.storeCount = storeCount;
	}
	
	public void setCard_publicStores(ArrayList<Store> list_store){
		card_publicStores = list_store;
	}
	
	public ArrayList<Store> getCard_publicStores(){
		return card_publicStores;
	}
	
	/**
	 * Compares cardTypeGuid only, so two different cards of one type are equal; reset makes it an
	 * empty string, so new instances all equal each other until a type guid is set.
	 */
	@Override
	public final boolean equals(Object o)
	{
		if (!(o instanceof MemberCard)) return false;
		MemberCard card = (MemberCard) o;
		return card.getCardTypeGuid().equals(this.getCardTypeGuid());
	}

	/**
	 * String.valueOf turns a null guid into "null", so hashing does not fail there, and equal type
	 * guids give equal hashes.
	 */
	@Override
	public final int hashCode() {
		return String.valueOf(getCardTypeGuid()).hashCode();
	}
	
	/**
	 * Each getString throws JSONException when its key is missing, and fields set before that key
	 * keep their new values, so a failed call leaves the card partly updated.
	 */
	public void initFromCardApplied(JSONObject appliedCard)  throws JSONException{
		try
		{
			// One URL feeds both the high and the low head image fields.
			String url = appliedCard.getString("CardHeadImage");
			setCardHeadImage(CarduolaUtil.toLocalHighImage(url));
			setCardHeadImageLow(CarduolaUtil.toLocalLowImage(url));
			setCardGuid(appliedCard.getString("CardGuid"));
			setCardNumber(appliedCard.getString("CardNumber"));
			setCardTypeGuid(appliedCard.getString("CardTypeGuid"));
			setCardTypeName(appliedCard.getString("CardTypeName"));
			setTradeGuid(appliedCard.getString("TradeGuid"));
			setCardTypeGuid(appliedCard.getString("CardTypeGuid"));
			
		}catch (JSONException e){
			throw e;
		}
	}
	
	/**
	 * Fills type-level fields: image pair, type id and name, introduction, and the two counts from
	 * getInt, which also throws when a value is not numeric.
	 */
	public void initFromMallCard(JSONObject card) throws JSONException
	{
		try{
			String url = card.getString("CardImage");
			setCardImage(CarduolaUtil.toLocalHighImage(url));
			setCardImageLow(CarduolaUtil.toLocalLowImage(url));
			setCardTypeGuid(card.getString("CardTypeGuid"));
			setCardTypeName(card.getString("CardTypeName"));
			setCardIntroduction(card.getString("CardIntroduction"));
			setMemberCount(card.getInt("MemberCount"));
			setVisitCount(card.getInt("VisitCount"));
		}
		catch (JSONException e)
		{
			throw e;
		}
	}
	
	/**
	 * Reads the same kinds of keys as initFromMallCard plus IsMultiBuy, MinCharge and CardNum;
	 * CardNum lands in cardSurplusNum.
	 */
	public void initFromExchangeCard(JSONObject json) throws JSONException
	{
		try{
			String url = json.getString("CardImage");
			setCardImage(CarduolaUtil.toLocalHighImage(url));
			setCardImageLow(CarduolaUtil.toLocalLowImage(url));
			setCardIntroduction(json.getString("CardIntroduction"));
			setCardTypeGuid(json.getString("CardTypeGuid"));
			setCardTypeName(json.getString("CardTypeName"));
			setIsMultiBuy(json.getBoolean("IsMultiBuy"));
			setMemberCount(json.getInt("MemberCount"));
			setVisitCount(json.getInt("VisitCount"));
			setMinCharge(json.getDouble("MinCharge"));
			setCardSurplusNum(json.getInt("CardNum"));
		}
		catch (JSONException e)
		{
			throw e;
		}
	}
	
	/**
	 * The fullest reader: ClientGuid goes to storeGuid, and the CardStatus and PreferentialType
	 * codes go through the enum create methods, so unknown codes become the Unkown values instead
	 * of throwing.
	 */
	public void initFromCardDetail(JSONObject card) throws JSONException{
		try
		{
			String url = card.getString("CardImage");
			setCardImage(CarduolaUtil.toLocalHighImage(url));
			setCardImageLow(CarduolaUtil.toLocalLowImage(url));
			url = card.getString("CardHeadImage");
			setCardHeadImage(CarduolaUtil.toLocalHighImage(url));
			setCardHeadImageLow(CarduolaUtil.toLocalLowImage(url));
			setCardNumber(card.getString("CardNumber"));
			setTradeGuid(card.getString("TradeGuid"));
			setAddTime(card.getString("AddTime"));
			// CardBalance is read as text and parsed by BigDecimal, so a non-numeric value throws
			// NumberFormatException, which the JSONException handler does not catch.
			setCardBalance(card.getString("CardBalance"));
			setCardGuid(card.getString("CardGuid"));
			setCardNumber(card.getString("CardNumber"));
			setCardIntroduction(card.getString("CardIntroduction"));
			setCardInstruction(card.getString("CardInstruction"));
			setStatus(MemberCardStatus.create(card.getInt("CardStatus")));
			setCardTypeGuid(card.getString("CardTypeGuid"));
			setCardTypeName(card.getString("CardTypeName"));
			setStoreGuid(card.getString("ClientGuid"));
			setDiscount(card.getDouble("Discount"));
			setExpiryDate(card.getString("ExpiryDate"));
			setPreferentialType(PreferentialType.create(card.getInt("PreferentialType")));
			
			// ChargeInfo is JSON array text; each element is read as text and parsed again as an
			// inner array whose first two items become a key and a value, e.g. an inner pair 100
			// and 10 stores key 100 with value 10; inner arrays with fewer than two items are
			// skipped.
			String strChargeInfo = card.getString("ChargeInfo");

			// An empty string leaves earlier entries in place; only non-empty text clears the map
			// before refilling it.
			if (strChargeInfo != null && !strChargeInfo.isEmpty()) {
				chargeInfo.clear();
				JSONArray chargeInfoArray = new JSONArray(strChargeInfo);
				for (int k = 0; k < chargeInfoArray.length(); k++) {
					JSONArray jsonArray = new JSONArray(chargeInfoArray.getString(k));
					if(jsonArray.length() > 1)
					{
						String skey = jsonArray.getString(0);
						String svalue = jsonArray.getString(1);
						this.chargeInfo.put(skey, svalue);
					}
				}
			}
		}catch (JSONException e){
			throw e;
		}
	}
	
	/**
	 * Reads a card type rather than an issued card; ValidityTerm is stored as expiryMonth and
	 * ClientGuid as storeGuid.
	 */
	public void initFromCardTypeInfo(JSONObject card) throws JSONException
	{
		try
		{
			String url = card.getString("CardImage");
			setCardImage(CarduolaUtil.toLocalHighImage(url));
			setCardImageLow(CarduolaUtil.toLocalLowImage(url));
			setCardIntroduction(card.getString("CardIntroduction"));
			setCardInstruction(card.getString("CardInstruction"));
			setCardTypeGuid(card.getString("CardTypeGuid"));
			setCardTypeName(card.getString("CardTypeName"));
			setStoreGuid(card.getString("ClientGuid"));
			setMemberCount(card.getInt("MemberCount"));
			setPreferentialType(PreferentialType.create(card.getInt("PreferentialType")));
			setExpiryMonth(card.getString("ValidityTerm"));
			String strChargeInfo = card.getString("ChargeInfo");
			if (strChargeInfo != null && !strChargeInfo.isEmpty()) {
				chargeInfo.clear();
				JSONArray chargeInfoArray = new JSONArray(strChargeInfo);
				for (int k = 0; k < chargeInfoArray.length(); k++) {
					JSONArray jsonArray = new JSONArray(chargeInfoArray.getString(k));
					if(jsonArray.length() > 1)
					{
						String skey = jsonArray.getString(0);
						String svalue = jsonArray.getString(1);
						this.chargeInfo.put(skey, svalue);
						// Keeps chargeAccount at the smallest key by value: the first entry sets
						// it because the map size is 1, and later keys replace it only if smaller,
						// e.g. keys 100 then 50 leave 50, and 50 then 100 also leave 50; a
						// non-numeric key throws NumberFormatException.
						if (chargeInfo.size() == 1 || new BigDecimal(skey).compareTo(chargeAccount) < 0) setChargeAccount(skey);
					}
				}
			}
		}
		catch (JSONException e)
		{
			throw e;
		}
	}
	
	/**
	 * CardImage is read first but the images are set after balance and guid, so a bad CardBalance
	 * throws before the image fields change.
	 */
	public void initFromBillCard(JSONObject card) throws JSONException
	{
		try{
			String url = card.getString("CardImage");
			setCardBalance(card.getString("CardBalance"));
			setCardGuid(card.getString("CardGuid"));
			setCardImage(CarduolaUtil.toLocalHighImage(url));
			setCardImageLow(CarduolaUtil.toLocalLowImage(url));
			setCardIntroduction(card.getString("CardIntroduction"));
			setCardNumber(card.getString("CardNumber"));
			setPayMoney(card.getString("PayMoney"));
			setCardTypeName(card.getString("CardTypeName"));
			setPreferentialType(PreferentialType.create(card.getInt("PreferentialType")));
		}
		catch (JSONException e)
		{
			throw e;
		}
	}
}
