/*
 * Sends member-card requests to the card web service and turns the JSON replies into model
 * objects: Store and TradeCategory card lists, MemberCard details, the member's server card list
 * and BillDataList records. Each public method follows one path: it checks the caller's
 * WebResponse, takes a Result from the mResult template with code "-1", reports bad input straight
 * to the caller, and then builds a JSON body and a slash-separated URL for the inherited
 * httpService. The reply arrives in an anonymous WebResponse that wraps the caller's one. That
 * wrapper runs analyseJSONObject, fills the model objects the caller passed in when the result is
 * 1, and sends a success or failure message. In most methods it then forwards the Result to the
 * caller's dispatchResponse. Results come back asynchronously, so callers should read the objects
 * they passed in only after the success message arrives.
 */
package com.welrivo.carduola.service.impl;

import com.welrivo.carduola.common.AccessDatabase;
import com.welrivo.carduola.common.CarduolaUtil;
import com.welrivo.carduola.common.Config;
import com.welrivo.carduola.debug.Debug;
import com.welrivo.carduola.model.AppConfig;
import com.welrivo.carduola.model.BillData;
import com.welrivo.carduola.model.BillDataList;
import com.welrivo.carduola.model.Member;
import com.welrivo.carduola.model.MemberCard;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.model.Store;
import com.welrivo.carduola.model.TradeCategory;
import com.welrivo.carduola.service.BaseProxy;
import com.welrivo.carduola.service.ICarduolaDefine;
import com.welrivo.carduola.service.IMemberCardProxy;
import com.welrivo.carduola.service.WebResponse;

import java.util.ArrayList;

import org.android.framework.http.HttpVisitor;
import org.android.framework.http.Request;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员卡操作处理. <br>
 * 该类用来访问网络服务器,获取对应数据,并存放到存储对象中.<br>
 * 内部类采用继承抽象类{@link WebResponse}并实现其中抽象方法dispatchResponse()来处理,
 * 实现异步回调.
 */
public final class MemberCardProxyImpl extends BaseProxy implements IMemberCardProxy, ICarduolaDefine {

	/**
	 * Template Result. Each request and each reply callback works on the instance that
	 * cloneResult() returns, never on this field directly.
	 */
	final Result mResult = new Result();

	/**
	 * The HttpVisitor goes to BaseProxy's constructor. Every method below sends its request
	 * through the inherited httpService.
	 */
	protected MemberCardProxyImpl(HttpVisitor service) {
		super(service);
	}

	/**
	 * Loads one page of card types for a store. It posts paging and region data to
	 * ListCardTypeByClient/<store guid>, replaces the store's card list with the returned page,
	 * and records the page index and page count on the store.
	 */
	public void queryCardsByStore(final Store store, final int pageIndex,
			int pageSize, final WebResponse response) {
		// With no callback there is nowhere to report an outcome, so the call only logs and
		// returns. Every method here starts with this same guard.
		if (response == null) {
			Debug.LOGE("ERROR: queryCardsByStore(). response is null");
			return;
		}
		// Failures found before the request is sent are reported with this Result: code "-1" and a
		// message in its value.
		final Result r = mResult.cloneResult();
		r.setCode("-1");
		// Page indexes start at 1, so 0 or a negative index is rejected before anything is sent.
		// pageSize is not checked in this method.
		if (pageIndex <= 0) {
			r.setValue("返回数据错误");
			response.sendMessage(MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED, r);
			return;
		}
		if (store == null) {
			r.setValue("返回数据错误");
			response.sendMessage(MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED, r);
			return;
		}
		String parm;
		try {
			JSONObject jo = new JSONObject();
			// The region code depends on the configured level. With level "2" the city code is
			// sent; with any other level, for example "3", the county code is sent. RegionLevel
			// carries the level string itself.
			AppConfig config = AccessDatabase.getAccessDatabase()
					.getAppConfig();
			jo.put("PageIndex", pageIndex);
			jo.put("PageSize", pageSize);
			jo.put("RegionCode", config.getLevel().equals("2") ? config
					.getCityCode() : config.getCountyCode());
			jo.put("RegionLevel", config.getLevel());
			parm = jo.toString();
		} catch (JSONException e) {
			r.setValue("对不起,创建参数错误");
			response.sendMessage(MSG_MEMBER_CARD_RECHARGE_FAILED, r);
			return;
		}
		// The store guid is the last path segment, giving
		// .../MemberCardListService/ListCardTypeByClient/<store guid>.
		StringBuilder sb = new StringBuilder(256);
		sb.append("http://www.cardservice.example/app");
		sb.append("/MemberCardListService");
		sb.append("/");
		sb.append("ListCardTypeByClient");
		sb.append("/");
		sb.append(store.getGuid());
		// The anonymous WebResponse is built around the caller's response. Its dispatchResponse
		// runs when the reply arrives, and the sendMessage calls inside it go through this
		// wrapper.
		httpService.sendHttpPostResponseByteArray(sb.toString(), parm,
				new WebResponse(response) {
					@Override
					public void dispatchResponse(Object arg0) {
						// A fresh Result is taken for the reply and analyseJSONObject fills it
						// from arg0. The return value picks the branch: 3 ends the callback with
						// nothing sent or forwarded, 1 means the body in r.getJSONObject() is
						// parsed, and any other value is reported as a failure with r as filled.
						final Result r = mResult.cloneResult();
						int result = analyseJSONObject(r, arg0, false, this);
						if (result == 3) {
							return;
						}
						if (result == 1) {
							try {
								JSONObject jo = r.getJSONObject();
								store.setPageCount(jo.getInt("PageCount"));
								store.setPageIndex(pageIndex);
								JSONArray ja = jo.getJSONArray("CardList");
								// The store's list is cleared before rows are added, so it holds
								// only the page just fetched. Moving to page 2 replaces page 1's
								// cards instead of appending to them.
								ArrayList<MemberCard> list_cards = store
										.getMemberCardList();
								list_cards.clear();
								final int len = ja.length();
								for (int i = 0; i < len; ++i) {
									JSONObject object = ja.getJSONObject(i);
									MemberCard card = new MemberCard();
									// One CardImage value produces both a high and a low local
									// image path through CarduolaUtil.
									String image = object
											.getString("CardImage");
									card.setCardImage(CarduolaUtil
											.toLocalHighImage(image));
									card.setCardImageLow(CarduolaUtil
											.toLocalLowImage(image));
									card.setCardIntroduction(object
											.getString("CardIntroduction"));
									card.setCardTypeGuid(object
											.getString("CardTypeGuid"));
									card.setCardTypeName(object
											.getString("CardTypeName"));
									card.setMemberCount(object
											.getInt("MemberCount"));
									card.setVisitCount(object
											.getInt("VisitCount"));
									list_cards.add(card);
								}
								sendMessage(MSG_QUERY_CARDLIST_BY_STORE_SUCCESS, store);
							} catch (Exception e) {
								r.setValue("对不起,分析数据错误");
								sendMessage(MSG_QUERY_CARDLIST_BY_STORE_FAILED, r);
							}
						} else {
							sendMessage(MSG_QUERY_CARDLIST_BY_STORE_FAILED, r);
						}
						// On every path except result 3, the caller's own dispatchResponse
						// receives r after the message has been sent, whether the request
						// succeeded or failed.
						response.dispatchResponse(r);
					}
				});
	}

