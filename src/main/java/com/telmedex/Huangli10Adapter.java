/*
 * Feeds the almanac list from a map keyed by decimal strings "0", "1", and so on. The row count is
 * the map size, or 0 when the map is null. Each row reuses a ViewHolder stored in the view tag.
 * getView puts a fixed title and icon for positions 0 to 9 next to the map text for that position.
 */
package com.telmedex;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

public class Huangli10Adapter extends BaseAdapter{

	Context mContext;
	HashMap passStationInfoMap;
	String TAG="myself";
	
	private int selectItem = -1;
	public Huangli10Adapter(Context c,HashMap stationInfoMap) {
			passStationInfoMap=stationInfoMap;
			mContext = c;

	}

	public int getCount() {
		int i;
		if (passStationInfoMap == null)
			i = 0;
		else
			i = passStationInfoMap.size();
		Log.d(TAG,"passStationInfoMap.size:"+i);
		return  i;
	}

	public Object getItem(int position) {
		// The lookup key is the position as a string, matching how HUangli10Activity fills the
		// map; a missing key gives null.
		return passStationInfoMap.get(""+position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public void setSelectItem(int selectItem) {
	this.selectItem = selectItem;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView != null) {
		holder = (ViewHolder) convertView.getTag();
		}else{
			// The context must be an Activity, or this cast throws ClassCastException.
			Activity activity=(Activity)mContext;//注意要将context转成Activity类型，否则不行

			LayoutInflater inflater=activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.huangli_listitem, null);
			holder = new ViewHolder();
			holder.logoImage = (ImageView) convertView.findViewById(R.id.type_logo);
			holder.textviewStationId = (TextView) convertView.findViewById(R.id.textviewStationId);
			holder.textviewStationName = (TextView) convertView.findViewById(R.id.textviewStationName);
			convertView.setTag(holder);
		}
		String title="";
			// Positions 0 to 9 each get a fixed title; position 7 uses the yi icon and 9 the ji
			// icon. Any higher position gets an empty title, and its icon is not set here.
			switch (position)
			{
				case 0:
					title="日期";
					holder.logoImage.setImageResource(R.drawable.nullpic);
					break;
				case 1:
					title="岁次";
					holder.logoImage.setImageResource(R.drawable.nullpic);
					break;
				case 2:
					title="每日胎神占方";
					holder.logoImage.setImageResource(R.drawable.nullpic);
					break;
				case 3:
					title="五行";
					holder.logoImage.setImageResource(R.drawable.nullpic);
					break;
				case 4:
					title="冲";
					holder.logoImage.setImageResource(R.drawable.nullpic);
					break;
				case 5:
					title="彭祖百忌";
					holder.logoImage.setImageResource(R.drawable.nullpic);
					break;
				case 6:
					title="吉神宜趋";
					holder.logoImage.setImageResource(R.drawable.nullpic);
					break;
				case 7:
					title="宜";
					holder.logoImage.setImageResource(R.drawable.yi);
					break;
				case 8:
					title="凶神宜忌";
					holder.logoImage.setImageResource(R.drawable.nullpic);
					break;
				case 9:
					title="忌";
					holder.logoImage.setImageResource(R.drawable.ji);
					break;
			}
		
			{ 
				holder.textviewStationId.setText(title+"  ");
			}
			String resultToday=(String) passStationInfoMap.get(position+"");
			holder.textviewStationName.setText(resultToday);

		return convertView;
	}

	public final class ViewHolder {
		public TextView textviewStationId;
		public TextView textviewStationName;
		public ImageView logoImage;
	}

}
