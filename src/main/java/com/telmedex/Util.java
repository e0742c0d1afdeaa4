/*
 * Static helpers for the screens: debug logging under TAG, rewriting a URL for a WAP proxy,
 * cutting text between two markers, date formatting and arithmetic, string settings in the
 * "preferences_mon" file, one sticky notification keyed by the app-name string id, and choosing a
 * weather icon from a description. Only TAG and that preferences file are shared between calls.
 */
package com.telmedex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

	static public String TAG = "myself22";

	static public void debug(String info) {
		Log.d(TAG, info);
	}

	/**
	 * 根据原始的Wap地址转换为cmwap的地址
	 */
	static public String transWapUrl(String url, String netProvider) {
		String result = "";
		int index = url.indexOf("/", 10);
		if (index > 10) {
			String proxyIp = "10.0.0.172";
			if(netProvider.indexOf("电信")>=0)
			{
				proxyIp = "10.0.0.200";
			}
			String host = url.substring(7, index);
			String endUrl = url.substring(index + 1);
			result = "http://" + proxyIp + "/" + endUrl + "~" + host;
		}
		return result;
	}

	static public String[] getMiddleContent(String data,int findStart,
			 String startTag,  String endTag) // 取startTag与endTag之间的内容及结束位置
	{
		// Returns {text, end index as a string}. startTag is searched from findStart (a negative
		// value acts as 0), and endTag from where startTag begins. A missing tag gives {"",
		// findStart}. Example: data ab"i":"x1","t" with tags "i":" and ","t" gives {"x1", "9"}.
		String[] result=new String[2];
		try {
			int start = data.indexOf(startTag, findStart);
			if (start < 0) throw new StringIndexOutOfBoundsException(startTag);
			int end = data.indexOf(endTag, start);

			String resultUrl = data.substring(start+startTag.length(), end);
			result[0]=resultUrl;
			result[1]=end+"";
		} catch (Exception e) {
			result[0]="";
			result[1]=""+findStart;
		}
		return result;
	}

	static public String GetCurDatetime(String DateFormat) {
		// Formats the current time with the given SimpleDateFormat pattern; a malformed pattern
		// throws IllegalArgumentException.
		SimpleDateFormat simpledateformat = new SimpleDateFormat(DateFormat);
		Date date = new Date();
		String str = simpledateformat.format(date);
		return str;
	}


	static public String getPreferences(Context context, String keyName) {
		SharedPreferences sp = context.getSharedPreferences("preferences_mon",
				Context.MODE_PRIVATE);
		// Returns null for an unset key, which SetupArea uses to detect a city never saved.
		return sp.getString(keyName, null);
	}

	static public void setPreferences(Context context, String keyName,
			String keyValue) {
		SharedPreferences sp = context.getSharedPreferences("preferences_mon",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(keyName, keyValue);
		// commit writes synchronously, so a following getPreferences sees the new value.
		editor.commit();
	}

	
	/**
	 * Posts one ongoing, non-clearable notification with the default sound that fires intent when
	 * tapped. Its id is the app-name string id, so a new call replaces the shown one and
	 * cancelNotification removes it. Runtime errors only print a stack trace.
	 */
	static public void showNotification(String src,Context c,Intent intent)
	{ 	try
		{
			Notification notification = new Notification(R.drawable.icon,c.getString(R.string.app_name),
				System.currentTimeMillis());// 新建一个Notification对象
			PendingIntent pIntent=PendingIntent.getActivity(c, 0, intent, 0); 
			// 当选择了此Notification时启动的Activity
			notification.flags|=Notification.FLAG_ONGOING_EVENT; //正在进行的通知
			notification.flags|=Notification.FLAG_NO_CLEAR; //不允许清除

			notification.defaults=Notification.DEFAULT_SOUND;
			notification.tickerText=src; //设定状态栏提示信息
		
			notification.setLatestEventInfo(c, src,
					"点击打开天气播报员", pIntent); //设置标题和细节
			NotificationManager nm=(NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(R.string.app_name, notification);
		}catch(RuntimeException e)
		{
			e.printStackTrace();
		}
	}	
	
	static public void cancelNotification(Context c)
	{
		
		NotificationManager nm=(NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(R.string.app_name);
		
	}
		
	/**
	 * Keywords are tested in order, specific ones first, so 雨夹雪 and 雷阵雨 win over 雨 and 小雨转晴 gets
	 * the rain icon. Types 0, 1 and 2 pick the plain, _wan and _big sets. Any other type, or text
	 * with no keyword, returns plain cloudy.
	 */
	static public int getImageInt(String weatherInfo,int imageType)
	{
		// imageType 图标类型：0为普通图标，1为_wan图标，2为_big图标
		int imageInt = R.drawable.cloudy; 
		if (imageType == 0) {
			if (weatherInfo.indexOf("雾") >= 0) {
				imageInt = R.drawable.wu;
			} else if (weatherInfo.indexOf("沙尘") >= 0) {
				imageInt = R.drawable.shachenbao;
			} else if (weatherInfo.indexOf("雨夹雪") >= 0) {
				imageInt = R.drawable.yujiaxue;
			} else if (weatherInfo.indexOf("雷阵雨") >= 0) {
				imageInt = R.drawable.leizhenyu;
			} else if (weatherInfo.indexOf("雨") >= 0) {
				imageInt = R.drawable.xiaoyu;
			} else if (weatherInfo.indexOf("雪") >= 0) {
				imageInt = R.drawable.xue;
			} else if (weatherInfo.indexOf("阴") >= 0) {
				imageInt = R.drawable.ying;
			} else if (weatherInfo.indexOf("多云") >= 0) {
				imageInt = R.drawable.cloudy;
			} else if (weatherInfo.indexOf("晴") >= 0) {
				imageInt = R.drawable.qing;
			}
		}
		else if (imageType == 1) {
			if (weatherInfo.indexOf("雾") >= 0) {
				imageInt = R.drawable.wu_wan;
			} else if (weatherInfo.indexOf("沙尘") >= 0) {
				imageInt = R.drawable.shachenbao_wan;
			} else if (weatherInfo.indexOf("雨夹雪") >= 0) {
				imageInt = R.drawable.yujiaxue_wan;
			} else if (weatherInfo.indexOf("雷阵雨") >= 0) {
				imageInt = R.drawable.leizhenyu_wan;
			} else if (weatherInfo.indexOf("雨") >= 0) {
				imageInt = R.drawable.xiaoyu_wan;
			} else if (weatherInfo.indexOf("雪") >= 0) {
				imageInt = R.drawable.xue_wan;
			} else if (weatherInfo.indexOf("阴") >= 0) {
				imageInt = R.drawable.ying_wan;
			} else if (weatherInfo.indexOf("多云") >= 0) {
				imageInt = R.drawable.cloudy_wan;
			} else if (weatherInfo.indexOf("晴") >= 0) {
				imageInt = R.drawable.qing_wan;
			}
		}
		else if (imageType == 2) {
			if (weatherInfo.indexOf("雾") >= 0) {
				imageInt = R.drawable.wu_big;
			} else if (weatherInfo.indexOf("沙尘") >= 0) {
				imageInt = R.drawable.shachenbao_big;
			} else if (weatherInfo.indexOf("雨夹雪") >= 0) {
				imageInt = R.drawable.yujiaxue_big;
			} else if (weatherInfo.indexOf("雷阵雨") >= 0) {
				imageInt = R.drawable.leizhenyu_big;
			} else if (weatherInfo.indexOf("雨") >= 0) {
				imageInt = R.drawable.xiaoyu_big;
			} else if (weatherInfo.indexOf("雪") >= 0) {
				imageInt = R.drawable.xue_big;
			} else if (weatherInfo.indexOf("阴") >= 0) {
				imageInt = R.drawable.ying_big;
			} else if (weatherInfo.indexOf("多云") >= 0) {
				imageInt = R.drawable.cloudy_big;
			} else if (weatherInfo.indexOf("晴") >= 0) {
				imageInt = R.drawable.qing_big;
			}
		}
		return imageInt;		
	}
	
	public static final Date getDate(String s, String pattern) {
        SimpleDateFormat simpledateformat=new SimpleDateFormat(pattern);
        Date date=null;
        // Any parse failure, including a null s, yields null.
        try {
            date = simpledateformat.parse(s);
        }catch (Exception ex){
        }
        return date;
    }
	
	public static String DatetimeAdd(String DatetimeStr, int days) //取得days天后的日期
	{
		String DateFormatStr="yyyy-MM-dd";
        SimpleDateFormat simpledateformat=new SimpleDateFormat(DateFormatStr);
        Date date = getDate(DatetimeStr, DateFormatStr);
              
        long date_long = 0;
        // A string not matching yyyy-MM-dd gives a null date, and getTime throws
        // NullPointerException.
        date_long = date.getTime();
        // The long cast comes before the multiplication so spans beyond the int range don't
        // overflow: 30 days is 2,592,000,000 ms. A negative days moves back.
        date_long += (long) days * 24 * 3600 * 1000L;
        
        date = new Date(date_long);
        return simpledateformat.format(date);
 
	}
}
