/*
 * Stand-in for the app's remote backend (test scope; the real one can't be had here): a small
 * working server on the JDK's com.sun.net.httpserver, run in-process on 127.0.0.1 on a free port.
 * The app's URLs stay as written: start() points the JVM's http.proxyHost/http.proxyPort at this
 * server, which routes every request on its "Service/Method/params..." path segments, whatever
 * the host, and serves the placeholder images of /stubdata/img/ for any GET of an image name.
 * The work is done from its own state (see Handlers), seeded from /stubdata/seed.json.
 *
 * Host API (for tests and the start command; each call is synchronized with the server):
 *   Backend b = Backend.start();       start, set http.proxyHost/http.proxyPort, clear http.nonProxyHosts
 *   b.busy();                          whether a request is being served now
 *   b.reset();                         back to the seed state (members, cards, bills, messages dropped)
 *   b.identifyCode(phone)              the last identify code issued to the phone, as the SMS would carry it
 *   b.memberGuid(phone)                the guid of the member with that phone, or null
 *   b.setAccount(guid, balance, integral)   set a member's account balance (yuan) and integral
 *   b.setBirthday(guid, date)          set a member's birthday ("yyyy-MM-dd")
 *   b.addCardType(likeGuid, guid, name)    a copy of a card type under a new guid and name (e.g. for a second page)
 *   b.addPromotion(storeGuid, guid, title)  a copy of the store's first promotion under a new guid and title, put first
 *   b.balance(guid), b.integral(guid)  a member's account balance and integral
 *   b.password(guid)                   a member's current password
 *   b.profile(guid)                    a member's fields as the app reads them (MemberName, MemberSex, ...)
 *   b.cards(guid)                      a member's cards that are not cancelled, as Card views
 *   b.giveCard(guid, typeGuid, balance)    a card of that type issued to the member (a test's precondition), returns its guid
 *   b.cardBalance(cardGuid)            a card's balance (yuan, or uses for a use-count card)
 *   b.cardStatus(cardGuid)             0 unactivated, 1 active, 2 frozen, 9 cancelled
 *   b.createBill(storeGuid, money, content)  a bill the store's till made, QR text "bill.<guid>"
 *   b.createRefundBill(storeGuid, content)   a refund-card bill, QR text "refundcard.<guid>"
 *   b.billDone(billGuid)               whether the bill was paid (or the card refunded)
 *   b.consumeRecords(guid)             how many consume records the member has
 *   b.addRecord(cardGuid, money, time)     an earlier consume record of the card at its store ("yyyy-MM-dd HH:mm:ss")
 *   b.addMessage(phone, type, title, content, url)   an unread message to the member, returns its guid
 *   b.messageRead(msgGuid)             whether the app marked it read
 *   b.feedback(guid)                   the feedback texts the member sent
 *   b.pushToken(guid)                  the push client id bound to the member ("" if none)
 *   b.expireSessions()                 every session token answers StatusCode 2 from now on
 * Seeded: stores S01..S06, card types C01..C08, trades T01..T04, tiles for 370100 and 370200,
 * member 13800000000 / 123456 (balance 500, integral 300).
 */
