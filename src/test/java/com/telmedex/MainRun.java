package com.telmedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): opens Main under Robolectric, its host here, against the server stand-in and
 * prints what it shows, notifies and speaks. A plain test run leaves it out (its name ends in Run).
 */
@RunWith(RobolectricTestRunner.class)
public class MainRun {
	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StandIn.use(app);
		System.out.println("server stand-in: " + StandIn.base());
		Main main = StandIn.openMain();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		System.out.println("city:         " + ((TextView) main.findViewById(R.id.city)).getText());
		System.out.println("today:        " + ((TextView) main.findViewById(R.id.toDayDay)).getText());
		System.out.println("tomorrow:     " + ((TextView) main.findViewById(R.id.tomorrow)).getText());
		System.out.println("notification: " + shadowOf(notifications).getNotification(R.string.app_name).tickerText);
		System.out.println("spoken:       " + StandIn.spoken());
	}
}
