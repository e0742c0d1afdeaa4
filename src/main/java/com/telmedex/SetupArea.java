/*
 * Lets the user pick their area by name and saves the matching code and the name as preferences.
 * onCreate fills areaCodes through loadArea and prefills the text box with the saved city or
 * Main.cityByIp. A name found in areaCodes is saved at once. Otherwise the URL-encoded name goes
 * into addrGet for a SendDataThread, and mHandler either retries on an error reply or extracts the
 * code, saves it, sets result 1 and finishes. retryCount is static and is reset by each network
 * query.
 */
package com.telmedex;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 设置所在省、市、区
 */
public class SetupArea extends Activity {
	Button btQuery = null;
	Intent intent;
	String resultUrl = "";
	String city = "";
	/**
	 * Request path of the last network search; every retry reuses it unchanged.
	 */
	public String addrGet = "";
	ProgressBar progressBar;
	String host = "toy.weather.com.cn";
	int port = 80;
	/**
	 * Maps area name to code; loadArea fills it once and getAreaCode reads it.
	 */
	HashMap areaCodes = new HashMap();

	private Handler mHandler = new Handler() {
		EditText autheditAuth = null;

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1: {
					String result = (String) msg.obj;
					// A reply containing 错误 is a failure. Retries run while retryCount is at most
					// 10, each started a second later, so eleven retries can run before the
					// twelfth error shows the network toast; the activity then stays open.
					if (result.indexOf("错误") >= 0) {
						if (retryCount > 10) {
							Toast.makeText(SetupArea.this, "网络错误，请检查网络，或者重试一遍。", Toast.LENGTH_LONG).show();
							progressBar.setVisibility(View.GONE);
						} else {
							final SendDataThread getDataThread = new SendDataThread(
									host, port, addrGet, mHandler);
							// The retry starts a second later without holding the main thread.
							mHandler.postDelayed(new Runnable() {
								public void run() {
									getDataThread.start();
								}
							}, 1000);
							progressBar.setVisibility(View.VISIBLE);
							Util.debug("retryCount:" + retryCount);
						}
						retryCount++;
						break;
					}
					String info = (String) msg.obj;
					// Replies of 20 chars or fewer skip parsing and finish without calling
					// setResult.
					if (info.length() > 20) {
						try {
							// Parsing starts at the "i":[{"n" marker, or at 0 when it is absent,
							// since indexOf returns -1. The code is the text between the next
							// "i":" and ","t", so ..."i":"abc","t"... gives abc.shtml.
							int findLocFrom = info.indexOf("\"i\":[{\"n\"");
							String[] resultGetTag = Util.getMiddleContent(
									info, findLocFrom,"\"i\":\"", "\",\"t\"");
							resultUrl = resultGetTag[0] + ".shtml";
							// When no code is found, getMiddleContent returns an empty string,
							// leaving ".shtml" (six chars), which fails this test.
							if (resultUrl.length() < 8) {
								Toast.makeText(SetupArea.this,
										"未找对对应的地名，输入的地区名后面不需要带市或县!", Toast.LENGTH_LONG)
										.show();
								progressBar.setVisibility(View.GONE);
								break;
							}
							System.out.println("result:" + resultUrl);
							Util.setPreferences(SetupArea.this, "url",
									resultUrl);
							Util.setPreferences(SetupArea.this, "city", city);
							intent.putExtra("setupOkFlag", "1");
							setResult(1, intent);
							Toast.makeText(SetupArea.this,
									"成功设置地区为：" + city + " ",
									Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							// On a parse failure the flag is "0" and resultUrl is cleared; the
							// activity still closes below.
							intent.putExtra("setupOkFlag", "0");
							resultUrl = "";
						}
					}
					progressBar.setVisibility(View.GONE);
					finish();
					break;
				}
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Static, so the count is shared across instances and outlives the activity; only a new
	 * network query resets it.
	 */
	public static int retryCount = 0;


	/**
	 * Runs only while areaCodes is empty. Bytes collect in a line buffer until a newline. Each
	 * line is decoded as GB2312 and, if longer than ten chars, split on commas into name and code
	 * with CR and LF removed. Every line must fit the 50-byte buffer. Errors only print a stack
	 * trace.
	 */
	public void loadArea()
	{
		try
		{
			if(areaCodes.size()==0)
			{
				InputStream bis=this.getResources().openRawResource(R.raw.area); 
			    StringBuffer sb=new StringBuffer();
			    byte[] response=new byte[50];						
			    
			    int read;
			    int i=0;
			    int readIndex=0;
			    while((read=bis.read())!=-1)
				{
					response[i]=(byte)read;
					i++;
					if(response[i-1]=='\n'||i>5110)
					{						
						String line=new String(response,0,i,"gb2312");
						if(line.length()>10)
						{
							String[] keyValue=line.split(",");
							keyValue[1]=keyValue[1].replace("\r", "");
							keyValue[1]=keyValue[1].replace("\n", "");
							areaCodes.put(keyValue[0], keyValue[1]);
						}				
						readIndex++;
						
						i=0;
						response=new byte[50];
					}
				}
				bis.close();
			}
		}catch(Resources.NotFoundException e){
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Exact-match lookup; null sends the query to the network.
	 */
	public String getAreaCode(String areaName)
	{
		return (String) areaCodes.get(areaName);
	}	
	
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_area);
		loadArea();
		
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		// 判断是从哪个Activity过来的
		String from = null;
		if (bundle != null) {
			from = bundle.getString("from_activity");
		}

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		
		String oldCity=Util.getPreferences(this,"city");
		if(oldCity!=null)
		{
			EditText startEditText = (EditText) findViewById(R.id.start_edit_text);
			startEditText.setText(oldCity);
		}
		else
		{
			EditText startEditText = (EditText) findViewById(R.id.start_edit_text);
			startEditText.setText(Main.cityByIp);
		}
		btQuery = (Button) findViewById(R.id.query_btn);
		btQuery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 根据startEditText中输入的名字查询地区
				EditText startEditText = (EditText) findViewById(R.id.start_edit_text);
				String start = startEditText.getText().toString();
				if (start == null) {
					Toast.makeText(SetupArea.this, "请输入所在城市名或县名!",
							Toast.LENGTH_SHORT).show();
				} else {
					if (start.length() <= 1) {
						Toast.makeText(SetupArea.this, "请输入所在城市名或县名!",
								Toast.LENGTH_SHORT).show();
					} else {
						city=start;
						start=start.trim();
						
						SetupArea.this
								.setProgressBarIndeterminateVisibility(true);
						
						// A local hit stores the bare code, without .shtml, as the url preference
						// and closes without network access.
						resultUrl=getAreaCode(city);
						if(resultUrl!=null)
						{
				 			intent.putExtra("setupOkFlag", "1");
				 			Util.setPreferences(SetupArea.this, "url",resultUrl);
				 			Util.setPreferences(SetupArea.this, "city",city);
				 			setResult(1, intent);
				 			Toast.makeText(SetupArea.this, "成功设置地区为：" + city+" ",
				 			Toast.LENGTH_LONG).show();
				 			finish();
						}
						else
						{
							try {
								// Only the trimmed name is encoded; city, which is saved on
								// success, keeps the text as typed.
								start = URLEncoder.encode(start, "utf-8");
								System.out.println("add:" + start);
							} catch (UnsupportedEncodingException e) {

							}

							addrGet = "/SearchBox/searchBox?callback=jsonp1324522047439&_=1324522093578&language=zh&keyword="
									+ start;
							Log.d("myself22", "addrGet:" + addrGet);
							SendDataThread getDataThread = new SendDataThread(
									host, port, addrGet, mHandler);
							getDataThread.start();
							progressBar.setVisibility(View.VISIBLE);
							retryCount = 0;
						}
					}
				}
			}
		});
		overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
	}
}
