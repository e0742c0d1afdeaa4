/*
 * Reads a weather report aloud twice a day from a background service. Starting the service creates
 * the speech player and starts one thread. Each minute that thread checks the morning and night
 * times saved in preferences. When a slot is due, it records the slot, takes a wake lock and a
 * Wi-Fi lock, and starts a weather lookup that reports back through mHandler. The handler builds
 * the text, shows it as a notification and speaks it, and the player's end callback releases both
 * locks.
 */
package com.telmedex;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;

import java.util.Random;
import java.util.TreeMap;

public class MyService extends Service  implements SynthesizerPlayerListener{
	/**
	 * Set on every onStart and never reset here, so it means the service has been started at least
	 * once.
	 */
	public static boolean started = false;
	/**
	 * Another class may set this; when it is "Main", onStart does not open the Main activity
	 * again.
	 */
	public static String startedFrom="";
	String TAG="myself22";
	NotificationManager notificationManager;
	/**
	 * Reused by the night slot and the handler so the Main activity is opened with the same intent
	 * object.
	 */
	Intent mainIntent=null;
	private WifiManager.WifiLock mWifiLock;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "BootService onCreate");
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	private SynthesizerPlayer ttsplayer= null;
	/**
	 * Creates the player only once, so repeated onStart calls keep the same instance; play depends
	 * on this having run first.
	 */
	public void initPlayer() 
	{	
		Log.d(TAG, "initPlayer 1 ");
		if(ttsplayer == null)
		{
			ttsplayer =SynthesizerPlayer.createSynthesizerPlayer(this, "appid=" + getString(R.string.app_id));

		}
	}
	
	@Override
	public void onBufferPercent(int percent, int beginPos, int endPos) {                                        
	}
	@Override
	public void onEnd(SpeechError arg0) {                                        
		// The report has been read, so the device may sleep again.
		releaseWakeLock();
		releaseWakeWifiLock();
	}
	
	
	@Override
	public void onPlayBegin() {                                        
	}
	@Override
	public void onPlayPaused() {                                        
	}
	@Override
	public void onPlayPercent(int percent, int beginPos, int endPos) {                                        
	}
	@Override
	public void onPlayResumed() {                                        
	}

	/**
	 * Pausing first stops any report still being spoken before the new text starts, and a null
	 * text is spoken as an empty string.
	 */
	public void play(String content)
	{
		if(content==null)content="";
		Log.d(TAG, "play........................");
		try
		{
			ttsplayer.pause();
			ttsplayer.playText(content, null, this);
		} catch (Exception e) {
            e.printStackTrace();
        }
	}
	@Override
	public void onStart(Intent intent, int startId) {
		Log.d(TAG, "BootService onStart");
		super.onStart(intent, startId);
		started = true;
		
		initPlayer();
		
		// Opens the Main activity from the service; FLAG_ACTIVITY_NEW_TASK is needed because a
		// Service has no task of its own.
		if(!startedFrom.equals("Main")){
			Log.d(TAG,"startedFrom onStart1");
			mainIntent=new Intent(this, Main.class);
			mainIntent.putExtra("from_activity", "MyService");
    		Bundle bundle=new Bundle();
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		mainIntent.putExtras(bundle);
			startActivity(mainIntent);
			Log.d(TAG,"startedFrom onStart2");
		}
		
		// One loop runs at a time; it ends at its next wake once the service is destroyed.
		if(checkTimeThread!=null)return;
		checkTimeThread=new CheckTimeThread();
		checkTimeThread.start();
	}
	/**
	 * Volatile because onStart and onDestroy write it while the loop thread reads it; the loop
	 * stops once this no longer points to it.
	 */
	private volatile CheckTimeThread checkTimeThread;
	
	public class CheckTimeThread extends Thread {
		@Override
		public void run() {
			while(true){
				try {
					// The thread sleeps before its first check, so no slot can fire within the
					// first minute after start.
					Thread.sleep(1000*60);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(checkTimeThread!=this)return;
				Log.d(TAG,"CheckTimeThread");
				
				String morningOnOff = Util.getPreferences(MyService.this, "morningOnOff");
				String nightOnOff = Util.getPreferences(MyService.this, "nightOnOff");
				String morningTime = Util.getPreferences(MyService.this, "morningTime");
				String nightTime = Util.getPreferences(MyService.this, "nightTime");
				// A missing switch counts as on, so both reports are enabled by default.
				if(morningOnOff==null)morningOnOff="1";
				if(nightOnOff==null)nightOnOff="1";
				
				Random rnd=new Random();
				
				// nextInt(59) gives a minute from 0 to 58. It is zero-padded by prefixing "0" and
				// keeping the last two characters: 7 becomes "07" and 42 becomes "42", so a first
				// run may store "08:07".
				int rndInt=(Math.abs(rnd.nextInt(59)));
				String rndTime="0"+rndInt;
				rndTime=rndTime.substring(rndTime.length()-2);
				if(morningTime==null){
					morningTime="08:"+rndTime;
					Util.setPreferences(MyService.this, "morningTime", morningTime);
				}
				if(nightTime==null){
					nightTime="18:"+rndTime;
					Util.setPreferences(MyService.this, "nightTime", nightTime);
				}
				String morningsenddate="";
				String nightsenddate="";
				if(morningOnOff.equals("1")){
					int nowHourInt = new Integer(Util.GetCurDatetime("HH"));
					if(nowHourInt < 13){  //晚于13点 就不播放了
						morningTime = morningTime.replace(":", "");
						boolean morningWillRead=false;
						morningsenddate = Util.getPreferences(MyService.this, "morningsenddate");
						if(morningsenddate==null)morningsenddate="";
						String todayDate=Util.GetCurDatetime("yyyyMMdd");
						Log.d(TAG, "compare:"+morningsenddate+"--"+todayDate+morningTime);
						
						// The saved key is today's yyyyMMdd followed by the slot time without its
						// colon, so each slot fires once a day. Changing the time also changes the
						// key, so a new time can fire again on the same day.
						if(!morningsenddate.equals(todayDate+morningTime)){
							int nowTimeInt = new Integer(Util.GetCurDatetime("HHmm"));
							int morningTimeInt = new Integer(morningTime);
							Log.d(TAG, "nowTimeInt"+nowTimeInt+" morningTimeInt:"+morningTimeInt);
							// The comparison is numeric HHmm: with a slot of 0807, a time of 0815
							// gives 815 >= 807, so the slot fires.
							if(nowTimeInt>=morningTimeInt){
								morningWillRead=true;
							}else{
								Log.d(TAG, "today morning time is not reach");
							}
						}else{
							Log.d(TAG, "today morning aleady send");
						}
						if(morningWillRead){
							// The key is saved before the lookup starts, so the next minute's
							// check will not start a second lookup even if this one fails.
							Util.setPreferences(MyService.this, "morningsenddate", todayDate+morningTime);
							acquireWakeLock();
							acquireWifiLock();
							// The lookup gets mHandler, whose handleMessage casts msg.obj to
							// WeatherAll.
							new GetWeatherAreaCode(MyService.this, mHandler).start();
							Log.d(TAG, "today start send save  morningsenddate:"+todayDate+morningTime);
						}
					}	
				}
				if(nightOnOff.equals("1")){
					nightTime = nightTime.replace(":", "");
					int nowHourInt = new Integer(Util.GetCurDatetime("HH"));
					// The night slot is checked only from 13:00 on, and the morning slot only
					// before that, so at most one of them can fire in one pass.
					if(nowHourInt >= 13){
						boolean nightWillRead=false;
						nightsenddate = Util.getPreferences(MyService.this, "nightsenddate");
						if(nightsenddate==null)nightsenddate="";
						Util.GetCurDatetime("yyyyMMddHHmm");
						String todayDate=Util.GetCurDatetime("yyyyMMdd");
						if(!nightsenddate.equals(todayDate+nightTime)){
							int nowTimeInt = new Integer(Util.GetCurDatetime("HHmm"));
							int nightTimeInt = new Integer(nightTime);
							if(nowTimeInt>=nightTimeInt){
								nightWillRead=true;
							}else{
								Log.d(TAG, "today night time is not reach");
							}
						}else{
							Log.d(TAG, " today night aleady send");
						}
						
						
						if(nightWillRead){
							acquireWakeLock();
							acquireWifiLock();
							Util.setPreferences(MyService.this, "nightsenddate", todayDate+nightTime);
							
							// Unlike the morning slot, the night slot also brings the Main
							// activity to the front before the lookup starts.
							if(mainIntent==null)mainIntent=new Intent(MyService.this, Main.class);
				    		mainIntent.putExtra("from_activity", "MyService");
				    		Bundle bundle=new Bundle();
				    		mainIntent.putExtras(bundle);
							mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(mainIntent);
							
							new GetWeatherAreaCode(MyService.this, mHandler).start();
						}
					}
						
				}
				Log.d(TAG, "morningOnOff:"+morningOnOff+" nightOnOff:"+nightOnOff+" morningTime:"+morningTime+" nightTime:"+nightTime+" morningsenddate:"+morningsenddate+" nightsenddate:"+nightsenddate);
				Log.d(TAG, "in  handle11");
			}
			
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(ttsplayer!=null)ttsplayer.cancel();
		notificationManager.cancel(R.string.app_name);
		// Clearing the field makes the loop thread return the next time it wakes.
		checkTimeThread=null;
		releaseWakeLock();
		releaseWakeWifiLock();
	}
	
	
	 /**
	  * The Handler is built when the service is created, so it is bound to that thread's looper,
	  * and messages from the lookup thread run here.
	  */
	 public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG,"MyService recv   handleMessage");
			WeatherAll weatherAll=(WeatherAll)msg.obj;
			TreeMap weatherMap = weatherAll.weatherMap;
			WeatherIndex weatherIndex=weatherAll.weatherIndex;
			
			Weather weather1 = (Weather)weatherMap.get("1");
			String day = Util.GetCurDatetime("d")+"日";
			Log.d(TAG, "day:"+day+" weather1.date:"+weather1.date);
			boolean notToday=false;
			// The first entry counts as today only if its date text starts with the current day
			// number plus 日. For example, if the day text is "5日", a date beginning "15日" gives
			// index 1, so entry "2" is used instead.
			if(weather1.date.indexOf(day)!=0){
				weather1 = (Weather)weatherMap.get("2");
				notToday=true;
				Log.d(TAG, "not  today");
				// With no fallback entry nothing will be spoken, and onEnd would never run, so the
				// locks are released here.
				if(weather1==null){releaseWakeLock();releaseWakeWifiLock();return;}
			}
			String resultToday="";
			Log.d(TAG, "in  handle22");
			resultToday+=weather1.date;
			// The weather text is added only if it is 1 to 29 characters long.
			if(weather1.dayWeather.length()>0&&weather1.dayWeather.length()<30){
				resultToday+=",白天："+weather1.dayWeather;
				resultToday+=",温度："+weather1.dayTemperature;
			}
			if(weather1.nightWeather.length()>0&&weather1.nightWeather.length()<30){
				resultToday+=",夜间："+weather1.nightWeather;
				resultToday+=",温度："+weather1.nightTemperature;
			}
			
			Log.d(TAG, "in  handle33："+resultToday);
			
			Weather weather2=(Weather)weatherMap.get("2");
			// When entry "2" has taken today's place, entry "3" is used as the next day.
			if(notToday){   //说明真的是"今天"的weather数据没有查到
				weather2 = (Weather)weatherMap.get("3");
			}
			
			String resultTomorrow="";
			if(weather2.dayWeather.length()>0&&weather2.dayWeather.length()<30){
				resultTomorrow+=" "+weather2.date+",白天："+weather2.dayWeather;
				resultTomorrow+=","+weather2.dayTemperature;
			}
			if(weather2.nightWeather.length()>0&&weather2.nightWeather.length()<30){
				resultTomorrow+=" ,夜间："+weather2.nightWeather;
				resultTomorrow+=","+weather2.nightTemperature;
			}
			
			Log.d(TAG,"MyService day:"+resultToday);
			
			Intent intent = new Intent(MyService.this, Main.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// After 13:00 the next day's forecast is shown and spoken; before that, today's is.
			if(new Integer(Util.GetCurDatetime("HH")).intValue()>=13){   //下午读明天的天气
				Util.showNotification(resultTomorrow, MyService.this, intent);
				play(""+resultTomorrow);
			}else{
				Util.showNotification(resultToday, MyService.this, intent);
				play(""+resultToday);
			}
			if(mainIntent==null)mainIntent=new Intent(MyService.this, Main.class);
    		mainIntent.putExtra("from_activity", "MyService");
    		Bundle bundle=new Bundle();
    		mainIntent.putExtras(bundle);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mainIntent);
		}
		
	};
    
    
	/**
	 * Any earlier lock is released first, and Wi-Fi is turned on if it is off. One
	 * reference-counted lock is then created and acquired once, so the single release in
	 * releaseWakeWifiLock balances it. Any exception is only logged.
	 */
	private void acquireWifiLock()
	{
		try {
			WifiManager  wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			releaseWakeWifiLock();
			if (wm != null && !wm.isWifiEnabled()) {
				try {
					wm.setWifiEnabled(true);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				Log.d(TAG, "setWifiEnabled true");
			}
			if (wm != null) 
			{
				if(this.mWifiLock==null)
				{
					this.mWifiLock = wm.createWifiLock("WifiService");
					this.mWifiLock.setReferenceCounted(true);
					Log.d(TAG, "createWifiLock");
				}
				if(!this.mWifiLock.isHeld())this.mWifiLock.acquire();
			}
			Log.d(TAG, "acquireWifiLock");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Setting the field to null makes a second call do nothing, so onEnd and onDestroy can both
	 * call this.
	 */
	private void releaseWakeWifiLock()
	{
		if(this.mWifiLock != null)
		{			
			this.mWifiLock.release();
			this.mWifiLock = null;
			Log.d(TAG, "releaseWakeWifiLock");
		}
	}
	
	PowerManager.WakeLock wakeLock=null;
	/**
	 * 申请设备电源锁
	 */
	private void acquireWakeLock() {
		// Releasing first means at most one partial wake lock is held, even if both slots fire
		// before playback ends.
		releaseWakeLock();      
		if (wakeLock == null) {
			Log.d(TAG, "acquireWakeLock");
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getCanonicalName());
			wakeLock.acquire();		
		}
	}
	/**
	 * 释放设备电源锁
	 */
	private void releaseWakeLock() {
		// Clearing the reference lets acquireWakeLock create a new lock, and makes a repeated call
		// do nothing.
		if (wakeLock != null) {
	        wakeLock.release();	   
			wakeLock = null;
			Log.d(TAG, "releaseWakeLock");
		}
	}

}
