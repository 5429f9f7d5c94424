/*
 * Implements the bill operations of IBillProxy against the carduola HTTP service. Each public
 * method checks its arguments, reports bad input at once through the caller's WebResponse, and
 * otherwise builds a GET or POST request for the shared HttpVisitor. Each request carries an
 * anonymous WebResponse that wraps the caller's and runs the raw reply through analyseJSONObject.
 * That wrapper turns the reply into a BillData or Result and sends a message code before passing
 * the Result to the caller's dispatchResponse. Pay and refund bodies add the user's location and a
 * signature built from the member's password and guid.
 */
package com.welrivo.carduola.service.impl;

import com.amap.api.location.AMapLocation;
import com.welrivo.carduola.common.AESEncrypt;
import com.welrivo.carduola.debug.Debug;
import com.welrivo.carduola.map.AMapUtil;
import com.welrivo.carduola.model.BillData;
import com.welrivo.carduola.model.Member;
import com.welrivo.carduola.model.MemberCard;
import com.welrivo.carduola.model.Result;
import com.welrivo.carduola.service.BaseProxy;
import com.welrivo.carduola.service.IBillProxy;
import com.welrivo.carduola.service.ICarduolaDefine;
import com.welrivo.carduola.service.WebResponse;

import java.util.ArrayList;

