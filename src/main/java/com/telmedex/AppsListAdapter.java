/*
 * Builds a fixed six-row settings list whose rows are on/off switches for the morning reading,
 * evening reading and sound, two time displays, and a sixth row from its own layout. The
 * constructor loads each value through Util.getPreferences and fills in defaults, and getView
 * draws each row from those fields. Ticking a switch updates the matching field and writes "1" or
 * "0" back through Util.setPreferences under the same key it was read from, so the list and
 * storage stay in step.
 */
package com.telmedex;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Random;

public class AppsListAdapter extends BaseAdapter {
	private Context mContext; // Parent Context.
	/**
	 * Row labels. The array has six entries, which gives getCount its row count, and the empty
	 * last entry belongs to row 5, which getView never labels.
	 */
	private String[] decs;
	/**
	 * Rows 0 and 4 both assign this field, so it holds the checkbox of whichever of those rows
	 * getView bound last.
	 */
	CheckBox cb1;
	CheckBox cb2;
	/**
	 * These initial values are overwritten in the constructor by the stored settings or by the
	 * null fallbacks there.
	 */
	String morningOnOff = "1";
	String nightOnOff = "1";
	String voiceOnOff = "1";
	String morningTime = "08:10";
	String nightTime = "19:00";

	public AppsListAdapter(Context c) {
		mContext = c;
		String[] data = { "早上读天气", "晚上读天气", "早上取天气时间", "晚上取天气时间", "声音开关", "" };
		decs = data;
		// load setting
		morningOnOff = Util.getPreferences(mContext, "morningOnOff");
		// A setting that reads back as null gets a default below: "1" for each switch, and a
		// generated minute for each time.
		nightOnOff = Util.getPreferences(mContext, "nightOnOff");
		morningTime = Util.getPreferences(mContext, "morningTime");
		nightTime = Util.getPreferences(mContext, "nightTime");
		voiceOnOff = Util.getPreferences(mContext, "voiceOnOff");

		if (morningOnOff == null)
			morningOnOff = "1";
		if (nightOnOff == null)
			nightOnOff = "1";
		if (voiceOnOff == null)
			voiceOnOff = "1";

		// The seed is fixed, so nextInt returns the same value on every run, and both default
		// times share that one minute.
		Random rnd = new Random(59);
		int rndInt = rnd.nextInt();
		String rndTime = "0" + rndInt;
		// The minute is the last two characters of the number's decimal text, with a leading zero
		// for one-digit values: 1234567 becomes "01234567", then "67"; 7 becomes "07".
		rndTime = rndTime.substring(rndTime.length() - 2);

		if (morningTime == null) {
			morningTime = "08:" + rndTime;
		}
		if (nightTime == null) {
			nightTime = "18:" + rndTime;
		}

	}

	public int getCount() {
		return decs.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/***
	 * Builds the settings row for the given position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, since rows use three
		// layouts; a position outside 0 to 5 would leave view null, but getCount keeps positions
		// within range.
		View view = null;

		if (position == 0 || position == 1) {
			view = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.setup1, null);
		} else if (position == 2 || position == 3) {
			view = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.setup2, null);
		} else if (position == 4) {
			view = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.setup1, null);
		} else if (position == 5) {
			view = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.setup3, null);
		}

		// Rows 0, 1 and 4 share the setup1 layout, so they set the same name view and differ only
		// in which switch they bind below.
		if (position == 0 || position == 1 || position == 4) {
			TextView textviewName = (TextView) view
					.findViewById(R.id.timeTextName);
			textviewName.setText(decs[position]);
		} else if (position == 2) {
			TextView textviewName = (TextView) view
					.findViewById(R.id.timeTextName);
			textviewName.setText(decs[position]);
			TextView textviewValue = (TextView) view
					.findViewById(R.id.timeTextValue);
			// The stored time string is shown as is; nothing in this adapter edits it.
			textviewValue.setText(morningTime);
		} else if (position == 3) {
			TextView textviewName = (TextView) view
					.findViewById(R.id.timeTextName);
			textviewName.setText(decs[position]);
			TextView textviewValue = (TextView) view
					.findViewById(R.id.timeTextValue);
			textviewValue.setText(nightTime);
		}

		if (position == 0) {
			cb1 = (CheckBox) view.findViewById(R.id.onOff);

			cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The field and the stored value are updated together so a later getView
					// redraw shows what was just chosen.
					morningOnOff = isChecked ? "1" : "0";
					if (isChecked) {
						Util.setPreferences(mContext, "morningOnOff", "1");
					} else {
						Util.setPreferences(mContext, "morningOnOff", "0");
					}
				}
			});
			// The label is cleared because the row's text already sits in timeTextName.
			cb1.setText("");

			// The listener is attached before this call, so if setChecked changes the box's state
			// the listener runs and writes the value it already holds back to storage.
			if (morningOnOff.equals("1")) {
				cb1.setChecked(true);
			} else {
				cb1.setChecked(false);
			}
		} else if (position == 1) {
			cb2 = (CheckBox) view.findViewById(R.id.onOff);

			cb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					nightOnOff = isChecked ? "1" : "0";
					if (isChecked) {
						Util.setPreferences(mContext, "nightOnOff", "1");
					} else {
						Util.setPreferences(mContext, "nightOnOff", "0");
					}
				}
			});
			cb2.setText("");

			if (nightOnOff.equals("1")) {
				cb2.setChecked(true);
			} else {
				cb2.setChecked(false);
			}

		} else if (position == 4) {
			// Row 4 binds the sound switch to the "voiceOnOff" key in the same way row 0 binds the
			// morning switch.
			cb1 = (CheckBox) view.findViewById(R.id.onOff);

			cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					voiceOnOff = isChecked ? "1" : "0";
					if (isChecked) {
						Util.setPreferences(mContext, "voiceOnOff", "1");
					} else {
						Util.setPreferences(mContext, "voiceOnOff", "0");
					}
				}
			});
			cb1.setText("");

			if (voiceOnOff.equals("1")) {
				cb1.setChecked(true);
			} else {
				cb1.setChecked(false);
			}

		}

		return view;
	}

}
