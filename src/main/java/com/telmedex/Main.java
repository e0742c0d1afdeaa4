/*
 * Runs the main screen of a weather announcer. onCreate wires buttons to other screens, starts
 * MyService if its flag says it isn't running, loads the server base URL from preferences, then
 * starts GetWeatherAreaCode and, unless MyService launched it, a version check. Background threads
 * report back through mHandler by message code: 1 carries a WeatherAll that fills the today and
 * tomorrow labels, is spoken by the synthesizer and is shown as a notification; 2 is text to
 * speak; 6 is an address that cityByIp is cut from; 100 is the version reply that may change
 * isLast, hasAuth and pref. Public static fields keep their values across activity instances in
 * the same process.
 */
package com.telmedex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;

import java.util.TreeMap;

public class Main extends Activity implements SynthesizerPlayerListener {
	NotificationManager notificationManager;

	/**
	 * Set by NetWorkStatus to "wap" or "", and only when a network is available.
	 */
	public static String netType = "";
	public static String provider = "";

	/**
	 * Both start at 1 and are only lowered to 0 by the version reply in message 100: hasAuth when
	 * the reply's second line is "0", isLast when the running version number is lower than the
	 * server's.
	 */
	public static int hasAuth = 1;
	public static int isLast = 1;

	ProgressBar progressBar;

	Intent service;
	public static String cityByIp = "";
	/**
	 * Base URL that every request and download link is built from; onCreate replaces this initial
	 * value with the stored one from getPref, and message 100 may replace it again and save it.
	 */
	public static String pref = "http://203.0.113.1/";

	public static boolean doAd = false;
	private SynthesizerPlayer ttsplayer = null;
	String versionNowName = "";
	String city = "";
	String TAG = "myself22";
	/**
	 * Set only by message 1, so it is null until the first forecast arrives; dataIsReady checks it
	 * before any button passes it on.
	 */
	WeatherAll weatherAll;
	PowerManager.WakeLock wakeLock = null;