package carduola.backend;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class Backend {

	/** A read-only view of one member card. */
	public static final class Card {
		public final String guid, typeGuid;

		Card(Handlers.Card c) {
			guid = c.guid;
			typeGuid = c.typeGuid;
		}
	}

	private final Handlers state = new Handlers();
	private HttpServer server;
	private ExecutorService pool;

	private Backend() {
	}

	public static Backend start() {
		Backend b = new Backend();
		b.state.reset();
		try {
			b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		b.pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		});
		b.server.setExecutor(b.pool);
		b.server.createContext("/", b::serve);
		b.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(b.server.getAddress().getPort()));
		System.clearProperty("http.nonProxyHosts");
		return b;
	}

	/** Whether a request is being served now (tests wait for the app's requests with it). */
	public boolean busy() {
		return ((java.util.concurrent.ThreadPoolExecutor) pool).getActiveCount() > 0;
	}

	public synchronized void reset() {
		state.reset();
	}

	public synchronized String identifyCode(String phone) {
		return state.codes.get(phone);
	}

	public synchronized String memberGuid(String phone) {
		Handlers.Member m = state.memberByPhone(phone);
		return m == null ? null : m.guid;
	}

	private Handlers.Member member(String guid) {
		Handlers.Member m = state.members.get(guid);
		if (m == null) {
			throw new IllegalArgumentException("no member " + guid);
		}
		return m;
	}

	public synchronized void setAccount(String memberGuid, double balance, long integral) {
		Handlers.Member m = member(memberGuid);
		m.balance = BigDecimal.valueOf(balance);
		m.integral = integral;
	}

	public synchronized void setBirthday(String memberGuid, String date) {
		member(memberGuid).birthday = date;
	}

	public synchronized void addCardType(String likeGuid, String guid, String name) {
		Map<String, Object> t = new LinkedHashMap<String, Object>(state.types.get(likeGuid));
		t.put("guid", guid);
		t.put("name", name);
		state.types.put(guid, t);
	}

	/** Puts a promotion, like the store's first, at the head of the store's promotions. */
	@SuppressWarnings("unchecked")
	public synchronized void addPromotion(String storeGuid, String guid, String title) {
		List<Object> l = (List<Object>) state.stores.get(storeGuid).get("promotions");
		Map<String, Object> p = new LinkedHashMap<String, Object>((Map<String, Object>) l.get(0));
		p.put("guid", guid);
		p.put("title", title);
		p.put("url", "http://www.memberportal.example/promo/" + guid + ".html");
		l.add(0, p);
	}

	public synchronized BigDecimal balance(String memberGuid) {
		return member(memberGuid).balance;
	}

	public synchronized long integral(String memberGuid) {
		return member(memberGuid).integral;
	}

	public synchronized String password(String memberGuid) {
		return member(memberGuid).password;
	}

	public synchronized Map<String, Object> profile(String memberGuid) {
		return state.memberJson(member(memberGuid));
	}

	public synchronized List<Card> cards(String memberGuid) {
		List<Card> l = new ArrayList<Card>();
		for (Handlers.Card c : state.cardsOf(memberGuid)) {
			l.add(new Card(c));
		}
		return l;
	}

	public synchronized String giveCard(String memberGuid, String typeGuid, double balance) {
		return state.issueCard(member(memberGuid), state.types.get(typeGuid), BigDecimal.valueOf(balance)).guid;
	}

	public synchronized BigDecimal cardBalance(String cardGuid) {
		return state.cards.get(cardGuid).balance;
	}

	public synchronized int cardStatus(String cardGuid) {
		return state.cards.get(cardGuid).status;
	}

	public synchronized String createBill(String storeGuid, double money, String content) {
		return state.addBill(storeGuid, BigDecimal.valueOf(money).setScale(2, java.math.RoundingMode.HALF_UP), content, false).guid;
	}

	public synchronized String createRefundBill(String storeGuid, String content) {
		return state.addBill(storeGuid, BigDecimal.ZERO.setScale(2), content, true).guid;
	}

	public synchronized boolean billDone(String billGuid) {
		return state.bills.get(billGuid).done;
	}

	public synchronized int consumeRecords(String memberGuid) {
		int n = 0;
		for (Handlers.Record r : state.records) {
			n += r.memberGuid.equals(memberGuid) ? 1 : 0;
		}
		return n;
	}

	public synchronized void addRecord(String cardGuid, double money, String time) {
		Handlers.Card c = state.cards.get(cardGuid);
		Handlers.Record r = new Handlers.Record();
		r.memberGuid = c.memberGuid;
		r.cardGuid = c.guid;
		r.storeGuid = Handlers.str(state.types.get(c.typeGuid), "store");
		r.money = BigDecimal.valueOf(money);
		r.unit = Handlers.countCard(state.types.get(c.typeGuid)) ? 2 : 1;
		r.time = time;
		state.records.add(r);
	}

	public synchronized String addMessage(String phone, int type, String title, String content, String url) {
		return state.addMessage(state.memberByPhone(phone).guid, type, title, content, url).guid;
	}

	public synchronized boolean messageRead(String msgGuid) {
		return state.messages.get(msgGuid).read;
	}

	public synchronized List<String> feedback(String memberGuid) {
		return new ArrayList<String>(member(memberGuid).feedback);
	}

	public synchronized String pushToken(String memberGuid) {
		return member(memberGuid).pushToken;
	}

	public synchronized void expireSessions() {
		state.sessions.clear();
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			byte[] body;
			try (InputStream in = ex.getRequestBody()) {
				body = Handlers.readAll(in);
			}
			if ("GET".equals(ex.getRequestMethod()) && path.matches(".*\\.(?i:png|jpg|jpeg|gif)$")) {
				image(ex, path.substring(path.lastIndexOf('/') + 1));
				return;
			}
			List<String> seg = Arrays.asList(path.split("/"));
			int at = -1;
			for (int i = 0; i < seg.size() - 1 && at < 0; i++) {
				if (Handlers.SERVICES.contains(seg.get(i))) {
					at = i;
				}
			}
			Object reply = null;
			if (at >= 0) {
				String text = new String(body, StandardCharsets.UTF_8).trim();
				Map<String, Object> json = text.isEmpty() ? new LinkedHashMap<String, Object>() : Json.parseObject(text);
				synchronized (this) {
					reply = state.handle(seg.get(at), seg.get(at + 1), seg.subList(at + 2, seg.size()), json);
				}
			}
			if (reply == null) {
				send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
			} else {
				send(ex, 200, Json.write(reply).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
		}
	}

	/** A file of /stubdata/img/; name_20.ext, name_40.ext and name_60.ext (the app's sized names) give name.ext. */
	private void image(HttpExchange ex, String name) throws IOException {
		InputStream in = Backend.class.getResourceAsStream("/stubdata/img/" + name.replaceFirst("_(20|40|60)(\\.[^.]+)$", "$2"));
		if (in == null) {
			send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
			return;
		}
		try (in) {
			send(ex, 200, Handlers.readAll(in), "image/png");
		}
	}

	private static void send(HttpExchange ex, int code, byte[] data, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}
