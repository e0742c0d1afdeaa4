/*
 * Checks parsing and lookup rules: which lines of the raw area table SetupArea keeps, which icon
 * Util.getImageInt picks when a weather word matches several kinds, what getMiddleContent returns
 * without its start tag, and DatetimeAdd across month, leap-day and year ends.
 */
package com.telmedex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Test
	public void areaTableKeepsLinesOverTenCharactersThatEndInANewlineWithoutTheirLineEnd() throws Exception {
		byte[] table = "京,1.shtml\n上海,101020100.shtml\r\n天津,101030100.shtml".getBytes("GB2312");
		Resources real = RuntimeEnvironment.getApplication().getResources();
		// Overrides getResources so loadArea reads the byte table above from openRawResource,
		// whatever id it asks for.
		SetupArea area = new SetupArea() {
			@Override
			public Resources getResources() {
				return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
					@Override
					public InputStream openRawResource(int id) {
						return new ByteArrayInputStream(table);
					}
				};
			}
		};
		area.loadArea();
		// Only the 上海 line is kept. The 京 line is too short and the 天津 line has no newline, and
		// the kept line's CR is stripped.
		assertEquals(Map.of("上海", "101020100.shtml"), area.areaCodes);
		// Lookup is by the exact name, so adding a suffix finds nothing.
		assertEquals(null, area.getAreaCode("上海市"));
	}

	@Test
	public void weatherIconsCheckTheNarrowerKindsFirst() {
		// Words are matched against the narrower kinds first. The second argument selects the icon
		// set, and 3 falls back to cloudy, just as an unknown word does at 0.
		assertEquals(R.drawable.leizhenyu, Util.getImageInt("雷阵雨转多云", 0));
		assertEquals(R.drawable.yujiaxue_wan, Util.getImageInt("雨夹雪", 1));
		assertEquals(R.drawable.wu_big, Util.getImageInt("小雨转雾", 2));
		assertEquals(R.drawable.ying, Util.getImageInt("阴转晴", 0));
		assertEquals(R.drawable.cloudy_wan, Util.getImageInt("多云转晴", 1));
		assertEquals(R.drawable.qing_big, Util.getImageInt("晴", 2));
		assertEquals(R.drawable.cloudy, Util.getImageInt("冰雹", 0));
		assertEquals(R.drawable.cloudy, Util.getImageInt("晴", 3));
	}

	@Test
	public void aPageWithoutTheStartTagGivesAnEmptyValueAndTheSameOffset() {
		String page = "多云转晴</b>";
		assertArrayEquals(new String[] { "", "0" }, GetWeatherAreaCodeFromSelf.getMiddleContent(page, 0, "<b>", "</b>"));
		assertArrayEquals(new String[] { "", "0" }, GetWeatherAreaCode.getMiddleContent(page, 0, "<b>", "</b>"));
	}

	@Test
	public void dateArithmeticCrossesMonthAndYearEnds() {
		assertEquals("2027-02-01", Util.DatetimeAdd("2027-01-31", 1));
		assertEquals("2024-02-29", Util.DatetimeAdd("2024-03-01", -1));
		assertEquals("2027-01-01", Util.DatetimeAdd("2026-12-31", 1));
	}
}