	/**
	 * Runs on the main thread, so background threads hand their results here by what code. Each
	 * message first redraws the city label from preferences, and the outer catch swallows any
	 * exception, leaving the rest of that case undone.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			city = Util.getPreferences(Main.this, "city");

			if (city == null) {
				city = "未设置地区";
			}

			TextView etCity = (TextView) findViewById(R.id.city);
			etCity.setText(city);

			try {

				switch (msg.what) {
					case 1:
						Log.d(TAG, "in  handle11");

						weatherAll = (WeatherAll) msg.obj;

						TreeMap weatherMap = weatherAll.weatherMap;

						WeatherIndex weatherIndex = weatherAll.weatherIndex;

						// Entries are keyed "1", "2", "3". If entry 1's date doesn't start with
						// day (for example day is "15日" and the date is "14日..."), the forecast is
						// one day behind, so "2" is used as today and "3" as tomorrow.
						Weather weather1 = (Weather) weatherMap.get("1");

						String day = Util.GetCurDatetime("d") + "日";

						Log.d(TAG, "day:" + day + " weather1.date:"
								+ weather1.date);

						boolean notToday = false;

						if (weather1.date.indexOf(day) != 0) {

							weather1 = (Weather) weatherMap.get("2");

							notToday = true;

							Log.d(TAG, "not  today");

						}

						String resultToday = "";

						Log.d(TAG, "in  handle22");

						resultToday += weather1.date;

						// A part is added only when it is 1 to 29 characters long, so empty or
						// over-long text is left out of both the label and the speech.
						if ((weather1.dayWeather.length() > 0)
								&& (weather1.dayWeather.length() < 30)) {

							resultToday += "，白天：" + weather1.dayWeather;

							resultToday += "，温度：" + weather1.dayTemperature;

						}

						if ((weather1.nightWeather.length() > 0)
								&& (weather1.nightWeather.length() < 30)) {

							resultToday += "，夜间：" + weather1.nightWeather;

							resultToday += "，温度：" + weather1.nightTemperature;

						}

						Log.d(TAG, "in  handle33：" + resultToday);

						TextView etToday = (TextView) findViewById(R.id.toDayDay);

						etToday.setText(resultToday);

						Log.d(TAG, "resultToday:" + resultToday);

						Weather weather2 = (Weather) weatherMap.get("2");

						if (notToday) {

							weather2 = (Weather) weatherMap.get("3");

						}

						String resultTomorrow = "";

						if ((weather2.dayWeather.length() > 0)
								&& (weather2.dayWeather.length() < 30)) {

							resultTomorrow += weather2.date + ",白天："
									+ weather2.dayWeather;

							resultTomorrow += "，" + weather2.dayTemperature;

						}

						if ((weather2.nightWeather.length() > 0)
								&& (weather2.nightWeather.length() < 30)) {

							resultTomorrow += "，夜间：" + weather2.nightWeather;

							resultTomorrow += "，" + weather2.nightTemperature;

						}

						TextView etTomorrow = (TextView) findViewById(R.id.tomorrow);

						etTomorrow.setText(resultTomorrow);

						// Speech, labels and notification all use the same text; the app_name
						// notification is cancelled before the new one is shown.
						play(city + resultToday + "，" + resultTomorrow);

						notificationManager.cancel(R.string.app_name);

						Util.showNotification(city + resultToday + "，"
								+ resultTomorrow, Main.this, getIntent());

						break;
					case 2:
						Log.d(TAG, "fromHandle read........");

						String content = (String) msg.obj;

						play(content);

						break;
					case 6:
						Log.d(TAG, "fromHandle read........");

						String contentAddr = (String) msg.obj;

						Util.debug("ok ok " + contentAddr);

						try {

							// Cuts the city name out of the address. For the four municipalities
							// it takes the first two characters: "北京市" gives "北京". Autonomous
							// regions skip their 2- or 3-character name up to "市": "广西南宁市" gives
							// "南宁", and "内蒙古呼和浩特市" gives "呼和浩特". Otherwise it takes the text
							// between "省" and "市": "江苏省南京市" gives "南京".
							if ((contentAddr.indexOf("上海") >= 0)
									|| (contentAddr.indexOf("北京") >= 0)
									|| (contentAddr.indexOf("重庆") >= 0)
									|| (contentAddr.indexOf("天津") >= 0)) {

								cityByIp = contentAddr.substring(0, 2);

							} else if ((contentAddr.indexOf("西藏") >= 0)
									|| (contentAddr.indexOf("宁夏") >= 0)
									|| (contentAddr.indexOf("内蒙古") >= 0)
									|| (contentAddr.indexOf("广西") >= 0)
									|| (contentAddr.indexOf("新疆") >= 0)) {

								int first = 2;

								if (contentAddr.indexOf("内蒙古") >= 0) {

									first = 3;

								}

								int second = contentAddr.indexOf("市");

								cityByIp = contentAddr.substring(first, second);

							} else {

								// Without "省", first is -1, so the cut starts at 0: "南京市" gives
								// "南京".
								int first = contentAddr.indexOf("省");
								int second = contentAddr.indexOf("市");

								cityByIp = contentAddr.substring(first + 1,
										second);

							}

						} catch (Exception e) {

							// A missing "市" makes indexOf return -1 and substring throw, so such
							// an address leaves cityByIp empty.
							cityByIp = "";

							Util.debug(e + " " + contentAddr);

						}

						break;
					case 100:
						try {

							String responseVersionPref = (String) msg.obj;

							Log.d("myself",
									"responseVersionPref:"
											+ responseVersionPref);

							if (!responseVersionPref.equals("-100")) {

								String[] data = responseVersionPref.split("\n");

								String[] dataVersion = data[0].split(",");

								// Flag "1" starts the download at once, whatever the numeric
								// comparison below finds.
								if (dataVersion[0].equals("1")) {

									Toast.makeText(
											Main.this,
											"您的版本是:" + versionNowName
													+ ",有新版本是:"
													+ dataVersion[1]
													+ ",现在正在升级.",
											Toast.LENGTH_LONG).show();

									String downUrlStr = pref
											+ "/weather/Weather.apk";

									Uri uriDown = Uri.parse(downUrlStr);

									Intent downIntent = new Intent(
											Intent.ACTION_VIEW, uriDown);

									startActivity(downIntent);

								}

								try {
									// Versions compare as doubles, so "1.10" (1.1) counts as lower
									// than "1.9"; a name that isn't a number skips the isLast
									// update.
									double versionNowNameDouble = new Double(
											versionNowName);

									double lastVersionDouble = new Double(
											dataVersion[1]);

									if (versionNowNameDouble < lastVersionDouble) {

										isLast = 0;

									}

								} catch (Exception e) {
									e.printStackTrace();

								}

								// A reply with fewer lines throws at the missing index, and the
								// empty outer catch ends the case without touching the fields set
								// later.
								if (data[1].equals("0")) {

									hasAuth = 0;

								}

								// The base moves only to http or https on the host already in use.
								Uri newPref = Uri.parse(data[2]);
								if (!Uri.parse(pref).getHost().equals(newPref.getHost())
										|| !String.valueOf(newPref.getScheme()).matches("https?"))
									break;

								pref = data[2];

								// Saved under weather_pref, the key getPref reads at the next
								// onCreate.
								SharedPreferences.Editor editor = getSharedPreferences(
										"preferences", MODE_WORLD_READABLE)
										.edit();
								editor.putString("weather_pref", pref);
								editor.commit();

							}

						} catch (Exception e) {

						}

						break;
					default:
						break;
				}

			} catch (Exception e) {

			}
		}

	};

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

		}

	};

	/**
	 * Sends the installed versionName to ver.jsp on a background thread; the reply reaches
	 * mHandler as message 100. Any failure is swallowed, and the return value is always empty.
	 */
	public String judgeVersion() {
		try {

			versionNowName = getPackageManager().getPackageInfo(
					"com.telmedex", 0).versionName;

			String url = pref + "/weather/params/ver.jsp";

			String postData = "versionName=" + versionNowName;

			Version.SendDataThread2 sendDataThread = new Version.SendDataThread2(
					url, "GET", postData, mHandler, 100);

			sendDataThread.start();

			Log.d(TAG, "judgeVersion versionNowName:" + versionNowName);

		} catch (Exception e) {

		}

		return "";

	}

