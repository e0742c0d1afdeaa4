/*
 * Shows a fixed list of twenty weather index entries read from a WeatherIndex object passed in the
 * launching Intent. When a row is tapped, the text of that row is forwarded to whatever Handler is
 * stored in the static fromHandle field. onCreate binds the layout, reads the object, builds a
 * WeatherIndexAdapter over it, and sets both header buttons to just finish(). A row tap marks the
 * row as selected in the adapter, builds a "label plus value" string for positions 0 to 19, and
 * posts it as a Message.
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

public class WeatherIndexActivity extends Activity {

	/**
	 * Tag for the debug log written when a tap arrives and no handler is registered.
	 */
	static String TAG = "myself";
	ListView stationListview;
	WeatherIndexAdapter stationListadapter;
	ProgressBar progressBar;
	public WeatherIndex weatherIndex = null;
	public String shiftInfo;
	TextView shift_name_text_view;
	TextView shift_info_text_view;
	private static final int SHARE_MENU = 0;
	private static final int FILTER_MENU = 1;
	private static final int CLIPBOARD_MENU = 2;
	/**
	 * Static and shared by every instance of this activity; it is assigned by code outside this
	 * class, and while it is null, taps are only logged.
	 */
	public static Handler fromHandle=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.week_weather);// 设置窗口布局

		shift_name_text_view = (TextView) findViewById(R.id.shift_name_text_view);
		shift_info_text_view = (TextView) findViewById(R.id.shift_info_text_view);

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Precondition: the Intent must carry extras holding a WeatherIndex under the key "data".
		// The adapter and the click listener both read this same object.
		weatherIndex = (WeatherIndex) bundle.get("data");

		stationListview = (ListView) findViewById(R.id.stationList);

		Button helpButton = (Button) findViewById(R.id.back_to_last);
		helpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button backtoMainButton = (Button) findViewById(R.id.main_menu);
		backtoMainButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// The adapter gets the same WeatherIndex reference, so anything the adapter changes in it
		// is also what the click listener reads.
		stationListadapter = new WeatherIndexAdapter(this, weatherIndex);
		stationListview.setAdapter(stationListadapter);

		// 左侧列表单击事件
		AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				stationListadapter.setSelectItem(position);
				// Invalidating the data set makes the list redraw after the selected row changes.
				stationListadapter.notifyDataSetInvalidated();
				// The position order matches the adapter's getItem, so the sent text matches the
				// tapped row; for example, tapping row 3 sends the ultraviolet label followed by
				// ultravioletIndex.
				String result = "";

				if (position == 0) {
					result = "息斯敏过敏气象指数:" + weatherIndex.astemizolIndex;
				} else if (position == 1) {
					result = "空气污染扩散条件指数:" + weatherIndex.explodeIndex;
				} else if (position == 2) {
					result = "感冒(中暑)指数:" + weatherIndex.coldIndex;
				} else if (position == 3) {
					result = "紫外线指数:" + weatherIndex.ultravioletIndex;
				} else if (position == 4) {
					result = "穿衣指数:" + weatherIndex.clothesIndex;					
				} else if (position == 5) {
					result = "舒适度指数:" + weatherIndex.comfortIndex;					
				} else if (position == 6) {
					result = "化妆指数：" + weatherIndex.makeupIndex;
					
				} else if (position == 7) {
					result = "美发指数：" + weatherIndex.hairIndex;
					
				} else if (position == 8) {
					result = "洗车指数：" + weatherIndex.washCarIndex;
				} else if (position == 9) {
					result = "路况指数：" + weatherIndex.roadIndex;
					
				} else if (position == 10) {
					result = "交通指数：" + weatherIndex.trafficIndex;
					
				} else if (position == 11) {
					result = "旅游指数：" + weatherIndex.tourIndex;
					
				} else if (position == 12) {
					result = "运动指数：" + weatherIndex.sportIndex;
					
				} else if (position == 13) {
					result = "晨练指数：" + weatherIndex.morningExerciseIndex;
					
				} else if (position == 14) {
					result = "钓鱼指数：" + weatherIndex.fishingIndex;
					
				} else if (position == 15) {
					result = "划船指数：" + weatherIndex.boatIndex;
					
				} else if (position == 16) {
					result = "约会指数：" + weatherIndex.appointmentIndex;
					
				} else if (position == 17) {
					result = "逛街指数：" + weatherIndex.shoppingIndex;
					
				} else if (position == 18) {
					result = "晾晒指数：" + weatherIndex.shineIndex;
					
				} else if (position == 19) {
					result = "雨伞指数：" + weatherIndex.umbrellaIndex;
					
				} else {
					// The adapter reports exactly 20 rows, so this two-space fallback only covers
					// positions outside 0 to 19.
					result = "  ";
				}
				
				
				Message message = new Message();
				// The receiving handler tells message kinds apart by what, and here what is
				// CLIPBOARD_MENU (2).
				message.what = CLIPBOARD_MENU;
				message.obj = result;
				if (fromHandle != null) {
					fromHandle.sendMessage(message);
				} else {
					Log.d(TAG, "fromHandle is  null");
				}

				
			}
		};

		// 车站列表
		stationListview = (ListView) findViewById(R.id.stationList);
		stationListview.setOnItemClickListener(mLeftListOnItemClick);
		// Overrides the enter animation once setup is done.
		this.overridePendingTransition(R.anim.scale_translate,
				R.anim.my_alpha_action);
	}
}
