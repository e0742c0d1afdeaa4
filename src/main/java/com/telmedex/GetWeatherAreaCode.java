/*
 * Fetches a seven-day forecast and a set of daily indices for an area code, and delivers them to a
 * Handler. run reads the area code from preferences and retries every 10 seconds until a reply
 * longer than 10 characters arrives. getInfoFromPath picks one of two paths. At 0, it fetches an
 * HTML page over a raw socket, and getWeatherContent and getWeatherIndex scrape it. Otherwise, it
 * POSTs to Main.pref, and getWeatherContent1 and getWeatherIndex1 split the delimited reply. The
 * wake and Wi-Fi locks are taken only after a failed attempt and are released once data arrives.
 * Both scrapers build on getMiddleContent, which returns the text found and a resume position.
 */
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
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TreeMap;

/**
 * Worker thread that fetches seven days of forecast and the daily indices, then posts a WeatherAll
 * to mHandler with what = 1. weatherMap is keyed "1" to "7", one entry per day.
 */
public class GetWeatherAreaCode extends Thread{
	/**
	 * Raw TreeMap whose single-digit string keys sort in day order. run passes this same instance
	 * to WeatherAll rather than a copy.
	 */
	public TreeMap weatherMap = new TreeMap();
	/**
	 * Holds the last parsed indices; null when the HTML index parse throws.
	 */
	public WeatherIndex getWeatherIndex;
	Context context;
	Handler mHandler;
	String TAG = "myself22";
	/**
	 * Starts at 1, so the server path is used; nothing in the shown code sets it to 0.
	 */
	int getInfoFromPath = 1;
	public GetWeatherAreaCode(Context context,Handler mHandler){
		this.context = context;
		this.mHandler = mHandler;
	}
	
	 private WifiManager.WifiLock mWifiLock;
	 /**
	  * Enables Wi-Fi if it is off, then holds a Wi-Fi lock. All exceptions are printed and
	  * swallowed, so a failure here never stops the retry loop in run.
	  */
	 private void acquireWifiLock() {
		 try{
			WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			// Releasing first sets mWifiLock to null, so the block below always creates and
			// acquires a fresh lock. Repeated calls from run's retry loop therefore hold at most
			// one lock.
			releaseWakeWifiLock();
			if(wm!=null && !wm.isWifiEnabled()){
				try{
					wm.setWifiEnabled(true);
				}catch(RuntimeException e){
					e.printStackTrace();
				}
				Log.d(TAG,"setWifiEnabled true");
			}
			if(wm!=null){
				if(mWifiLock==null){
					mWifiLock = wm.createWifiLock("WifiService");
					// With reference counting, each acquire needs its own release. The isHeld
					// guard keeps this new lock's count at one, so the single release in
					// releaseWakeWifiLock frees it.
					mWifiLock.setReferenceCounted(true);
					Log.d(TAG,"createWifiLock" );
				}
				if(!mWifiLock.isHeld()){
					mWifiLock.acquire();
				}
			}
			Log.d(TAG,"acquireWifiLock" );
		 }catch(Exception e){
			e.printStackTrace();
		} 
	 }
	 /**
	  * Does nothing when no lock exists; nulling the field lets acquireWifiLock start over.
	  */
	 private void releaseWakeWifiLock(){
		 if(mWifiLock!=null){
			mWifiLock.release();
			mWifiLock = null;
			Log.d(TAG,"releaseWakeWifiLock" );
		 }
	}

