package com.telmedex;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TreeMap;

/**
 * Results leave this thread only through mHandler; start() keeps the socket work and parsing off
 * the caller's thread, while calling run() directly would do them on it.
 */
public class GetWeatherAreaCodeFromSelf extends Thread {
	Handler mHandler;
	Context context;
	/**
	 * Keys are the strings "1" to "7"; a value is null when getWeatherContent finds no marker for
	 * that day or its parse throws.
	 */
	public TreeMap weatherMap = new TreeMap();
	/**
	 * Filled by run() from getWeatherIndex(data); stays null if no page is parsed or that parse
	 * throws.
	 */
	public WeatherIndex getWeatherIndex;
	String TAG = "myself22";
	/**
	 * Held only while run() is retrying after a download exception; null whenever no lock is held.
	 */
	PowerManager.WakeLock wakeLock = null;
	private WifiManager.WifiLock mWifiLock;

	public GetWeatherAreaCodeFromSelf(Context context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
	}

	/**
	 * Releases any lock left from an earlier retry first, so mWifiLock is always recreated and
	 * each call leaves one acquire outstanding on a fresh lock. It also switches wifi on if it is
	 * off; exceptions from any step are printed and swallowed so the retry loop keeps going.
	 */
	private void acquireWifiLock() {
		try {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			releaseWakeWifiLock();
			if (wm != null && !wm.isWifiEnabled()) {
				try {
					wm.setWifiEnabled(true);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				Log.d(TAG, "setWifiEnabled true");
			}

			if (wm != null) {
				if (null == mWifiLock) {
					mWifiLock = wm.createWifiLock("WifiService");
					// Reference counted, so the single release() in releaseWakeWifiLock balances
					// the single acquire() below.
					mWifiLock.setReferenceCounted(true);
					Log.d(TAG, "createWifiLock");
				}

				if (!mWifiLock.isHeld()) {
					mWifiLock.acquire();
				}
			}
			Log.d(TAG, "acquireWifiLock");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when no lock exists, so run() can call it even if no download ever failed.
	 */
	private void releaseWakeWifiLock() {
		if (null != mWifiLock) {
			mWifiLock.release();
			mWifiLock = null;
			Log.d(TAG, "releaseWakeWifiLock");
		}
	}

	/**
	 * Same release-then-recreate pattern as acquireWifiLock; a partial wake lock keeps the CPU
	 * running with the screen off through the 10-second sleeps between retries.
	 */
	private void acquireWakeLock() {
		releaseWakeLock();
		if (wakeLock == null) {
			Log.d(TAG, "acquireWakeLock");
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// The tag is the class's canonical name, com.telmedex.GetWeatherAreaCodeFromSelf.
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getCanonicalName());
			wakeLock.acquire();
		}

	}

	private void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
			Log.d(TAG, "releaseWakeLock");
		}
	}