	/**
	 * Applies for a card of the given type. It posts the member guid, the card type guid and the
	 * opening balance to addMemberCard/<session token>, and on success fills the same MemberCard
	 * from the returned detail.
	 */
	public void applyStoreMemberCard(final Member member,
			final MemberCard card, String money, final WebResponse response) {
		if (response == null) {
			Debug.LOGE("ERROR: applyStoreMemberCard(). response is null");
			return;
		}
		final Result r = mResult.cloneResult();
		r.setCode("-1");
		// Both the session token, which goes into the URL, and the member guid, which goes into
		// the body, must pass checkString. A null member short-circuits before either getter is
		// called.
		if (member == null || !checkString(member.getSessionToken())
				|| !checkString(member.getGuid())) {
			r.setValue("对不起.用户会话无效!");
			response.sendMessage(MSG_ADD_MEMBER_CARD_FAILED, r);
			return;
		}
		if (card == null) {
			r.setValue("对不起.卡片无效!");
			response.sendMessage(MSG_ADD_MEMBER_CARD_FAILED, r);
			return;
		}
		String parm;
		try {
			JSONObject jo = new JSONObject();
			jo.put("MemberGuid", member.getGuid());
			jo.put("CardTypeGuid", card.getCardTypeGuid());
			// money is sent as the string it was given; it is not parsed or range-checked here.
			jo.put("CardBalance", money);
			parm = jo.toString();
		} catch (JSONException e) {
			r.setValue("对不起,创建参数错误");
			response.sendMessage(MSG_ADD_MEMBER_CARD_FAILED, r);
			return;
		}
		StringBuilder sb = new StringBuilder(256);
		sb.append("http://www.cardservice.example/app");
		sb.append("/MemberCardListService");
		sb.append("/");
		sb.append("addMemberCard");
		sb.append("/");
		sb.append(member.getSessionToken());
		httpService.sendHttpPostResponseByteArray(sb.toString(), parm,
				new WebResponse(response) {

					@Override
					public void dispatchResponse(Object arg0) {
						final Result r = mResult.cloneResult();
						int result = analyseJSONObject(r, arg0, true, this);
						if (result == 3) {
							return;
						}
						if (result == 1) {
							JSONObject jo = r.getJSONObject();
							try {
								// A reply can pass analyseJSONObject and still be refused. A
								// StatusCode above 1 (for example 2) puts the server's RetValue
								// text into r and reports failure. A StatusCode of 0 or 1 counts
								// as success: the card is filled in place and sent as the message
								// object.
								int flag = jo.getInt("StatusCode");
								if (flag > 1) {
									r.setValue(jo.getString("RetValue"));
									sendMessage(MSG_ADD_MEMBER_CARD_FAILED, r);
								} else {
									card.initFromCardDetail(jo);
									sendMessage(MSG_ADD_MEMBER_CARD_SUCCESS, card);
								}
							} catch (JSONException e) {
								r.setValue("对不起,分析数据错误");
								sendMessage(MSG_ADD_MEMBER_CARD_FAILED, r);
							}
						} else {
							sendMessage(MSG_ADD_MEMBER_CARD_FAILED, r);
						}
						response.dispatchResponse(r);
					}
				});
	}

