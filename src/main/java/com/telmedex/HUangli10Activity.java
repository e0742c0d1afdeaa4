/*
 * Fetches a day's almanac reply from the server and lists its sections. SendDataThread posts to
 * getHuangli.jsp off the main thread, reads up to about 100 KB, decodes it as GB2312 and hands the
 * text to mHandler. analyData splits the text on "<hr>" into stationInfoMap under keys "0", "1", …
 * and gives it to a new Huangli10Adapter. The next and previous buttons move shift_time by a day
 * and start a new request. The url field records the latest request, so replies to older requests
 * are dropped.
 */
package com.telmedex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class HUangli10Activity extends Activity {

	static String TAG="myself";
	private static final int SHARE_MENU = 0;
	private static final int FILTER_MENU = SHARE_MENU + 1;
	private static final int CLIPBOARD_MENU = SHARE_MENU + 2;
	/**
	 * Starts as today's date in yyyy-MM-dd form and is changed only by the next and previous
	 * buttons.
	 */
	String shift_time="";
	String url="";

	ProgressBar progressBar;
	public HashMap stationInfoMap= new HashMap();
	ListView stationListview;
	Huangli10Adapter stationListadapter;
	public String shiftInfo;
	public static Handler fromHandle;

	TextView shift_name_text_view;
	TextView shift_info_text_view;
	
			
	/**
	 * The handler is created with the activity on the main thread, so analyData can touch views.
	 * Success and failure both arrive as what 1; an error text has no "<hr>", so analyData closes
	 * the screen.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					progressBar.setVisibility(View.GONE);
					String returnStr = (String) msg.obj;
					analyData(returnStr);
					Log.d(TAG,"start analy...........");
					break;
				}
			} catch (Exception e) {
				Log.d(TAG,"start analy ex:"+e);
			}
		}
	};
/** Called when the activity is first created. */
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.huangli);

	progressBar = (ProgressBar) findViewById(R.id.progressBar);	
	progressBar.setVisibility(View.VISIBLE);
	shift_name_text_view = (TextView) findViewById(R.id.shift_name_text_view);
	shift_info_text_view = (TextView) findViewById(R.id.shift_info_text_view);
	SimpleDateFormat simpledateformat=new SimpleDateFormat( "yyyy-MM-dd" ); 
    Date date = new Date();
    shift_time= simpledateformat.format(date);
	
	stationListview = (ListView) findViewById(R.id.stationList);
	Button helpButton = (Button)findViewById(R.id.back_to_last);
	helpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
	});
	
	Button backtoMainButton = (Button)findViewById(R.id.main_menu);
	backtoMainButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				finish();
			}
	});
	// The map is still empty here, so the list shows no rows until a reply is parsed.
	stationListadapter = new Huangli10Adapter(
			this, stationInfoMap);
	stationListview.setAdapter(stationListadapter);
	overridePendingTransition(R.anim.hyperspace_in,
			R.anim.hyperspace_out);

	stationListview = (ListView) findViewById(R.id.stationList);
	overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
	
	// The first request carries no date parameter even though shift_time already holds today's
	// date.
	url=Main.pref + "/weather/getHuangli.jsp";

	// postStr is null, so the request is posted with an empty body.
	SendDataThread getDataThread =new SendDataThread(url,null);
	getDataThread.start();
	
	
		Button back_to_lastButton = (Button)findViewById(R.id.to_next);
		back_to_lastButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					
					// Passes 1 to Util.DatetimeAdd, and its result becomes both the new shift_time
					// and the date parameter; the previous button passes -1 instead.
					shift_time= Util.DatetimeAdd(shift_time, 1);
					url=Main.pref + "/weather/getHuangli.jsp"+"?date="+shift_time;
					SendDataThread getDataThread =new SendDataThread(url,null);
					getDataThread.start();
					progressBar = (ProgressBar) findViewById(R.id.progressBar);	
					progressBar.setVisibility(View.VISIBLE);
				}
		});
		
		Button prevMainButton = (Button)findViewById(R.id.to_prev);
		prevMainButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
	
					shift_time= Util.DatetimeAdd(shift_time, -1);
					url=Main.pref + "/weather/getHuangli.jsp"+"?date="+shift_time;
					SendDataThread getDataThread =new SendDataThread(url,null);
					getDataThread.start();
					progressBar = (ProgressBar) findViewById(R.id.progressBar);	
					progressBar.setVisibility(View.VISIBLE);
				}
	});
}


