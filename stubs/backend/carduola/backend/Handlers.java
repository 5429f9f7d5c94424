/*
 * Part of the backend stand-in (test scope; the real remote backend can't be had here):
 * the state (members, sessions, cards, bills, consume records, messages, over the seed data
 * in /stubdata/seed.json) and one handler per Service/Method the app calls. Replies are the
 * JSON envelope the app's proxies parse: StatusCode "1" ok, "2" unknown or expired session,
 * "0" refused, RetValue the text, payload keys beside them.
 */
package carduola.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Handlers {

	static final class Member {
		String guid, no, phone, name, password, birthday = "", sex = "0", email = "", qq = "", weibo = "",
				addTime, lastPayTime = "", status = "0", pushToken = "";
		BigDecimal balance = BigDecimal.ZERO;
		long integral;
		final List<String> feedback = new ArrayList<String>();
	}

	static final class Card {
		String guid, number, typeGuid, memberGuid, addTime, expiry;
		BigDecimal balance = BigDecimal.ZERO;
		int status = 1;
	}

	static final class Bill {
		String guid, code, storeGuid, content;
		BigDecimal money;
		boolean refund, done;
	}

	static final class Message {
		String guid, memberGuid, title, content, url;
		int type;
		boolean read, delivered;
	}

	static final class Record {
		String memberGuid, cardGuid, storeGuid, time;
		BigDecimal money;
		int unit;
	}

	private final SecureRandom random = new SecureRandom();
	private Map<String, Object> seed;
	final Map<String, Map<String, Object>> stores = new LinkedHashMap<String, Map<String, Object>>();
	final Map<String, Map<String, Object>> types = new LinkedHashMap<String, Map<String, Object>>();
	final Map<String, Map<String, Object>> trades = new LinkedHashMap<String, Map<String, Object>>();
	final Map<String, Member> members = new LinkedHashMap<String, Member>();
	final Map<String, Card> cards = new LinkedHashMap<String, Card>();
	final Map<String, Bill> bills = new LinkedHashMap<String, Bill>();
	final Map<String, Message> messages = new LinkedHashMap<String, Message>();
	final List<Record> records = new ArrayList<Record>();
	final Map<String, String> codes = new HashMap<String, String>();
	final Map<String, String> loginTokens = new HashMap<String, String>();
	final Map<String, String> sessions = new HashMap<String, String>();
	private int cardNumbers;

	// ---------------------------------------------------------------- state

	@SuppressWarnings("unchecked")
	void reset() {
		try (InputStream in = Handlers.class.getResourceAsStream("/stubdata/seed.json")) {
			if (in == null) {
				throw new IllegalStateException("/stubdata/seed.json is not on the class path");
			}
			seed = Json.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		index("stores", stores);
		index("cardTypes", types);
		index("trades", trades);
		members.clear();
		cards.clear();
		bills.clear();
		messages.clear();
		records.clear();
		codes.clear();
		loginTokens.clear();
		sessions.clear();
		cardNumbers = 0;
		for (Object o : (List<Object>) seed.get("members")) {
			Map<String, Object> m = (Map<String, Object>) o;
			Member member = addMember(str(m, "phone"), str(m, "password"), str(m, "name"));
			member.status = "1";
			member.balance = new BigDecimal(str(m, "balance"));
			member.integral = (long) num(m, "integral");
		}
	}

	/** The seed's list under key, by guid. */
	@SuppressWarnings("unchecked")
	private void index(String key, Map<String, Map<String, Object>> into) {
		into.clear();
		for (Object o : (List<Object>) seed.get(key)) {
			into.put(str((Map<String, Object>) o, "guid"), (Map<String, Object>) o);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	String newGuid() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}

	Member addMember(String phone, String password, String name) {
		Member m = new Member();
		m.guid = newGuid();
		m.no = String.format("M%08d", members.size() + 1);
		m.phone = phone;
		m.password = password;
		m.name = name == null ? "" : name;
		m.addTime = now();
		members.put(m.guid, m);
		return m;
	}

	Member memberByPhone(String phone) {
		for (Member m : members.values()) {
			if (m.phone.equals(phone)) {
				return m;
			}
		}
		return null;
	}

	/** The member of a live session, or null for an unknown or expired token. */
	Member session(String token) {
		String guid = token == null ? null : sessions.get(token);
		return guid == null ? null : members.get(guid);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String str(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	static double num(Map<String, Object> m, String key) {
		Object v = m.get(key);
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		String s = v == null ? "" : String.valueOf(v).trim();
		return s.isEmpty() ? 0 : Double.parseDouble(s);
	}

	static int integer(Map<String, Object> m, String key, int dflt) {
		return m.get(key) == null || "".equals(m.get(key)) ? dflt : (int) num(m, key);
	}

	static boolean flag(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v != null && Boolean.parseBoolean(String.valueOf(v));
	}

	static BigDecimal money(Map<String, Object> m, String key) {
		try {
			return new BigDecimal(str(m, key).trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static String yuan(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	String image(String name) {
		return name == null || name.isEmpty() ? "" : str(seed, "imageBase") + name;
	}

	// ---------------------------------------------------------------- replies

	static Map<String, Object> reply(String status, String text) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("StatusCode", status);
		r.put("RetValue", text);
		return r;
	}

	static Map<String, Object> ok(String text) {
		return reply("1", text);
	}

	static Map<String, Object> fail(String text) {
		return reply("0", text);
	}

	static Map<String, Object> expired() {
		return reply("2", "会话已过期,请重新登录");
	}

	static Map<String, Object> page(Map<String, Object> reply, String listKey, List<?> all, int index, int size) {
		if (size <= 0) {
			size = all.size() == 0 ? 1 : all.size();
		}
		if (index <= 0) {
			index = 1;
		}
		int from = Math.min(all.size(), (index - 1) * size);
		reply.put(listKey, new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + size))));
		reply.put("PageCount", (all.size() + size - 1) / size);
		return reply;
	}

	// ---------------------------------------------------------------- JSON shapes

	Map<String, Object> storeOf(Map<String, Object> type) {
		return stores.get(str(type, "store"));
	}

	@SuppressWarnings("unchecked")
	boolean acceptedAt(Map<String, Object> type, String storeGuid) {
		return ((List<Object>) type.get("stores")).contains(storeGuid);
	}

	boolean inRegion(Map<String, Object> store, String regionCode, String level) {
		if (regionCode == null || regionCode.isEmpty()) {
			return true;
		}
		return "2".equals(level) || level == null || level.isEmpty() ? str(store, "city").equals(regionCode)
				: str(store, "county").equals(regionCode);
	}

	/** The card type is offered in the region when one of the stores that take it is there. */
	@SuppressWarnings("unchecked")
	boolean typeInRegion(Map<String, Object> type, Map<String, Object> body) {
		for (Object s : (List<Object>) type.get("stores")) {
			if (inRegion(stores.get(s), str(body, "RegionCode"), str(body, "RegionLevel"))) {
				return true;
			}
		}
		return false;
	}

	Map<String, Object> mallCard(Map<String, Object> t) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("CardImage", image(str(t, "image")));
		c.put("CardTypeGuid", str(t, "guid"));
		c.put("CardTypeName", str(t, "name"));
		c.put("CardIntroduction", str(t, "intro"));
		c.put("MemberCount", integer(t, "members", 0));
		c.put("VisitCount", integer(t, "visits", 0));
		return c;
	}

	Map<String, Object> exchangeCard(Map<String, Object> t) {
		Map<String, Object> c = mallCard(t);
		c.put("IsMultiBuy", flag(t, "multi"));
		c.put("MinCharge", num(t, "integral"));
		c.put("CardNum", integer(t, "stock", 0));
		return c;
	}

	Map<String, Object> cardTypeInfo(Map<String, Object> t) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("CardImage", image(str(t, "image")));
		c.put("CardIntroduction", str(t, "intro"));
		c.put("CardInstruction", Json.write(t.get("instruction")));
		c.put("CardTypeGuid", str(t, "guid"));
		c.put("CardTypeName", str(t, "name"));
		c.put("ClientGuid", str(t, "store"));
		c.put("MemberCount", integer(t, "members", 0));
		c.put("PreferentialType", integer(t, "type", 0));
		c.put("ValidityTerm", str(t, "validity"));
		c.put("ChargeInfo", Json.write(t.get("charge")));
		return c;
	}

	Map<String, Object> cardDetail(Card card, Map<String, Object> into) {
		Map<String, Object> t = types.get(card.typeGuid);
		into.put("CardImage", image(str(t, "image")));
		into.put("CardHeadImage", image(str(t, "image")));
		into.put("CardNumber", card.number);
		into.put("TradeGuid", str(storeOf(t), "trade"));
		into.put("AddTime", card.addTime);
		into.put("CardBalance", yuan(card.balance));
		into.put("CardGuid", card.guid);
		into.put("CardIntroduction", str(t, "intro"));
		into.put("CardInstruction", Json.write(t.get("instruction")));
		into.put("CardStatus", card.status);
		into.put("CardTypeGuid", card.typeGuid);
		into.put("CardTypeName", str(t, "name"));
		into.put("ClientGuid", str(t, "store"));
		into.put("Discount", num(t, "discount"));
		into.put("ExpiryDate", card.expiry);
		into.put("PreferentialType", integer(t, "type", 0));
		into.put("ChargeInfo", Json.write(t.get("charge")));
		return into;
	}

	Map<String, Object> cardApplied(Card card) {
		Map<String, Object> t = types.get(card.typeGuid);
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("CardHeadImage", image(str(t, "image")));
		c.put("CardGuid", card.guid);
		c.put("CardNumber", card.number);
		c.put("CardTypeGuid", card.typeGuid);
		c.put("CardTypeName", str(t, "name"));
		c.put("TradeGuid", str(storeOf(t), "trade"));
		return c;
	}

	/** Keys of a store as the app's Store.initFromDetail / initFromBussinessDetail read them. */
	@SuppressWarnings("unchecked")
	Map<String, Object> storeJson(Map<String, Object> s, boolean detail) {
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		j.put("ClientGuid", str(s, "guid"));
		j.put("ClientName", str(s, "name"));
		j.put("ClientAddress", str(s, "address"));
		j.put("LinkPhone", str(s, "phone"));
		j.put("Latitude", num(s, "lat"));
		j.put("Longitude", num(s, "lng"));
		j.put("TradeGuid", str(s, "trade"));
		Map<String, Object> trade = trades.get(str(s, "trade"));
		j.put("TradeImageUrl", trade == null ? "" : image(str(trade, "image")));
		if (detail) {
			j.put("ClientIntroduction", str(s, "intro"));
			List<Object> photos = new ArrayList<Object>();
			for (Object o : (List<Object>) s.get("photos")) {
				Map<String, Object> p = (Map<String, Object>) o;
				Map<String, Object> pj = new LinkedHashMap<String, Object>();
				pj.put("PhotoImgUrl", image(str(p, "image")));
				pj.put("PhotoTitle", str(p, "title"));
				pj.put("PhotoDetail", str(p, "detail"));
				photos.add(pj);
			}
			j.put("PhotoList", photos);
		}
		return j;
	}

	Card card(String guid) {
		return guid == null ? null : cards.get(guid);
	}

	List<Card> cardsOf(String memberGuid) {
		List<Card> l = new ArrayList<Card>();
		for (Card c : cards.values()) {
			if (c.memberGuid.equals(memberGuid) && c.status != 9) {
				l.add(c);
			}
		}
		l.sort(Comparator.comparing((Card c) -> c.guid));
		return l;
	}

	Card issueCard(Member m, Map<String, Object> t, BigDecimal balance) {
		Card c = new Card();
		c.guid = newGuid();
		c.number = String.format("%s%06d", str(t, "guid"), ++cardNumbers);
		c.typeGuid = str(t, "guid");
		c.memberGuid = m.guid;
		c.balance = balance;
		c.addTime = now();
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, Math.max(1, integer(t, "validity", 12)));
		c.expiry = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		cards.put(c.guid, c);
		t.put("members", integer(t, "members", 0) + 1);
		return c;
	}

	static boolean countCard(Map<String, Object> t) {
		return integer(t, "type", 0) == 3;
	}

	// ---------------------------------------------------------------- routing

	/** service and method as in the URL, params the path segments after them, body the POSTed object. */
	Object handle(String service, String method, List<String> p, Map<String, Object> body) {
		String key = service + "/" + method;
		switch (key) {
		case "MemberInfoService/RegGetIdentifyCode": return identifyCode(arg(p, 0), true);
		case "MemberInfoService/getIdentifyCode": return identifyCode(arg(p, 0), false);
		case "MemberInfoService/getValidate": return validate(body);
		case "MemberInfoService/CreateMember": return createMember(body);
		case "MemberInfoService/ResetMemberPwd": return resetPassword(body);
		case "MemberInfoService/LoginRequest": return loginRequest(arg(p, 0));
		case "MemberInfoService/Login": return login(body);
		case "MemberInfoService/ActiveMember": return activate(arg(p, 0));
		case "MemberInfoService/UpdateMemberPwd": return updatePassword(body);
		case "MemberInfoService/update": return update(arg(p, 0), body);
		case "MemberInfoService/bindPushToken": return bindPush(arg(p, 0), body);
		case "MemberInfoService/getMemberByPhone": return memberInfo(arg(p, 0), arg(p, 1), true);
		case "MemberInfoService/getMemberInfo": return memberInfo(arg(p, 0), arg(p, 1), false);
		case "MemberInfoService/getIntegral": return integral(arg(p, 0), arg(p, 1));
		case "MemberInfoService/getMemberAccount": return account(arg(p, 0), arg(p, 1));
		case "MemberInfoService/memberCharge": return memberCharge(arg(p, 0), body);
		case "MemberInfoService/AddFeedBack": return feedback(arg(p, 0), body);
		case "MemberInfoService/BindMemberPhoneInstalled": return installed(arg(p, 0));
		case "MemberInfoService/GetIntegralAccount": return integralAccount(arg(p, 0), arg(p, 2));
		case "ConsumeRecordService/ListConsumeRecordsByMember": return recordsByMember(p);
		case "ConsumeRecordService/ListConsumeRecordsByCard": return recordsByCard(p);
		case "MemberCardListService/ListCardTypeByClient": return typesByStore(arg(p, 0), body);
		case "MemberCardListService/addMemberCard": return applyCard(arg(p, 0), body);
		case "MemberCardListService/cardCharge": return rechargeCard(arg(p, 0), body);
		case "MemberCardListService/addMemberRefund": return refundPart(arg(p, 0), body);
		case "MemberCardListService/MemberRefundCard": return refundCard(arg(p, 0), arg(p, 1));
		case "MemberCardListService/SyncCardGuidByMember": return syncCards(arg(p, 0), arg(p, 1), arg(p, 2));
		case "MemberCardListService/getCardInfo": return cardInfo(arg(p, 0), arg(p, 1));
		case "MemberCardListService/GetCardTypeInfo": return typeInfo(arg(p, 0));
		case "MemberCardListService/ListGuidByMember": return cardGuids(arg(p, 0), arg(p, 1));
		case "MemberCardListService/ListIntegralCard": return integralCards(body);
		case "MemberCardListService/ExchangeCard": return exchange(arg(p, 0), body);
		case "MemberCardListService/ListCardTypeByRegionAndBirthday": return typesFlagged(body, "birthday");
		case "MemberCardListService/ListCardTypeByRegionAndHoliday": return typesFlagged(body, "holiday");
		case "MemberCardListService/ListCardTypeByRegionAndPromotion": return typesFlagged(body, "promotion");
		case "MemberCardListService/ListCardTypeByRegionAndRank": return typesFlagged(body, null);
		case "MemberCardListService/ListCardTypeByRegionAndClass": return typesByTradeClass(body);
		case "MemberCardListService/ListCardTypeByRegionAndTradeGuid": return typesByTrade(arg(p, 0), body);
		case "MemberCardListService/ListCardTypeByRegionAndName": return typesByName(arg(p, 0), body);
		case "MemberCardListService/listByMemberAndBill": return billCards(arg(p, 0), arg(p, 1), arg(p, 2), false);
		case "MemberCardListService/listByMemberAndRefundBill": return billCards(arg(p, 0), arg(p, 1), arg(p, 2), true);
		case "BillInfoService/payBill": return payBill(arg(p, 0), body, false);
		case "BillInfoService/PayRefundBill": return payBill(arg(p, 0), body, true);
		case "BillInfoService/ScanCard": return scanCard(body);
		case "BusinessClientService/getClientByGuid": return storeDetail(arg(p, 0));
		case "BusinessClientService/ListClientByCard": return storesOfType(arg(p, 0), arg(p, 1), arg(p, 2));
		case "BusinessClientService/GetClientByCard": return nearestStoreOfType(body);
		case "BusinessClientService/ListClientByLocation": return storesInRect(body);
		case "PreferentialService/listPreferentialInfo": return promotions(arg(p, 0));
		case "SystemService/GetMainTilesByRegion": return tiles(arg(p, 0));
		case "TradeClassService/getTradeList": return tradeList();
		case "messageinfoservice/ListNotReadMsg": return unread(arg(p, 0), arg(p, 1));
		case "messageinfoservice/MarkMsgAsRead": return markRead(arg(p, 0), arg(p, 1));
		default: return null;
		}
	}

	static final List<String> SERVICES = Arrays.asList("MemberInfoService", "ConsumeRecordService",
			"MemberCardListService", "BillInfoService", "BusinessClientService", "PreferentialService",
			"SystemService", "TradeClassService", "messageinfoservice");

	static String arg(List<String> p, int i) {
		if (i >= p.size()) {
			return "";
		}
		return URLDecoder.decode(p.get(i), StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- members

	Object identifyCode(String phone, boolean register) {
		if (!phone.matches("\\d{5,15}")) {
			return fail("手机号码无效");
		}
		boolean known = memberByPhone(phone) != null;
		if (register && known) {
			return fail("该手机号码已注册");
		}
		if (!register && !known) {
			return fail("该手机号码未注册");
		}
		codes.put(phone, String.format("%06d", random.nextInt(1000000)));
		return ok("验证码已发送");
	}

	/** The identify code issued to the phone when the sign decrypts with it to the phone, else null. */
	String checkCode(String phone, String sign) {
		String code = codes.get(phone);
		return code != null && phone.equals(Aes.decrypt(code, sign)) ? code : null;
	}

	Object validate(Map<String, Object> b) {
		return checkCode(str(b, "Phone"), str(b, "ValidateCodeSign")) == null ? fail("验证码错误") : ok("验证成功");
	}

	Object createMember(Map<String, Object> b) {
		String phone = str(b, "MemberPhone");
		String code = checkCode(phone, str(b, "PhoneSign"));
		String password = code == null ? null : Aes.decrypt(code, str(b, "PassSign"));
		if (password == null || password.isEmpty()) {
			return fail("验证码错误");
		}
		if (memberByPhone(phone) != null) {
			return fail("该手机号码已注册");
		}
		codes.remove(phone);
		Member m = addMember(phone, password, str(b, "MemberName"));
		return ok(m.guid);
	}

	Object resetPassword(Map<String, Object> b) {
		String phone = str(b, "MemberPhone");
		Member m = memberByPhone(phone);
		String code = checkCode(phone, str(b, "PhoneSign"));
		String password = code == null ? null : Aes.decrypt(code, str(b, "PassSign"));
		if (m == null || password == null || password.isEmpty()) {
			return fail("验证码错误");
		}
		codes.remove(phone);
		m.password = password;
		return ok("密码已重置");
	}

	Object loginRequest(String loginName) {
		if (memberByPhone(loginName) == null) {
			return fail("用户不存在");
		}
		String token = newGuid();
		loginTokens.put(loginName, token);
		return ok(token);
	}

	Object login(Map<String, Object> b) {
		String loginName = str(b, "MemberID");
		Member m = memberByPhone(loginName);
		String token = str(b, "Token");
		if (m == null || !token.equals(loginTokens.get(loginName))) {
			return fail("登录请求无效,请重试");
		}
		if (!token.equals(Aes.decrypt(m.password, str(b, "Sign")))) {
			return fail("用户名或密码错误");
		}
		loginTokens.remove(loginName);
		String session = newGuid();
		sessions.values().removeIf(g -> g.equals(m.guid));
		sessions.put(session, m.guid);
		Map<String, Object> r = ok("登录成功");
		r.putAll(memberJson(m));
		r.put("SessionToken", Aes.encrypt(m.password, session));
		return r;
	}

	Map<String, Object> memberJson(Member m) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("AddTime", m.addTime);
		r.put("EmailAddress", m.email);
		r.put("LinkAddress", "");
		r.put("MemberAge", "");
		r.put("MemberBrithday", m.birthday);
		r.put("MemberGuid", m.guid);
		r.put("MemberName", m.name);
		r.put("MemberNo", m.no);
		r.put("MemberPhone", m.phone);
		r.put("MemberSex", m.sex);
		r.put("QQCode", m.qq);
		r.put("MicroBlog", m.weibo);
		r.put("MemberStatus", m.status);
		r.put("Remark", "");
		return r;
	}

	Object activate(String phone) {
		Member m = memberByPhone(phone);
		if (m == null) {
			return fail("用户不存在");
		}
		m.status = "1";
		return ok("激活成功");
	}

	Object updatePassword(Map<String, Object> b) {
		Member m = session(str(b, "SessionToken"));
		if (m == null) {
			return expired();
		}
		if (!m.guid.equals(str(b, "MemberGuid")) || !m.guid.equals(Aes.decrypt(m.password, str(b, "MemberSign")))) {
			return fail("原密码错误");
		}
		String password = Aes.decrypt(m.password, str(b, "PassSign"));
		if (password == null || password.isEmpty()) {
			return fail("新密码无效");
		}
		m.password = password;
		return ok("密码已修改");
	}

	Object update(String token, Map<String, Object> b) {
		Member m = session(token);
		if (m == null) {
			return expired();
		}
		if (!m.guid.equals(str(b, "MemberGuid"))) {
			return fail("会员信息不符");
		}
		String phone = str(b, "MemberPhone");
		Member other = memberByPhone(phone);
		if (phone.isEmpty() || (other != null && other != m)) {
			return fail("该手机号码已被使用");
		}
		m.phone = phone;
		m.name = str(b, "MemberName");
		m.birthday = str(b, "Brithday");
		m.sex = str(b, "Sex");
		m.email = str(b, "EmailAddress");
		m.qq = str(b, "QQCode");
		m.weibo = str(b, "MicroBlog");
		return ok("修改成功");
	}

	Object bindPush(String token, Map<String, Object> b) {
		Member m = session(token);
		if (m == null) {
			return expired();
		}
		m.pushToken = str(b, "DeviceToken");
		return ok("绑定成功");
	}

	Object memberInfo(String key, String token, boolean byPhone) {
		Member m = session(token);
		if (m == null) {
			return expired();
		}
		if (!(byPhone ? m.phone : m.guid).equals(key)) {
			return fail("无权查看");
		}
		Map<String, Object> j = memberJson(m);
		j.put("MemberPWD", "");
		j.put("SessionToken", token);
		return ok(Json.write(j));
	}

	/** The member of the session when the guid in the URL is that member's, else null. */
	Member own(String guid, String token) {
		Member m = session(token);
		return m != null && m.guid.equals(guid) ? m : null;
	}

	Object integral(String guid, String token) {
		Member m = own(guid, token);
		return m == null ? expired() : ok(String.valueOf(m.integral));
	}

	Object account(String guid, String token) {
		Member m = own(guid, token);
		if (m == null) {
			return expired();
		}
		Map<String, Object> r = ok("查询成功");
		r.put("AccountIntegral", String.valueOf(m.integral));
		r.put("AccountBalance", yuan(m.balance));
		r.put("LastPayTime", m.lastPayTime);
		return r;
	}

	Object memberCharge(String token, Map<String, Object> b) {
		Member m = session(token);
		if (m == null) {
			return expired();
		}
		BigDecimal balance = money(b, "AccountBalance");
		BigDecimal integral = money(b, "AccountIntegral");
		if (!m.guid.equals(str(b, "MemberGuid")) || balance == null || integral == null || balance.signum() < 0
				|| integral.signum() < 0) {
			return fail("充值参数错误");
		}
		m.balance = m.balance.add(balance);
		m.integral += integral.longValue();
		return ok("充值成功");
	}

	Object feedback(String token, Map<String, Object> b) {
		Member m = session(token);
		if (m == null) {
			return expired();
		}
		if (str(b, "Content").trim().isEmpty()) {
			return fail("内容为空");
		}
		m.feedback.add(str(b, "Content"));
		return ok("感谢您的反馈");
	}

	Object installed(String deviceId) {
		return deviceId.isEmpty() ? fail("设备号为空") : ok("已记录");
	}

	Object integralAccount(String guid, String token) {
		Member m = own(guid, token);
		if (m == null) {
			return expired();
		}
		Map<String, Object> r = ok("查询成功");
		r.put("AccountIntegral", (double) m.integral);
		return r;
	}

	Map<String, Object> recordJson(Record rec) {
		Map<String, Object> store = stores.get(rec.storeGuid);
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		j.put("PayMoney", rec.money.doubleValue());
		j.put("PayTime", rec.time);
		j.put("ClientAddress", str(store, "address"));
		j.put("ClientName", str(store, "name"));
		j.put("PayUnit", rec.unit);
		return j;
	}

	Object recordsByMember(List<String> p) {
		Member m = own(arg(p, 0), arg(p, 3));
		if (m == null) {
			return expired();
		}
		List<Object> l = new ArrayList<Object>();
		for (int i = records.size() - 1; i >= 0; i--) {
			if (records.get(i).memberGuid.equals(m.guid)) {
				l.add(recordJson(records.get(i)));
			}
		}
		return page(ok("查询成功"), "listConsumeRecord", l, toInt(arg(p, 1)), toInt(arg(p, 2)));
	}

	Object recordsByCard(List<String> p) {
		Member m = session(arg(p, 3));
		if (m == null) {
			return expired();
		}
		Card c = card(arg(p, 0));
		if (c == null || !c.memberGuid.equals(m.guid)) {
			return fail("会员卡不存在");
		}
		List<Object> l = new ArrayList<Object>();
		for (int i = records.size() - 1; i >= 0; i--) {
			if (c.guid.equals(records.get(i).cardGuid)) {
				l.add(recordJson(records.get(i)));
			}
		}
		return page(ok("查询成功"), "listConsumeRecord", l, toInt(arg(p, 1)), toInt(arg(p, 2)));
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- card lists

	List<Object> mallCards(List<Map<String, Object>> ts) {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> t : ts) {
			l.add(mallCard(t));
		}
		return l;
	}

	/** The region's card types that are not exchanged by integral, most members first. */
	List<Map<String, Object>> regionTypes(Map<String, Object> body) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : types.values()) {
			if (integer(t, "type", 0) < 80 && typeInRegion(t, body)) {
				l.add(t);
			}
		}
		l.sort(Comparator.comparingInt((Map<String, Object> t) -> -integer(t, "members", 0)));
		return l;
	}

	Object cardPage(List<Map<String, Object>> ts, Map<String, Object> body) {
		return page(ok("查询成功"), "CardList", mallCards(ts), integer(body, "PageIndex", 0), integer(body, "PageSize", 0));
	}

	Object typesFlagged(Map<String, Object> body, String flag) {
		List<Map<String, Object>> l = regionTypes(body);
		if (flag != null) {
			l.removeIf(t -> !flag(t, flag));
		}
		return cardPage(l, body);
	}

	Object typesByStore(String storeGuid, Map<String, Object> body) {
		if (!stores.containsKey(storeGuid)) {
			return fail("商家不存在");
		}
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : types.values()) {
			if (acceptedAt(t, storeGuid)) {
				l.add(t);
			}
		}
		return cardPage(l, body);
	}

	Object typesByTrade(String tradeGuid, Map<String, Object> body) {
		List<Map<String, Object>> l = regionTypes(body);
		l.removeIf(t -> !str(storeOf(t), "trade").equals(tradeGuid));
		return cardPage(l, body);
	}

	Object typesByName(String name, Map<String, Object> body) {
		String n = name.trim();
		List<Map<String, Object>> l = regionTypes(body);
		l.removeIf(t -> n.isEmpty() || !(str(t, "name").contains(n) || str(storeOf(t), "name").contains(n)));
		return cardPage(l, body);
	}

	/** Every trade with cards in the region, in trade order, each with its first PageSize cards. */
	Object typesByTradeClass(Map<String, Object> body) {
		int size = integer(body, "PageSize", 0);
		List<Map<String, Object>> ts = new ArrayList<Map<String, Object>>(trades.values());
		ts.sort(Comparator.comparingInt((Map<String, Object> t) -> integer(t, "order", 0)));
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> trade : ts) {
			List<Map<String, Object>> cs = regionTypes(body);
			cs.removeIf(t -> !str(storeOf(t), "trade").equals(str(trade, "guid")));
			if (cs.isEmpty()) {
				continue;
			}
			Map<String, Object> j = tradeJson(trade);
			j.put("CardList", mallCards(size > 0 && cs.size() > size ? cs.subList(0, size) : cs));
			l.add(j);
		}
		Map<String, Object> r = ok("查询成功");
		r.put("TradeList", l);
		return r;
	}

	Map<String, Object> tradeJson(Map<String, Object> trade) {
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		j.put("TradeGuid", str(trade, "guid"));
		j.put("TradeName", str(trade, "name"));
		j.put("TradeOrder", integer(trade, "order", 0));
		j.put("TradeImageUrl", image(str(trade, "image")));
		return j;
	}

	Object tradeList() {
		List<Map<String, Object>> ts = new ArrayList<Map<String, Object>>(trades.values());
		ts.sort(Comparator.comparingInt((Map<String, Object> t) -> integer(t, "order", 0)));
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> t : ts) {
			l.add(tradeJson(t));
		}
		return l;
	}

	/** IntegralType 0 all, 1 those the member's IntegralValue reaches, 2 those it does not. */
	Object integralCards(Map<String, Object> body) {
		int kind = integer(body, "IntegralType", 0);
		double have = num(body, "IntegralValue");
		String trade = str(body, "TradeGuid");
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> t : types.values()) {
			if (integer(t, "type", 0) < 80 || !typeInRegion(t, body)
					|| !(trade.isEmpty() || str(storeOf(t), "trade").equals(trade))) {
				continue;
			}
			boolean reach = num(t, "integral") <= have;
			if (kind == 0 || (kind == 1 && reach) || (kind == 2 && !reach)) {
				l.add(exchangeCard(t));
			}
		}
		return page(ok("查询成功"), "CardList", l, integer(body, "PageIndex", 1), integer(body, "PageSize", 10));
	}

	Object typeInfo(String typeGuid) {
		Map<String, Object> t = types.get(typeGuid);
		if (t == null) {
			return fail("卡片不存在");
		}
		Map<String, Object> r = ok("查询成功");
		r.putAll(cardTypeInfo(t));
		return r;
	}

	// ---------------------------------------------------------------- a member's cards

	Object applyCard(String token, Map<String, Object> b) {
		Member m = session(token);
		if (m == null) {
			return expired();
		}
		Map<String, Object> t = types.get(str(b, "CardTypeGuid"));
		BigDecimal amount = money(b, "CardBalance");
		if (t == null || !m.guid.equals(str(b, "MemberGuid"))) {
			return fail("卡片不存在");
		}
		if (integer(t, "type", 0) > 80) {
			return fail("此卡需用积分兑换");
		}
		if (amount == null || amount.signum() < 0) {
			return fail("开卡金额无效");
		}
		for (Card c : cardsOf(m.guid)) {
			if (c.typeGuid.equals(str(t, "guid"))) {
				return fail("您已申请过此卡");
			}
		}
		if (amount.compareTo(m.balance) > 0) {
			return fail("账户余额不足");
		}
		m.balance = m.balance.subtract(amount);
		Card c = issueCard(m, t, countCard(t) ? new BigDecimal(integer(t, "uses", 0)) : amount);
		return cardDetail(c, ok("申请成功"));
	}

	/** The member's own card that is not cancelled, or null. */
	Card ownCard(Member m, String cardGuid) {
		Card c = card(cardGuid);
		return c != null && c.memberGuid.equals(m.guid) && c.status != 9 ? c : null;
	}

	Object rechargeCard(String token, Map<String, Object> b) {
		Member m = session(token);
		if (m == null) {
			return expired();
		}
		Card c = ownCard(m, str(b, "CardGuid"));
		BigDecimal amount = money(b, "ChargeMoney");
		if (c == null || countCard(types.get(c.typeGuid))) {
			return fail("此卡不能充值");
		}
		if (amount == null || amount.signum() <= 0) {
			return fail("充值金额无效");
		}
		if (amount.compareTo(m.balance) > 0) {
			return fail("账户余额不足");
		}
		m.balance = m.balance.subtract(amount);
		c.balance = c.balance.add(amount);
		Map<String, Object> r = ok("充值成功");
		r.put("CardAccount", c.balance.doubleValue());
		r.put("MemberAccount", m.balance.doubleValue());
		return r;
	}

	/** Part of a card's balance goes back to the member's account; the reason is kept as the record's note. */
	Object refundPart(String token, Map<String, Object> b) {
		Member m = session(token);
		if (m == null) {
			return expired();
		}
		Card c = ownCard(m, str(b, "CardGuid"));
		BigDecimal amount = money(b, "RefundValue");
		if (c == null || countCard(types.get(c.typeGuid))) {
			return fail("此卡不能退款");
		}
		if (amount == null || amount.signum() <= 0 || amount.compareTo(c.balance) > 0) {
			return fail("退款金额无效");
		}
		if (str(b, "Remark").trim().isEmpty()) {
			return fail("请填写退款原因");
		}
		c.balance = c.balance.subtract(amount);
		m.balance = m.balance.add(amount);
		return ok("退款成功");
	}

	/** The whole card is cancelled; a money balance goes back to the member's account. */
	Object refundCard(String cardGuid, String token) {
		Member m = session(token);
		if (m == null) {
			return expired();
		}
		Card c = ownCard(m, cardGuid);
		if (c == null) {
			return fail("会员卡不存在");
		}
		cancel(m, c);
		return ok("退卡成功");
	}

	void cancel(Member m, Card c) {
		if (!countCard(types.get(c.typeGuid))) {
			m.balance = m.balance.add(c.balance);
		}
		c.balance = BigDecimal.ZERO;
		c.status = 9;
	}

	static int bkdrHash(String s) {
		int hash = 0;
		for (byte x : s.getBytes(StandardCharsets.UTF_8)) {
			hash = hash * 131 + x;
		}
		return hash & 0x7fffffff;
	}

	/** Status 1 with the member's cards when the app's hash of its card guids differs from the server's, else 0. */
	Object syncCards(String guid, String hash, String token) {
		Member m = own(guid, token);
		if (m == null) {
			return expired();
		}
		StringBuilder all = new StringBuilder();
		List<Object> l = new ArrayList<Object>();
		for (Card c : cardsOf(m.guid)) {
			all.append(c.guid);
			l.add(cardApplied(c));
		}
		Map<String, Object> r = ok("同步成功");
		boolean same = String.valueOf(bkdrHash(all.toString())).equals(hash.trim());
		r.put("Status", same ? 0 : 1);
		r.put("CardList", same ? new ArrayList<Object>() : l);
		return r;
	}

	Object cardInfo(String cardGuid, String token) {
		Member m = session(token);
		if (m == null) {
			return expired();
		}
		Card c = card(cardGuid);
		if (c == null || !c.memberGuid.equals(m.guid)) {
			return fail("会员卡不存在");
		}
		return cardDetail(c, ok("查询成功"));
	}

	Object cardGuids(String guid, String token) {
		Member m = own(guid, token);
		if (m == null) {
			return expired();
		}
		StringBuilder s = new StringBuilder();
		for (Card c : cardsOf(m.guid)) {
			s.append(s.length() == 0 ? "" : ",").append(c.guid);
		}
		Map<String, Object> r = ok("查询成功");
		r.put("CardGuid", s.toString());
		return r;
	}

	Object exchange(String token, Map<String, Object> b) {
		Member m = session(token);
		if (m == null) {
			return expired();
		}
		Map<String, Object> t = types.get(str(b, "CardTypeGuid"));
		if (t == null || integer(t, "type", 0) < 80 || !m.guid.equals(str(b, "MemberGuid"))) {
			return fail("此卡不能兑换");
		}
		if (integer(t, "stock", 0) <= 0) {
			return fail("此卡已兑完");
		}
		if (!flag(t, "multi")) {
			for (Card c : cardsOf(m.guid)) {
				if (c.typeGuid.equals(str(t, "guid"))) {
					return fail("此卡不能重复兑换");
				}
			}
		}
		long cost = (long) num(t, "integral");
		if (m.integral < cost) {
			return fail("积分不足");
		}
		m.integral -= cost;
		t.put("stock", integer(t, "stock", 0) - 1);
		Card c = issueCard(m, t, new BigDecimal(str(t, "value").isEmpty() ? "0" : str(t, "value")));
		return cardDetail(c, ok("兑换成功"));
	}

	// ---------------------------------------------------------------- bills

	/** What the card pays for the bill: one use on a use-count card, else the money after the card's discount. */
	BigDecimal payFor(Bill bill, Card c) {
		Map<String, Object> t = types.get(c.typeGuid);
		if (countCard(t)) {
			return BigDecimal.ONE;
		}
		return bill.money.multiply(BigDecimal.valueOf(num(t, "discount"))).setScale(2, RoundingMode.HALF_UP);
	}

	/** Whether paying draws on the card's balance (stored value, gift, use count, exchange) or is cash at a discount. */
	boolean drawsBalance(Card c) {
		return integer(types.get(c.typeGuid), "type", 0) != 0;
	}

	Object billCards(String guid, String billGuid, String token, boolean refund) {
		Member m = own(guid, token);
		if (m == null) {
			return expired();
		}
		Bill bill = bills.get(billGuid);
		if (bill == null || bill.refund != refund) {
			return fail("账单不存在");
		}
		if (bill.done) {
			return fail(refund ? "此账单已退卡" : "此账单已支付");
		}
		Map<String, Object> store = stores.get(bill.storeGuid);
		List<Object> l = new ArrayList<Object>();
		for (Card c : cardsOf(m.guid)) {
			Map<String, Object> t = types.get(c.typeGuid);
			if (c.status != 1 || !acceptedAt(t, bill.storeGuid)) {
				continue;
			}
			Map<String, Object> j = new LinkedHashMap<String, Object>();
			j.put("CardImage", image(str(t, "image")));
			j.put("CardBalance", yuan(c.balance));
			j.put("CardGuid", c.guid);
			j.put("CardIntroduction", str(t, "intro"));
			j.put("CardNumber", c.number);
			j.put("PayMoney", yuan(refund ? c.balance : payFor(bill, c)));
			j.put("CardTypeName", str(t, "name"));
			j.put("PreferentialType", integer(t, "type", 0));
			l.add(j);
		}
		Map<String, Object> r = ok("查询成功");
		r.put("CardList", l);
		r.put("BillCode", bill.code);
		r.put("BillContent", bill.content);
		r.put("BillGuid", bill.guid);
		r.put("BillMoney", bill.money.doubleValue());
		r.put("ClientName", str(store, "name"));
		return r;
	}

	/**
	 * Pays a bill with a card (the balance or one use is drawn, a consume record is written, the
	 * money earns integral) or, for a refund bill, cancels the card and returns its money balance.
	 * The Signature must be the bill guid under the first 32 bytes of password + member guid.
	 */
	Object payBill(String token, Map<String, Object> b, boolean refund) {
		Member m = session(token);
		if (m == null) {
			return expired();
		}
		Bill bill = bills.get(str(b, "BillGuid"));
		if (bill == null || bill.refund != refund) {
			return fail("账单不存在");
		}
		if (!bill.guid.equals(Aes.decrypt(m.password + m.guid, str(b, "Signature")))) {
			return fail("签名错误");
		}
		if (bill.done) {
			return fail(refund ? "此账单已退卡" : "此账单已支付");
		}
		Card c = ownCard(m, str(b, "CardGuid"));
		if (c == null || c.status != 1 || !acceptedAt(types.get(c.typeGuid), bill.storeGuid)) {
			return fail("此卡不能在该商家使用");
		}
		Map<String, Object> store = stores.get(bill.storeGuid);
		if (refund) {
			bill.done = true;
			cancel(m, c);
			addMessage(m.guid, 2, "退卡成功", "您的" + str(types.get(c.typeGuid), "name") + "已在" + str(store, "name")
					+ "退卡", bill.storeGuid + ":" + str(store, "name"));
			return ok("退卡成功");
		}
		BigDecimal pay = payFor(bill, c);
		if (drawsBalance(c)) {
			if (pay.compareTo(c.balance) > 0) {
				return fail("会员卡余额不足");
			}
			c.balance = c.balance.subtract(pay);
		}
		bill.done = true;
		Record rec = new Record();
		rec.memberGuid = m.guid;
		rec.cardGuid = c.guid;
		rec.storeGuid = bill.storeGuid;
		rec.money = pay;
		rec.unit = countCard(types.get(c.typeGuid)) ? 2 : 1;
		rec.time = now();
		records.add(rec);
		m.lastPayTime = rec.time;
		if (rec.unit == 1) {
			m.integral += pay.longValue();
		}
		Map<String, Object> t = types.get(c.typeGuid);
		t.put("visits", integer(t, "visits", 0) + 1);
		addMessage(m.guid, 2, "消费成功", "您在" + str(store, "name") + "消费" + yuan(pay) + (rec.unit == 2 ? "次" : "元"),
				bill.storeGuid + ":" + str(store, "name"));
		return ok("支付成功");
	}

	Object scanCard(Map<String, Object> b) {
		Member m = session(str(b, "SessionToken"));
		if (m == null) {
			return expired();
		}
		Card c = ownCard(m, str(b, "CardGuid"));
		if (c == null || !m.guid.equals(str(b, "MemberGuid"))) {
			return fail("会员卡不存在");
		}
		Map<String, Object> t = types.get(c.typeGuid);
		t.put("visits", integer(t, "visits", 0) + 1);
		return ok("已出示");
	}

	Bill addBill(String storeGuid, BigDecimal money, String content, boolean refund) {
		if (!stores.containsKey(storeGuid)) {
			throw new IllegalArgumentException("no store " + storeGuid);
		}
		Bill bill = new Bill();
		bill.guid = newGuid();
		bill.code = String.format("B%06d", bills.size() + 1);
		bill.storeGuid = storeGuid;
		bill.money = money;
		bill.content = content == null ? "" : content;
		bill.refund = refund;
		bills.put(bill.guid, bill);
		return bill;
	}

	// ---------------------------------------------------------------- stores

	Object storeDetail(String guid) {
		Map<String, Object> s = stores.get(guid);
		if (s == null) {
			return fail("商家不存在");
		}
		Map<String, Object> r = ok("查询成功");
		r.putAll(storeJson(s, true));
		return r;
	}

	@SuppressWarnings("unchecked")
	Object storesOfType(String typeGuid, String index, String size) {
		Map<String, Object> t = types.get(typeGuid);
		if (t == null) {
			return fail("卡片不存在");
		}
		List<Object> l = new ArrayList<Object>();
		for (Object s : (List<Object>) t.get("stores")) {
			l.add(storeJson(stores.get(s), false));
		}
		return page(ok("查询成功"), "ClientList", l, toInt(index), toInt(size));
	}

	/** The store that takes the card nearest to the pay position, or the card's own store without one. */
	@SuppressWarnings("unchecked")
	Object nearestStoreOfType(Map<String, Object> b) {
		Map<String, Object> t = types.get(str(b, "CardTypeGuid"));
		if (t == null) {
			return fail("卡片不存在");
		}
		Map<String, Object> best = storeOf(t);
		double lat = num(b, "PayLatitude"), lng = num(b, "PayLongitude");
		if (lat != 0 || lng != 0) {
			double bestD = Double.MAX_VALUE;
			for (Object g : (List<Object>) t.get("stores")) {
				Map<String, Object> s = stores.get(g);
				double d = Math.pow(num(s, "lat") - lat, 2) + Math.pow(num(s, "lng") - lng, 2);
				if (d < bestD) {
					bestD = d;
					best = s;
				}
			}
		}
		Map<String, Object> r = ok("查询成功");
		r.putAll(storeJson(best, false));
		return r;
	}

	Object storesInRect(Map<String, Object> b) {
		double latMax = num(b, "LatitudeMax"), latMin = num(b, "LatitudeMin");
		double lngMax = num(b, "LongitudeMax"), lngMin = num(b, "LongitudeMin");
		String trade = str(b, "TradeGuid");
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> s : stores.values()) {
			double lat = num(s, "lat"), lng = num(s, "lng");
			if (lat >= Math.min(latMin, latMax) && lat <= Math.max(latMin, latMax) && lng >= Math.min(lngMin, lngMax)
					&& lng <= Math.max(lngMin, lngMax) && (trade.isEmpty() || str(s, "trade").equals(trade))) {
				l.add(storeJson(s, false));
			}
		}
		return page(ok("查询成功"), "ClientList", l, integer(b, "pageIndex", 0), integer(b, "pageSize", 0));
	}

	@SuppressWarnings("unchecked")
	Object promotions(String storeGuid) {
		Map<String, Object> s = stores.get(storeGuid);
		if (s == null) {
			return fail("商家不存在");
		}
		List<Object> l = new ArrayList<Object>();
		for (Object o : (List<Object>) s.get("promotions")) {
			Map<String, Object> p = (Map<String, Object>) o;
			Map<String, Object> j = new LinkedHashMap<String, Object>();
			j.put("PreferentialGuid", str(p, "guid"));
			j.put("ShortTitle", str(p, "title"));
			if (p.containsKey("image")) {
				j.put("FeatureImgUrl", image(str(p, "image")));
			}
			j.put("LinkUrl", str(p, "url"));
			j.put("StartTime", str(p, "start"));
			j.put("EndTime", str(p, "end"));
			l.add(j);
		}
		Map<String, Object> r = ok("查询成功");
		r.put("lstPreInfoLst", l);
		return r;
	}

	/** The tiles of a city; a county code gets its city's tiles. */
	@SuppressWarnings("unchecked")
	Object tiles(String region) {
		Map<String, Object> all = (Map<String, Object>) seed.get("tiles");
		List<Object> rows = (List<Object>) all.get(region);
		if (rows == null && region.length() == 6) {
			rows = (List<Object>) all.get(region.substring(0, 4) + "00");
		}
		List<Object> data = new ArrayList<Object>();
		if (rows != null) {
			for (Object row : rows) {
				List<Object> out = new ArrayList<Object>();
				for (Object o : (List<Object>) row) {
					Map<String, Object> tile = new LinkedHashMap<String, Object>((Map<String, Object>) o);
					tile.put("CoverImgUrl", image(str(tile, "CoverImgUrl")));
					tile.put("UnregCoverImgUrl", image(str(tile, "UnregCoverImgUrl")));
					out.add(tile);
				}
				data.add(out);
			}
		}
		Map<String, Object> r = ok(rows == null ? "该城市暂无数据" : "查询成功");
		r.put("Data", data);
		return r;
	}

	// ---------------------------------------------------------------- messages

	Message addMessage(String memberGuid, int type, String title, String content, String url) {
		Message msg = new Message();
		msg.guid = newGuid();
		msg.memberGuid = memberGuid;
		msg.type = type;
		msg.title = title;
		msg.content = content;
		msg.url = url == null ? "" : url;
		messages.put(msg.guid, msg);
		return msg;
	}

	Object unread(String guid, String token) {
		Member m = own(guid, token);
		if (m == null) {
			return expired();
		}
		List<Object> l = new ArrayList<Object>();
		for (Message msg : messages.values()) {
			// Each message is handed over once: the app keeps its own copy, dated when fetched.
			if (msg.memberGuid.equals(m.guid) && !msg.read && !msg.delivered) {
				msg.delivered = true;
				Map<String, Object> j = new LinkedHashMap<String, Object>();
				j.put("MsgGuid", msg.guid);
				j.put("MsgContent", msg.content);
				j.put("MsgType", msg.type);
				j.put("MsgTitle", msg.title);
				j.put("MsgUrl", msg.url);
				l.add(j);
			}
		}
		Map<String, Object> r = ok("查询成功");
		r.put("MsgList", l);
		return r;
	}

	Object markRead(String msgGuid, String token) {
		Member m = session(token);
		if (m == null) {
			return expired();
		}
		Message msg = messages.get(msgGuid);
		if (msg == null || !msg.memberGuid.equals(m.guid)) {
			return fail("消息不存在");
		}
		msg.read = true;
		return ok("已读");
	}
}