	/**
	 * Recharges an existing card by posting the member guid, card guid and amount to
	 * cardCharge/<session token>. No card data is parsed from the reply, so the success message
	 * carries r itself.
	 */
	public void cardRecharge(final Member member, final MemberCard card,
			String Money, final WebResponse response) {
		if (response == null) {
			Debug.LOGE("ERROR: cardRecharge(). response is null");
			return;
		}
		final Result r = mResult.cloneResult();
		r.setCode("-1");
		if (member == null || !checkString(member.getSessionToken())
				|| !checkString(member.getGuid())) {
			r.setValue("对不起.会话无效");
			response.sendMessage(MSG_MEMBER_CARD_RECHARGE_FAILED, r);
			return;
		}
		if (card == null) {
			r.setValue("对不起.卡片无效");
			response.sendMessage(MSG_MEMBER_CARD_RECHARGE_FAILED, r);
			return;
		}
		String parm;
		try {
			JSONObject jo = new JSONObject();
			jo.put("MemberGuid", member.getGuid());
			// The recharge names a specific card through getCardGuid(), whereas
			// applyStoreMemberCard sends the card type guid.
			jo.put("CardGuid", card.getCardGuid());
			jo.put("ChargeMoney", Money);
			parm = jo.toString();
		} catch (JSONException e) {
			r.setValue("对不起,创建参数错误");
			response.sendMessage(MSG_MEMBER_CARD_RECHARGE_FAILED, r);
			return;
		}
		StringBuilder sb = new StringBuilder(256);
		sb.append("http://www.cardservice.example/app");
		sb.append("/MemberCardListService");
		sb.append("/");
		sb.append("cardCharge");
		sb.append("/");
		sb.append(member.getSessionToken());
		httpService.sendHttpPostResponseByteArray(sb.toString(), parm,
				new WebResponse(response) {
					@Override
					public void dispatchResponse(Object arg0) {
						final Result r = mResult.cloneResult();
						int result = analyseJSONObject(r, arg0, true, this);
						if (result == 3) {
							return;
						}
						// Success here depends only on analyseJSONObject returning 1; no
						// StatusCode field is read from the body.
						if (result == 1) {
							sendMessage(MSG_MEMBER_CARD_RECHARGE_SUCCESS, r);
						} else {
							sendMessage(MSG_MEMBER_CARD_RECHARGE_FAILED,
									r);
						}
						response.dispatchResponse(r);
					}
				});
	}

	/**
	 * Requests a refund with an amount and a reason. It posts the refund value, card guid, card
	 * number and type name, the member guid as Operator and the reason as Remark to
	 * addMemberRefund/<session token>.
	 */
	public void cardRefund(final Member member, final MemberCard card,
			String RefundValue, String Reason, final WebResponse response) {
		if (response == null) {
			Debug.LOGE("ERROR: cardRefund(). response is null");
			return;
		}
		final Result r = mResult.cloneResult();
		r.setCode("-1");
		if (member == null || !checkString(member.getSessionToken())
				|| !checkString(member.getGuid())) {
			r.setValue("对不起,无效会话");
			response.sendMessage(MSG_MEMBER_CARD_REFUND_FAILED, r);
			return;
		}
		if (card == null) {
			r.setValue("对不起.卡片无效");
			response.sendMessage(MSG_MEMBER_CARD_REFUND_FAILED, r);
			return;
		}
		String parm;
		try {
			JSONObject jo = new JSONObject();
			// RefundValue and Reason go into the body as the strings they were given; neither is
			// checked here.
			jo.put("RefundValue", RefundValue);
			jo.put("CardGuid", card.getCardGuid());
			jo.put("CardNumber", card.getCardNumber());
			jo.put("CardTypeName", card.getCardTypeName());
			jo.put("Operator", member.getGuid());
			jo.put("Remark", Reason);
			parm = jo.toString();
		} catch (JSONException e) {
			r.setValue("对不起,创建参数错误");
			response.sendMessage(MSG_MEMBER_CARD_REFUND_FAILED, r);
			return;
		}
		StringBuilder sb = new StringBuilder(256);
		sb.append("http://www.cardservice.example/app");
		sb.append("/MemberCardListService");
		sb.append("/");
		sb.append("addMemberRefund");
		sb.append("/");
		sb.append(member.getSessionToken());
		httpService.sendHttpPostResponseByteArray(sb.toString(), parm,
				new WebResponse(response) {
					@Override
					public void dispatchResponse(Object arg0) {
						final Result r = mResult.cloneResult();
						int result = analyseJSONObject(r, arg0, true, this);
						// Any result other than 1 takes the failure branch, and the reply is then
						// forwarded to the caller in both branches.
						if (result == 1) {
							// On success the message carries the card rather than r. This method
							// does not change the card.
							sendMessage(MSG_MEMBER_CARD_REFUND_SUCCESS, card);
						} else {
							sendMessage(MSG_MEMBER_CARD_REFUND_FAILED, r);
						}
						response.dispatchResponse(r);
					}
				});
	}