public void analyData(String data) {

	// A reply without "<hr>" is treated as an error, and the screen closes without listing it.
	if (data.indexOf("<hr>")<0)
	{
		Toast.makeText(this,"查询出错，请重试",Toast.LENGTH_SHORT).show();
		finish();		
		return;
	}
	// Each piece becomes one row, for example "a<hr>b" gives keys "0" to "a" and "1" to "b".
	String [] arr=data.split("<hr>");
	for (int k=0;k<arr.length;k++)
	{
		// Keys must be decimal strings because the adapter looks rows up with ""+position.
		stationInfoMap.put(k+"", arr[k]);
	}
	// A fresh adapter is set so the list reloads its count and rows from the updated map.
	Huangli10Adapter huangli10Adapter = new Huangli10Adapter(this, stationInfoMap);
	stationListview.setAdapter(huangli10Adapter);
}


class SendDataThread extends Thread {
	String url = "";
	String postStr = "";
	HttpURLConnection con = null;

	public SendDataThread(String url, String postStr) {
		this.url = url;
		this.postStr = postStr;
	}

	// 线程中直接请求网络数据 ,并将结果利用信息返回主线层进行页面显示
	public void run() {
		try {
			URL visit_url;
			// On a "wap" network the string from Util.transWapUrl is split on "~": the first part
			// is the URL actually opened and the second is sent as the X-Online-Host header.
			if (Main.netType.equals("wap")) {// wap网关特殊处理
				String[] resultArray=Util.transWapUrl(url,Main.provider).split("~");
				if (resultArray==null)
				{
					
					return;
				}
				visit_url = new URL(resultArray[0]);
				con = (HttpURLConnection) visit_url.openConnection();
				con.setRequestProperty("X-Online-Host",resultArray[1]);
			} else {
				visit_url = new URL(url);
				con = (HttpURLConnection) visit_url.openConnection();
			}
			//不论什么传输方式表单post提交数据的代码都是一样的,写在这里
			con.setConnectTimeout(20000);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			Log.d(TAG,"1");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Cache-Control", "no-cache");
			con
			.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			Log.d(TAG,"2");
			con
					.setRequestProperty(
							"User-Agent",
							"Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; Trident/4.0; QQDownload 687; .NET CLR 2.0.50727; .NET CLR 1.1.4322; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			con.setUseCaches(false);

			if (postStr != null){
				con.getOutputStream().write(postStr.getBytes());
			}
			con.getOutputStream().flush();
			Log.d(TAG,"22");
			InputStream in = con.getInputStream();
			byte[] temp = new byte[100];
			// The loop below stops once more than 102300 bytes have been read. Because the check
			// runs after every copy of at most 100 bytes, a copy only starts when at most 102300
			// bytes are stored, so it never goes past 102400.
			byte[] buffer = new byte[100 * 1024];// 100k缓存，如果数据量太大，不够用需增加此大小
			int readSize = 0;
			int thisReadSize;
			while ((thisReadSize = in.read(temp)) > 0) {
				System.arraycopy(temp, 0, buffer, readSize, thisReadSize);
				readSize = readSize + thisReadSize;
				if (readSize > 1024 * 100 - 100)
					break;
			}

			Message message = new Message();
			message.what = 1;
			String data="";
			try {
				// The whole buffer is decoded, and the unused tail is zero bytes. trim() below
				// removes them, since it strips every char up to a space, NUL included. If
				// decoding throws, data stays empty and later fails the "<hr>" check.
				data = new String(buffer, "gb2312");
			} catch (Exception e) {
				e.printStackTrace();
			}
			message.obj = data.trim();
			Log.d(TAG,"message.obj :"+message.obj);
			// Only the reply for the day last asked for is shown.
			if (!url.equals(HUangli10Activity.this.url)) return;
			mHandler.sendMessage(message);
		} catch (Exception e) {
			// The exception text is sent instead of a reply; it holds no "<hr>", so the screen
			// shows the error toast and closes.
			Message message = new Message();
			message.what = 1;
			message.obj = "请求数据失败，错误信息:" + e;
			mHandler.sendMessage(message);
		} finally {
			try {
				// con is still null if the URL or connection step threw; the empty catch absorbs
				// the resulting exception.
				con.disconnect();
			} catch (Exception e) {
			}
		}
	}
}

}
