package com.telmedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void pointAtStandIn() throws Exception {
		StandIn.use(app);
	}

	@Test
	public void mainShowsSpeaksAndNotifiesTheForecast() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		TextView city = main.findViewById(R.id.city);
		TextView today = main.findViewById(R.id.toDayDay);
		TextView tomorrow = main.findViewById(R.id.tomorrow);
		assertEquals("未设置地区", city.getText().toString());
		int[] buttons = { R.id.setAreaCodeButton, R.id.week_weather, R.id.help_button, R.id.todayTomorrowWeather,
				R.id.weather_index_button, R.id.setup_time_button, R.id.share_button, R.id.advise_button, R.id.download_button };
		String words = "";
		for (int id : buttons) words += ((TextView) main.findViewById(id)).getText() + " ";
		assertEquals("设置地区 七天预报 黄历 今明天气 天气指数 播报设置 分享 意见 升级 ", words);
		StandIn.waitFor(() -> today.length() > 0);

		String day = LocalDate.now().getDayOfMonth() + "日星期";
		String next = LocalDate.now().plusDays(1).getDayOfMonth() + "日星期";
		assertTrue(today.getText().toString(), today.getText().toString().startsWith(day));
		assertTrue(today.getText().toString().endsWith("，白天：晴，温度：高温 5℃，夜间：多云，温度：低温 -4℃"));
		assertTrue(tomorrow.getText().toString(), tomorrow.getText().toString().startsWith(next));
		assertTrue(tomorrow.getText().toString().endsWith(",白天：多云，高温 3℃，夜间：阴，低温 -5℃"));
		String said = "未设置地区" + today.getText() + "，" + tomorrow.getText();
		assertEquals(said, StandIn.spoken());
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(R.string.app_name);
		assertEquals(said, notification.tickerText.toString());
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