	/**
	 * Refund overload that needs only a card and a session token. It sends a GET with no body to
	 * MemberRefundCard/<card guid>/<session token> and reports the card on success.
	 */
	public void cardRefund(final MemberCard card, final String SessionToken,
			final WebResponse response) {
		if (response == null) {
			Debug.LOGE("ERROR: cardRefund(). response is null");
			return;
		}
		final Result r = mResult.cloneResult();
		r.setCode("-1");
		// Only a null card is rejected here. The card guid and the session token are appended to
		// the URL as given.
		if (card == null) {
			r.setValue("对不起.卡片无效");
			response.sendMessage(MSG_MEMBER_CARD_REFUND_FAILED, r);
			return;
		}
		StringBuilder sb = new StringBuilder(256);
		sb.append("http://www.cardservice.example/app");
		sb.append("/MemberCardListService");
		sb.append("/");
		sb.append("MemberRefundCard");
		sb.append("/");
		sb.append(card.getCardGuid());
		sb.append("/");
		sb.append(SessionToken);
		httpService.sendHttpGetResponseByteArray(sb.toString(),
				new WebResponse(response) {
					@Override
					public void dispatchResponse(Object arg0) {
						final Result r = mResult.cloneResult();
						// Branching matches the other refund method: 1 sends the card as success,
						// any other value sends r as failure, and the caller's dispatchResponse
						// then receives r.
						int result = analyseJSONObject(r, arg0, true, this);
						if (result == 1) {
							sendMessage(MSG_MEMBER_CARD_REFUND_SUCCESS, card);
						} else {
							sendMessage(MSG_MEMBER_CARD_REFUND_FAILED, r);
						}
						response.dispatchResponse(r);
					}
				});
	}

	/**
	 * Fetches the member's server-side card list. It GETs SyncCardGuidByMember/<member
	 * guid>/<included_localCard>/<session token>, rebuilds member.getServerCardList() from the
	 * reply, saves it locally and broadcasts a sync action.
	 */
	public void queryCardListByMember(final Member member,
			final int included_localCard, final WebResponse response) {
		if (response == null) {
			Debug.LOGE("ERROR: queryCardByMember(). response is null");
			return;
		}
		final Result result = mResult.cloneResult();
		result.setCode("-1");
		// Only the session token is validated before the URL is built; the member guid is used as
		// the member returns it.
		if (member == null || !checkString(member.getSessionToken())) {
			result.setValue("对不起,无效会话");
			response.sendMessage(MSG_QUERY_CARDLIST_BY_MEMBER_FAILED, result);
			return;
		}
		StringBuilder sb = new StringBuilder(256);
		sb.append("http://www.cardservice.example/app");
		sb.append("/MemberCardListService");
		sb.append("/");
		sb.append("SyncCardGuidByMember");
		sb.append("/");
		sb.append(member.getGuid());
		sb.append("/");
		// included_localCard is an int, so it is appended in decimal form, for example
		// .../<guid>/0/<token>.
		sb.append(included_localCard);
		sb.append("/");
		sb.append(member.getSessionToken());
		// This method builds a Request with getHttpRequest and runs it with execute, while the
		// other methods use the sendHttp...ResponseByteArray helpers. 512 is passed through
		// unchanged.
		Request httpRequest = httpService.getHttpRequest(sb.toString(),
				512);
		httpService.execute(httpRequest, new WebResponse(response) {
			@Override
			public void dispatchResponse(Object object) {
				final Result result = mResult.cloneResult();
				int r = analyseJSONObject(result, object, true, this);
				if (r == 3) {
					return;
				}
				if (r == 1) {
					try {
						JSONObject jo = result.getJSONObject();
						// The server list is cleared as soon as a parsable reply arrives, before
						// Status is read. A Status other than 1 (for example 0) therefore leaves
						// the list empty and still sends the success message with that empty list.
						ArrayList<MemberCard> list = member.getServerCardList();
						list.clear();
						String memberGuid = member.getGuid();
						int flag = jo.getInt("Status");
						if (flag == 1) {
							JSONArray ja = jo.getJSONArray("CardList");
							final int len = ja.length();
							JSONObject object2;
							for (int i = 0; i < len; ++i) {
								object2 = ja.getJSONObject(i);
								MemberCard card = new MemberCard();
								// Each row is parsed as an applied card and then stamped with the
								// member's guid before it is added.
								card.initFromCardApplied(object2);
								card.setMemberGuid(memberGuid);
								list.add(card);
							}
							// Order matters here. The local store is written from the new list,
							// then readLocalMemberCard reloads it, and only after both does the
							// sync broadcast go out. All three steps happen only when Status is 1.
							member.writeLocalMemberCard();
							member.readLocalMemberCard();
							Config.sendBroadcast("com.welrivo.carduola.msg.sync");
						}
						sendMessage(MSG_QUERY_CARDLIST_BY_MEMBER_SUCCESS, list);
					} catch (JSONException e) {
						result.setValue("对不起,分析数据错误");
						sendMessage(MSG_QUERY_CARDLIST_BY_MEMBER_FAILED, result);
					}
				} else {
					sendMessage(MSG_QUERY_CARDLIST_BY_MEMBER_FAILED, result);
				}
				response.dispatchResponse(result);
			}
		});
	}

