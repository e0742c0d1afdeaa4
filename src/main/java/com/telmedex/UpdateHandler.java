/*
 * Turns a fetched weather bundle into the widget's display. handleMessage takes a WeatherAll from
 * the message and picks today's and tomorrow's Weather entries from its map. It fills a fresh
 * RemoteViews with the city, icons and texts, and pushes it to every WeatherWidget instance. It
 * runs on the looper of the thread that created the service and writes each decoded icon into the
 * service's bmp field. It also sets the static WeatherWidget.newDone and todayOK flags, which
 * UpdateService.onStart reads to decide whether to fetch again.
 */
package com.telmedex;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.TreeMap;

final class UpdateHandler extends Handler {
	final WeatherWidget.UpdateService service;

	UpdateHandler(WeatherWidget.UpdateService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		Log.d(Util.TAG, "MyService recv   handleMessage");
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.service);
		RemoteViews views = new RemoteViews(service.getPackageName(),R.layout.newrelativelayout);
		// The message object must be a WeatherAll, whose map holds entries keyed by position as
		// the strings "1", "2" and "3".
		WeatherAll weatherAll = (WeatherAll) msg.obj;
		TreeMap weatherMap = weatherAll.weatherMap;
		WeatherIndex weatherIndex =weatherAll.weatherIndex;
		Weather weather1 = (Weather) weatherMap.get("1");// 第一条天气数据
		String day = Util.GetCurDatetime("d") + "日";// 当天的日期
		boolean notToday =false;
		// Without a first entry nothing is shown and newDone stays false, so the service fetches
		// again on each 15-second restart.
		if (weather1==null)return;
			Log.d(Util.TAG, "day:" + day + " weather1.date:" + weather1.date);
		WeatherWidget.newDone = true;
		
		 // The first entry counts as today only when its date text starts with today's
		 // day-of-month plus 日, e.g. "5日" matches "5日星期三"; otherwise the map is treated as shifted
		 // by one, so today comes from "2" and tomorrow from "3".
		 if (!(weather1.date.indexOf(day)==0)) {
			weather1 = (Weather) weatherMap.get("2");// 第一条不是今天，取下一条
			
			notToday =true;
			Log.d(Util.TAG, "not  today");
			if (weather1 == null)
				return;
		}
			
		Log.d(Util.TAG, "in  handle22");
		// The city label comes from saved preferences, with a placeholder meaning no region is
		// set.
		String city = Util.getPreferences(this.service, "city");
		if (city == null)
			city = "未设置地区";
		views.setTextViewText(R.id.area, city);
		boolean hasDay = false;
		// Weather text is shown only when it is non-empty and under 30 characters; otherwise this
		// slot is left unset.
		if ((weather1.dayWeather.length() > 0)
				&& (weather1.dayWeather.length() < 30)) {

			this.service.bmp = BitmapFactory.decodeResource(
					this.service.getResources(), Util.getImageInt(
							weather1.dayWeather, 2));
			views.setImageViewBitmap(R.id.toDayWeatherLogo, this.service.bmp);
			// Strips the low/high temperature labels so only the value remains; this changes the
			// Weather object inside the map itself.
			weather1.dayTemperature = weather1.dayTemperature
					.replace("低温", "");
			weather1.dayTemperature = weather1.dayTemperature
					.replace("高温", "");
			views.setTextViewText(R.id.toDayWeather, "白天:"
					+ weather1.dayWeather + ",温度:"
					+ weather1.dayTemperature);
			hasDay = true;
		}
		if ((weather1.nightWeather.length() > 0)
				&& (weather1.nightWeather.length() < 30)) {
			// With daytime data present, night goes to its own slot labelled with the date;
			// otherwise the night forecast takes over the today slot and its icon, and the date
			// label is not set.
			if (hasDay) {

				views.setTextViewText(R.id.date, weather1.date
						+ "晚间:");
				this.service.bmp = BitmapFactory.decodeResource(
						this.service.getResources(), Util.getImageInt(
								weather1.nightWeather, 1));
				views.setImageViewBitmap(R.id.toDayNightWeatherLogo, this.service.bmp);
				weather1.nightTemperature = weather1.nightTemperature
						.replace("低温", "");
				weather1.nightTemperature = weather1.nightTemperature
						.replace("高温", "");
				views.setTextViewText(R.id.toDayNightWeather,
						weather1.nightWeather + ",温度:"
								+ weather1.nightTemperature);

			} else {

				this.service.bmp = BitmapFactory.decodeResource(
						this.service.getResources(), Util.getImageInt(
								weather1.nightWeather, 2));
				views.setImageViewBitmap(R.id.toDayWeatherLogo, this.service.bmp);
				weather1.nightTemperature = weather1.nightTemperature
						.replace("低温", "");
				weather1.nightTemperature = weather1.nightTemperature
						.replace("高温", "");
				views.setTextViewText(R.id.toDayWeather,
						weather1.nightWeather + ",温度:"
								+ weather1.nightTemperature);

			}
		}
		// Tomorrow is always the entry after whichever one was used for today.
		Weather weather2 = (Weather) weatherMap.get("2");// 明天的天气数据
		if (notToday) {
			weather2 = (Weather) weatherMap.get("3");
		}
			
		// Without a tomorrow entry the widget is not updated at all and todayOK is not set, so the
		// views built above are dropped.
		if (weather2 != null) {
					if ((weather2.dayWeather.length() > 0)
								&& (weather2.dayWeather.length() < 30)) {
						views.setTextViewText(R.id.tomorrowDate,
								weather2.date + "白天:");
						this.service.bmp = BitmapFactory.decodeResource(
								this.service.getResources(),
								Util.getImageInt(
										weather2.dayWeather, 0));
						views.setImageViewBitmap(R.id.tomorrowWeatherLogo,
								this.service.bmp);
						weather2.dayTemperature = weather2.dayTemperature
								.replace("低温", "");
						weather2.dayTemperature = weather2.dayTemperature
								.replace("高温", "");
						views.setTextViewText(R.id.tomorrowWeather,
								weather2.dayWeather + ",温度:"
										+ weather2.dayTemperature);
					}
					if ((weather2.nightWeather.length() > 0)
								&& (weather2.nightWeather.length() < 30)) {
						views.setTextViewText(R.id.tomorrowNightDate,
								weather2.date + "晚间:");
						this.service.bmp = BitmapFactory.decodeResource(
								this.service.getResources(),
								Util.getImageInt(
										weather2.nightWeather, 1));
						views.setImageViewBitmap(R.id.tomorrowNightWeatherLogo,
								this.service.bmp);
						weather2.nightTemperature = weather2.nightTemperature
								.replace("低温", "");
						weather2.nightTemperature = weather2.nightTemperature
								.replace("高温", "");
						views.setTextViewText(R.id.tomorrowNightWeather,
								weather2.nightWeather + ",温度:"
										+ weather2.nightTemperature);

					}
			
			// Records today's date so that onStart skips the daily fetch until the date changes.
			WeatherWidget.todayOK = Util.GetCurDatetime("yyyyMMdd");
			ComponentName thisWidget = new ComponentName(this.service, WeatherWidget.class);
		// Updates every instance of the provider, not only the ids passed to onUpdate.
		appWidgetManager.updateAppWidget(thisWidget, views);
		}
	}
}