	 //申请唤醒锁，保持CPU运行
	 PowerManager.WakeLock wakeLock = null;
	/**
	 * A partial wake lock keeps the CPU running while the thread sleeps between retries, with the
	 * screen allowed off. The lock tag is the class's canonical name.
	 */
	private void acquireWakeLock(){
		// After this release wakeLock is always null, so the check below always passes and exactly
		// one lock is held per call.
		releaseWakeLock();
		if(wakeLock==null){
			Log.d(TAG,"acquireWakeLock" );
	        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
	        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getCanonicalName());
	        wakeLock.acquire();
		}
	}
	private void releaseWakeLock(){
		if(wakeLock!=null){
			wakeLock.release();
			wakeLock = null;
			Log.d(TAG,"releaseWakeLock" );
		}
	}
	
	/**
	 * Entry point when the thread is started. It blocks until data arrives, parses it, and sends
	 * one message; any exception ends the thread without a message.
	 */
	public void run(){
		WeatherAll weatherAll = new WeatherAll();
		try{
			Log.d(TAG,"run1");
			// A null preference falls back to a fixed page name. An empty string skips the whole
			// fetch, and no message is sent.
			String addrGet = Util.getPreferences(context,"url");
			if(addrGet==null){
				Log.d(TAG,"url is  null" );
				addrGet = "101010100.shtml";
			}
			Log.d(TAG,"run2");
	        long retry = 0;
	        if(addrGet.length()>0){
				String data = "";
				String host = "www.weather.com.cn";
				int port = 80;
				// The only normal exit is a reply longer than 10 characters, so with no network
				// this loop runs forever. An interrupt during the sleep throws
				// InterruptedException to the outer catch.
				while(true){
					try{
						if(getInfoFromPath==0){
							data = getData(host,port,"/weather/"+addrGet);
						}else{
							String url = Main.pref +"/weather/getWeather.jsp"+"?addrGet="+addrGet;
							data = getDataFromServer(url,addrGet);
						}
					}catch(Exception e){
						// A failed attempt leaves data at its earlier value (initially ""), so the
						// length test fails and the loop sleeps. The locks are taken so the next
						// attempt has the CPU and Wi-Fi.
						e.printStackTrace();
						acquireWakeLock();
						acquireWifiLock();
					}
					// Replies of 10 characters or fewer, such as an empty body, count as failures.
					if(data.length()>10){
						break;//如果连接成功，跳出
					}
					retry++;
					Thread.sleep(1000*10);//否则10秒后再试
					Log.d(TAG,"retry:"+retry);
				}
				// Locks are released only after a successful fetch; a thread that never succeeds
				// keeps them.
				releaseWakeLock();
				releaseWakeWifiLock();
				if(data.length()>0){
					if(getInfoFromPath==0){
						// The "d" format has no leading zero, and the match is a substring test.
						// On the 1st, for example, "1" also matches a date containing "21", so the
						// first block is kept. If the first block cannot be found, weather is
						// null, and the date check throws to the outer catch.
						Weather weather = getWeatherContent(data,1);//第1天不是今天时改用第2天
						Date date = new Date();
						SimpleDateFormat sdf = new SimpleDateFormat("d"); 
						String nowDateDay = sdf.format(date);
						if(weather.date.indexOf(nowDateDay)==-1){
							weather =  getWeatherContent(data,2);
						}
						weatherMap.put("1",weather);
						// Always parses block 2 here as well, so when the fallback above applied,
						// keys "1" and "2" hold the same day.
						weatherMap.put("2",getWeatherContent(data,2));
						weatherMap.put("3",getWeatherContent(data,3));
						weatherMap.put("4",getWeatherContent(data,4));
						weatherMap.put("5",getWeatherContent(data,5));
						weatherMap.put("6",getWeatherContent(data,6));
						weatherMap.put("7",getWeatherContent(data,7));
						// May be null if the scrape throws; the value is still handed to
						// WeatherAll.
						getWeatherIndex = getWeatherIndex(data);			
						weatherAll.weatherMap = weatherMap;
						weatherAll.weatherIndex = getWeatherIndex;
					}else{
						// The server reply numbers days from 0, so index n is stored under key
						// n+1.
						weatherMap.put("1",getWeatherContent1(data,0));
						weatherMap.put("2",getWeatherContent1(data,1));
						weatherMap.put("3",getWeatherContent1(data,2));
						weatherMap.put("4",getWeatherContent1(data,3));
						weatherMap.put("5",getWeatherContent1(data,4));
						weatherMap.put("6",getWeatherContent1(data,5));
						weatherMap.put("7",getWeatherContent1(data,6));
						getWeatherIndex = getWeatherIndex1(data);			
						weatherAll.weatherMap = weatherMap;
						weatherAll.weatherIndex = getWeatherIndex;
					}

				}
				// The Handler receives this on its own thread; what = 1 is the only message this
				// class sends.
				Message message = new Message();
				message.what = 1;
				message.obj = weatherAll;
				mHandler.sendMessage(message);
				Log.d(TAG,"sendMessage" );
	        }
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
    
    /**
     * Splits the reply on "!\r\n"; the second part holds 20 fields separated by "~~", in the order
     * assigned below. With fewer fields, the out-of-range read is caught, fields already assigned
     * keep their values, and the rest stay at WeatherIndex defaults.
     */
    private WeatherIndex getWeatherIndex1(String data) {
    	WeatherIndex weatherIndex = new WeatherIndex();
		String[] weatherIndexArr = data.split("!\r\n");
		if(weatherIndexArr!=null){
			try{
				if(weatherIndexArr.length>=2){
					String[] indexArr = weatherIndexArr[1].split("~~");
					if(indexArr!=null){
						weatherIndex.astemizolIndex = indexArr[0];//过敏指数
						weatherIndex.explodeIndex = indexArr[1];//空气污染扩散条件指数
						weatherIndex.coldIndex = indexArr[2];//感冒指数
						weatherIndex.ultravioletIndex = indexArr[3];//紫外线指数
						weatherIndex.clothesIndex = indexArr[4];//穿衣指数
						weatherIndex.comfortIndex = indexArr[5];//舒适指数
						weatherIndex.makeupIndex = indexArr[6];//化妆指数
						weatherIndex.hairIndex = indexArr[7];//美发指数
						weatherIndex.washCarIndex = indexArr[8];//洗车指数
						weatherIndex.roadIndex = indexArr[9];//路况指数
						weatherIndex.trafficIndex = indexArr[10];//交通指数
						weatherIndex.tourIndex = indexArr[11];//旅游指数
						weatherIndex.sportIndex = indexArr[12];//运动指数
						weatherIndex.morningExerciseIndex = indexArr[13];//晨练指数
						weatherIndex.fishingIndex = indexArr[14];//钓鱼指数
						weatherIndex.boatIndex = indexArr[15];//划船指数
						weatherIndex.appointmentIndex = indexArr[16];//约会指数
						weatherIndex.shoppingIndex = indexArr[17];//逛街指数
						weatherIndex.shineIndex = indexArr[18];//晾晒指数
						weatherIndex.umbrellaIndex = indexArr[19];//雨伞指数
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return weatherIndex;
	}
    
	/**
	 * Takes the part before "!\r\n", splits it into day records on "p\r\n", then splits the chosen
	 * record on "~~". Field 0 is skipped, and fields 1 to 10 fill the Weather. A day or field out
	 * of range is caught, leaving an empty or partly filled Weather.
	 */
	private Weather getWeatherContent1(String data,int day) {//day从0开始
		Log.d(TAG,"getWeatherContent1:"+day);
		Weather weather = new Weather();
		try{
			String[] weatherIndexArr = data.split("!\r\n");
			// The index part must also be present; a reply with day records but no "!\r\n"
			// separator yields an empty Weather.
			if(weatherIndexArr!=null && weatherIndexArr.length>=2){
				String[] day7WeatherArr = weatherIndexArr[0].split("p\r\n");
				if(day7WeatherArr!=null ){
					String[] weatherArr = day7WeatherArr[day].split("~~");
					if(weatherArr!=null ){
						weather.date = weatherArr[1];//日期
						weather.chinaDate = weatherArr[2];//农历日期
						weather.dayWeather = weatherArr[3];//白天天气
						weather.dayTemperature = weatherArr[4];//白天温度
						weather.dayWindOrient = weatherArr[5];//白天风向
						weather.dayWindStrong = weatherArr[6];//白天风力
						weather.nightWeather = weatherArr[7];//夜间天气
						weather.nightTemperature = weatherArr[8];//夜间温度
						weather.nightWindOrient = weatherArr[9];//夜间风向
						weather.nightWindStrong = weatherArr[10];//夜间风力
					}
					Log.d(TAG,"getWeatherContent1 date:"+weatherArr[1]);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return weather;
	}
   /**
    * Sends a POST with an empty body and reads up to about 10 KB of the reply as gb2312. On a wap
    * network, Util.transWapUrl's result is split on "~": part 0 is the URL opened and part 1 is
    * sent as X-Online-Host.
    */
   private String getDataFromServer(String url, String addrGet) throws Exception {
			// POST内容
		String postStr = "";
		HttpURLConnection con = null;
		try {
			if(Main.netType.equals("wap")){
				String result = Util.transWapUrl(url,Main.provider);
				String[] resultArray = result.split("~");
				if(resultArray==null){
					return "";
				}
				URL visit_url = new URL(resultArray[0]);
				con = (HttpURLConnection)visit_url.openConnection();
				con.setRequestProperty("X-Online-Host", resultArray[1]);// 添加HTTP头值
			}else{
				con = (HttpURLConnection) new URL(url).openConnection();
			}
			// Connect timeout is 40 s (10000*4 ms). No read timeout is set here, so a stalled read
			// waits on the platform default.
			con.setConnectTimeout(10000*4);
			con.setDoOutput(true);// 发送POST请求必须设置允许输出
			con.setRequestMethod("POST");// 不区分大小写
			Log.d(TAG,"1");
			con.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
			con.setRequestProperty("Cache-Control", "no-cache");
			con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");// 以指定类型进行数据传输
			Log.d(TAG,"2");
			con.setRequestProperty("User-Agent","Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; Trident/4.0; QQDownload 687; .NET CLR 2.0.50727; .NET CLR 1.1.4322; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			con.setUseCaches(false);
			// postStr is always "" here, so zero bytes are written; opening the output stream
			// still sends the request as a POST.
			if (postStr != null) {
				con.getOutputStream().write(postStr.getBytes());
			}
			con.getOutputStream().flush();
			Log.d(TAG,"22");
			// 获取数据
			InputStream in = con.getInputStream();
			// Reads 100 bytes at a time and stops on a read of 0 or -1, or once readSize exceeds
			// 10140. Before each copy readSize is at most 10140, so the copy ends at 10240 at
			// most. For example, 102 full reads reach 10200 and stop, and the rest of the reply is
			// dropped.
			byte[] temp2 = new byte[100];
			byte[] buffer = new byte[10240];
			int thisReadSize;
			int readSize = 0;
			while (true) {
				thisReadSize = in.read(temp2);
				if (thisReadSize > 0) {
					System.arraycopy(temp2, 0, buffer, readSize, thisReadSize);
					readSize += thisReadSize;
					if (readSize <= 10240 - 100){
						continue;
					}
				}
				break;
			}
			String str = "";
		    try{
				// If decoding throws, "" is returned, which run treats as a failed attempt.
				str = new String(buffer,0,readSize,"gb2312");
			}catch(Exception e){
				e.printStackTrace();
			}
			return str;
		}catch(Exception e){
			// Any failure reaches run's catch, which takes the locks, switches Wi-Fi on and retries.
			throw e;
		} finally {
			// Runs on success and failure alike. If the URL could not be opened, con is null and
			// the resulting exception is swallowed.
			try{ con.disconnect();}catch(Exception e){}
		}
	}
	
	/**
	 * Sends an HTTP/1.0 request with Connection: Close so the server closes the socket and the
	 * read loop ends at -1. The result still holds the response headers, decoded as UTF-8. The
	 * 204800-byte buffer doubles whenever a longer reply needs it.
	 */
	private  String getData(String host,int port,String addrGet) throws Exception
	{
		String result = "";
		String request ="GET "+addrGet+" HTTP/1.0\r\n";
		request+="Host: www.weather.com.cn\r\n" ;
		request+="User-Agent: Wget/1.11.4.Red.Hat.modified\r\n";
		request+="Content-Type: text/xml; charset=utf-8\r\n";
		request+="Accept: */*\r\n" ;
		request+="Connection:   Close\r\n\r\n";
	    Socket client = null;
		try {
			client = new Socket(host,port);
			// A 30 s read timeout makes a stalled server throw, which run treats as a failed
			// attempt.
			client.setSoTimeout(1000*30);
			InputStream netIn = client.getInputStream();
			BufferedInputStream netIn2 =  
			  new BufferedInputStream(netIn);
			OutputStream netOut = client.getOutputStream ();
			BufferedOutputStream netOut2 = 
		      new BufferedOutputStream (netOut);
			netOut2.write(request.getBytes());
			netOut2.flush();
			//创建缓冲存储接收数据
			byte[] temp=new byte[512];
			byte[] buf=new byte[100*2048];
			int num=0;
			int fileSize=0;
			//取数据
			while((num = netIn2.read(temp))!=-1){
			//将取出数据放到buf中
			if(fileSize+num>buf.length)buf=Arrays.copyOf(buf,buf.length*2);
			System.arraycopy(temp,0,buf,fileSize,num);
			fileSize+=num;
			}    
			// An empty reply leaves result as "", so run retries.
			if(fileSize>0){
			byte[] bufOK=new byte[fileSize];
			System.arraycopy(buf,0,bufOK,0,fileSize);
			result = new String(bufOK,"utf8");
			}    	
			netIn2.close();
			netIn.close();
			client.close();
		} catch (Exception e) {
			throw e;
		} finally {
			// Closes again after the normal close above, so the socket is also closed when an
			// exception skips it.
			if(client!=null)client.close();
		}
		return result;		
	}

	/**
	 * Scrapes the 20 indices in a fixed order. Each lookup resumes from the position the previous
	 * one returned, so the tags must appear in the page in this order, and earlier matches are
	 * never reused. A missing tag gives "" for that index and leaves the position unchanged.
	 */
	private WeatherIndex getWeatherIndex(String data){
		WeatherIndex weatherIndex = new WeatherIndex();
		try{
			String startTag = "\u606f\u65af\u654f\u8fc7\u654f\u6c14\u8c61\u6307\u6570\uff1a <b class=\"red\">";
			String[] resultArray = getWeatherIndex(data, 0, startTag);
			weatherIndex.astemizolIndex = resultArray[0];
			
			int end = new Integer(resultArray[1]).intValue();
			startTag = "\u7a7a\u6c14\u6c61\u67d3\u6269\u6563\u6761\u4ef6\u6307\u6570\uff1a <b class=\"green\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.explodeIndex = resultArray[0];
			
			end = new Integer(resultArray[1]).intValue();
			startTag = "\u4e2d\u6691\u6307\u6570\uff1a <b class=\"green\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.coldIndex = resultArray[0];
			
			end = new Integer(resultArray[1]).intValue();
			// When the third value contains "GMT" after its first character, one more tag is
			// looked for from the current position, and its text replaces coldIndex. Otherwise
			// that tag is never searched for.
			if(weatherIndex.coldIndex.indexOf("GMT")>0){
				startTag = "\u611f\u5192\u6307\u6570\uff1a <b class=\"green\">";
				resultArray = getWeatherIndex(data, end, startTag);
				weatherIndex.coldIndex = resultArray[0];
				end = new Integer(resultArray[1]).intValue();
			}
			startTag = "\u7d2b\u5916\u7ebf\u6307\u6570\uff1a <b class=\"red\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.ultravioletIndex = resultArray[0];
			
			end = new Integer(resultArray[1]).intValue();
			startTag = "\u7a7f\u8863\u6307\u6570\uff1a <b class=\"red\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.clothesIndex = resultArray[0];
			
			end = new Integer(resultArray[1]).intValue();
			startTag = "\u8212\u9002\u5ea6\u6307\u6570\uff1a <b class=\"green\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.comfortIndex = resultArray[0];
			
			end = new Integer(resultArray[1]).intValue();
			startTag = "\u5316\u5986\u6307\u6570\uff1a <b class=\"green\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.makeupIndex = resultArray[0];
			
			end = new Integer(resultArray[1]).intValue();
			startTag = "\u7f8e\u53d1\u6307\u6570\uff1a <b class=\"red\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.hairIndex = resultArray[0];
			
			end = new Integer(resultArray[1]).intValue();
			startTag = "\u6d17\u8f66\u6307\u6570\uff1a <b class=\"red\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.washCarIndex = resultArray[0];
			
			end = new Integer(resultArray[1]).intValue();
			startTag = "\u8def\u51b5\u6307\u6570\uff1a <b class=\"green\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.roadIndex = resultArray[0];
			
			end = new Integer(resultArray[1]).intValue();
			startTag = "\u4ea4\u901a\u6307\u6570\uff1a <b class=\"green\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.trafficIndex = resultArray[0];
			
			end = new Integer(resultArray[1]).intValue();
			startTag = "\u65c5\u6e38\u6307\u6570\uff1a <b class=\"red\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.tourIndex = resultArray[0];
			
			end = new Integer(resultArray[1]).intValue();
			startTag = "\u8fd0\u52a8\u6307\u6570\uff1a <b class=\"red\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.sportIndex = resultArray[0];
			
			end = new Integer(resultArray[1]).intValue();
			startTag = "\u6668\u7ec3\u6307\u6570\uff1a <b class=\"green\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.morningExerciseIndex = resultArray[0];
			
			end = new Integer(resultArray[1]).intValue();
			startTag = "\u9493\u9c7c\u6307\u6570\uff1a <b class=\"green\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.fishingIndex = resultArray[0];
			
			end = new Integer(resultArray[1]).intValue();
			startTag = "\u5212\u8239\u6307\u6570\uff1a <b class=\"red\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.boatIndex = resultArray[0];
			
			end = new Integer(resultArray[1]).intValue();
			startTag = "\u7ea6\u4f1a\u6307\u6570\uff1a <b class=\"red\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.appointmentIndex = resultArray[0];
			
			end = new Integer(resultArray[1]).intValue();
			startTag = "\u901b\u8857\u6307\u6570\uff1a <b class=\"green\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.shoppingIndex = resultArray[0];
			
			end = new Integer(resultArray[1]).intValue();
			startTag = "\u667e\u6652\u6307\u6570\uff1a <b class=\"green\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.shineIndex = resultArray[0];
			
			end = new Integer(resultArray[1]).intValue();
			startTag = "\u96e8\u4f1e\u6307\u6570\uff1a <b class=\"red\">";
			resultArray = getWeatherIndex(data, end, startTag);
			weatherIndex.umbrellaIndex = resultArray[0];
			
			end = new Integer(resultArray[1]).intValue();
		}catch(Exception e){
			weatherIndex = null;
		}
		return weatherIndex;
	}
	
	/**
	 * Joins the trimmed text between startTag and the next "</b>" with the next blockquote's text,
	 * separated by a comma; for example, "A" and "B" give "A,B". The second element is the
	 * position of the closing blockquote tag, where the caller resumes.
	 */
	private String[] getWeatherIndex(String data,int findStart,String startTag){
		String result[] = new String[2];
		try{
			String endTag = "</b>";
			// If startTag is missing, this returns "" and findStart, so the blockquote search
			// below still runs from findStart and can produce a value starting with a comma.
			String[] resultArray = getMiddleContent(data, findStart, startTag, endTag);
			int end = new Integer(resultArray[1]).intValue();
			result[0] = resultArray[0].trim();
			
			endTag = "</blockquote>";
			resultArray = getMiddleContent(data, end, "<blockquote>", endTag);
			end = new Integer(resultArray[1]).intValue();
			String blockquote = resultArray[0].trim();

			result[0] = result[0] + ","+blockquote;
			result[1] = end+"";
		}catch(NumberFormatException e){
			result[0] = "";
			result[1] = findStart+"";
		}
		return result;
	}
	
	
	/**
	 * Finds a day's block by trying four marker spellings in turn. For day 3 these are "<!--day
	 * 3-->", "<!---day 3-->", "<!--day 3" and "<!--day3". It returns null if none is found,
	 * otherwise the fields read from the block.
	 */
	private Weather getWeatherContent(String data,int  day){
		String startTag = "<!--day "+day+"-->";
		int testIndex = data.indexOf(startTag);
		if(testIndex < 0){
			startTag = "<!---day "+day+"-->";
			testIndex = data.indexOf(startTag);
		}
		if(testIndex < 0){
			startTag = "<!--day "+day;
			testIndex = data.indexOf(startTag);
		}
		if(testIndex < 0){
			startTag = "<!--day"+day;
			testIndex = data.indexOf(startTag);
		}
		if(testIndex < 0){
			return null;
		}
		
		String endTag = "</table>";
		Weather weather = new Weather ();
		try{
			// The block runs from the marker's first occurrence to the next "</table>". If that
			// end tag is missing, the block is "", and every field below reads as "".
			String resultData = getMiddleContent(data, 0, startTag, endTag)[0];
			startTag = " title=\"";
			endTag = "\">";
			String[] resultArray = getMiddleContent(resultData, 0, startTag, endTag);
			int end = new Integer(resultArray[1]).intValue();
			String chinaDate = resultArray[0];
			weather.chinaDate = chinaDate;
			
			startTag = "\">";
			endTag = "</a>";
			resultArray = getMiddleContent(resultData, end, startTag, endTag);
			end = new Integer(resultArray[1]).intValue();
			String date = resultArray[0];
			weather.date = date;
			// For day 1 only, if this marker text does not appear after the date, the four daytime
			// fields stay at Weather defaults.
			int testIsNoDay = resultData.indexOf("\u767d\u5929", end);
			if(day==1 && testIsNoDay==-1){
				
			}else{
				startTag = "p\" target=\"_blank\">";
				endTag = "</a>";
				resultArray = getMiddleContent(resultData, end, startTag, endTag);
				end = new Integer(resultArray[1]).intValue();
				String dayWeather = resultArray[0];
				weather.dayWeather = dayWeather;
				
				startTag = "<b>";
				endTag = "</b>";
				resultArray = getMiddleContent(resultData, end, startTag, endTag);
				end = new Integer(resultArray[1]).intValue();
				String dayTemperature = resultArray[0];
				dayTemperature = dayTemperature.replace("<strong>", "");
				dayTemperature = dayTemperature.replace("</strong>", "");
				weather.dayTemperature = dayTemperature;

				startTag = "_blank\">";
				endTag = "</a>";
				resultArray = getMiddleContent(resultData, end, startTag, endTag);
				end = new Integer(resultArray[1]).intValue();
				String dayWindOrient = resultArray[0];
				dayWindOrient = dayWindOrient.trim();
				weather.dayWindOrient = dayWindOrient;

				startTag = "_blank\">";
				endTag = "</a>";
				resultArray = getMiddleContent(resultData, end, startTag, endTag);
				end = new Integer(resultArray[1]).intValue();
				String dayWindStrong = resultArray[0];
				dayWindStrong = dayWindStrong.trim();
				weather.dayWindStrong = dayWindStrong;
			}
			
			
			
			// Day 7 never fills the night fields, so they keep Weather defaults.
			if(day==7){

			}else{
				String startPic = "img src=\"/m2/i/icon_weather/29x20/";
				// Moves past the night icon before reading night weather. If the icon is missing,
				// end becomes -1, and String.indexOf treats a negative start as 0, so the next
				// search starts from the block's beginning.
				end = resultData.indexOf(startPic, end);
				startTag = " target=\"_blank\">";
				endTag = "</a></td>";
				resultArray = getMiddleContent(resultData, end, startTag, endTag);
				end = new Integer(resultArray[1]).intValue();
				String nightWeather = resultArray[0];
				weather.nightWeather = nightWeather;
				
				startTag = "<span>";
				endTag = "</span>";
				resultArray = getMiddleContent(resultData, end, startTag, endTag);
				end = new Integer(resultArray[1]).intValue();
				String nightTemperature = resultArray[0];
				nightTemperature = nightTemperature.replace("<strong>", "");
				nightTemperature = nightTemperature.replace("</strong>", "");
				weather.nightTemperature = nightTemperature;
				
				startTag = "_blank\">";
				endTag = "</a>";
				resultArray = getMiddleContent(resultData, end, startTag, endTag);
				end = new Integer(resultArray[1]).intValue();
				String nightWindOrient = resultArray[0];
				nightWindOrient = nightWindOrient.trim();
				weather.nightWindOrient = nightWindOrient;

				startTag = "_blank\">";
				endTag = "</a>";
				resultArray = getMiddleContent(resultData, end, startTag, endTag);
				end = new Integer(resultArray[1]).intValue();
				String nightWindStrong = resultArray[0];
				nightWindStrong = nightWindStrong.trim();
				weather.nightWindStrong = nightWindStrong;
			}
		}catch(Exception e){
			weather = null;
		}
		
		return weather;
	}
	
	/**
	 * Returns the text between the first startTag at or after findStart and the first endTag after
	 * that, plus the endTag's position as a decimal string. For "x<b>12</b>y" from 0 with "<b>"
	 * and "</b>", it returns "12" and "6". If either tag is missing, it returns "" and findStart.
	 */
	public static String[] getMiddleContent(String data,int findStart,String startTag,String endTag) {
		String[] result = new String[2];
		try{
			int start = data.indexOf(startTag,findStart);
			// The explicit throw is needed because indexOf's -1 would otherwise become a substring
			// start of startTag.length()-1 and return wrong text instead of failing.
			if(start<0)throw new StringIndexOutOfBoundsException(startTag);
			int end = data.indexOf(endTag,start);
			String resultUrl = data.substring(start + startTag.length(), end);
			result[0] = resultUrl;
			result[1] = end+"";
		}catch(Exception e){
			result[0] = "";
			result[1] = ""+findStart;
		}
		return result;
	}
	
	
}