	/**
	 * Fetches full details of one card with a GET to getCardInfo/<card guid>/<session token>, then
	 * fills the card that was passed in through initFromCardDetail.
	 */
	public void queryMemberCardInfo(Member member, final MemberCard card,
			final WebResponse response) {
		if (response == null) {
			Debug.LOGE("ERROR: queryCardInfo(). response is null");
			return;
		}
		final Result r = mResult.cloneResult();
		r.setCode("-1");
		// The card guid is checked before the session, so a call where both are invalid reports
		// the GUID message.
		if (card == null || !checkString(card.getCardGuid())) {
			r.setValue("对不起,无效GUID");
			response.sendMessage(MSG_QUERY_MEMBER_CARD_INFO_FAILED, r);
			return;
		}
		if (member == null || !checkString(member.getSessionToken())) {
			r.setValue("对不起,无效会话");
			response.sendMessage(MSG_QUERY_MEMBER_CARD_INFO_FAILED, r);
			return;
		}
		StringBuilder sb = new StringBuilder(256);
		sb.append("http://www.cardservice.example/app");
		sb.append("/MemberCardListService");
		sb.append("/");
		sb.append("getCardInfo");
		sb.append("/");
		sb.append(card.getCardGuid());
		sb.append("/");
		sb.append(member.getSessionToken());
		httpService.sendHttpGetResponseByteArray(sb.toString(),
				new WebResponse(response) {
					@Override
					public void dispatchResponse(Object arg0) {
						final Result r = mResult.cloneResult();
						int result = analyseJSONObject(r, arg0, true, this);
						if (result == 3) {
							return;
						}
						if (result == 1) {
							try {
								JSONObject jo = r.getJSONObject();
								// initFromCardDetail fills the same object the caller passed in,
								// so the success message hands back that instance.
								card.initFromCardDetail(jo);
								sendMessage(MSG_QUERY_MEMBER_CARD_INFO_SUCCESS, card);
							} catch (JSONException e) {
								r.setValue("对不起,分析数据错误");
								sendMessage(MSG_QUERY_MEMBER_CARD_INFO_FAILED, r);
							}
						} else {
							sendMessage(MSG_QUERY_MEMBER_CARD_INFO_FAILED, r);
						}
						response.dispatchResponse(r);
					}
				});
	}

	/**
	 * Fetches card-type information with GetCardTypeInfo/<type guid>. No session token is needed,
	 * and the card-info success and failure message codes are reused.
	 */
	public void getCardTypeInfo(final MemberCard card,
			final WebResponse response) {
		if (response == null) {
			Debug.LOGE("ERROR: getCardTypeInfo(). response is null");
			return;
		}
		final Result r = mResult.cloneResult();
		r.setCode("-1");
		// Only a null card is rejected; the type guid itself is appended without a checkString
		// test.
		if (card == null) {
			r.setValue("对不起,无效GUID");
			response.sendMessage(MSG_QUERY_MEMBER_CARD_INFO_FAILED, r);
			return;
		}
		StringBuilder sb = new StringBuilder(256);
		sb.append("http://www.cardservice.example/app");
		sb.append("/MemberCardListService");
		sb.append("/");
		sb.append("GetCardTypeInfo");
		sb.append("/");
		sb.append(card.getCardTypeGuid());
		httpService.sendHttpGetResponseByteArray(sb.toString(),
				new WebResponse(response) {
					@Override
					public void dispatchResponse(Object arg0) {
						final Result r = mResult.cloneResult();
						int result = analyseJSONObject(r, arg0, true, this);
						if (result == 3) {
							return;
						}
						if (result == 1) {
							try {
								JSONObject jo = r.getJSONObject();
								// This uses initFromCardTypeInfo rather than initFromCardDetail,
								// because the reply describes the card type, not one issued card.
								card.initFromCardTypeInfo(jo);
								sendMessage(MSG_QUERY_MEMBER_CARD_INFO_SUCCESS, card);
							} catch (JSONException e) {
								r.setValue("对不起,分析数据错误");
								sendMessage(MSG_QUERY_MEMBER_CARD_INFO_FAILED, r);
							}
						} else {
							sendMessage(MSG_QUERY_MEMBER_CARD_INFO_FAILED, r);
						}
						response.dispatchResponse(r);
					}
				});
	}

	/**
	 * 请求指定会员下所有卡片的GUID列表.
	 */
	public void queryAllMemberCardGuid(Member member, final WebResponse response) {
		if (response == null) {
			Debug.LOGE("ERROR: queryCardInfo(). response is null");
			return;
		}
		StringBuilder sb = new StringBuilder(256);
		sb.append("http://www.cardservice.example/app");
		sb.append("/MemberCardListService");
		sb.append("/");
		sb.append("ListGuidByMember");
		sb.append("/");
		sb.append(member.getGuid());
		sb.append("/");
		sb.append(member.getSessionToken());
		// Sends a GET to ListGuidByMember/<member guid>/<session token>. This callback sends only
		// a message and never forwards r to the caller's dispatchResponse, so the caller learns
		// the outcome from the message alone.
		httpService.sendHttpGetResponseByteArray(sb.toString(),
				new WebResponse(response) {
					@Override
					public void dispatchResponse(Object arg0) {
						final Result r = mResult.cloneResult();
						int result = analyseJSONObject(r, arg0, true, this);
						if (result == 3) {
							return;
						}
						if (result == 1) {
							try {
								JSONObject jo = r.getJSONObject();
								// CardGuid is read with getString, and the success message carries
								// that single string.
								String str = jo.getString("CardGuid");
								sendMessage(MSG_QUERY_MEMBER_ALLCARD_GUID_SUCCESS, str);
							} catch (JSONException e) {
								r.setValue("对不起,分析数据错误");
								sendMessage(MSG_QUERY_MEMBER_ALLCARD_GUID_FAILED, r);
							}
						} else {
							sendMessage(MSG_QUERY_MEMBER_ALLCARD_GUID_FAILED, r);
						}
					}
				});
	}

