package com.welrivo.carduola.model;

import com.welrivo.carduola.common.CarduolaUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家 (a client of the card shop): its base data from the client lists, its detail (introduction
 * and photos) from getClientByGuid, its promotions and the cards it issues.
 */
public final class Store implements Serializable {

	private static final long serialVersionUID = 1L;

	private String guid;
	private String name;
	private String address;
	private String linkPhone;
	private String introductions;
	private double latitudeH;
	private double longitudeH;
	private String tradeImgUrl;
	private boolean hasDetail = false;
	private boolean queryPromotion = false;
	private int pageCount = 0;
	private int pageIndex = 0;
	private final ArrayList<StorePhoto> storePhotoList = new ArrayList<StorePhoto>();
	private final ArrayList<Promotion> promotionList = new ArrayList<Promotion>();
	private final ArrayList<MemberCard> memberCardList = new ArrayList<MemberCard>();

	/**
	 * 商家图片
	 */
	public static final class StorePhoto implements Serializable {

		private static final long serialVersionUID = 1L;

		private String photo_imgUrl;
		private String photo_title;
		private String photo_detail;

		public String getPhoto_imgUrl() {
			return photo_imgUrl;
		}

		public String getPhoto_title() {
			return photo_title;
		}

		public String getPhoto_detail() {
			return photo_detail;
		}
	}

	/**
	 * Base data of a client list entry: ClientGuid, ClientName, ClientAddress, LinkPhone,
	 * Latitude, Longitude, TradeImageUrl.
	 */
	public void initFromDetail(JSONObject json) throws JSONException {
		guid = json.getString("ClientGuid");
		name = json.getString("ClientName");
		address = json.getString("ClientAddress");
		linkPhone = json.getString("LinkPhone");
		latitudeH = json.getDouble("Latitude");
		longitudeH = json.getDouble("Longitude");
		tradeImgUrl = CarduolaUtil.toLocalHighImage(json.getString("TradeImageUrl"));
	}

	/**
	 * Fills store with the base data and its detail: ClientIntroduction and PhotoList (each with
	 * PhotoImgUrl, PhotoTitle, PhotoDetail).
	 */
	public void initFromBussinessDetail(JSONObject json, Store store)
			throws JSONException {
		store.initFromDetail(json);
		store.introductions = json.getString("ClientIntroduction");
		JSONArray photos = json.getJSONArray("PhotoList");
		store.storePhotoList.clear();
		for (int i = 0; i < photos.length(); i++) {
			JSONObject p = photos.getJSONObject(i);
			StorePhoto photo = new StorePhoto();
			photo.photo_imgUrl = p.getString("PhotoImgUrl");
			photo.photo_title = p.getString("PhotoTitle");
			photo.photo_detail = p.getString("PhotoDetail");
			store.storePhotoList.add(photo);
		}
		store.hasDetail = true;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getLinkPhone() {
		return linkPhone;
	}

	public String getIntroductions() {
		return introductions;
	}

	public double getLatitudeH() {
		return latitudeH;
	}

	public double getLongitudeH() {
		return longitudeH;
	}

	public String getTradeImgUrl() {
		return tradeImgUrl;
	}

	public boolean isHasDetail() {
		return hasDetail;
	}

	public boolean isQueryPromotion() {
		return queryPromotion;
	}

	public void setQueryPromotion(boolean queryPromotion) {
		this.queryPromotion = queryPromotion;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public ArrayList<StorePhoto> getStorePhotoList() {
		return storePhotoList;
	}

	public ArrayList<Promotion> getPromotionList() {
		return promotionList;
	}

	public ArrayList<MemberCard> getMemberCardList() {
		return memberCardList;
	}
}
