/*
 * Drives the home-screen weather widget. onUpdate starts UpdateService and makes a tap on the
 * widget background open Main. Each onStart of the service decides whether to launch a
 * GetWeatherAreaCode thread with the service's UpdateHandler, then re-arms an alarm so it runs
 * again 15 seconds later. A fetch starts when nothing has been displayed yet (newDone false), or
 * when todayOK differs from today and the current HHmm time has reached the stored daily time.
 */
package com.telmedex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Random;

public class WeatherWidget extends AppWidgetProvider {

	static String todayOK;// 上次成功更新天气的日期（yyyyMMdd）
	private static String getWeatherTime;// 每天自动刷新天气的时间（HHmm，0点内随机分钟）
	/**
	 * Set by UpdateHandler once a message with a first entry arrives; while false, every onStart
	 * fetches again.
	 */
	public static boolean newDone = false;
	private static String todayWeather;
	private static String tomorrowWeather;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// Perform the update in a service.
		context.startService(new Intent(context, UpdateService.class));
		Intent startActivityIntent = new Intent (context, Main.class);
		PendingIntent Pintent = PendingIntent.getActivity(context, 0, startActivityIntent, 0);
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.newrelativelayout);
		updateViews.setOnClickPendingIntent(R.id.widget_backgound, Pintent);
		// Only the given widget ids receive this layout and click action.
		appWidgetManager.updateAppWidget(appWidgetIds, updateViews);
	}

	

	public static class UpdateService extends Service {
		/**
		 * Holds the icon bitmap most recently decoded by UpdateHandler.
		 */
		Bitmap bmp;

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		/**
		 * Built while the service is constructed, so UpdateHandler handles messages on that
		 * thread's looper.
		 */
		public Handler mHandler = new UpdateHandler(this);
		

		private boolean willRead = false;

		@Override
		public void onStart(Intent intent, int startId) {
			super.onStart(intent, startId);
			Random rnd = new Random();

			// nextInt(59) yields a minute from 0 to 58; the next two lines zero-pad it, e.g. 7
			// gives "07", and 42 gives "042" and then "42".
			int rnd_i = Math.abs(rnd.nextInt(59));
			String rndTime = "0" + rnd_i;
			rndTime = rndTime.substring(rndTime.length() - 2);
			getWeatherTime = Util.getPreferences(this, "getWeatherTime");
			// The time is chosen once and saved, so later starts reuse the same minute.
			if (getWeatherTime == null) {
				getWeatherTime = "00" + rndTime;
				Util.setPreferences(this, "getWeatherTime", getWeatherTime);
			}
			String today = Util.GetCurDatetime("yyyyMMdd");
			Log.d(Util.TAG,
					"today :todayOK--" + today +":"+ todayOK);
			
			this.willRead = false;
			if (!(today.equals(todayOK))) {
				// Comparing HHmm as integers works because both values have four digits, e.g.
				// 01:30 gives 130, which has passed a stored "0042" (42).
				int nowTimeInt = new Integer(Util.GetCurDatetime("HHmm"));
				int morningTimeInt = new Integer(getWeatherTime);
				Log.d(Util.TAG, "nowTimeInt" + nowTimeInt + " morningTimeInt:"
						+ morningTimeInt);
				if (nowTimeInt >= morningTimeInt) {
					this.willRead = true;
				} else {
					Log.d(Util.TAG, "today getWeather time is not reach");
				}
			}
			if (this.willRead || !newDone) {
				new GetWeatherAreaCode(this, this.mHandler).start();
			}
			long timeNow = System.currentTimeMillis();
			long timeForNow = 15000L;// 15秒

			Intent tempIntent = new Intent();
			// Re-arms a one-shot alarm that restarts this service with the same intent 15 s later,
			// so onStart runs repeatedly.
			// A sticky restart after the process was killed brings a null intent.
			PendingIntent pendIntent = PendingIntent.getService(this, 0,
					intent != null ? intent : new Intent(this, UpdateService.class), 0);
			AlarmManager m = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			m.set(AlarmManager.RTC_WAKEUP, timeNow + timeForNow, pendIntent);
			Log.d(Util.TAG, "AlarmManager RTC_WAKEUP");
		}
	}
}