	/**
	 * Requests the caller's address from getCity.jsp on a background thread; mHandler parses the
	 * reply as message 6. Always returns an empty string.
	 */
	public String getCityByIp() {
		try {

			String url = pref + "/weather/getCity.jsp";

			Version.SendDataThread2 sendDataThread = new Version.SendDataThread2(
					url, "GET", null, mHandler, 6);

			sendDataThread.start();

			Log.d(TAG, "url:" + url);

		} catch (Exception e) {

		}

		return "";

	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

		Log.d(TAG, "onNewIntent000...........");

		Log.d(TAG, "onNewIntent GetWeatherAreaCode..........");

		Log.d(TAG, "onNewIntent...........");

	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_start);

		// Must be set before play runs, since play reads the voice setting through mContext.
		mContext = this;

		Log.d(TAG, "onCreate...........");

		LinearLayout linearlayout = (LinearLayout) findViewById(R.id.contentView);

		View v0 = this.getLayoutInflater().inflate(R.layout.main_content, null);

		linearlayout.addView(v0);

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		Button traceButton = (Button) findViewById(R.id.setAreaCodeButton);

		traceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent sensorActivity = new Intent(Main.this, SetupArea.class);

				startActivityForResult(sensorActivity, 1);

			}
		});

		overridePendingTransition(R.anim.fade, R.anim.hold);

		Button week_weatherButton = (Button) findViewById(R.id.week_weather);

		week_weatherButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent(Main.this, Day7Activity.class);

				// Passes the forecast map and hands over mHandler through a static field, so the
				// week screen can reach this activity's handler.
				if (dataIsReady()) {

					i.putExtra("data", weatherAll.weatherMap);

					Day7Activity.fromHandle = mHandler;

					Log.d(TAG, "QueryShiftActActivity.fromHandle:"
							+ Day7Activity.fromHandle);

					Log.d(TAG, "mHandler:" + mHandler);

					Bundle bundle = new Bundle();

					i.putExtras(bundle);

					startActivity(i);

				}

			}
		});

		Button help_button = (Button) findViewById(R.id.help_button);

		help_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent(Main.this, HUangli10Activity.class);

				startActivity(i);

			}
		});

		Button todayTomorrowWeatherButton = (Button) findViewById(R.id.todayTomorrowWeather);

		todayTomorrowWeatherButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The handler is handed over even when the data isn't ready yet.
				HelpPage.fromHandle = mHandler;

				if (dataIsReady()) {

					Intent intent = new Intent(Main.this, HelpPage.class);

					TreeMap weatherMap = weatherAll.weatherMap;

					WeatherIndex weatherIndex = weatherAll.weatherIndex;

					Weather weather1 = (Weather) weatherMap.get("1");

					String day = Util.GetCurDatetime("d") + "日";

					boolean notToday = false;

					// Same today-or-tomorrow choice as message 1, with chinaDate and the wind
					// fields added, and each day in its own blank-line-separated block.
					if (weather1.date.indexOf(day) != 0) {

						weather1 = (Weather) weatherMap.get("2");
						notToday = true;

						Log.d(TAG, "not  today");

					}

					String resultToday = "\n\n";

					resultToday += weather1.date;

					resultToday += " " + weather1.chinaDate;

					if ((weather1.dayWeather.length() > 0)
							&& (weather1.dayWeather.length() < 30)) {

						resultToday += "，白天：" + weather1.dayWeather;

						resultToday += "，温度：" + weather1.dayTemperature;

						resultToday += "，风向：" + weather1.dayWindOrient;

						resultToday += "，风力：" + weather1.dayWindStrong;

					}

					if ((weather1.nightWeather.length() > 0)
							&& (weather1.nightWeather.length() < 30)) {

						resultToday += "，夜间：" + weather1.nightWeather;

						resultToday += "，温度：" + weather1.nightTemperature;

						resultToday += "，风向：" + weather1.nightWindOrient;

						resultToday += "，风力：" + weather1.nightWindStrong;

					}

					resultToday += "\n\n";

					Weather weather2 = (Weather) weatherMap.get("2");

					if (notToday) {

						weather2 = (Weather) weatherMap.get("3");

					}

					resultToday += weather2.date;

					resultToday += "  " + weather2.chinaDate;

					if ((weather2.dayWeather.length() > 0)
							&& (weather2.dayWeather.length() < 30)) {

						resultToday += "，白天：" + weather2.dayWeather;

						resultToday += "，温度：" + weather2.dayTemperature;

						resultToday += "，风向：" + weather2.dayWindOrient;

						resultToday += "，风力：" + weather2.dayWindStrong;

					}

					if ((weather2.nightWeather.length() > 0)
							&& (weather2.nightWeather.length() < 30)) {

						resultToday += "，夜间：" + weather2.nightWeather;

						resultToday += "，温度：" + weather2.nightTemperature;

						resultToday += "，风向：" + weather2.nightWindOrient;

						resultToday += "，风力：" + weather2.nightWindStrong;

					}

					intent.putExtra("content", resultToday + "\n\n");

					Bundle bundle = new Bundle();

					intent.putExtras(bundle);

					startActivity(intent);

				}

			}
		});

		Button weather_index_button = (Button) findViewById(R.id.weather_index_button);

		weather_index_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (dataIsReady()) {

					Intent i = new Intent(Main.this, WeatherIndexActivity.class);

					i.putExtra("data", weatherAll.weatherIndex);

					WeatherIndexActivity.fromHandle = mHandler;

					Bundle bundle = new Bundle();

					i.putExtras(bundle);

					startActivity(i);

				}

			}
		});

		Button shareButton = (Button) findViewById(R.id.share_button);

		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				try {

					// Opens an SMS draft with no recipient, holding the download link built from
					// the current pref.
					String urlStr = "本软件下载地址：" + pref + "/weather/Weather.apk";

					Uri uri = Uri.parse("smsto:");

					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

					intent.putExtra("sms_body", urlStr);

					startActivity(intent);

				} catch (RuntimeException e) {

					e.printStackTrace();

				}

			}
		});

		Button advise_button = (Button) findViewById(R.id.advise_button);

		advise_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				try {

					// Opens a mail composer with a fixed recipient, subject and body; an exception
					// from startActivity is only printed.
					Intent email = new Intent(android.content.Intent.ACTION_SEND);

					email.setType("plain/text");

					String[] emailReciver = new String[] { "feedback@mail.example" };

					String emailSubject = "我对本软件(天气)的意见";

					String emailBody = "你好,我的意见是:";

					email.putExtra(android.content.Intent.EXTRA_EMAIL,
							emailReciver);

					email.putExtra(android.content.Intent.EXTRA_SUBJECT,
							emailSubject);

					email.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);

					startActivity(email);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		Button setup_time_button = (Button) findViewById(R.id.setup_time_button);

		setup_time_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent(Main.this, SetupActivity.class);

				startActivity(i);

			}
		});

		Button downButton = (Button) findViewById(R.id.download_button);

		downButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// isLast stays 1 both when the app is up to date and when the version reply never
				// came, which is why the toast names both cases.
				if (isLast == 1) {

					Toast.makeText(Main.this,
							"您使用的是最新版本，或目前网络无法检测（可退出后重试）",
							Toast.LENGTH_LONG).show();

				} else {

					String downUrlStr = pref + "/weather/Weather.apk";

					Uri uriDown = Uri.parse(downUrlStr);

					Intent downIntent = new Intent(Intent.ACTION_VIEW, uriDown);

					startActivity(downIntent);

				}

			}
		});

		Log.d(TAG, "from_activity");

		initPlayer();

		// Starts the service only when its static started flag is false.
		if (!MyService.started) {

			MyService.startedFrom = "Main";

			service = new Intent(Main.this, MyService.class);

			service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startService(service);

			Log.d(TAG, "begin  MyService......");

		}

		// Loaded here, before any request, so GetWeatherAreaCode and judgeVersion use the stored
		// base rather than the field's initial value.
		pref = getPref();

		new GetWeatherAreaCode(Main.this, mHandler).start();

		Util.showNotification("天气预报播报员运行中", Main.this, getIntent());

		// A launch marked as from MyService returns before the version check and the shortcut
		// step. Only a launch with no extras runs checkSetupArea; other extras skip it but still
		// reach judgeVersion.
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {

			String from_activity = bundle.getString("from_activity");

			Log.d(TAG, "from_activity:" + from_activity);

			if ("MyService".equals(from_activity)) {

				Log.d(TAG, "begin from  MyService......");

				return;

			}

		} else {

			checkSetupArea();

		}

		judgeVersion();

		// The preference flag written after the first request stops later launches from asking for
		// the shortcut again.
		if (!isShortcutInstalled(getString(R.string.app_name))) {

			createShortCut();

			Util.setPreferences(this, "isWeatherShortcutInstalled", "ok");

		}

	}

	/**
	 * Returns the saved weather_pref, falling back to the built-in base when none is stored.
	 */
	private String getPref() {

		String result = "http://203.0.113.2:8080";

		return getSharedPreferences("preferences", MODE_WORLD_READABLE)
				.getString("weather_pref", result);

	}

	/**
	 * Shows a wait toast and returns false while no forecast, or no forecast map, has arrived.
	 */
	private boolean dataIsReady() {

		boolean result = true;

		if (weatherAll == null) {

			Toast.makeText(Main.this, "数据读取中，请稍候......", Toast.LENGTH_LONG)
					.show();

			result = false;

		} else if (weatherAll.weatherMap == null) {

			Toast.makeText(Main.this, "数据读取中，请稍候......", Toast.LENGTH_LONG)
					.show();

			result = false;

		}

		return result;

	}

	/**
	 * The IP lookup runs only when the stored "url" is missing or shorter than 3 characters. A
	 * stored city is copied to cityByIp, and the label shows a placeholder when there is none.
	 */
	public void checkSetupArea() {

		boolean needSetup = false;

		String addrGet = Util.getPreferences(Main.this, "url");

		city = Util.getPreferences(Main.this, "city");

		if (city == null) {

			city = "未设置地区";

		} else {

			cityByIp = city;

		}

		TextView etCity = (TextView) findViewById(R.id.city);

		etCity.setText(city);

		if (addrGet == null) {

			needSetup = true;

		} else if (addrGet.length() < 3) {

			needSetup = true;

		}

		if (needSetup) {

			Util.debug("needSetup:" + needSetup);

			getCityByIp();

		}

	}

	/**
	 * Request 1 comes from SetupArea. When setupOkFlag is "1", the forecast is fetched again and
	 * the label falls back to "北京" if no city was saved.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			case 1:
				if (data != null) {
					Bundle bundle = data.getExtras();
					String str = bundle.getString("setupOkFlag");

					if (str != null) {

						if (str.equals("1")) {

							GetWeatherAreaCode getWeatherAreaCode = new GetWeatherAreaCode(
									Main.this, mHandler);

							getWeatherAreaCode.start();

							city = Util.getPreferences(Main.this, "city");

							if (city == null) {
								city = "北京";
							}

							TextView etCity = (TextView) findViewById(R.id.city);

							etCity.setText(city);

						}

					}

				}

				break;

			default:
				break;
		}
	}

	/**
	 * Back opens the exit dialog. Every key returns false without calling super, so this method
	 * skips the activity's default key handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog();

			return false;
		}
		
		return false;
	}

	/**
	 * Stops any speech still playing when the activity goes away.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d(TAG, "onDestroy...........");

		if (ttsplayer != null) {
			ttsplayer.cancel();
		}

	}

	/**
	 * Exit stops MyService, removes the notification and ends the process; the other choice only
	 * brings up the home screen, leaving this activity and the service running.
	 */
	protected void dialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("请确认退出还是后台执行？\n若是按错了，可按返回键取消");
		builder.setTitle("提示");
		builder.setPositiveButton("确认退出",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						stopService(new Intent(Main.this, MyService.class));

						notificationManager.cancel(R.string.app_name);

						System.exit(0);
					}
				});
		builder.setNegativeButton("后台执行",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						Toast.makeText(
								Main.this,
								"程序将在后台执行，没有广告流量,重新打开程序可进入主界面",
								Toast.LENGTH_LONG).show();

						Intent i = new Intent("android.intent.action.MAIN");

						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						i.addCategory("android.intent.category.HOME");

						startActivity(i);

					}
				});
		builder.create().show();
	}

	/**
	 * Returns whether the active network is available, offering the wireless settings screen when
	 * it isn't. netType becomes "wap" only when "wap" appears after the start of the extra info:
	 * "cmwap" (index 2) gives "wap", but plain "wap" (index 0) gives "".
	 */
	private boolean NetWorkStatus() {
		boolean netStatus = false;
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cwjManager.getActiveNetworkInfo();

		if (cwjManager.getActiveNetworkInfo() != null)
			netStatus = cwjManager.getActiveNetworkInfo().isAvailable();

		if (false == netStatus) {
			new AlertDialog.Builder(this).setTitle("没有可用的网络").setMessage(
					"是否对网络进行设置?").setPositiveButton("是",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// 跳转到设置网络界面
							Intent mIntent = new Intent("/");
							ComponentName comp = new ComponentName(
									"com.android.settings",
									"com.android.settings.WirelessSettings");
							mIntent.setComponent(comp);
							mIntent.setAction("android.intent.action.VIEW");
							startActivityForResult(mIntent, 0);
						}
					}).setNeutralButton("否",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					}).show();
		} else {
			if (networkInfo != null) {
				netStatus = cwjManager.getActiveNetworkInfo().isAvailable();
				if (networkInfo.getExtraInfo() != null) {

					if (networkInfo.getExtraInfo().indexOf("wap") > 0) {
						netType = "wap";

					} else {
						netType = "";
					}
				} else {
					netType = "";
				}
			}
		}

		return netStatus;
	}

	private Context mContext;

	/**
	 * Stores the operator name in the static provider field; a RuntimeException leaves the old
	 * value.
	 */
	private void whichProvider() {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

			String netProvider = telephonyManager.getNetworkOperatorName();

			if (netProvider != null) {
				provider = netProvider;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Speech is on unless voiceOnOff is exactly "0", and a missing setting counts as on. A null
	 * message is spoken as empty text, and pausing first interrupts any text still playing.
	 */
	public void play(String msg) {

		String voiceOnOff = Util.getPreferences(mContext, "voiceOnOff");

		if (voiceOnOff == null) {

			voiceOnOff = "1";

		}

		if (!voiceOnOff.equals("0")) {

			String content = msg;

			if (msg == null) {
				content = "";
			}

			Log.d(TAG, "play........................");

			try {
				ttsplayer.pause();
				ttsplayer.playText(content, null, this);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates the synthesizer once with the app id resource; later calls keep the existing player.
	 */
	public void initPlayer() {
		Log.d(TAG, "initPlayer 1 ");

		if (ttsplayer == null) {
			// 合成
			ttsplayer = SynthesizerPlayer.createSynthesizerPlayer(Main.this,
					"appid=" + getString(R.string.app_id));
		}

	}

	protected void onPause() {
		super.onPause();

	}

	/**
	 * The synthesizer's playback callbacks are received but not acted on.
	 */
	public void onBufferPercent(int arg0, int arg1, int arg2) {

	}

	public void onEnd(SpeechError arg0) {

	}

	public void onPlayBegin() {

	}

	public void onPlayPaused() {

	}

	public void onPlayPercent(int arg0, int arg1, int arg2) {

	}

	public void onPlayResumed() {

	}

	/**
	 * Asks the launcher by broadcast to add a shortcut that opens Main, with duplicates
	 * disallowed.
	 */
	public void createShortCut() {
		try {
			Intent shortcutintent = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");

			shortcutintent.putExtra("duplicate", false);

			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					getString(R.string.app_name));

			Parcelable icon = Intent.ShortcutIconResource.fromContext(
					getApplicationContext(), R.drawable.icon);

			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

			Intent startintent = new Intent(getApplicationContext(),
					Main.class);

			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, startintent);

			sendBroadcast(shortcutintent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * The name argument isn't consulted; the result depends only on whether onCreate has stored
     * the isWeatherShortcutInstalled flag.
     */
    public boolean isShortcutInstalled(String strAppname) {
    	
    	String isShortcutInstalled = Util.getPreferences(this,
				"isWeatherShortcutInstalled");

		if (isShortcutInstalled != null) {

			return true;

		}

      return false;
    }

}
