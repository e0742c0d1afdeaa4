/*
 * Drives MyService's CheckTimeThread by hand to check the scheduled reading. With both switches
 * off nothing is spoken. With the switch on for the current half of the day, the forecast is
 * spoken and notified and Main is opened. The saved send-date marker then stops a second reading.
 * Morning is set to 00:00 and night to 13:00, so whichever half the test runs in, its time has
 * already passed.
 */
package com.telmedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class ScheduledReadingTest {
	Application app = RuntimeEnvironment.getApplication();

	/** Wakes the service's minute check now instead of a minute on, and waits until it has run. */
	private static void checkNow(Thread check) throws InterruptedException {
		// First makes sure the thread is inside its sleep, so the interrupt cuts that sleep short.
		StandIn.waitFor(() -> sleeping(check));
		check.interrupt();
		// Waits for the interrupt flag to clear and the thread to sleep again, meaning one check
		// ran. The pause and final idle let what it posted reach the main looper.
		StandIn.waitFor(() -> !check.isInterrupted() && sleeping(check));
		Thread.sleep(1000);
		StandIn.waitFor(() -> true);
	}

	private static boolean sleeping(Thread thread) {
		StackTraceElement[] stack = thread.getStackTrace();
		// Only the top frame is checked, so a thread in Thread.sleep counts, and one in another
		// timed wait does not.
		return thread.getState() == Thread.State.TIMED_WAITING && stack.length > 0 && stack[0].getMethodName().equals("sleep");
	}

	@Test
	public void readsAtTheSavedTimeOnceADayUnlessItsSwitchIsOff() throws Exception {
		StandIn.use(app);
		Util.setPreferences(app, "morningTime", "00:00");
		Util.setPreferences(app, "nightTime", "13:00");
		Util.setPreferences(app, "morningOnOff", "0");
		Util.setPreferences(app, "nightOnOff", "0");
		MyService.startedFrom = "Main";
		// Threads alive before the service starts are excluded, and two start commands must still
		// leave exactly one new check thread.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		ServiceController<MyService> service = Robolectric.buildService(MyService.class, new Intent(app, MyService.class))
				.create().startCommand(0, 1).startCommand(0, 2);
		List<Thread> checks = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t instanceof MyService.CheckTimeThread && !before.contains(t)).collect(Collectors.toList());
		assertEquals(1, checks.size());
		Thread check = checks.get(0);

		checkNow(check);
		assertNull(StandIn.spoken());
		assertNull(shadowOf(app).getNextStartedActivity());

		boolean night = LocalTime.now().getHour() >= 13;
		Util.setPreferences(app, night ? "nightOnOff" : "morningOnOff", "1");
		checkNow(check);
		LocalDate today = LocalDate.now();
		String expected = night
				? " " + StandIn.day(1) + ",白天：多云,高温 3℃ ,夜间：阴,低温 -5℃"
				: StandIn.day(0) + ",白天：晴,温度：高温 5℃,夜间：多云,温度：低温 -4℃";
		StandIn.waitFor(() -> StandIn.spoken() != null);
		assertEquals(expected, StandIn.spoken());
		StandIn.waitFor(() -> true);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(expected, shadowOf(notifications).getNotification(R.string.app_name).tickerText.toString());
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
		assertEquals("MyService", main.getStringExtra("from_activity"));
		// The marker is the date's digits followed by the slot's time without its colon, such as
		// the date then 1300 for the night slot.
		String marker = today.format(DateTimeFormatter.BASIC_ISO_DATE) + (night ? "1300" : "0000");
		assertEquals(marker, Util.getPreferences(app, night ? "nightsenddate" : "morningsenddate"));

		shadowOf(app).clearNextStartedActivities();
		checkNow(check);
		assertNull(shadowOf(app).getNextStartedActivity());

		// After destroy, the thread is interrupted out of its sleep and must end within five
		// seconds.
		service.destroy();
		check.interrupt();
		check.join(5000);
		assertFalse(check.isAlive());
	}
}
