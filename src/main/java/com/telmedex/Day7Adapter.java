/*
 * Supplies one list row per entry of a HashMap of Weather objects keyed "1" up to its size. Each
 * row shows the date line, a day and night summary, and an icon picked by keywords in the weather
 * text. Rows are recycled through a ViewHolder stored in the view's tag, so getView looks up the
 * child views only once per inflated row.
 */
package com.telmedex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

public class Day7Adapter extends BaseAdapter {
	HashMap passStationInfoMap;
	Context mContext;
	String TAG = "myself";

	public Day7Adapter(Context context, HashMap passStationInfoMap) {
		this.passStationInfoMap = passStationInfoMap;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		Log.d(TAG,
				"passStationInfoMap.size:"
						+ (passStationInfoMap == null ? 0 : passStationInfoMap
								.size()));

		// A null map gives an empty list instead of an error.
		return passStationInfoMap == null ? 0 : passStationInfoMap.size();
	}

	@Override
	public Object getItem(int position) {
		// Position 0 maps to key "1", matching the keys the activity uses.
		return passStationInfoMap.get("" + (position + 1));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A value of -1 means no row has been tapped yet; setSelectItem records the tapped position.
	 */
	private int selectItem = -1;

	public void setSelectItem(int select) {
		this.selectItem = select;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		View view = null;
		// A recycled row already carries its ViewHolder in the tag, so only new rows are inflated
		// and have their views looked up.
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.query_shift_listitem, null);
			holder = new ViewHolder();
			holder.textviewStationId = (TextView) view
					.findViewById(R.id.textviewStationId);
			holder.textviewStationName = (TextView) view
					.findViewById(R.id.textviewStationName);
			holder.logoImage = (ImageView) view
					.findViewById(R.id.weather_type_logo);

			view.setTag(holder);
		}

		String resultToday = "";

		// Every key from "1" to the map size must hold a Weather object, since the fields are read
		// without a null check.
		Weather weather = (Weather) passStationInfoMap.get("" + (position + 1));

		resultToday += weather.date;
		resultToday += "," + weather.chinaDate;
		holder.textviewStationId.setText(resultToday + "  ");

		resultToday = "";

		// As in Day7Activity, each half is shown only when its text has 1 to 29 characters.
		if (weather.dayWeather.length() > 0 && weather.dayWeather.length() < 30) {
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

		// 判断天气 1. 雨天或不好的天气
		if (weather.dayWeather.indexOf("雨") >= 0
				|| weather.nightWeather.indexOf("雨") >= 0) {
			// Keywords are tested in the order rain, snow, fog, cloudy, clear across both day and
			// night text, so the first match wins: a clear (晴) day with a light-rain (小雨) night
			// gets the rain icon, and text with no keyword falls back to the cloudy icon.
			holder.logoImage.setImageResource(R.drawable.xiaoyu);
		} else if (weather.dayWeather.indexOf("雪") >= 0
				|| weather.nightWeather.indexOf("雪") >= 0) {
			holder.logoImage.setImageResource(R.drawable.xue);
		} else if (weather.dayWeather.indexOf("雾") >= 0
				|| weather.nightWeather.indexOf("雾") >= 0) {
			holder.logoImage.setImageResource(R.drawable.wu);
		} else if (weather.dayWeather.indexOf("多云") >= 0
				|| weather.nightWeather.indexOf("多云") >= 0) {
			holder.logoImage.setImageResource(R.drawable.cloudy);
		} else if (weather.dayWeather.indexOf("晴") >= 0
				|| weather.nightWeather.indexOf("晴") >= 0) {
			holder.logoImage.setImageResource(R.drawable.qing);
		} else {
			holder.logoImage.setImageResource(R.drawable.cloudy);
		}

		holder.textviewStationName.setText(resultToday);

		// Both branches set a transparent background, so even and odd rows look alike.
		if (position % 2 == 0) {
			view.setBackgroundColor(Color.TRANSPARENT);// 偶数行
		} else {
			view.setBackgroundColor(Color.TRANSPARENT);// 奇数行
		}

		return view;
	}

	/**
	 * Holds the three child views of one row so that a recycled row can be rebound without calling
	 * findViewById again.
	 */
	public final class ViewHolder {
		public ImageView logoImage;
		public TextView textviewStationId;
		public TextView textviewStationName;
	}
}
