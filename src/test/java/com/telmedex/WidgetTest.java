/*
 * Robolectric tests of the home-screen weather widget. Each test creates a widget through the
 * shadow AppWidgetManager, drives WeatherWidget.UpdateService and then reads the widget's inflated
 * view. The service is driven in one of two ways. Either it is started with the intent the
 * provider asked for, and StandIn.waitFor waits until the view changes. Or a WeatherAll is handed
 * straight to its handler, which tests the layout of the forecast without any fetch. Icons are
 * told apart by comparing the top-left pixel of the shown bitmap with that of the expected
 * drawable.
 */
package com.telmedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ProviderUpdates.class)
public class WidgetTest {
	/** The host's part that Robolectric leaves out: an update for a provider reaches each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class ProviderUpdates extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Passes the call on to the id-array overload with the ids the shadow created for this
			// provider, so a provider-wide update lands on widgets made by createWidget.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}


	/**
	 * A field initializer, so each test instance gets the application Robolectric set up for that
	 * test.
	 */
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void pointAtStandIn() {
		StandIn.use(app);
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	/** The colour of the icon that the widget shows, to tell the placeholders apart. */
	private static int colour(View widget, int id) {
		// The casts assume an ImageView holding a BitmapDrawable; anything else throws
		// ClassCastException and fails the test.
		Bitmap shown = ((BitmapDrawable) ((ImageView) widget.findViewById(id)).getDrawable()).getBitmap();
		// One pixel tells two icons apart only where their top-left pixels differ.
		return shown.getPixel(0, 0);
	}

	/**
	 * Reads the same pixel from the resource, so the expected and shown colours come through the
	 * same path.
	 */
	private int colour(int drawable) {
		return ((BitmapDrawable) app.getResources().getDrawable(drawable)).getBitmap().getPixel(0, 0);
	}

	@Test
	public void widgetShowsCityAndBothDaysWithIconsOpensMainAndIsReArmed() throws Exception {
		Util.setPreferences(app, "city", "北京");
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(WeatherWidget.class, R.layout.newrelativelayout);
		// Robolectric records started services but does not run them, so the test takes the intent
		// the provider asked for and starts the service itself.
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(WeatherWidget.UpdateService.class.getName(), update.getComponent().getClassName());
		Robolectric.buildService(WeatherWidget.UpdateService.class, update).create().startCommand(0, 1);
		// The texts fill in after the start returns, so the test waits until the today line is
		// non-empty before reading the view.
		StandIn.waitFor(() -> text(widgets.getViewFor(id), R.id.toDayWeather).length() > 0);

		View widget = widgets.getViewFor(id);
		assertEquals("北京", text(widget, R.id.area));
		assertEquals("白天:晴,温度: 5℃", text(widget, R.id.toDayWeather));
		assertEquals(StandIn.day(0) + "晚间:", text(widget, R.id.date));
		assertEquals("多云,温度: -4℃", text(widget, R.id.toDayNightWeather));
		assertEquals(StandIn.day(1) + "白天:", text(widget, R.id.tomorrowDate));
		assertEquals("多云,温度: 3℃", text(widget, R.id.tomorrowWeather));
		assertEquals(StandIn.day(1) + "晚间:", text(widget, R.id.tomorrowNightDate));
		assertEquals("阴,温度: -5℃", text(widget, R.id.tomorrowNightWeather));
		assertEquals(colour(R.drawable.qing_big), colour(widget, R.id.toDayWeatherLogo));
		assertEquals(colour(R.drawable.cloudy_wan), colour(widget, R.id.toDayNightWeatherLogo));
		assertEquals(colour(R.drawable.cloudy), colour(widget, R.id.tomorrowWeatherLogo));
		assertEquals(colour(R.drawable.ying_wan), colour(widget, R.id.tomorrowNightWeatherLogo));

		// The click must fire the PendingIntent set on the background, which has to start Main.
		widget.findViewById(R.id.widget_backgound).performClick();
		assertEquals(Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The alarm must fall 15000 ms after now, give or take 5000 ms. For example, a trigger at
		// now+16200 gives a gap of 1200 ms, which passes.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - 15000) < 5000);
		// The alarm carries the very intent that started the service, so each time it fires the
		// same update runs again.
		assertEquals(update, shadowOf(alarm.operation).getSavedIntent());
	}

	/** Hands the widget's handler a forecast as GetWeatherAreaCode does, and returns the widget's view. */
	private View show(Weather... days) {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(WeatherWidget.class, R.layout.newrelativelayout);
		WeatherAll forecast = new WeatherAll();
		forecast.weatherMap = new TreeMap();
		// The keys are strings in a TreeMap, so "10" would sort before "2". The tests pass at most
		// three days, keyed "1" to "3".
		for (int i = 0; i < days.length; i++) forecast.weatherMap.put("" + (i + 1), days[i]);
		Message message = Message.obtain();
		message.obj = forecast;
		// The service is only created, never started. handleMessage runs on the test thread, so
		// the view is already updated when it returns.
		Robolectric.buildService(WeatherWidget.UpdateService.class).create().get().mHandler.handleMessage(message);
		return widgets.getViewFor(id);
	}

	private static Weather day(String date, String dayWeather, String nightWeather) {
		Weather weather = new Weather();
		weather.date = date;
		weather.dayWeather = dayWeather;
		// Fixed temperatures make every expected text end in 9℃ for a day slot and 2℃ for a night
		// slot.
		weather.dayTemperature = "高温 9℃";
		weather.nightWeather = nightWeather;
		weather.nightTemperature = "低温 2℃";
		return weather;
	}

	@Test
	public void withoutADayPartTheNightTakesTheDaySlotAndItsBigIcon() {
		// Today's entry has an empty day weather. Its night ("小雨", 2℃) moves up into the day slot,
		// and the night slot is left blank.
		View widget = show(day(StandIn.day(0), "", "小雨"), day("明天", "晴", "晴"));
		assertEquals("小雨,温度: 2℃", text(widget, R.id.toDayWeather));
		assertEquals(colour(R.drawable.xiaoyu_big), colour(widget, R.id.toDayWeatherLogo));
		assertEquals("", text(widget, R.id.date));
		assertEquals("", text(widget, R.id.toDayNightWeather));
	}

	@Test
	public void whenTheFirstEntryIsNotTodayTheSecondAndThirdAreShown() {
		String today = StandIn.day(0);
		// The first entry is not dated today, so the second fills the today slots and the third
		// the tomorrow slots.
		View widget = show(day("昨天", "雾", "雾"), day(today, "阴", "雪"), day("明天", "雷阵雨", "小雨"));
		assertEquals("白天:阴,温度: 9℃", text(widget, R.id.toDayWeather));
		assertEquals(today + "晚间:", text(widget, R.id.date));
		assertEquals("明天白天:", text(widget, R.id.tomorrowDate));
		assertEquals("雷阵雨,温度: 9℃", text(widget, R.id.tomorrowWeather));
		assertEquals(colour(R.drawable.leizhenyu), colour(widget, R.id.tomorrowWeatherLogo));

		// A lone entry that is not today leaves the today slot empty.
		View alone = show(day("昨天", "雾", "雾"));
		assertEquals("", text(alone, R.id.toDayWeather));
	}

	@Test
	public void laterStartsThatDayFetchNothingAndARestartWithoutItsIntentIsReArmed() throws Exception {
		Util.setPreferences(app, "city", "北京");
		// Set before the first start. The test then checks that a second start on the same day
		// fetches nothing.
		Util.setPreferences(app, "getWeatherTime", "0000");
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(WeatherWidget.class, R.layout.newrelativelayout);
		ServiceController<WeatherWidget.UpdateService> service = Robolectric
				.buildService(WeatherWidget.UpdateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// Waits until the first run has set WeatherWidget.todayOK.
		StandIn.waitFor(() -> WeatherWidget.todayOK != null);

		// The city changes before the second start, so a new fetch would show up as "上海" in the
		// area text.
		Util.setPreferences(app, "city", "上海");
		service.startCommand(0, 2);
		// The sleep gives any work the second start began time to reach the widget before the
		// check.
		Thread.sleep(1000);
		StandIn.waitFor(() -> true);
		assertEquals("北京", text(widgets.getViewFor(id), R.id.area));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// A null intent is what a restart delivers. The service must still schedule an alarm whose
		// intent targets UpdateService.
		service.get().onStart(null, 3);
		Intent restart = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(WeatherWidget.UpdateService.class.getName(), restart.getComponent().getClassName());
	}
}
