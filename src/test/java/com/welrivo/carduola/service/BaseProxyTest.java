/*
 * Checks the reply parsers of BaseProxy under Robolectric, using a subclass whose constructor gets
 * null. Each test feeds a UTF-8 JSON body into a fresh Result and asserts the returned status (1,
 * 2 or 3) along with what the parser left in the Result. The last test passes a main-looper
 * Handler wrapped in two WebResponse layers, so it can see which message an expired reply sends.
 */
package com.welrivo.carduola.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welrivo.carduola.model.Result;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The four reply parsers every request rests on: status codes, format and network errors. */
@RunWith(RobolectricTestRunner.class)
public class BaseProxyTest {

	private static final class Parsers extends BaseProxy {
		Parsers() {
			super(null);
		}
	}

	private final Parsers parsers = new Parsers();

	private static byte[] body(String json) {
		return json.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	public void statusCodesMapToOkTimeoutAndFailure() {
		Result res = new Result();
		assertEquals(1, parsers.analyseResult(res, body("{\"StatusCode\":\"1\",\"RetValue\":\"ok\"}")));
		assertEquals("ok", res.getValue());
		// StatusCode given as a JSON number rather than a string still parses, and 2 maps to 3.
		assertEquals(3, parsers.analyseResult(res, body("{\"StatusCode\":2,\"RetValue\":\"late\"}")));
		assertEquals(2, parsers.analyseResult(res, body("{\"StatusCode\":\"0\",\"RetValue\":\"no\"}")));
		assertEquals("no", res.getValue());

		// Login's parser keeps the whole reply on success, and the message otherwise.
		String login = "{\"StatusCode\":\"1\",\"SessionToken\":\"t\"}";
		assertEquals(1, parsers.analyseResult2(res, body(login)));
		assertEquals(login, res.getValue());
	}

	@Test
	public void malformedRepliesAndNetworkErrorsFail() {
		Result res = new Result();
		// A reply without RetValue fails and sets the code to "-1".
		assertEquals(2, parsers.analyseResult(res, body("{\"StatusCode\":\"1\"}")));
		assertEquals("-1", res.getCode());
		assertEquals(2, parsers.analyseResult(res, null));
		assertEquals("对不起,网络连接错误", res.getValue());
		assertEquals(2, parsers.analyseJSONArray(res, body("{\"a\":1}")));
		assertEquals(1, parsers.analyseJSONArray(res, body("[{\"a\":1}]")));
		assertEquals(1, res.getJSONArray().length());
	}

	@Test
	public void expiredTokenReachesTheScreenAsTimeOut() {
		final List<Integer> seen = new ArrayList<Integer>();
		Handler screen = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				seen.add(msg.what);
			}
		};
		Result res = new Result();
		int status = parsers.analyseJSONObject(res, body("{\"StatusCode\":\"2\",\"RetValue\":\"\"}"), true,
				new WebResponse(new WebResponse(screen)));
		// The Handler's message is only handled once the main looper is idled, so the assertions
		// below depend on this call.
		ShadowLooper.idleMainLooper();
		assertEquals(3, status);
		assertEquals(1, seen.size());
		assertEquals(267386937, (int) seen.get(0));
		assertTrue(res.getJSONObject() != null);
	}
}
