/*
 * Covers SetupArea as opened from Main with request code 1. It checks a name in the area table, a
 * name only the search finds, names that are too short, a name nothing matches, an unreachable
 * search host with its retries, and prefilling from the city found by the caller's address. Setup
 * points the screen's host and port at the StandIn server.
 */
package com.telmedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetAreaTest {
	Application app = RuntimeEnvironment.getApplication();
	Main main;
	SetupArea setupArea;

	@Before
	public void openSetupAreaFromMain() throws Exception {
		StandIn.use(app);
		main = StandIn.openMain();
		main.findViewById(R.id.setAreaCodeButton).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		setupArea = StandIn.next(main, SetupArea.class);
		setupArea.host = "127.0.0.1";
		setupArea.port = StandIn.server.getPort();
	}

	private void query(String name) {
		((EditText) setupArea.findViewById(R.id.start_edit_text)).setText(name);
		setupArea.findViewById(R.id.query_btn).performClick();
	}

	@Test
	public void aNameInTheAreaTableIsSavedWithoutTheNetworkAndMainShowsItsForecast() throws Exception {
		// Nothing listens on port 1, so success here shows the table lookup used no network.
		setupArea.port = 1;
		query("上海");
		assertTrue(setupArea.isFinishing());
		assertEquals("101020100.shtml", Util.getPreferences(app, "url"));
		assertEquals("上海", Util.getPreferences(app, "city"));
		assertEquals("成功设置地区为：上海 ", ShadowToast.getTextOfLatestToast());

		Intent result = shadowOf(setupArea).getResultIntent();
		// Hands SetupArea's result to Main, which must then show the new city and fetch its
		// forecast.
		shadowOf(main).receiveResult(new Intent(main, SetupArea.class), shadowOf(setupArea).getResultCode(), result);
		TextView city = main.findViewById(R.id.city);
		TextView today = main.findViewById(R.id.toDayDay);
		assertEquals("上海", city.getText().toString());
		StandIn.waitFor(() -> today.getText().toString().contains("白天：小雨"));
		assertTrue(StandIn.spoken().startsWith("上海"));
	}

	@Test
	public void aNameOnlyTheSearchKnowsIsSavedWithTheCodeFound() throws Exception {
		query("苏州");
		StandIn.waitFor(() -> setupArea.isFinishing());
		assertEquals("101190401.shtml", Util.getPreferences(app, "url"));
		assertEquals("苏州", Util.getPreferences(app, "city"));
		assertEquals("1", shadowOf(setupArea).getResultIntent().getStringExtra("setupOkFlag"));
	}

	@Test
	public void emptyAndOneCharacterNamesAreRefused() {
		query("");
		assertEquals("请输入所在城市名或县名!", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		query("京");
		assertEquals("请输入所在城市名或县名!", ShadowToast.getTextOfLatestToast());
		assertFalse(setupArea.isFinishing());
		assertEquals(null, Util.getPreferences(app, "url"));
	}

	@Test
	public void aNameNothingMatchesLeavesTheScreenOpenWithItsToast() throws Exception {
		query("火星");
		StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("未找对对应的地名，输入的地区名后面不需要带市或县!", ShadowToast.getTextOfLatestToast());
		assertFalse(setupArea.isFinishing());
		assertEquals(null, Util.getPreferences(app, "url"));
	}

	@Test
	public void aSearchHostThatCannotBeReachedIsRetriedThenGivesTheNetworkToast() throws Exception {
		// Binding port 0 and closing the socket leaves a port with no listener, so connections to
		// it are refused.
		try (ServerSocket free = new ServerSocket(0)) {
			setupArea.port = free.getLocalPort();
		}
		query("苏州");
		// Set after the query, so the wait ends once one more attempt raises the count to 11.
		SetupArea.retryCount = 10; // the last retry
		// Holds the longest gap between polls and the last poll's time. A gap of a second or more
		// would mean the retry blocked the main thread.
		long[] longestTurn = { 0, System.nanoTime() };
		StandIn.waitFor(() -> {
			long now = System.nanoTime();
			longestTurn[0] = Math.max(longestTurn[0], now - longestTurn[1]);
			longestTurn[1] = now;
			return SetupArea.retryCount == 11;
		});
		assertTrue("the main thread waited for the retry", longestTurn[0] < 1_000_000_000L);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// The toast is asserted absent before this and present after advancing the looper one
		// second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络错误，请检查网络，或者重试一遍。", ShadowToast.getTextOfLatestToast());
		assertFalse(setupArea.isFinishing());
	}

	@Test
	public void withNoSavedCityTheCityFromTheCallersAddressPrefillsTheName() throws Exception {
		// Once Main has found the caller's city, reopening SetupArea with no saved city must
		// prefill it.
		StandIn.waitFor(() -> Main.cityByIp.equals("广州"));
		main.findViewById(R.id.setAreaCodeButton).performClick();
		SetupArea again = StandIn.next(main, SetupArea.class);
		assertEquals("广州", ((EditText) again.findViewById(R.id.start_edit_text)).getText().toString());
	}
}