	/**
	 * 获取会员卡消费记录.
	 */
	public void queryConsumeRecord(Member member, String cardGuid,
			final BillDataList list, final int pageIndex, final int pageSize,
			final WebResponse response) {
		if (response == null) {
			Debug.LOGE("ERROR: queryConsumeRecord() response is null");
			return;
		}
		final Result r = mResult.cloneResult();
		r.setCode("-1");
		// Checks run in this order: card guid, then paging (both values at least 1), then login.
		// member.isLogin() is called without a null test, so member must not be null.
		if (!checkString(cardGuid)) {
			r.setValue("对不起,无效GUID");
			response.sendMessage(MSG_QUERY_CONSUMERECORDS_FAILED, r);
			return;
		}
		if (pageIndex <= 0 || pageSize <= 0) {
			r.setValue("对不起,创建参数错误");
			response.sendMessage(MSG_QUERY_CONSUMERECORDS_FAILED, r);
			return;
		}
		if (!member.isLogin()) {
			r.setValue("对不起,无效会话");
			response.sendMessage(MSG_QUERY_CONSUMERECORDS_FAILED, r);
			return;
		}
		// For page 1 of 20 records the URL ends
		// .../ConsumeRecordService/ListConsumeRecordsByCard/<card guid>/1/20/<session token>.
		StringBuilder sb = new StringBuilder(256);
		sb.append("http://www.cardservice.example/app");
		sb.append("/ConsumeRecordService");
		sb.append("/");
		sb.append("ListConsumeRecordsByCard");
		sb.append("/");
		sb.append(cardGuid);
		sb.append("/");
		sb.append(pageIndex);
		sb.append("/");
		sb.append(pageSize);
		sb.append("/");
		sb.append(member.getSessionToken());
		httpService.sendHttpGetResponseByteArray(sb.toString(),
				new WebResponse(response) {
					@Override
					public void dispatchResponse(Object arg0) {
						final Result r = mResult.cloneResult();
						int result = analyseJSONObject(r, arg0, true, this);
						if (result == 3) {
							return;
						}
						if (result == 1) {
							// 解析列表
							ArrayList<BillData> bills = list.getBillData();
							JSONObject jo = r.getJSONObject();
							// The page index is recorded before parsing, so it is updated even
							// when PageCount or the record array later fails to parse.
							list.setPageIndex(pageIndex);
							try {
								JSONArray ja = jo
										.getJSONArray("listConsumeRecord");
								list.setPageCount(jo.getInt("PageCount"));
								JSONObject object;
								BillData billData;
								int num = ja.length();
								for (int i = 0; i < num; ++i) {
									object = ja.getJSONObject(i);
									billData = new BillData();
									// Each row becomes a new BillData filled by
									// initFromBillRecord. A bad row stops the loop, and the rows
									// added before it stay in the list.
									billData.initFromBillRecord(object);
									bills.add(billData);
								}
								sendMessage(MSG_QUERY_CONSUMERECORDS_SUCCESS,
										bills);
							} catch (JSONException e) {
								r.setValue("对不起,分析数据错误");
								sendMessage(MSG_QUERY_CONSUMERECORDS_FAILED,
										r);
							}
						} else {
							sendMessage(MSG_QUERY_CONSUMERECORDS_FAILED,
									r);
						}
						response.dispatchResponse(r);
					}
				});
	}

	/**
	 * 请求获取可兑换卡片列表 这个的参数多
	 * 
	 * @param category
	 *            分类
	 * @param pageIndex
	 *            页码
	 * @param pageSize
	 *            每页数量
	 * @param RegionCode
	 *            区域编码
	 * @param RegionLevel
	 *            区域等级
	 * @param tradeGuid
	 *            行业编码
	 * @param IntegralValue
	 *            积分数值
	 * @param IntegralType
	 *            积分类型
	 */
	public void queryListIntegralCard(final TradeCategory category,
			final int pageIndex, int pageSize, String RegionCode,
			String RegionLevel, String tradeGuid, double IntegralValue,
			int IntegralType, final WebResponse response) {
		if (response == null) {
			Debug.LOGE("ERROR: queryCategory() response is null");
			return;
		}
		final Result r = mResult.cloneResult();
		r.setCode("-1");
		// Both page index and page size must be at least 1, for example 1 and 10.
		if (pageIndex <= 0 || pageSize <= 0) {
			r.setValue("对不起,创建参数错误");
			response.sendMessage(MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED, r);
			return;
		}
		String parm;
		try {
			JSONObject jo = new JSONObject();
			jo.put("PageIndex", pageIndex);
			jo.put("PageSize", pageSize);
			// Region, level and trade values are sent as given. IntegralValue goes in as a JSON
			// number from a double, and IntegralType goes in as an int.
			jo.put("RegionCode", RegionCode);
			jo.put("RegionLevel", RegionLevel);
			jo.put("IntegralType", IntegralType);
			jo.put("IntegralValue", IntegralValue);
			jo.put("TradeGuid", tradeGuid);
			parm = jo.toString();
		} catch (JSONException e) {
			r.setValue("数据转换错误");
			response.sendMessage(MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED, r);
			return;
		}
		StringBuilder sb = new StringBuilder(256);
		sb.append("http://www.cardservice.example/app");
		sb.append("/MemberCardListService");
		sb.append("/");
		sb.append("ListIntegralCard");
		// The request is posted to ListIntegralCard with no extra path segment, so every parameter
		// travels in the body.
		httpService.sendHttpPostResponseByteArray(sb.toString(), parm,
				new WebResponse(response) {
					@Override
					public void dispatchResponse(Object arg0) {
						final Result r = mResult.cloneResult();
						int result = analyseJSONObject(r, arg0, false, this);
						if (result == 3) {
							return;
						}
						if (result == 1) {
							// Cards are appended to the category's list rather than replacing it,
							// so successive pages accumulate. The page index is set before
							// parsing, and setHaveStoreList(true) is called only after every row
							// has been parsed.
							ArrayList<MemberCard> list_cards = category
									.getMemberCardList();
							category.setPageIndex(pageIndex);
							try {
								JSONObject jo = r.getJSONObject();
								category.setPageCount(jo.getInt("PageCount"));
								JSONArray ja = jo.getJSONArray("CardList");
								final int num = ja.length();
								for (int i = 0; i < num; ++i) {
									JSONObject jo2 = ja.getJSONObject(i);
									MemberCard card = new MemberCard();
									// Rows are parsed with initFromExchangeCard, the
									// exchangeable-card format, not the mall-card format used by
									// BirthDiscount and HolidaySpecial.
									card.initFromExchangeCard(jo2);
									list_cards.add(card);
								}
								category.setHaveStoreList(true);
								sendMessage(MSG_QUERY_CARDLIST_BY_CATEGORY_SUCCESS,
										category);
							} catch (JSONException e) {
								r.setValue("对不起,分析数据错误");
								sendMessage(
										MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED,
										r);
							}
						} else {
							sendMessage(
									MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED,
									r);
						}
						response.dispatchResponse(r);
					}
				});
	}

