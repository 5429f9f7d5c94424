/*
 * Represents one merchant category, which is both a row of the TradeCategory table (auto-increment
 * id, sort order, GUID, name and icon URL, set through the column annotations) and an in-memory
 * holder for that category's paged store and member-card lists. A TradeClass constant given to the
 * constructor fills tradeName with the constant's label and sets category. Paging and loading
 * state (pageIndex, pageCount, isLoading, bHaveStoreList) sits beside the two lists. reset()
 * clears the lists and that state together so a reload can start again from page 1.
 */
package com.welrivo.carduola.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.android.framework.db.Table;
import org.android.framework.db.TableID;
import org.android.framework.db.TableInt;
import org.android.framework.db.TableString;

/**
 * 商家品类
 */
@Table(TableName = "TradeCategory")
public final class TradeCategory implements Serializable {

	/**
	 * 品类列表
	 * 
	 * The UNKOWN label ends with a space, so a category built from it has a tradeName with a
	 * trailing space.
	 */
	public static enum TradeClass {
		RANK("热门"), // 商家排行榜
		FAVORABLE("促销"), // 最新优惠
		SEARCHSTORE("搜索商家"), STORE_CARDS("商家卡"), HOME_CARDLIST("首页卡"), IntergralExchange(
				"积分兑换卡"), BirthDiscound("生日特惠"), HolidaySpecial(
				"节日折扣"), UNKOWN("未知 ");

		/**
		 * Display label given to each constant. The TradeCategory constructor copies it into
		 * tradeName, so a category's name comes from this text.
		 */
		private String category;

		private TradeClass(String category) {
			this.category = category;
		}

		public final String getCategory() {
			return category;
		}
	}

	private static final long serialVersionUID = 1963774744687256313L;

	/**
	 * The framework assigns this auto-increment id, so a new object has 0 until it is stored or
	 * setId is called.
	 */
	@TableID(increase = TableID.INCREASE_TYPE.AUTO)
	@TableInt
	private int id;

	@TableInt
	private int tradeOrder;

	/**
	 * Column limits: the GUID is declared at 32 characters, while name and icon URL below are
	 * declared at 256 each.
	 */
	@TableString(length = 32)
	private String tradeGuid;

	@TableString(length = 256)
	private String tradeName;

	@TableString(length = 256)
	private String tradeIconUrl;

	/**
	 * Not annotated as a column. It is 0 after construction and 1 after reset().
	 */
	private int pageIndex;

	private int pageCount;

	private boolean isLoading;

	private TradeClass category;

	/**
	 * Created once and final. Getters hand out these same lists, and reset() clears them in place,
	 * so references held by callers stay valid.
	 */
	private final ArrayList<Store> mStoreList = new ArrayList<Store>();

	private final ArrayList<MemberCard> mCardList = new ArrayList<MemberCard>();

	/**
	 * False after construction and after reset(). Only setHaveStoreList changes it.
	 */
	private boolean bHaveStoreList;

	/**
	 * With a null argument, tradeName and category both stay null.
	 */
	public TradeCategory(TradeClass _category) {
		if (_category != null) {
			setTradeName(_category.getCategory());
			setCategory(_category);
		}
		bHaveStoreList = false;
	}

	/**
	 * Goes through UNKOWN, so an object built with no argument always has a non-null category.
	 */
	public TradeCategory() {
		this(TradeClass.UNKOWN);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * 获取排序
	 * 
	 * @return
	 */
	public int getTradeOrder() {
		return tradeOrder;
	}

	/**
	 * 设置排序
	 * 
	 * @param tradeOrder
	 */
	public void setTradeOrder(int tradeOrder) {
		this.tradeOrder = tradeOrder;
	}

	/**
	 * 获取品类GUID
	 * 
	 * @return
	 */
	public String getTradeGuid() {
		return tradeGuid;
	}

	/**
	 * 设置品类GUID
	 * 
	 * @param tradeGuid
	 */
	public void setTradeGuid(String tradeGuid) {
		this.tradeGuid = tradeGuid;
	}

	/**
	 * 获取品类名称
	 * 
	 * @return
	 */
	public String getTradeName() {
		return tradeName;
	}

	/**
	 * 设置品类名称
	 * 
	 * @param tradeName
	 */
	public void setTradeName(String tradeName) {
		this.tradeName = tradeName;
	}

	/**
	 * 获取品类图标地址
	 * 
	 * @return
	 */
	public String getTradeIconUrl() {
		return tradeIconUrl;
	}

	/**
	 * 设置品类图标地址
	 * 
	 * @param tradeIconUrl
	 */
	public void setTradeIconUrl(String tradeIconUrl) {
		this.tradeIconUrl = tradeIconUrl;
	}

	/**
	 * 获取品类
	 * 
	 * @return
	 */
	public TradeClass getCategory() {
		return category;
	}

	/**
	 * 设置品类
	 * 
	 * @param category
	 */
	public void setCategory(TradeClass category) {
		this.category = category;
	}

	/**
	 * 获取当前分页
	 * 
	 * @return
	 */
	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * 设置当前分页
	 * 
	 * @param pageIndex
	 */
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	/**
	 * 获取总分页
	 * 
	 * @return
	 */
	public int getPageCount() {
		return pageCount;
	}

	/**
	 * 设置总分页
	 * 
	 * @param pageCount
	 */
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	/**
	 * 获取商家列表
	 * 
	 * @return
	 */
	public ArrayList<Store> getStoreList() {
		// Returns the live internal list, not a copy, so callers add loaded stores to it directly.
		return mStoreList;
	}

	/**
	 * 获取商家卡列表
	 * 
	 * @return
	 */
	public ArrayList<MemberCard> getMemberCardList() {
		return mCardList;
	}

	public void setHaveStoreList(boolean bHave) {
		bHaveStoreList = bHave;
	}

	public boolean getHaveStoreList() {
		return bHaveStoreList;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	/**
	 * Prepares a fresh load: both lists are emptied, the page goes back to 1 with a count of 0,
	 * and the loading and have-store flags are cleared.
	 */
	public void reset() {
		mStoreList.clear();
		mCardList.clear();
		pageIndex = 1;
		pageCount = 0;
		isLoading = false;
		bHaveStoreList = false;
	}
}
