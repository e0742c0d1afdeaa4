/*
 * Opens each secondary screen from Main's buttons and checks what it shows and does. This covers
 * the seven-day list and its icons, the today-and-tomorrow page with SMS and speech, the twenty
 * weather indices, the almanac with day stepping and its error case, the share and feedback
 * composers, and the back-key dialog. Each test starts from a Main whose forecast is already
 * shown. StandIn.next builds the started screen from its intent after a Parcel round trip.
 */
package com.telmedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	Application app = RuntimeEnvironment.getApplication();
	Main main;

	@Before
	public void openMain() throws Exception {
		StandIn.use(app);
		main = StandIn.openMain();
	}

	/**
	 * Builds a fresh row from the adapter instead of a laid-out child, so any position can be read
	 * without measuring the list.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void sevenDayForecastShowsSevenRowsWithIconsAndSpeaksTheTappedDay() throws Exception {
		main.findViewById(R.id.week_weather).performClick();
		Day7Activity week = StandIn.next(main, Day7Activity.class);
		ListView list = week.findViewById(R.id.stationList);
		assertEquals(7, list.getAdapter().getCount());
		// Expected icon per day in order, each compared with the resource id its drawable was
		// created from.
		int[] icons = { R.drawable.cloudy, R.drawable.cloudy, R.drawable.xue, R.drawable.qing, R.drawable.cloudy, R.drawable.wu, R.drawable.cloudy };
		for (int i = 0; i < 7; i++) {
			ImageView icon = row(list, i).findViewById(R.id.weather_type_logo);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		View third = row(list, 2);
		assertEquals(" 白天：小雪，温度：高温 0℃，风向：东北风，风力：3-4级，夜间：小雪，温度：低温 -7℃，风向：北风，风力：3-4级",
				text(third, R.id.textviewStationName));
		// Speech is awaited through the looper. The spoken text is the row's trimmed day label, a
		// comma and its description.
		list.performItemClick(third, 2, 2);
		StandIn.waitFor(() -> StandIn.spoken().contains("小雪"));
		assertEquals(text(third, R.id.textviewStationId).trim() + "," + text(third, R.id.textviewStationName), StandIn.spoken());
	}

	@Test
	public void todayAndTomorrowInFullIsSentBySmsAndReadAloud() throws Exception {
		main.findViewById(R.id.todayTomorrowWeather).performClick();
		HelpPage page = StandIn.next(main, HelpPage.class);
		String content = ((TextView) page.findViewById(R.id.help_text_view)).getText().toString();
		// The content is given as the failure message, so a mismatch shows the whole page text.
		assertTrue(content, content.contains("，白天：晴，温度：高温 5℃，风向：北风，风力：3-4级，夜间：多云，温度：低温 -4℃，风向：北风，风力：微风"));
		assertTrue(content.contains("，白天：多云，温度：高温 3℃，风向：南风，风力：微风，夜间：阴"));

		page.findViewById(R.id.send_button).performClick();
		Intent sms = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The smsto address is empty and the body must be exactly the page text.
		assertEquals("smsto:", sms.getDataString());
		assertEquals(content, sms.getStringExtra("sms_body"));

		page.findViewById(R.id.read_button).performClick();
		StandIn.waitFor(() -> content.equals(StandIn.spoken()));

		// With voiceOnOff at 0, the read button must show this toast.
		Util.setPreferences(app, "voiceOnOff", "0");
		page.findViewById(R.id.read_button).performClick();
		assertEquals("您在本软件的播报设定里面关闭了声音播放，若您要播放声音，请打开此开关", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weatherIndicesShowTwentyRowsAndSpeakTheTappedOne() throws Exception {
		main.findViewById(R.id.weather_index_button).performClick();
		WeatherIndexActivity indices = StandIn.next(main, WeatherIndexActivity.class);
		ListView list = indices.findViewById(R.id.stationList);
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("极不易发", text(row(list, 0), R.id.textviewStationName));
		assertEquals("不带伞", text(row(list, 19), R.id.textviewStationName));
		list.performItemClick(row(list, 3), 3, 3);
		StandIn.waitFor(() -> "紫外线指数:弱".equals(StandIn.spoken()));
	}

	@Test
	public void almanacShowsTenRowsForTodayAndStepsADayEitherWay() throws Exception {
		main.findViewById(R.id.help_button).performClick();
		HUangli10Activity almanac = StandIn.next(main, HUangli10Activity.class);
		ListView list = almanac.findViewById(R.id.stationList);
		// The list fills after a fetch, so its count is polled.
		StandIn.waitFor(() -> list.getAdapter().getCount() == 10);
		assertEquals("日期  ", text(row(list, 0), R.id.textviewStationId));
		assertEquals("忌  ", text(row(list, 9), R.id.textviewStationId));
		assertEquals(R.drawable.ji, shadowOf(((ImageView) row(list, 9).findViewById(R.id.type_logo)).getDrawable()).getCreatedFromResId());
		assertEquals(almanacDate(0), text(row(list, 0), R.id.textviewStationName));

		almanac.findViewById(R.id.to_next).performClick();
		// Forward once, then back twice, so the first row shows tomorrow, today and then
		// yesterday.
		StandIn.waitFor(() -> text(row(list, 0), R.id.textviewStationName).equals(almanacDate(1)));
		almanac.findViewById(R.id.to_prev).performClick();
		StandIn.waitFor(() -> text(row(list, 0), R.id.textviewStationName).equals(almanacDate(0)));
		almanac.findViewById(R.id.to_prev).performClick();
		StandIn.waitFor(() -> text(row(list, 0), R.id.textviewStationName).equals(almanacDate(-1)));
	}

	/**
	 * Year, month without padding, then the day label in StandIn.day's form.
	 */
	private static String almanacDate(int fromToday) {
		LocalDate date = LocalDate.now().plusDays(fromToday);
		return date.getYear() + "年" + date.getMonthValue() + "月" + StandIn.day(fromToday);
	}

	@Test
	public void anAlmanacReplyWithoutSegmentsGivesItsToastAndCloses() throws Exception {
		// Points Main.pref under a path whose almanac reply has no segments, so the screen must
		// toast and finish.
		Main.pref = StandIn.base() + "/missing";
		main.findViewById(R.id.help_button).performClick();
		HUangli10Activity almanac = StandIn.next(main, HUangli10Activity.class);
		StandIn.waitFor(() -> almanac.isFinishing());
		assertEquals("查询出错，请重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareAndFeedbackOpenTheSmsAndMailComposers() {
		main.findViewById(R.id.share_button).performClick();
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("本软件下载地址：" + StandIn.base() + "/weather/Weather.apk", sms.getStringExtra("sms_body"));

		main.findViewById(R.id.advise_button).performClick();
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("我对本软件(天气)的意见", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void backKeyAsksAndRunInBackgroundGoesHome() {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The negative button is the run-in-background choice, and its result is read only after
		// idling the looper.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent home = shadowOf(main).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertEquals("程序将在后台执行，没有广告流量,重新打开程序可进入主界面", ShadowToast.getTextOfLatestToast());
	}
}