	/**
	 * 兑换可兑换卡片.提交卡片类型Guid、用户Guid和区域编码,成功后用返回的卡片信息初始化卡片.
	 * 
	 * @param card
	 *            可兑换卡片
	 * @param regionCode
	 *            区域编码
	 * @param member
	 *            当前用户,提供Guid和会话
	 */
	public void ExchangeCard(final MemberCard card, String regionCode,
			Member member, final WebResponse response) {
		if (response == null) {
			Debug.LOGE("ERROR: ExchangeCard() response is null");
			return;
		}
		final Result r = mResult.cloneResult();
		r.setCode("-1");
		// 提交用数据到服务器那里去做处理.
		JSONObject jo = new JSONObject();
		String parm;
		// 参数:卡片类型Guid,用户Guid,区域编码
		try {
			// The body holds the card type guid, the member guid and the region code; the session
			// token goes into the URL.
			jo.put("CardTypeGuid", card.getCardTypeGuid());
			jo.put("MemberGuid", member.getGuid());
			jo.put("RegionCode", regionCode);
			parm = jo.toString();
		} catch (JSONException e) {
			r.setValue("数据转换错误");
			response.sendMessage(MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED, r);
			return;
		}
		StringBuilder sb = new StringBuilder(256);
		sb.append("http://www.cardservice.example/app");
		sb.append("/MemberCardListService");
		sb.append("/");
		sb.append("ExchangeCard");// 用户兑换可兑换积分卡片.
		sb.append("/");
		sb.append(member.getSessionToken());
		httpService.sendHttpPostResponseByteArray(sb.toString(), parm,
				new WebResponse(response) {
					@Override
					public void dispatchResponse(Object arg0) {
						final Result r = mResult.cloneResult();
						int result = analyseJSONObject(r, arg0, false, this);
						if (result == 3) {
							return;
						}
						if (result == 1) {
							try {
								JSONObject jo = r.getJSONObject();
								// The same StatusCode rule as in applyStoreMemberCard applies:
								// above 1 fails with RetValue, and otherwise the card is filled
								// from the returned detail. Here the success message carries r
								// rather than the card.
								int flag = jo.getInt("StatusCode");
								if (flag > 1) {
									r.setValue(jo.getString("RetValue"));
									sendMessage(
											MSG_EXCHANGECARD_FAILED,
											r);
								} else {
									card.initFromCardDetail(jo);
									sendMessage(
											MSG_EXCHANGECARD_SUCCESS,
											r);
								}
							} catch (JSONException e) {
								r.setValue("对不起,分析数据错误");
								sendMessage(
										MSG_EXCHANGECARD_FAILED,
										r);
							}
						} else {
							sendMessage(
									MSG_EXCHANGECARD_FAILED,
									r);
						}
						response.dispatchResponse(r);
					}
				});
	}

