/*
 * Shows a day-by-day weather list taken from the "data" intent extra, a HashMap of Weather objects
 * keyed "1", "2" and so on, rendered through Day7Adapter. Tapping a day marks it in the adapter,
 * builds a text description of that day, and posts it as a message with what set to 2 to the
 * static fromHandle. Both buttons just finish the activity.
 */
package com.telmedex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;

public class Day7Activity extends Activity {
	Day7Adapter stationListadapter;
	ListView stationListview;
	static String TAG = "myself";
	/**
	 * The shared static handler that receives the tapped day's description; when it is null the
	 * tap only logs.
	 */
	public static Handler fromHandle; // 接口，接收用
	public String shiftInfo;
	private static final int SHARE_MENU = 0;
	private static final int FILTER_MENU = 1;
	private static final int CLIPBOARD_MENU = 2;
	TextView shift_info_text_view;
	TextView shift_name_text_view;
	ProgressBar progressBar;
	public HashMap stationInfoMap = new HashMap();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置该窗口显示的ui界面
		setContentView(R.layout.week_weather);

		shift_name_text_view = (TextView) findViewById(R.id.shift_name_text_view);
		shift_info_text_view = (TextView) findViewById(R.id.shift_info_text_view);

		Intent intent = getIntent(); // 获取该intent
		// The launching intent must carry extras holding a "data" map, or this line and the size
		// log below fail.
		stationInfoMap = (HashMap) intent.getExtras().get("data"); // 获取intent传过来的参数

		Log.d(TAG, "stationInfoMap.size():" + stationInfoMap.size());

		stationListview = (ListView) findViewById(R.id.stationList);

		Button helpButton = (Button) findViewById(R.id.back_to_last);
		helpButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 返回主菜单
		Button backtoMainButton = (Button) findViewById(R.id.main_menu);
		backtoMainButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 查询结果listview赋值
		stationListadapter = new Day7Adapter(this, stationInfoMap);
		// 为listview本身赋值
		stationListview.setAdapter(stationListadapter);
		// 设置窗口结束效果
		overridePendingTransition(R.anim.hyperspace_in, R.anim.hyperspace_out);

		// 点击某一天时，把该天的天气描述发送给fromHandle
		AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the tapped position in the adapter and invalidates the list so it is
				// redrawn.
				stationListadapter.setSelectItem(position);
				stationListadapter.notifyDataSetInvalidated();

				// 查询所选日期的天气状况
				String resultToday = "";
				// Keys are one-based strings, so position 0 looks up "1".
				Weather weather = (Weather) stationInfoMap.get(""
						+ (position + 1));
				if (weather != null) {
					resultToday += weather.date;
					resultToday += "," + weather.chinaDate + ",";

					// The day part is added only when its weather text is 1 to 29 characters long;
					// empty or longer text skips the whole day block, and the night block below
					// follows the same rule.
					if (weather.dayWeather.length() > 0
							&& weather.dayWeather.length() < 30) {
						resultToday += " 白天：" + weather.dayWeather;
						resultToday += "，温度：" + weather.dayTemperature;
						resultToday += "，风向：" + weather.dayWindOrient;
						resultToday += "，风力：" + weather.dayWindStrong;
					}

					if (weather.nightWeather.length() > 0
							&& weather.nightWeather.length() < 30) {
						resultToday += "，夜间：" + weather.nightWeather;
						resultToday += "，温度：" + weather.nightTemperature;
						resultToday += "，风向：" + weather.nightWindOrient;
						resultToday += "，风力：" + weather.nightWindStrong;
					}

					Message message = new Message();
					// The value 2 is what the receiving handler sees in what for this message.
					message.what = 2;
					message.obj = resultToday;

					if (fromHandle != null) {
						fromHandle.sendMessage(message);
					} else {
						Log.d(TAG, "fromHandle is  null");
					}

				}// end of weather

			}
		};

		stationListview = (ListView) findViewById(R.id.stationList);
		stationListview.setOnItemClickListener(mLeftListOnItemClick);

		overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
	}

}
