/*
 * Checks the boot path end to end under Robolectric: a boot-completed broadcast must start
 * MyService, and that service's start command must then open Main with from_activity set to
 * MyService.
 */
package com.telmedex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootTest {
	@Test
	public void bootStartsMyServiceWhichOpensMain() {
		Application app = RuntimeEnvironment.getApplication();
		StandIn.use(app);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast reaches its receiver through the main looper, so the looper must be idled
		// before the started-service queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MyService.class.getName(), service.getComponent().getClassName());

		Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
		assertEquals("MyService", main.getStringExtra("from_activity"));
	}
}
