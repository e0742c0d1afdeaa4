package com.telmedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTextToSpeech;

import weatherserver.WeatherServer;

/** Runs the server stand-in on a free loopback port and points the app at it, as its tests need. */
final class StandIn {
	static WeatherServer server;

	static String base() {
		try {
			if (server == null) server = new WeatherServer(0, Paths.get("stubs/server/data"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return "http://127.0.0.1:" + server.getPort();
	}

	/** Points weather_pref and Main.pref at the stand-in and clears what a process keeps between runs. */
	static void use(Context context) {
		context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("weather_pref", base()).commit();
		Main.pref = base();
		Main.isLast = 1;
		Main.cityByIp = "";
		MyService.started = false;
		MyService.startedFrom = "";
		WeatherWidget.newDone = false;
		WeatherWidget.todayOK = null;
		server.latestVersion = "1.0";
		server.minimumVersion = "1.0";
	}

	/** Runs the main looper until the condition holds, as the app's threads post to it. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(50);
		}
	}

	/** Main as a user opens it, once the forecast is shown. */
	static Main openMain() throws InterruptedException {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		TextView today = main.findViewById(R.id.toDayDay);
		waitFor(() -> today.length() > 0);
		return main;
	}

	/** The screen that the activity started, its intent carried across a Parcel as Android does. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		Parcel parcel = Parcel.obtain();
		started.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return Robolectric.buildActivity(screen, Intent.CREATOR.createFromParcel(parcel)).setup().get();
	}

	/** A date as the server writes it, such as 16日星期三; the app takes the day from its start. */
	static String day(int fromToday) {
		LocalDate date = LocalDate.now().plusDays(fromToday);
		return date.getDayOfMonth() + "日星期" + "一二三四五六日".charAt(date.getDayOfWeek().getValue() - 1);
	}

	static String spoken() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		return tts == null ? null : shadowOf(tts).getLastSpokenText();
	}
}
