/*
 * Plays the plug-in host once through both adapters inside a Robolectric Activity, printing
 * results rather than asserting them. It starts a local user look-up server and points
 * qh360.openapi at it before configuring. Before each call that opens an SDK screen, it sets that
 * screen's answer with Matrix.setAnswer. After each step it drains the main looper so that posted
 * work runs.
 */
package org.cocos2dx.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.Collections;
import java.util.Hashtable;

import openapi.UserLookupServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the cocos2d-x plug-in host's part, with Robolectric as the Android host: creates the user and
 * payment plug-ins with the game's Activity and uses each feature once. Outside the test run; start it
 * with: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

	@Test
	public void run() throws Exception {
		// Sends Android log lines to standard output, so the SDK's and the wrappers' results show
		// in the run's output.
		ShadowLog.stream = System.out;
		// Token-42 maps to user id 10042, matching the access_token in the 257 answer below.
		UserLookupServer lookup = new UserLookupServer(Collections.singletonMap("token-42", "10042"));
		System.setProperty("qh360.openapi", lookup.baseUrl());
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();

		InterfaceUser user = new UserAdapter(game);
		InterfaceIAP iap = new IAPAdapter(game);
		Hashtable<String, String> devInfo = new Hashtable<String, String>();
		devInfo.put("QHAppKey", "example-app-key");
		user.setDebugMode(true);
		user.configDeveloperInfo(devInfo);
		iap.configDeveloperInfo(devInfo);
		idle();
		System.out.println("SDK version " + user.getSDKVersion() + ", plug-in version " + iap.getPluginVersion());

		Matrix.setAnswer(257, "{\"error_code\":0,\"data\":{\"access_token\":\"token-42\"}}");
		user.login();
		idle();
		// The user look-up answers on another thread and posts back to the main looper, so this
		// polls up to 100 times at 50 ms, about 5 s in all, until isLogined turns true.
		for (int i = 0; i < 100 && !user.isLogined(); i++) {
			Thread.sleep(50);
			idle();
		}
		UserAdapter userAdapter = (UserAdapter) user;
		System.out.println("logged in: " + user.isLogined() + ", session " + user.getSessionID()
				+ ", uin " + userAdapter.getLoginUin());

		// No 258 answer is set, so the switch screen gives the default error_code -1 (a cancel),
		// and the session is expected to stay token-42.
		userAdapter.switchUser();
		System.out.println("switch screen closed, session " + user.getSessionID());

		Hashtable<String, String> order = new Hashtable<String, String>();
		order.put("res_client_amount", "6.0");
		order.put("res_client_product_name", "100 gems");
		order.put("res_client_product_id", "gems-100");
		order.put("res_client_app_order_id", "order-1");
		iap.payForProduct(order);
		idle();

		userAdapter.realNameRegister();
		// Status 1 in the anti-addiction answer; in PluginTest only status 0 leads on to the
		// real-name screen.
		Matrix.setAnswer(2052, "{\"error_code\":0,\"content\":{\"ret\":[{\"status\":1}]}}");
		userAdapter.antiAddictionQuery();

		// Which 1 makes the exit dialog finish the game Activity, so the next line is expected to
		// print true.
		Matrix.setAnswer(2050, "{\"which\":1}");
		System.out.println("supports exit: " + userAdapter.supportExit());
		userAdapter.waitingForExit();
		System.out.println("game finishing: " + game.isFinishing());

		user.logout();
		System.out.println("after logout (left to the game), logged in: " + user.isLogined());
		userAdapter.onDestory();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