	/**
	 * 请求获取生日特权价列表 这个的参数多
	 * 
	 * @param member
	 *            当前用户
	 * @param category
	 *            分类
	 * @param pageIndex
	 *            页码
	 * @param pageSize
	 *            每页数量
	 * @param RegionCode
	 *            区域编码
	 * @param RegionLevel
	 *            区域等级
	 */
	public void BirthDiscount(Member member, final TradeCategory category,
			final int pageIndex, int pageSize, String RegionCode,
			String RegionLevel, final WebResponse response) {
		if (response == null) {
			Debug.LOGE("ERROR: queryCategory() response is null");
			return;
		}
		final Result r = mResult.cloneResult();
		r.setCode("-1");
		// Paging must be at least 1 for both values. A failure is reported before any JSON or URL
		// work is done.
		if (pageIndex <= 0 || pageSize <= 0) {
			r.setValue("对不起,创建参数错误");
			response.sendMessage(MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED, r);
			return;
		}
		String params;
		try {
			JSONObject jo = new JSONObject();
			jo.put("PageIndex", pageIndex);
			jo.put("PageSize", pageSize);
			jo.put("RegionCode", RegionCode);
			jo.put("RegionLevel", RegionLevel);
			params = jo.toString();
		} catch (JSONException e) {
			r.setValue("数据转换错误");
			response.sendMessage(MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED, r);
			return;
		}
		StringBuilder sb = new StringBuilder(256);
		sb.append("http://www.cardservice.example/app");
		sb.append("/MemberCardListService");
		sb.append("/");
		sb.append("ListCardTypeByRegionAndBirthday");
		sb.append("/");
		// The member guid is the last path segment, giving
		// .../ListCardTypeByRegionAndBirthday/<member guid>, while paging and region go in the
		// body.
		sb.append(member.getGuid());
		httpService.sendHttpPostResponseByteArray(sb.toString(), params,
				new WebResponse(response) {
					@Override
					public void dispatchResponse(Object arg0) {
						final Result r = mResult.cloneResult();
						int result = analyseJSONObject(r, arg0, false, this);
						if (result == 3) {
							return;
						}
						if (result == 1) {
							// The category's list is appended to, not cleared, so loading further
							// pages adds to the cards already there.
							ArrayList<MemberCard> list_cards = category
									.getMemberCardList();
							// 解析
							category.setPageIndex(pageIndex);
							try {
								JSONObject jo = r.getJSONObject();
								category.setPageCount(jo.getInt("PageCount"));
								JSONArray ja = jo.getJSONArray("CardList");
								final int num = ja.length();
								for (int i = 0; i < num; ++i) {
									JSONObject jo2 = ja.getJSONObject(i);
									MemberCard card = new MemberCard();
									// Rows are parsed with initFromMallCard, the same parser that
									// HolidaySpecial uses.
									card.initFromMallCard(jo2);
									list_cards.add(card);
								}
								// setHaveStoreList(true) is reached only when every row parsed, so
								// a parse error leaves that flag unchanged while the cards added
								// before the error remain.
								category.setHaveStoreList(true);
								sendMessage(MSG_QUERY_CARDLIST_BY_CATEGORY_SUCCESS,
										category);
							} catch (JSONException e) {
								r.setValue("对不起,分析数据错误");
								sendMessage(
										MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED,
										r);
							}
						} else {
							sendMessage(MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED,
									r);
						}
						response.dispatchResponse(r);
					}
				});
	}

	/**
	 * 请求获取节日特惠列表.这个参数多一点 与上一样服务器名不同
	 * 
	 * @param member
	 *            当前用户
	 * @param categor
	 *            分类
	 * @param PageIndex
	 *            页码
	 * @param PageSize
	 *            每页数量
	 * @param RegionCode
	 *            区域编码
	 * @param RegionLevel
	 *            区域等级
	 */
	public void HolidaySpecial(Member member, final TradeCategory categor,
			final int PageIndex, int PageSize, String RegionCode,
			String RegionLevel, final WebResponse response) {
		if (response == null) {
			Debug.LOGD("ERROR: queryCategory() response is null");
			return;
		}
		final Result result = mResult.cloneResult();
		result.setCode("-1");
		// The paging rule is the same as in BirthDiscount: index and size must each be at least 1.
		if (PageIndex <= 0 || PageSize <= 0) {
			result.setValue("对不起,创建参数错误");
			response.sendMessage(
					MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED, result);
			return;
		}
		String params;
		try {
			JSONObject jo = new JSONObject();
			jo.put("PageIndex", PageIndex);
			jo.put("PageSize", PageSize);
			jo.put("RegionCode", RegionCode);
			jo.put("RegionLevel", RegionLevel);
			params = jo.toString();
		} catch (JSONException e) {
			result.setValue("数据转换错误");
			response.sendMessage(
					MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED, result);
			return;
		}
		StringBuilder sb = new StringBuilder(256);
		sb.append("http://www.cardservice.example/app");
		sb.append("/MemberCardListService");
		sb.append("/");
		// The body matches BirthDiscount's, but the request is posted to
		// ListCardTypeByRegionAndHoliday with no member segment in the path.
		sb.append("ListCardTypeByRegionAndHoliday");
		httpService.sendHttpPostResponseByteArray(sb.toString(), params,
				new WebResponse(response) {
					@Override
					public void dispatchResponse(Object arg0) {
						final Result r = mResult.cloneResult();
						int result = analyseJSONObject(r, arg0, false, this);
						if (result == 3) {
							return;
						}
						if (result == 1) {
							// The list is appended to, as in BirthDiscount, and the page index is
							// stored on categor before the body is parsed.
							ArrayList<MemberCard> list_cards = categor
									.getMemberCardList();
							// 解析
							categor.setPageIndex(PageIndex);
							try {
								JSONObject jo = r.getJSONObject();
								categor.setPageCount(jo.getInt("PageCount"));
								JSONArray ja = jo.getJSONArray("CardList");
								final int num = ja.length();
								for (int i = 0; i < num; ++i) {
									JSONObject jo2 = ja.getJSONObject(i);
									MemberCard card = new MemberCard();
									card.initFromMallCard(jo2);
									list_cards.add(card);
								}
								// The flag is set only after all rows have been parsed, and the
								// success message then carries categor with its updated list and
								// page count.
								categor.setHaveStoreList(true);
								sendMessage(MSG_QUERY_CARDLIST_BY_CATEGORY_SUCCESS,
										categor);
							} catch (JSONException e) {
								r.setValue("对不起,分析数据错误");
								sendMessage(
										MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED,
										r);
							}
						} else {
							sendMessage(
									MSG_QUERY_CARDLIST_BY_CATEGORY_FAILED,
									r);
						}
						// As in the other methods, the caller's dispatchResponse receives r after
						// the message on every path except result 3.
						response.dispatchResponse(r);
					}
				});
	}
}
