/*
 * Checks each feature through UserAdapter and IAPAdapter against a Robolectric Activity by reading
 * the log. UserWrapper and IAPWrapper lines are the results handed to the game, Matrix lines
 * record opened screens as "screen <code> <extras>", and PluginX lines are the plug-in's own. Each
 * screen answers what Matrix.setAnswer set for its function code before the call, and user ids
 * come from one local look-up server shared by all tests.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import openapi.UserLookupServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Each feature through UserAdapter and IAPAdapter, as the plug-in host joins them, then the branches
 * they rest on. The plug-in is one per process and outlives each test, so every test sets the state
 * it needs.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginTest {
	/**
	 * Token-to-user-id map served by the look-up server; token-1 resolves to 10001 and token-2 to
	 * 10002.
	 */
	private static final Map<String, String> USERS = new HashMap<String, String>();
	private static UserLookupServer lookup;

	private Activity activity;
	private UserAdapter user;
	private IAPAdapter iap;

	@Before
	public void setUp() throws Exception {
		// The server is started on the first setUp only; later tests reuse it and its port.
		if (lookup == null) {
			USERS.put("token-1", "10001");
			USERS.put("token-2", "10002");
			lookup = new UserLookupServer(USERS);
		}
		System.setProperty("qh360.openapi", lookup.baseUrl());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		user = new UserAdapter(activity);
		iap = new IAPAdapter(activity);
		user.setDebugMode(true);
		// Empty developer info is enough to configure the plug-in; idle then runs any work that
		// configuration posted to the main looper.
		user.configDeveloperInfo(new Hashtable<String, String>());
		idle();
		// An earlier test may have left the shared plug-in logged in, so every test starts logged
		// out.
		PluginFactory.getPlugin().setLogined(false);
		// The log is cleared last, so each test's checks see only its own lines.
		ShadowLog.clear();
	}

	@Test
	public void configureKeepsTheFirstCallAndInitialisesOnce() {
		// setUp configured the plug-in and so the SDK; configure it afresh from both adapters
		PluginFactory.getPlugin().isConfiged = false;
		user.configDeveloperInfo(new Hashtable<String, String>());
		iap.configDeveloperInfo(new Hashtable<String, String>());
		idle();
		// Two configure calls give one configInfo line, and no Matrix line means the SDK was not
		// initialised again.
		assertEquals(List.of("configInfo", "debug mode is : true"), messages("PluginX"));
		assertEquals(List.of(), messages("Matrix"));
		assertEquals("1.1.4", user.getSDKVersion());
		assertEquals("1.0.0", iap.getPluginVersion());
	}

	@Test
	public void loginLooksUpTheUserAndKeepsTheSession() throws Exception {
		Matrix.setAnswer(257, "{\"error_code\":0,\"data\":{\"access_token\":\"token-1\"}}");
		user.login();
		user.login(); // a second tap while the first login is under way starts no second one
		idle();
		assertEquals(List.of(257), screens());
		// userResult waits for the look-up thread, whose answer for token-1 gives uin 10001 below.
		assertEquals("0 login success", userResult());
		assertTrue(user.isLogined());
		assertEquals("token-1", user.getSessionID());
		assertEquals("10001", user.getLoginUin());
	}

	@Test
	public void loginFailuresLeaveTheUserLoggedOut() throws Exception {
		// Each answer with its expected result: a token the server does not know fails at look-up,
		// error_code -1 is a cancel, and another error code or unparsable text fails.
		String[][] cases = {
				{ "{\"error_code\":0,\"data\":{\"access_token\":\"unknown\"}}", "1 login failed" },
				{ "{\"error_code\":-1}", "3 login cancel" },
				{ "{\"error_code\":4009911}", "1 login failed" },
				{ "not json", "1 login failed" } };
		for (String[] c : cases) {
			// Clearing before each case makes userResult read this case's line rather than the
			// previous one.
			ShadowLog.clear();
			Matrix.setAnswer(257, c[0]);
			user.login();
			idle();
			assertEquals(c[0], c[1], userResult());
			assertFalse(user.isLogined());
		}
	}

	@Test
	public void loginWhileLoggedInAnswersAtOnceAndKeepsTheSession() throws Exception {
		login("token-1");
		ShadowLog.clear();
		user.login();
		idle();
		assertEquals(List.of("0 User logined"), messages("UserWrapper"));
		assertEquals(List.of(), messages("Matrix"));

		// A cancelled switch (error_code -1) must keep the existing session and uin.
		Matrix.setAnswer(258, "{\"error_code\":-1}");
		user.switchUser();
		assertTrue(user.isLogined());
		assertEquals("token-1", user.getSessionID());
		assertEquals("10001", user.getLoginUin());
	}

	@Test
	public void switchAccountLogsInTheOtherUser() throws Exception {
		login("token-1");
		ShadowLog.clear();
		Matrix.setAnswer(258, "{\"error_code\":0,\"data\":{\"access_token\":\"token-2\"}}");
		user.switchUser();
		// The switch opens screen 258, and its new token is looked up again, giving uin 10002.
		assertEquals(List.of(258), screens());
		assertEquals("0 login success", userResult());
		assertEquals("token-2", user.getSessionID());
		assertEquals("10002", user.getLoginUin());
	}

	@Test
	public void payOpensThePayScreenAndReportsSuccess() throws Exception {
		login("token-1");
		// 1025 is the pay screen's code; error_code 0 maps to "0 pay success".
		Matrix.setAnswer(1025, "{\"error_code\":0}");
		iap.payForProduct(order("6"));
		idle();
		assertEquals(List.of("0 pay success"), messages("IAPWrapper"));
	}

	@Test
	public void payRefusesWithoutNetworkOrderOrLogin() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the first payment is refused; the network is then restored, so
		// the null order is refused for the order itself.
		shadowOf(cm).setActiveNetworkInfo(null);
		iap.payForProduct(order("6"));
		shadowOf(cm).setActiveNetworkInfo(online);
		iap.payForProduct(null);
		assertEquals(List.of("1 网络不可用", "1 商品信息错误"), messages("IAPWrapper"));

		ShadowLog.clear();
		// setUp left the user logged out, so payment first opens login screen 257, and that
		// screen's cancel answer makes payment report not logged in.
		Matrix.setAnswer(257, "{\"error_code\":-1}");
		iap.payForProduct(order("6"));
		idle();
		assertEquals(List.of("1 未登录"), messages("IAPWrapper"));
		assertEquals(List.of(257), screens());
	}

	@Test
	public void payScreenCarriesTheOrder() throws Exception {
		login("token-1");
		Hashtable<String, String> order = order("12.9");
		order.put("QHAppOrderID", "qh-order-7");
		order.put("QHExtra1", "");
		order.put("QHExtra2", "level-3");
		iap.payForProduct(order);
		idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(1025, intent.getIntExtra("function_code", 0));
		// Amount 12.9 reaches the pay screen as "12": the fraction is dropped.
		assertEquals("12", intent.getStringExtra("amount"));
		assertEquals("token-1", intent.getStringExtra("access_token"));
		assertEquals("qh-order-7", intent.getStringExtra("app_order_id"));
		// An empty extra is left out of the intent rather than sent as an empty string.
		assertFalse(intent.hasExtra("app_ext_1"));
		assertEquals("level-3", intent.getStringExtra("app_ext_2"));
	}

	@Test
	public void payAnswersMapToResults() throws Exception {
		login("token-1");
		// Each pair is error_code then result: -2 is still paying (code 2), 1 is failed (code 1)
		// and -1 is cancelled (code 2).
		String[][] cases = { { "-2", "2 pay is paying" }, { "1", "1 pay failed" }, { "-1", "2 pay cancel" } };
		for (String[] c : cases) {
			ShadowLog.clear();
			Matrix.setAnswer(1025, "{\"error_code\":" + c[0] + "}");
			iap.payForProduct(order("6"));
			idle();
			assertEquals(c[0], List.of(c[1]), messages("IAPWrapper"));
		}
	}

	@Test
	public void exitDialogFinishesTheGameOnOne() {
		assertTrue(user.supportExit());
		Matrix.setAnswer(2050, "{\"which\":1}");
		user.waitingForExit();
		assertEquals(List.of(2050), screens());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitDialogKeepsPlayingOnZeroAndFinishesOnTwo() {
		Matrix.setAnswer(2050, "{\"which\":0}");
		user.waitingForExit();
		assertFalse(activity.isFinishing());

		// A second adapter on its own Activity, because the exit call finishes the adapter's own
		// Activity, which lets which 2 be checked on a fresh one.
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		Matrix.setAnswer(2050, "{\"which\":2}");
		new UserAdapter(other).waitingForExit();
		assertTrue(other.isFinishing());
	}

	@Test
	public void realNameRegistrationOpensWithTheUserId() throws Exception {
		login("token-1");
		user.realNameRegister();
		assertEquals(List.of(260), screens());
		// The Matrix line logs the intent extras, so the real-name screen is shown to carry the
		// logged-in user's id.
		assertTrue(messages("Matrix").get(0).contains("qihoo_user_id=10001"));
	}

	@Test
	public void realNameAndAntiAddictionWhenLoggedOutOpenTheSwitchScreen() {
		// Logged out, both calls open the switch screen 258 instead, and its cancel answer stops
		// there.
		Matrix.setAnswer(258, "{\"error_code\":-1}");
		user.realNameRegister();
		user.antiAddictionQuery();
		assertEquals(List.of(258, 258), screens());
	}

	@Test
	public void antiAddictionStatusZeroOpensRealNameRegistration() throws Exception {
		login("token-1");
		Matrix.setAnswer(2052, "{\"error_code\":0,\"content\":{\"ret\":[{\"status\":0}]}}");
		user.antiAddictionQuery();
		// Anti-addiction status 0 leads on to real-name screen 260; status 2 opens no further
		// screen.
		assertEquals(List.of(2052, 260), screens());

		ShadowLog.clear();
		Matrix.setAnswer(2052, "{\"error_code\":0,\"content\":{\"ret\":[{\"status\":2}]}}");
		user.antiAddictionQuery();
		assertEquals(List.of(2052), screens());
	}

	@Test
	public void destroyEndsTheSdk() {
		user.onDestory();
		assertEquals(List.of("destroy"), messages("Matrix"));
	}

	/**
	 * Logs in with the given token and waits for the result, then clears the log and the started
	 * intents so the caller sees only its own.
	 */
	private void login(String token) throws Exception {
		Matrix.setAnswer(257, "{\"error_code\":0,\"data\":{\"access_token\":\"" + token + "\"}}");
		user.login();
		idle();
		// The result is read only to wait until the look-up has finished.
		userResult();
		ShadowLog.clear();
		shadowOf(activity).clearNextStartedActivities();
	}

	/**
	 * An order with only the amount, product id and app order id; tests add other keys as they
	 * need them.
	 */
	private static Hashtable<String, String> order(String amount) {
		Hashtable<String, String> order = new Hashtable<String, String>();
		order.put("res_client_amount", amount);
		order.put("res_client_product_id", "gems-100");
		order.put("res_client_app_order_id", "order-1");
		return order;
	}

	/** The last user result; the login's user look-up answers from another thread through the main one. */
	private static String userResult() throws InterruptedException {
		// Polls up to 400 times at 25 ms, about 10 s, idling the main looper each time because the
		// look-up's result is posted there.
		for (int i = 0; i < 400; i++) {
			idle();
			List<String> results = messages("UserWrapper");
			if (!results.isEmpty()) {
				return results.get(results.size() - 1);
			}
			Thread.sleep(25);
		}
		// fail throws, so the return below only satisfies the compiler.
		fail("no user result");
		return null;
	}

	/** The function codes of the screens that the SDK opened. */
	private static List<Integer> screens() {
		List<Integer> codes = new ArrayList<Integer>();
		for (String msg : messages("Matrix")) {
			if (msg.startsWith("screen ")) {
				// In "screen <code> <extras>", the second space-separated field is the code.
				codes.add(Integer.valueOf(msg.split(" ")[1]));
			}
		}
		return codes;
	}

	private static List<String> messages(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
