/*
 * Walks SetupActivity's six rows to check that the check boxes and time pickers save under
 * morningOnOff, nightOnOff, voiceOnOff, morningTime and nightTime. Switches are saved as "1" or
 * "0", and times as two-digit hour and minute.
 */
package com.telmedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void pointAtStandIn() {
		StandIn.use(app);
	}

	@Test
	public void switchesAndTimesAreSavedUnderMyServicesKeys() throws Exception {
		Main main = StandIn.openMain();
		main.findViewById(R.id.setup_time_button).performClick();
		SetupActivity setup = StandIn.next(main, SetupActivity.class);
		ListView list = setup.getListView();
		ListAdapter rows = list.getAdapter();
		assertEquals(6, rows.getCount());
		// The views are built once, so later clicks toggle these same check boxes.
		android.view.View[] views = new android.view.View[6];
		for (int i = 0; i < 6; i++) views[i] = rows.getView(i, null, list);
		assertEquals("早上取天气时间", ((TextView) views[2].findViewById(R.id.timeTextName)).getText().toString());

		views[0].findViewById(R.id.onOff).performClick();
		views[1].findViewById(R.id.onOff).performClick();
		assertEquals("0", Util.getPreferences(app, "morningOnOff"));
		assertEquals("0", Util.getPreferences(app, "nightOnOff"));
		// A row rebuilt from the adapter must show the saved state, unchecked after morningOnOff
		// became 0.
		CheckBox rebuilt = rows.getView(0, null, list).findViewById(R.id.onOff);
		assertFalse(rebuilt.isChecked());
		assertEquals("0", Util.getPreferences(app, "morningOnOff"));
		views[4].findViewById(R.id.onOff).performClick();
		assertEquals("0", Util.getPreferences(app, "voiceOnOff"));
		views[0].findViewById(R.id.onOff).performClick();
		assertEquals("1", Util.getPreferences(app, "morningOnOff"));

		list.performItemClick(views[2], 2, 2);
		// 7 and 5 are saved as 07:05, so both parts are padded.
		pick(7, 5);
		assertEquals("07:05", Util.getPreferences(app, "morningTime"));
		list.performItemClick(views[3], 3, 3);
		pick(21, 30);
		assertEquals("21:30", Util.getPreferences(app, "nightTime"));
	}

	/**
	 * Takes the latest dialog as the picker opened by the row tap, sets the time and confirms it.
	 */
	private static void pick(int hour, int minute) {
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
