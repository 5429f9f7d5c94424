/*
 * Carries one consumption record (time, merchant name and address, amounts, order code, content
 * and unit) along with a list of MemberCard objects. initFromBillRecord fills the time, merchant
 * fields, cash paid and unit from a JSON object; the other fields are set only through setters.
 * MoneyType turns the numeric pay unit into either money or use count and supplies its display
 * word.
 */
package com.welrivo.carduola.model;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费记录数据
 * 
 */
public class BillData {

	private String guid;
	/** 月账单，年账单 */
	private final ArrayList<MemberCard> list = new ArrayList<MemberCard>();

	/** 消费记录详细信息 */
	private String billTime; // 消费时间
	private String bussinessName; // 商家／网店名称
	private String address; // 商家／网店 地址
	private String billAmount; // 消费金额
	/********************** 详细内容 *******************/
	private String billCode; // 订单号
	private double billMoney; // 支付现金
	private String billContent; // 消费内容
	private MoneyType billUnit;

	public static enum MoneyType {
		MoneyTypeRMB(1), MoneyTypeUseCount(2), ;
		private int code;

		private MoneyType(int _code) {
			code = _code;

		}

		/**
		 * 根据代号解析所属枚举类型
		 * 
		 * @return 枚举类型，代号不为2时为MoneyTypeRMB
		 */
		public static MoneyType create(int _code) {
			// Only code 2 gives MoneyTypeUseCount; every other value, such as 0, 1 or 9, falls
			// back to MoneyTypeRMB.
			return _code == 2 ? MoneyTypeUseCount : MoneyTypeRMB;
		}

		public String getDesc() {
			String strUnit = null;
			switch (code) {
			case 1:
				strUnit = "元";
				break;
			case 2:
				strUnit = "次";
				break;
			default:
				strUnit = "元";
				break;
			}
			return strUnit;
		}
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getGuid() {
		return this.guid;
	}

	public String getBillCode() {
		return billCode;
	}

	public void setBillCode(String billCode) {
		this.billCode = billCode;
	}

	public String getBillContent() {
		return billContent;
	}

	public void setBillContent(String billContent) {
		this.billContent = billContent;
	}

	public String getBillGuid() {
		return billGuid;
	}

	public void setBillGuid(String billGuid) {
		this.billGuid = billGuid;
	}

	public double getBillMoney() {
		return billMoney;
	}

	public void setBillMoney(double billMoney) {
		this.billMoney = billMoney;
	}

	public void setbillAmount(String billAmount) {
		this.billAmount = billAmount;
	}

	public String getbillAmount() {
		return this.billAmount;
	}

	public void setbillTime(String billTime) {
		this.billTime = billTime;
	}

	public String getbillTime() {
		return this.billTime;

	}

	public void setBussinessName(String bussinessName) {
		this.bussinessName = bussinessName;
	}

	public String getBussinessName() {
		return this.bussinessName;
	}

	public void setaddress(String address) {
		this.address = address;
	}

	public String getaddress() {
		return this.address;
	}

	/**
	 * Returns the internal list itself, so changes the caller makes to it show up here too.
	 */
	public ArrayList<MemberCard> getList() {
		return list;
	}

	public void addMemberCard(MemberCard card) {
		list.add(card);
	}

	public void clear() {
		list.clear();
	}

	private String billGuid; // Bill 账单

	public MoneyType getBillUnit() {
		return billUnit;
	}

	public void setBillUnit(MoneyType billUnit) {
		this.billUnit = billUnit;
	}

	/**
	 * Each getter throws JSONException when its key is missing or holds the wrong type, and the
	 * catch only rethrows it. Fields set before the failing key therefore keep their new values: a
	 * record lacking "ClientAddress" still has its money and time set.
	 */
	public void initFromBillRecord(JSONObject cardObj) throws JSONException {
		try {
			setBillMoney(cardObj.getDouble("PayMoney")); // 支付现金
			setbillTime(cardObj.getString("PayTime"));
			setaddress(cardObj.getString("ClientAddress"));
			setBussinessName(cardObj.getString("ClientName"));
			setBillUnit(MoneyType.create(cardObj.getInt("PayUnit")));
		} catch (JSONException e) {
			throw e;
		}
	}
}
