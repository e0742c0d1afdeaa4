/*
 * Settings screen for a morning time, a night time and three on/off flags, all stored as strings
 * through Util preferences. onCreate loads the stored values, fills in defaults, then calls
 * refresh to install a new AppsListAdapter. Tapping list row 2 or 3 opens a 24-hour
 * TimePickerDialog preset from the current time string, and its listener saves the chosen "HH:mm"
 * value and calls refresh again so the list is rebuilt.
 */
package com.telmedex;

import android.app.ListActivity;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class SetupActivity extends ListActivity {
	SimpleAdapter adapter;
	AppsListAdapter adapter2;
	/**
	 * These Locale.CHINA calendars only hold a parsed time so its hour and minute can preset the
	 * matching picker.
	 */
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	Calendar dateAndTimeEnd = Calendar.getInstance(Locale.CHINA);
	
	CheckBox cbPhone, cbSms;
	String morningOnOff="1",nightOnOff="1",voiceOnOff="1";
	String morningTime = "08:05",nightTime="19:00";
	TimePickerDialog.OnTimeSetListener t =
    new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        	// Zero-pads by prefixing "0" and keeping the last two characters: hour 7 gives "07",
        	// hour 13 gives "013" and then "13".
        	String h = "0"+hourOfDay ; h=h.substring(h.length()-2);
        	String m = "0"+minute ; m=m.substring(m.length()-2);
            morningTime = h+":"+m;
            Util.setPreferences(SetupActivity.this, "morningTime", morningTime);
            refresh();
        }
    };
    TimePickerDialog.OnTimeSetListener t_end =
        new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            	String h = "0"+hourOfDay ; h=h.substring(h.length()-2);
            	String m = "0"+minute ; m=m.substring(m.length()-2);
                nightTime = h+":"+m;
                Util.setPreferences(SetupActivity.this, "nightTime", nightTime);
                refresh();
            }
        };
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Data
		morningOnOff = Util.getPreferences(this, "morningOnOff");
		nightOnOff = Util.getPreferences(this, "nightOnOff");
		morningTime = Util.getPreferences(this, "morningTime");
		nightTime = Util.getPreferences(this, "nightTime");
		voiceOnOff = Util.getPreferences(this, "voiceOnOff");
		//ini
		if(morningOnOff==null) morningOnOff="1";
		if(nightOnOff==null) nightOnOff="1";
		if(voiceOnOff==null) voiceOnOff="1";
		// A fixed seed makes nextInt return the same number on every launch, so both default times
		// share one minute taken from its last two digits, e.g. 1234 gives "08:34" and "18:34".
		Random rnd=new Random(59);
		int rndInt = rnd.nextInt();
		String rndTime = "0"+rndInt; rndTime=rndTime.substring(rndTime.length()-2);
		if(morningTime==null) morningTime= "08:"+rndTime;
		if(nightTime==null) nightTime="18:"+rndTime;

		refresh();
		// Applies the slide_left and slide_right animations to the transition into this screen.
		overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
	}
	/**
	 * Do List
	 */
	private void refresh(){
		adapter2 = new AppsListAdapter(this);
        setListAdapter(adapter2);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (position == 2){
			Date myDate=null;
			String pattern="HH:mm";
			SimpleDateFormat format=new SimpleDateFormat(pattern);
			// Parses the stored "HH:mm" string; only its hour and minute are read back from the
			// Calendar for the picker.
			try {myDate=format.parse(morningTime);}
			catch (Exception e) {}
			dateAndTime.setTime(myDate);
		
		    TimePickerDialog dlg = new TimePickerDialog(this, t, 
		            dateAndTime.get(Calendar.HOUR_OF_DAY),
		            dateAndTime.get(Calendar.MINUTE),
		            true);
		    dlg.show();
		}else if (position == 3){
			Date myDate=null;
			String pattern="HH:mm";
			SimpleDateFormat format=new SimpleDateFormat(pattern);
			try {myDate=format.parse(nightTime);}
			catch (Exception e) {}
			dateAndTimeEnd.setTime(myDate);
		
		    TimePickerDialog dlg = new TimePickerDialog(this, t_end, 
		            dateAndTimeEnd.get(Calendar.HOUR_OF_DAY),
		            dateAndTimeEnd.get(Calendar.MINUTE),
		            true);
		    dlg.show();
		}
	}
	
}
