/*
 * Exercises Main against the StandIn server. It checks the first screen's labels, the forecast
 * text, the speech and the ongoing notification. It then checks the version check, which drives
 * the upgrade button and rewrites weather_pref, and a forecast reply with fields missing. Each
 * test starts from StandIn.use, which resets Main's static fields and sets the server's versions
 * to 1.0, so tests that change the server do so before building Main. Tests with their own
 * HttpServer point weather_pref at it and stop it in finally, so its port and thread do not
 * outlive the test.
 */
package com.telmedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void pointAtStandIn() throws Exception {
		StandIn.use(app);
	}

	@Test
	public void mainShowsSpeaksAndNotifiesTheForecast() throws Exception {
		Main main = StandIn.openMain();
		TextView city = main.findViewById(R.id.city);
		TextView today = main.findViewById(R.id.toDayDay);
		TextView tomorrow = main.findViewById(R.id.tomorrow);
		assertEquals("未设置地区", city.getText().toString());
		int[] buttons = { R.id.setAreaCodeButton, R.id.week_weather, R.id.help_button, R.id.todayTomorrowWeather,
				R.id.weather_index_button, R.id.setup_time_button, R.id.share_button, R.id.advise_button, R.id.download_button };
		String words = "";
		// Each label is followed by a space, so the expected string ends in a space as well.
		for (int id : buttons) words += ((TextView) main.findViewById(id)).getText() + " ";
		assertEquals("设置地区 七天预报 黄历 今明天气 天气指数 播报设置 分享 意见 升级 ", words);
		assertEquals(StandIn.day(0) + "，白天：晴，温度：高温 5℃，夜间：多云，温度：低温 -4℃", today.getText().toString());
		assertEquals(StandIn.day(1) + ",白天：多云，高温 3℃，夜间：阴，低温 -5℃", tomorrow.getText().toString());
		// Speech and the ticker are expected to be the city label followed directly by today's
		// line, then a full-width comma and tomorrow's line.
		String said = "未设置地区" + today.getText() + "，" + tomorrow.getText();
		assertEquals(said, StandIn.spoken());
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(R.string.app_name);
		assertEquals(said, notification.tickerText.toString());
		// Masks the flag bits, so the notification must carry FLAG_ONGOING_EVENT.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Main is opened a second time, yet the install-shortcut broadcast count across both
		// openings must stay at 1.
		Robolectric.buildActivity(Main.class).setup();
		assertEquals(1, shortcuts());
	}

	/**
	 * Counts every broadcast the app sent with the launcher's install-shortcut action.
	 */
	private long shortcuts() {
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
	}

	@Test
	public void upgradeButtonOpensTheApkLinkWhenTheServerHasANewerVersion() throws Exception {
		StandIn.server.latestVersion = "2.0";
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// StandIn.use sets isLast to 1, and the click waits until it has become 0.
		StandIn.waitFor(() -> Main.isLast == 0);
		main.findViewById(R.id.download_button).performClick();
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(StandIn.base() + "/weather/Weather.apk", download.getDataString());
	}

	@Test
	public void versionCheckStoresTheServersBaseAndTheUpgradeButtonSaysCurrent() throws Exception {
		SharedPreferences preferences = app.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		// A base with a trailing slash is stored first, and the wait holds until weather_pref has
		// become the bare base, so the stored value is rewritten.
		preferences.edit().putString("weather_pref", StandIn.base() + "/").commit();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		StandIn.waitFor(() -> StandIn.base().equals(preferences.getString("weather_pref", "")));
		main.findViewById(R.id.download_button).performClick();
		// With server and app both at 1.0, no activity is started and only the toast appears.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("您使用的是最新版本，或目前网络无法检测（可退出后重试）", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void versionCheckIsAGetWithTheVersionAndABaseOnAnotherHostIsNotTaken() throws Exception {
		String[] asked = new String[1];
		// The reply is encoded as GB2312, and its last line names a base on another host, which
		// must not replace weather_pref or Main.pref.
		byte[] reply = "0,2.0\n0\nhttp://example.invalid:8080".getBytes("GB2312");
		// Port 0 lets the OS choose a free loopback port, which is read back below through
		// getAddress.
		HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		other.createContext("/weather/params/ver.jsp", exchange -> {
			asked[0] = exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery();
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		other.start();
		String base = "http://127.0.0.1:" + other.getAddress().getPort();
		SharedPreferences preferences = app.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		preferences.edit().putString("weather_pref", base).commit();
		try {
			Robolectric.buildActivity(Main.class).setup();
			StandIn.waitFor(() -> Main.isLast == 0);
			// The request must be a GET with the app's versionName as its query.
			assertEquals("GET versionName=1.0", asked[0]);
			assertEquals(base, preferences.getString("weather_pref", ""));
			assertEquals(base, Main.pref);
		} finally {
			other.stop(0);
		}
	}

	@Test
	public void anOlderVersionThanTheServerAllowsIsUpgradedAtOnce() throws Exception {
		StandIn.server.latestVersion = "2.0";
		// With the minimum raised to 2.0, version 1.0 is below what the server allows, so Main
		// starts the download view without any click, and the wait polls for it.
		StandIn.server.minimumVersion = "2.0";
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		StandIn.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(StandIn.base() + "/weather/Weather.apk", shadowOf(main).getNextStartedActivity().getDataString());
		assertEquals("您的版本是:1.0,有新版本是:2.0,现在正在升级.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDayWithFieldsMissingShowsWhatArrived() throws Exception {
		String day = StandIn.day(0);
		// Fields are split by ~~ and lines end in p and CRLF. Today's line stops after the day
		// weather, so today's text must end right after the temperature label.
		byte[] reply = ("1~~" + day + "~~冬月~~晴p\r\n2~~明天~~冬月~~多云~~高温 3℃~~南风~~微风~~阴~~低温 -5℃~~北风~~微风p\r\n!\r\n不易发")
				.getBytes("GB2312");
		HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		broken.createContext("/weather/getWeather.jsp", exchange -> {
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		broken.start();
		app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
				.putString("weather_pref", "http://127.0.0.1:" + broken.getAddress().getPort()).commit();
		try {
			Main main = Robolectric.buildActivity(Main.class).setup().get();
			TextView today = main.findViewById(R.id.toDayDay);
			// Polls until today's view has any text, because the forecast arrives from another
			// thread through the main looper.
			StandIn.waitFor(() -> today.length() > 0);
			assertEquals(day + "，白天：晴，温度：", today.getText().toString());
			assertEquals("明天,白天：多云，高温 3℃，夜间：阴，低温 -5℃", ((TextView) main.findViewById(R.id.tomorrow)).getText().toString());
		} finally {
			broken.stop(0);
		}
	}
}