import org.android.framework.http.HttpVisitor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BillProxyImpl extends BaseProxy implements IBillProxy, ICarduolaDefine {

	/**
	 * Template that every method and callback clones through cloneResult to get the Result it
	 * fills and sends.
	 */
	final Result mResult = new Result();

	/**
	 * Hands the HttpVisitor to BaseProxy, where it is kept as httpService; every request in this
	 * class goes through it.
	 */
	protected BillProxyImpl(HttpVisitor httpService) {
		super(httpService);
	}

	/**
	 * Fetches the cards a member can use on one bill. With no response object the call only logs
	 * and returns, since there is nowhere to report. A billGuid that fails checkString, or a
	 * member missing a session token or guid, sends MSG_BILL_QUERY_CARDLIST_FAILED with code -1,
	 * and no request is made.
	 */
	@Override
	public void queryBillInfoByMember(String billGuid, Member member, WebResponse webResponse) {
		if (webResponse == null) {
			Debug.LOGE("ERROR: queryBillInfoByMember(). response is null");
			return;
		}
		Result result = mResult.cloneResult();
		result.setCode("-1");
		if (!checkString(billGuid)) {
			result.setValue("billGuid is null");
			webResponse.sendMessage(MSG_BILL_QUERY_CARDLIST_FAILED, result);
		} else if ((member == null) || !checkString(member.getSessionToken()) || !checkString(member.getGuid())) {
			result.setValue("对不起,无效会话");
			webResponse.sendMessage(MSG_BILL_QUERY_CARDLIST_FAILED, result);
		} else {
			// The path is listByMemberAndBill/{member guid}/{billGuid}/{session token}; for
			// example, guid m1, bill b1 and token t1 end the URL with
			// /listByMemberAndBill/m1/b1/t1.
			StringBuilder sb = new StringBuilder(256);
			sb.append("http://www.carduola.com/cardoranew/MemberCardListService");
			sb.append("/listByMemberAndBill/");
			sb.append(member.getGuid());
			sb.append("/");
			sb.append(billGuid);
			// 会话token
			sb.append("/");
			sb.append(member.getSessionToken());
			httpService.sendHttpGetResponseByteArray(sb.toString(), new WebResponse(webResponse) {
				@Override
				public void dispatchResponse(Object data) {
					Result result = mResult.cloneResult();
					// A return of 3 ends the callback with nothing passed on. A return of 1 means
					// result holds a JSON object to read. Any other value is sent as a failure
					// with the Result as analyseJSONObject left it.
					int ret = analyseJSONObject(result, data, true, this);
					if (ret == 3) {
						return;
					}
					if (ret == 1) {
						try {
							JSONObject jo = result.getJSONObject();
							// StatusCode "1" marks success; any other status sends the server's
							// RetValue text as the failure value. A missing key or wrong type
							// throws JSONException, which is reported as a parse failure instead.
							if (jo.getString("StatusCode").equals("1")) {
								BillData billData = new BillData();
								JSONArray jarray = jo.getJSONArray("CardList");
								billData.setBillCode(jo.getString("BillCode"));
								billData.setBillContent(jo.getString("BillContent"));
								billData.setBillGuid(jo.getString("BillGuid"));
								billData.setBillMoney(jo.getDouble("BillMoney"));
								billData.setBussinessName(jo.getString("ClientName"));
								ArrayList<MemberCard> list = billData.getList();
								// Each CardList entry becomes its own MemberCard through
								// initFromBillCard and is appended to the BillData's list, so an
								// empty array still yields a successful BillData with no cards.
								int size = jarray.length();
								for (int i = 0; i < size; i++) {
									JSONObject ji = jarray.getJSONObject(i);
									MemberCard memberCard = new MemberCard();
									memberCard.initFromBillCard(ji);
									list.add(memberCard);
								}
								sendMessage(MSG_BILL_QUERY_CARDLIST_SUCCESS, billData);
							} else {
								result.setCode("-1");
								result.setValue(jo.getString("RetValue"));
								sendMessage(MSG_BILL_QUERY_CARDLIST_FAILED, result);
							}
						} catch (JSONException e) {
							result.setCode("-1");
							result.setValue("对不起,分析数据错误");
							sendMessage(MSG_BILL_QUERY_CARDLIST_FAILED, result);
						}
					} else {
						sendMessage(MSG_BILL_QUERY_CARDLIST_FAILED, result);
					}
					// Runs after every branch except the early return, so the caller's
					// dispatchResponse gets the Result even on success, while the BillData itself
					// goes out only through sendMessage.
					webResponse.dispatchResponse(result);
				}
			});
		}
	}

	/**
	 * Pays a bill with one card. Unlike payRefundBill it also requires cardGuid to pass
	 * checkString, and every input failure uses MSG_BILL_QUERY_PAY_FAILED.
	 */
	@Override
	public void payBill(String billGuid, String cardGuid, Member member, WebResponse webResponse) {
		if (webResponse == null) {
			Debug.LOGE("ERROR: payBill(). response is null");
			return;
		}
		Result result = mResult.cloneResult();
		result.setCode("-1");
		if (!checkString(billGuid)) {
			result.setValue("billGuid is null");
			webResponse.sendMessage(MSG_BILL_QUERY_PAY_FAILED, result);
		} else if (!checkString(cardGuid)) {
			result.setValue("cardGuid is null");
			webResponse.sendMessage(MSG_BILL_QUERY_PAY_FAILED, result);
		} else if ((member == null) || !checkString(member.getSessionToken()) || !checkString(member.getGuid())) {
			result.setValue("对不起,无效会话");
			webResponse.sendMessage(MSG_BILL_QUERY_PAY_FAILED, result);
		} else {
			String postData = null;
			try {
				JSONObject product = new JSONObject();
				product.put("BillGuid", billGuid);
				product.put("CardGuid", cardGuid);
				// If a location exists and AMapUtil.LatLngValid accepts it, both coordinates go in
				// the body, and an invalid fix leaves both keys out. A missing location sends
				// MSG_QUERY_STORE_INFO_FAILED and still continues with 0.0 for both.
				AMapLocation location = AMapUtil.getUserLocation();
				if (location != null) {
					double longitude = location.getLongitude();
					double latitude = location.getLatitude();
					if (AMapUtil.LatLngValid(longitude, latitude)) {
						product.put("PayLatitude", latitude);
						product.put("PayLongitude", longitude);
					}
				} else {
					result.setValue("对不起,获取地理信息失败");
					webResponse.sendMessage(MSG_QUERY_STORE_INFO_FAILED, result);
					product.put("PayLatitude", 0.0);
					product.put("PayLongitude", 0.0);
				}
				// 签名
				String strSign = AESEncrypt.encrypt(member.getPassword() + member.getGuid(), billGuid);
				product.put("Signature", strSign);
				postData = product.toString();
			} catch (Exception e) {
				result.setValue("对不起,创建参数错误");
				webResponse.sendMessage(MSG_BILL_QUERY_PAY_FAILED, result);
				return;
			}
			StringBuilder sb = new StringBuilder(256);
			sb.append("http://www.carduola.com/cardoranew/BillInfoService");
			sb.append("/payBill/");
			sb.append(member.getSessionToken());
			httpService.sendHttpPostResponseByteArray(sb.toString(), postData, new WebResponse(webResponse) {

				@Override
				public void dispatchResponse(Object data) {
					Result result = mResult.cloneResult();
					int ret = analyseJSONObject(result, data, true, this);
					if (ret == 3) {
						return;
					}
					if (ret == 1) {
						try {
							JSONObject jo = result.getJSONObject();
							// Success forwards the analysed Result unchanged. A status other than
							// "1" only sets code -1, so the value is whatever analyseJSONObject
							// stored.
							if (jo.getString("StatusCode").equals("1")) {
								// 业务处理成功
								sendMessage(MSG_BILL_QUERY_PAY_SUCCESS, result);
							} else {
								result.setCode("-1");
								sendMessage(MSG_BILL_QUERY_PAY_FAILED, result);
							}
						} catch (JSONException e) {
							result.setCode("-1");
							result.setValue("对不起,分析数据错误");
							sendMessage(MSG_BILL_QUERY_PAY_FAILED, result);
						}
					} else {
						sendMessage(MSG_BILL_QUERY_PAY_FAILED, result);
					}
					webResponse.dispatchResponse(result);
				}
			});
		}
	}

	/**
	 * Posts a card scan with the member guid and session token inside the body rather than in the
	 * path. A null member, or an exception while building the body, returns without sending any
	 * message.
	 */
	@Override
	public void ScanCard(String CardGuid, Member member, WebResponse webResponse) {
		if (member == null) {
			return;
		}

		Result result = mResult.cloneResult();
		String postData = null;
		try {
			JSONObject product = new JSONObject();
			product.put("CardGuid", CardGuid);
			product.put("MemberGuid", member.getGuid());
			product.put("SessionToken", member.getSessionToken());
			AMapLocation location = AMapUtil.getUserLocation();
			if (location != null) {
				double longitude = location.getLongitude();
				double latitude = location.getLatitude();
				if (AMapUtil.LatLngValid(longitude, latitude)) {
					product.put("PayLatitude", latitude);
					product.put("PayLongitude", longitude);
				}
			} else {
				result.setValue("对不起,获取地理信息失败");
				webResponse.sendMessage(MSG_QUERY_STORE_INFO_FAILED, result);
				product.put("PayLatitude", 0.0);
				product.put("PayLongitude", 0.0);
			}
			
			postData = product.toString();
		} catch (Exception exception) {
			return;
		}
		StringBuilder sb = new StringBuilder(256);
		sb.append("http://www.carduola.com/cardoranew/BillInfoService");
		sb.append("/ScanCard");
		// The reply reaches the caller unless analyseJSONObject returns 3. There is no StatusCode
		// check and no message code for this request.
		httpService.sendHttpPostResponseByteArray(sb.toString(), postData, new WebResponse(webResponse) {
			@Override
			public void dispatchResponse(Object data) {
				Result result = mResult.cloneResult();
				int ret = analyseJSONObject(result, data, true, this);
				if (ret != 3) {
					webResponse.dispatchResponse(result);
				}
			}
		});
	}

	/**
	 * Follows the same flow as queryBillInfoByMember against listByMemberAndRefundBill. A parsed
	 * reply uses the refund card-list codes, while input errors and replies that analyseJSONObject
	 * rejects use MSG_BILL_QUERY_CARDLIST_FAILED.
	 */
	@Override
	public void queryBillInfoByRefundBill(Member member, String billGuid, WebResponse webResponse) {
		if (webResponse == null) {
			Debug.LOGE("ERROR: queryBillInfoByRefundBill(). response is null");
			return;
		}
		Result result = mResult.cloneResult();
		result.setCode("-1");
		if (!checkString(billGuid)) {
			result.setValue("billGuid is null");
			webResponse.sendMessage(MSG_BILL_QUERY_CARDLIST_FAILED, result);
		} else if ((member == null) || !checkString(member.getSessionToken()) || !checkString(member.getGuid())) {
			result.setValue("对不起,无效会话");
			webResponse.sendMessage(MSG_BILL_QUERY_CARDLIST_FAILED, result);
		} else {
			StringBuilder sb = new StringBuilder(256);
			sb.append("http://www.carduola.com/cardoranew/MemberCardListService");
			sb.append("/listByMemberAndRefundBill/");
			sb.append(member.getGuid());
			sb.append("/");
			sb.append(billGuid);
			// 会话token
			sb.append("/");
			sb.append(member.getSessionToken());
			httpService.sendHttpGetResponseByteArray(sb.toString(), new WebResponse(webResponse) {
				@Override
				public void dispatchResponse(Object data) {
					Result result = mResult.cloneResult();
					int ret = analyseJSONObject(result, data, true, this);
					if (ret == 3) {
						return;
					}
					if (ret == 1) {
						try {
							JSONObject jo = result.getJSONObject();
							if (jo.getString("StatusCode").equals("1")) {
								BillData billData = new BillData();
								JSONArray jarray = jo.getJSONArray("CardList");
								billData.setBillCode(jo.getString("BillCode"));
								billData.setBillContent(jo.getString("BillContent"));
								billData.setBillGuid(jo.getString("BillGuid"));
								billData.setBillMoney(jo.getDouble("BillMoney"));
								billData.setBussinessName(jo.getString("ClientName"));
								ArrayList<MemberCard> list = billData.getList();
								int size = jarray.length();
								for (int i = 0; i < size; i++) {
									JSONObject ji = jarray.getJSONObject(i);
									MemberCard memberCard = new MemberCard();
									memberCard.initFromBillCard(ji);
									list.add(memberCard);
								}
								sendMessage(MSG_BILL_REFUND_CARDLIST_SUCCESS, billData);
							} else {
								result.setCode("-1");
								result.setValue(jo.getString("RetValue"));
								sendMessage(MSG_BILL_REFUND_CARDLIST_FAILED, result);
							}
						} catch (JSONException e) {
							result.setCode("-1");
							result.setValue("对不起,分析数据错误");
							sendMessage(MSG_BILL_REFUND_CARDLIST_FAILED, result);
						}
					} else {
						sendMessage(MSG_BILL_QUERY_CARDLIST_FAILED, result);
					}
					webResponse.dispatchResponse(result);
				}
			});
		}
	}

	/**
	 * Mirrors payBill against PayRefundBill, using the refund-card message codes. Only billGuid
	 * and the session are checked. If cardGuid is null, JSONObject.put with a null value removes
	 * the key, so CardGuid is then absent from the body.
	 */
	@Override
	public void payRefundBill(String billGuid, String cardGuid, Member member, WebResponse webResponse) {
		if (webResponse == null) {
			Debug.LOGE("ERROR: payRefundBill(). response is null");
			return;
		}
		Result result = mResult.cloneResult();
		result.setCode("-1");
		if (!checkString(billGuid)) {
			result.setValue("billGuid is null");
			webResponse.sendMessage(MSG_BILL_REFUND_CARD_FAILED, result);
		} else if ((member == null) || !checkString(member.getSessionToken()) || !checkString(member.getGuid())) {
			result.setValue("对不起,无效会话");
			webResponse.sendMessage(MSG_BILL_REFUND_CARD_FAILED, result);
		} else {
			String postData = null;
			try {
				JSONObject product = new JSONObject();
				product.put("BillGuid", billGuid);
				product.put("CardGuid", cardGuid);
				AMapLocation location = AMapUtil.getUserLocation();
				if (location != null) {
					double longitude = location.getLongitude();
					double latitude = location.getLatitude();
					if (AMapUtil.LatLngValid(longitude, latitude)) {
						product.put("PayLatitude", latitude);
						product.put("PayLongitude", longitude);
					}
				} else {
					result.setValue("对不起,获取地理信息失败");
					webResponse.sendMessage(MSG_QUERY_STORE_INFO_FAILED, result);
					product.put("PayLatitude", 0.0);
					product.put("PayLongitude", 0.0);
				}
				// 签名
				String strSign = AESEncrypt.encrypt(member.getPassword() + member.getGuid(), billGuid);
				product.put("Signature", strSign);
				postData = product.toString();
			} catch (Exception e) {
				result.setValue("对不起,创建参数错误");
				webResponse.sendMessage(MSG_BILL_REFUND_CARD_FAILED, result);
				return;
			}
			StringBuilder sb = new StringBuilder(256);
			sb.append("http://www.carduola.com/cardoranew/BillInfoService");
			// The session token is the last path segment, and the signed body is sent by POST.
			sb.append("/PayRefundBill/");
			sb.append(member.getSessionToken());
			httpService.sendHttpPostResponseByteArray(sb.toString(), postData, new WebResponse(webResponse) {

				@Override
				public void dispatchResponse(Object data) {
					Result result = mResult.cloneResult();
					int ret = analyseJSONObject(result, data, true, this);
					if (ret == 3) {
						return;
					}
					if (ret == 1) {
						try {
							JSONObject jo = result.getJSONObject();
							if (jo.getString("StatusCode").equals("1")) {
								// 业务处理成功
								sendMessage(MSG_BILL_REFUND_CARD_SUCCESS, result);
							} else {
								result.setCode("-1");
								sendMessage(MSG_BILL_REFUND_CARD_FAILED, result);
							}
						} catch (JSONException e) {
							result.setCode("-1");
							result.setValue("对不起,分析数据错误");
							sendMessage(MSG_BILL_REFUND_CARD_FAILED, result);
						}
					} else {
						sendMessage(MSG_BILL_REFUND_CARD_FAILED, result);
					}
					// As in payBill, the caller's dispatchResponse runs after the refund success
					// or failure message has been sent.
					webResponse.dispatchResponse(result);
				}
			});
		}
	}
}