	@Override
	public void run() {
		String data = "";
		String addrGet = "";
		try {
			long retry = 0;
			Log.d(TAG, "run1");
			// A null preference falls back to a fixed page name, but an empty string skips the
			// whole download and no message is sent.
			addrGet = Util.getPreferences(context, "url");
			if (null == addrGet) {
				Log.d(TAG, "url is  null");
				addrGet = "101010100.shtml";
			}

			Log.d(TAG, "run2");
			if (addrGet.length() > 0) {

				String host = "www.weather.com.cn";
				int port = 80;

				// Example: the fallback value "101010100.shtml" becomes the request path
				// "/weather/101010100.shtml".
				addrGet = "/weather/" + addrGet;

				// keep retrying until a usable page arrives, holding wake and wifi locks after a failure
				while (true) {
					try {
						// If getData throws, data keeps its previous value (at first ""), so the
						// length test below fails and the attempt counts as a retry.
						data = getData(host, port, addrGet);
					} catch (Exception e) {
						e.printStackTrace();
						acquireWakeLock();
						acquireWifiLock();
					}

					// A reply of 10 characters or fewer counts as a failure; with no retry limit,
					// the loop exits only on a longer reply or when the sleep is interrupted,
					// which jumps to the outer catch.
					if (data.length() > 10) {
						break;
					}
					retry++;
					Thread.sleep(10000);
					Log.d(TAG, "retry:" + retry);
				}

				releaseWakeLock();
				releaseWakeWifiLock();
				if (data.length() > 0) {
					Weather weather1 = getWeatherContent(data, 1);
					Date date = new Date();
					// Pattern "d" gives the day of month without padding, e.g. "7" on the 7th; if
					// day 1's date text does not contain it, day 2's block is stored under key "1"
					// as well as under "2".
					SimpleDateFormat myDatestr = new SimpleDateFormat("d");
					String nowDateDay = myDatestr.format(date);
					if (weather1.date.indexOf(nowDateDay) == -1) {
						weather1 = getWeatherContent(data, 2);
					}
					weatherMap.put("1", weather1);
					weatherMap.put("2", getWeatherContent(data, 2));
					weatherMap.put("3", getWeatherContent(data, 3));
					weatherMap.put("4", getWeatherContent(data, 4));
					weatherMap.put("5", getWeatherContent(data, 5));
					weatherMap.put("6", getWeatherContent(data, 6));
					weatherMap.put("7", getWeatherContent(data, 7));
					getWeatherIndex = getWeatherIndex(data);
				}

				// Sent whatever the parse produced, nulls included; the receiver gets what=1 and
				// an obj carrying the map and the index object, on the Handler's own thread.
				WeatherAll weatherAll = new WeatherAll();
				weatherAll.weatherMap = weatherMap;
				weatherAll.weatherIndex = getWeatherIndex;
				Message message = new Message();
				message.what = 1;
				message.obj = weatherAll;
				mHandler.sendMessage(message);
				Log.d(TAG, "sendMessage");

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes a hand-built HTTP/1.0 request with Connection close and reads until the server closes
	 * the socket, returning everything read as one UTF-8 string. Returns "" when nothing is read;
	 * connect, write and 30-second read-timeout failures are rethrown to run().
	 */
	private String getData(String host, int port, String addrGet) throws Exception {
		String result = "";
		String str = "GET " + addrGet + " HTTP/1.0" + "\r\n";
		str += "Host: www.weather.com.cn" + "\r\n";
		str += "User-Agent: Wget/1.11.4.Red.Hat.modified" + "\r\n";
		str += "Content-Type: text/xml; charset=utf-8" + "\r\n";
		str += "Accept: */*" + "\r\n";
		str += "Connection:   Close" + "\r\n\r\n";

		Socket client = null;
		try {
			client = new Socket(host, port);

			client.setSoTimeout(30000);

			InputStream netIn = client.getInputStream();

			BufferedInputStream bufferedNetIn = new BufferedInputStream(netIn);

			OutputStream netOut = client.getOutputStream();

			BufferedOutputStream bufferedNetOut = new BufferedOutputStream(netOut);

			bufferedNetOut.write(str.getBytes());

			bufferedNetOut.flush();

			byte[] temp = new byte[512];
			// A 200 KB buffer, doubled whenever a longer reply needs it. The returned text also
			// includes the status line and headers.
			byte[] buf = new byte[200 * 1024];
			int fileSize = 0;

			while (true) {
				int num = bufferedNetIn.read(temp);
				if (num == -1) {
					break;
				}

				// Each chunk is at most 512 bytes and buf starts at 204,800 bytes, so one doubling
				// always makes room: e.g. fileSize 204,700 plus 512 exceeds 204,800, and buf grows
				// to 409,600.
				if (fileSize + num > buf.length) buf = Arrays.copyOf(buf, buf.length * 2);
				System.arraycopy(temp, 0, buf, fileSize, num);
				fileSize += num;

			}

			if (fileSize > 0) {
				byte[] bufOK = new byte[fileSize];
				System.arraycopy(buf, 0, bufOK, 0, fileSize);
				result = new String(bufOK, "utf8");
			}

			bufferedNetIn.close();
			netIn.close();

			client.close();
		} catch (Exception ex) {
			throw ex;
		} finally {
			// Also covers the exception path; on success the socket was already closed above, and
			// closing it a second time has no effect.
			if (client != null) client.close();
		}

		return result;
	}

	/**
	 * Reads the labelled indices in a fixed order, each search starting at the offset where the
	 * previous one ended, so a label placed earlier on the page than its predecessor is not
	 * matched. Any exception makes the whole result null rather than partly filled.
	 */
	private WeatherIndex getWeatherIndex(String data) {
		WeatherIndex weatherIndex = new WeatherIndex();
		String startTag = "";
		try {
			startTag = "息斯敏过敏气象指数： <b class=\"red\">";
			String resultArray[] = getWeatherIndex(data, 0, startTag);
			weatherIndex.astemizolIndex = resultArray[0];
			int end = new Integer(resultArray[1]).intValue();

			startTag = "空气污染扩散条件指数： <b class=\"green\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.explodeIndex = resultArray[0];
			end = new Integer(resultArray[1]).intValue();

			startTag = "中暑指数： <b class=\"green\">";

			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.coldIndex = resultArray[0];
			end = new Integer(resultArray[1]).intValue();

			// The value read under the previous label lands in coldIndex; when it contains "GMT"
			// after its first character, the next label is read, replaces it and moves the offset
			// past itself.
			if (weatherIndex.coldIndex.indexOf("GMT") > 0) {
				startTag = "感冒指数： <b class=\"green\">";
				resultArray = getWeatherIndex(data, end, startTag);
				weatherIndex.coldIndex = resultArray[0];
				end = new Integer(resultArray[1]).intValue();
			}

			startTag = "紫外线指数： <b class=\"red\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.ultravioletIndex = resultArray[0];
			end = new Integer(resultArray[1]).intValue();

			startTag = "穿衣指数： <b class=\"red\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.clothesIndex = resultArray[0];
			end = new Integer(resultArray[1]).intValue();

			startTag = "舒适度指数： <b class=\"green\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.comfortIndex = resultArray[0];
			end = new Integer(resultArray[1]).intValue();

			startTag = "化妆指数： <b class=\"green\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.makeupIndex = resultArray[0];
			end = new Integer(resultArray[1]).intValue();

			startTag = "美发指数： <b class=\"red\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.hairIndex = resultArray[0];
			end = new Integer(resultArray[1]).intValue();

			startTag = "洗车指数： <b class=\"red\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.washCarIndex = resultArray[0];
			end = new Integer(resultArray[1]).intValue();

			startTag = "路况指数： <b class=\"green\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.roadIndex = resultArray[0];
			end = new Integer(resultArray[1]).intValue();

			startTag = "交通指数： <b class=\"green\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.trafficIndex = resultArray[0];
			end = new Integer(resultArray[1]).intValue();

			startTag = "旅游指数： <b class=\"red\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.tourIndex = resultArray[0];
			end = new Integer(resultArray[1]).intValue();

			startTag = "运动指数： <b class=\"red\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.sportIndex = resultArray[0];
			end = new Integer(resultArray[1]).intValue();

			startTag = "晨练指数： <b class=\"green\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.morningExerciseIndex = resultArray[0];
			end = new Integer(resultArray[1]).intValue();

			startTag = "钓鱼指数： <b class=\"green\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.fishingIndex = resultArray[0];
			end = new Integer(resultArray[1]).intValue();

			startTag = "划船指数： <b class=\"red\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.boatIndex = resultArray[0];
			end = new Integer(resultArray[1]).intValue();

			startTag = "约会指数： <b class=\"red\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.appointmentIndex = resultArray[0];
			end = new Integer(resultArray[1]).intValue();

			startTag = "逛街指数： <b class=\"green\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.shoppingIndex = resultArray[0];
			end = new Integer(resultArray[1]).intValue();

			startTag = "晾晒指数： <b class=\"green\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.shineIndex = resultArray[0];
			end = new Integer(resultArray[1]).intValue();

			startTag = "雨伞指数： <b class=\"red\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.umbrellaIndex = resultArray[0];
			end = new Integer(resultArray[1]).intValue();
		} catch (Exception e) {
			weatherIndex = null;
		}

		return weatherIndex;
	}

	// Returns {"value,description", end offset}; on failure {"", findStart}
	private String[] getWeatherIndex(String data, int findStart, String startTag) {
		// A missing startTag does not throw here: getMiddleContent returns "" and findStart, so
		// the value part is empty and the description search still starts at findStart. Example:
		// value "4" followed by a blockquote holding "easy" gives {"4,easy", offset of the closing
		// blockquote tag}.
		String result[] = new String[2];
		try {
			String endTag = "</b>";
			String content[] = getMiddleContent(data, findStart, startTag, endTag);

			int end = new Integer(content[1]).intValue();
			result[0] = content[0].trim();

			endTag = "</blockquote>";
			content = getMiddleContent(data, end, "<blockquote>", endTag);
			end = new Integer(content[1]).intValue();

			String temp = content[0].trim();
			result[0] += "," + temp;

			result[1] = end + "";
		} catch (NumberFormatException e) {
			result[0] = "";
			result[1] = findStart + "";
		}

		return result;
	}

	/**
	 * Returns null when none of the marker spellings exists or a step throws; otherwise each
	 * searched field that is not found is set to getMiddleContent's "", and the next search
	 * resumes from the same offset. The day's block runs from the marker to the next "</table>".
	 * Example for day 3: tries "<!--day 3-->", "<!---day 3-->", "<!--day 3", then "<!--day3".
	 */
	private Weather getWeatherContent(String data, int day) {
		String startTag = "<!--day " + day + "-->";
		int testIndex = data.indexOf(startTag);
		if (testIndex < 0) {
			startTag = "<!---day " + day + "-->";
			testIndex = data.indexOf(startTag);
		}
		if (testIndex < 0) {
			startTag = "<!--day " + day;
			testIndex = data.indexOf(startTag);
		}
		if (testIndex < 0) {
			startTag = "<!--day" + day;
			testIndex = data.indexOf(startTag);
		}
		if (testIndex < 0) {
			return null;
		}
		String endTag = "</table>";
		Weather weather = new Weather();
		try {
			// Searching from 0 instead of testIndex finds the same first occurrence of startTag.
			String content[] = getMiddleContent(data, 0, startTag, endTag);

			String temp2 = content[0];
			startTag = " title=" + "\"";
			endTag = "\">";
			// The first title attribute holds chinaDate; the link text right after it holds date,
			// which run() checks against today's day of month.
			content = getMiddleContent(temp2, 0, startTag, endTag);
			int end = new Integer(content[1]).intValue();

			String temp = content[0];

			weather.chinaDate = temp;

			startTag = "\">";
			endTag = "</a>";

			content = getMiddleContent(temp2, end, startTag, endTag);
			end = new Integer(content[1]).intValue();

			temp = content[0];
			weather.date = temp;
			// the first day may have no daytime section left
			int testIsNoDay = temp2.indexOf("白天", end);
			// Days 2 to 7 always read the daytime fields; day 1 reads them only when the daytime
			// marker text appears after the date.
			if (day != 1 || testIsNoDay != -1) {
				startTag = "p\" target=\"_blank\">";
				endTag = "</a>";

				content = getMiddleContent(temp2, end, startTag, endTag);
				end = new Integer(content[1]).intValue();

				temp = content[0];
				weather.dayWeather = temp;

				startTag = "<b>";
				endTag = "</b>";
				content = getMiddleContent(temp2, end, startTag, endTag);
				end = new Integer(content[1]).intValue();

				temp = content[0];

				temp = temp.replace("<strong>", "");
				temp = temp.replace("</strong>", "");
				weather.dayTemperature = temp;

				startTag = "_blank\">";
				endTag = "</a>";

				content = getMiddleContent(temp2, end, startTag, endTag);
				end = new Integer(content[1]).intValue();

				temp = content[0];
				temp = temp.trim();
				weather.dayWindOrient = temp;

				startTag = "_blank\">";
				endTag = "</a>";

				content = getMiddleContent(temp2, end, startTag, endTag);
				end = new Integer(content[1]).intValue();

				temp = content[0];
				temp = temp.trim();
				weather.dayWindStrong = temp;
			}

			// For day 7 no night fields are read, so this method leaves them unset.
			if (day != 7) {
				// the night section starts at its weather icon
				end = temp2.indexOf("img src=\"/m2/i/icon_weather/29x20/", end);
				startTag = " target=\"_blank\">";
				endTag = "</a></td>";

				content = getMiddleContent(temp2, end, startTag, endTag);
				end = new Integer(content[1]).intValue();

				temp = content[0];

				weather.nightWeather = temp;

				startTag = "<span>";
				endTag = "</span>";

				content = getMiddleContent(temp2, end, startTag, endTag);
				end = new Integer(content[1]).intValue();

				temp = content[0];

				temp = temp.replace("<strong>", "");
				temp = temp.replace("</strong>", "");
				weather.nightTemperature = temp;

				startTag = "_blank\">";
				endTag = "</a>";

				content = getMiddleContent(temp2, end, startTag, endTag);
				end = new Integer(content[1]).intValue();

				temp = content[0];
				temp = temp.trim();
				weather.nightWindOrient = temp;

				startTag = "_blank\">";
				endTag = "</a>";

				content = getMiddleContent(temp2, end, startTag, endTag);
				end = new Integer(content[1]).intValue();

				temp = content[0];
				temp = temp.trim();
				weather.nightWindStrong = temp;
			}
		} catch (Exception e) {
			weather = null;
		}

		return weather;
	}

	// Returns {text between the tags, offset of endTag}; on failure {"", findStart}
	public static String[] getMiddleContent(String data, int findStart, String startTag, String endTag) {
		// Every failure, such as a missing startTag or a missing endTag making substring throw, is
		// caught here, so callers never see an exception and a failed lookup leaves their offset
		// where it was. Example: data "x<b>12</b>" with tags "<b>" and "</b>" from 0 gives start
		// 1, end 6 and {"12", "6"}.
		String result[] = new String[2];
		try {
			int start = data.indexOf(startTag, findStart);
			if (start < 0) throw new StringIndexOutOfBoundsException(startTag);
			int end = data.indexOf(endTag, start);
			String resultUrl = data.substring(start + startTag.length(), end);
			result[0] = resultUrl;
			result[1] = end + "";
		} catch (Exception e) {
			result[0] = "";
			result[1] = findStart + "";
		}
		return result;
	}
}
