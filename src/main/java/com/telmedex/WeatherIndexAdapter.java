/*
 * Gives a ListView twenty fixed rows, each pairing a Chinese label with one string field of a
 * shared WeatherIndex. getItem returns the label and value joined into one string. getView writes
 * the label and the value into two TextViews of a reused row layout. Both map positions 0 to 19 in
 * the same order that the activity's click listener uses. Both also clear an overlong coldIndex in
 * the shared object, so the activity reads the trimmed value too.
 */
package com.telmedex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class WeatherIndexAdapter extends BaseAdapter {
	/**
	 * Must be an Activity, because getView casts it to reach its layout inflater.
	 */
	Context mContext;
	String TAG = "myself";
	WeatherIndex weatherIndex;
	
	/**
	 * Caches the two TextViews of an inflated row through setTag, so recycled rows skip the
	 * findViewById lookups.
	 */
	public final class ViewHolder {
		public TextView textviewStationId;
		public TextView textviewStationName;
	}

	public WeatherIndexAdapter(Context c,WeatherIndex weatherIndex) {
		this.weatherIndex = weatherIndex;
		mContext = c;

	}

	/**
	 * The count is fixed at 20 whatever the data holds, and it matches the positions handled
	 * below. Adding a row needs a new branch here, in getView, and in the activity's click
	 * listener.
	 */
	public int getCount() {
		return 20;
	}

	public Object getItem(int position) {

		String result = "";
		if (position == 0) {
			result = "息斯敏过敏气象指数:" + weatherIndex.astemizolIndex;
		} else if (position == 1) {
			result = "空气污染扩散条件指数:" + weatherIndex.explodeIndex;
		} else if (position == 2) {
			// A coldIndex longer than 120 characters is replaced by an empty string in the shared
			// object itself, not just in the shown text. A 121-character value therefore appears
			// as the label alone, here and in every later read.
			if (weatherIndex.coldIndex.length() > 120) {
				weatherIndex.coldIndex = "";
			}
			result = "中暑（感冒）指数:" + weatherIndex.coldIndex;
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
			result = "  ";
		}
		
		return result;
	}

	public long getItemId(int position) {

		// Row ids are simply the positions, 0 to 19.
		return position;
	}

	/**
	 * -1 means no row has been tapped; the activity sets this before invalidating the list.
	 */
	private int selectItem = -1;

	public void setSelectItem(int i) {

		selectItem = i;

	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A recycled view already carries its ViewHolder in its tag; a new view is inflated with
		// no parent and tagged with a fresh holder.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.query_shift_listitem, null);
			holder = new ViewHolder();
			holder.textviewStationId = (TextView) convertView
					.findViewById(R.id.textviewStationId);
			holder.textviewStationName = (TextView) convertView
					.findViewById(R.id.textviewStationName);
			convertView.setTag(holder);
		}

		// Both texts are set on every call, so a reused row never keeps text from its earlier
		// position.
		String resultName = "";
		String resultToday = "";

		if (position == 0) {
			resultName = "息斯敏过敏气象指数:";
			resultToday = weatherIndex.astemizolIndex;

		} else if (position == 1) {
			resultName = "空气污染扩散条件指数:";
			resultToday = weatherIndex.explodeIndex;
		} else if (position == 2) {
			// Same 120-character rule as in getItem; whichever of the two runs first clears the
			// field.
			if (weatherIndex.coldIndex.length() > 120) {
				weatherIndex.coldIndex = "";
			}
			resultName = "中暑（感冒）指数:";
			resultToday = weatherIndex.coldIndex;
		} else if (position == 3) {
			resultName = "紫外线指数:";
			resultToday = weatherIndex.ultravioletIndex;
		} else if (position == 4) {
			resultName = "穿衣指数:";
			resultToday = weatherIndex.clothesIndex;
		} else if (position == 5) {
			resultName = "舒适度指数:";
			resultToday = weatherIndex.comfortIndex;
		} else if (position == 6) {
			resultName = "化妆指数：";
			resultToday = weatherIndex.makeupIndex;
		} else if (position == 7) {
			resultName = "美发指数：";
			resultToday = weatherIndex.hairIndex;
		} else if (position == 8) {
			resultName = "洗车指数：";
			resultToday = weatherIndex.washCarIndex;
		} else if (position == 9) {
			resultName = "路况指数：";
			resultToday = weatherIndex.roadIndex;
		} else if (position == 10) {
			resultName = "交通指数：";
			resultToday = weatherIndex.trafficIndex;
		} else if (position == 11) {
			resultName = "旅游指数：";
			resultToday = weatherIndex.tourIndex;
		} else if (position == 12) {
			resultName = "运动指数：";
			resultToday = weatherIndex.sportIndex;
		} else if (position == 13) {
			resultName = "晨练指数：";
			resultToday = weatherIndex.morningExerciseIndex;
		} else if (position == 14) {
			resultName = "钓鱼指数：";
			resultToday = weatherIndex.fishingIndex;
		} else if (position == 15) {
			resultName = "划船指数：";
			resultToday = weatherIndex.boatIndex;
		} else if (position == 16) {
			resultName = "约会指数：";
			resultToday = weatherIndex.appointmentIndex;
		} else if (position == 17) {
			resultName = "逛街指数：";
			resultToday = weatherIndex.shoppingIndex;
		} else if (position == 18) {
			resultName = "晾晒指数：";
			resultToday = weatherIndex.shineIndex;
		} else if (position == 19) {
			resultName = "雨伞指数：";
			resultToday = weatherIndex.umbrellaIndex;
		} else {
			resultName = "  ";
			resultToday = "";
		}
		// 设置每行的数据
		holder.textviewStationId.setText(resultName);
		holder.textviewStationName.setText(resultToday);
		// 设置每行的颜色
		if (position % 2 != 0) {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

}
