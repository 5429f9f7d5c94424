/*
 * Describes carousel tiles: each ActionTile holds image URLs for logged-in and logged-out users,
 * pixel size, screen-width ratio, name and the action to take when tapped. initFromMainTiles fills
 * a tile from one JSON object and converts its numeric action code through CardSwitchType.create.
 * ImgCard keeps these tiles in a list of maps keyed by Integer, and getList hands that list out
 * directly.
 */
package com.welrivo.carduola.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轮播图数据封装
 * 
 */
public class ImgCard implements Serializable {

	public static class ActionTile implements Serializable {

		public static enum CardSwitchType {

			/** 按区域 */
			Cardlist,
			/** 根据商家ID区分 */
			CardListByGuid,
			/** 显示地图，通常带参数 */
			NearbyMap,
			/* 邀请好友详细信息 */
			Invite,
			/* 注册用户 */
			Register, Unkown, ;

			/**
			 * 根据代号解析所属枚举类型
			 * 
			 * @return 枚举类型
			 */
			public static CardSwitchType create(int _code) {
				// Codes 0 to 4 map to the constants in declaration order, so 3 gives Invite; any
				// other code, such as -1 or 5, gives Unkown.
				return _code == 0 ? Cardlist
						: (_code == 1 ? CardListByGuid
								: (_code == 2 ? NearbyMap
										: (_code == 3 ? Invite
												: (_code == 4 ? Register
														: Unkown))));
			}
		}

		/**
		 * 跳转类型
		 */
		public CardSwitchType CardType;

		/**
		 * These fields are public, so code can change them without going through the setters.
		 */
		public int cardWidth;
		public int cardHeight;
		public String cardname;
		/** 手机自处理控件长宽比 */
		public float cardRatio;
		public String CardImgUrl;
		public String UnLoginImgUrl;
		/***
		 * 1、当CardType为NearbyMap时，AttachUrl=“104，105”分表代表显示范围内的广告牌
		 * 或超市，为0或空时，代表显示全部；当CardType为CardList时，AttachUrl为商家名称，以商家
		 * 名称区别，当CardType为CardListByGuid时，AttachUrl=“商家唯一标识”以商家guid区别
		 * 
		 * 2、当CardType为Invite 时，AttachUrl=@"Invite" +分享到各平台的内容
		 */
		public String AttachUrl;

		public void setCardType(CardSwitchType cardType) {
			this.CardType = cardType;
		}

		public CardSwitchType getCardType() {
			return this.CardType;
		}

		public void setCardImgUrl(String cardImgUrl) {
			this.CardImgUrl = cardImgUrl;
		}

		public String getCardImgUrl() {
			return CardImgUrl;
		}

		public void setUnLoginImgUrl(String unLoginImgUrl) {
			this.UnLoginImgUrl = unLoginImgUrl;
		}

		public String getUnLoginImgUrl() {
			return UnLoginImgUrl;
		}

		public void setAttachUrl(String attachUrl) {
			this.AttachUrl = attachUrl;
		}

		public String getAttachUrl() {
			return this.AttachUrl;
		}

		public void setCardWidth(int cardWidth) {
			this.cardWidth = cardWidth;
		}

		public int getCardWidth() {
			return this.cardWidth;
		}

		public void setCardHeight(int cardHeight) {
			this.cardHeight = cardHeight;
		}

		public int getCardHeight() {
			return this.cardHeight;
		}

		public void setCardRatio(float cardRatio) {
			this.cardRatio = cardRatio;
		}

		public float getCardRatio() {
			return this.cardRatio;
		}

		public void setCardName(String cardName) {
			this.cardname = cardName;
		}

		public String getCardName() {
			return this.cardname;
		}

		/**
		 * Keys are read one at a time and each setter runs right away. A missing or mistyped key
		 * throws JSONException, which is rethrown unchanged and leaves the earlier fields already
		 * set.
		 */
		public void initFromMainTiles(JSONObject cardObj) throws JSONException {
			try {
				// 跳转类型
				setCardType(CardSwitchType.create(cardObj.getInt("ActionType")));
				setUnLoginImgUrl(cardObj.getString("UnregCoverImgUrl"));
				setCardImgUrl(cardObj.getString("CoverImgUrl"));

				setAttachUrl(cardObj.getString("ActionUrl"));
				// Width and height come straight from ImgW and ImgH; the ratio below is read from
				// its own key rather than computed from them.
				setCardWidth(cardObj.getInt("ImgW"));
				setCardHeight(cardObj.getInt("ImgH"));
				setCardName(cardObj.getString("Name"));
				// 占屏幕宽度的比例
				setCardRatio((float) (cardObj.getDouble("PercentScreenW")));
			} catch (JSONException e) {
				throw e;
			}
		}
	}

	List<HashMap<Integer, ActionTile>> list = new ArrayList<HashMap<Integer, ActionTile>>();

	public List<HashMap<Integer, ActionTile>> getList() {
		return list;
	}
}
