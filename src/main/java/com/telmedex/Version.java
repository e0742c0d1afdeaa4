/*
 * Stores string settings in the "trace_preferences" file, returning the caller's default for unset
 * keys, and runs one HTTP request per SendDataThread2. The thread connects directly or, when
 * Main.netType is "wap", to the proxy form from Util.transWapUrl, with the original host in
 * X-Online-Host. It posts the GB2312-decoded reply, or "-100" on any exception, to the given
 * Handler under the caller's what.
 */
package com.telmedex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Version {

	static public String	getPreferences(Context context, String keyName, String defaultValue) 
	{
		SharedPreferences sp =context.getSharedPreferences("trace_preferences", Context.MODE_PRIVATE);
		String flag = sp.getString(keyName, null);
		if(flag==null)
			return defaultValue;
		return flag;
	}
	
	static public void setPreferences(Context context, String keyName ,String keyValue)
	{
		SharedPreferences sp =context.getSharedPreferences("trace_preferences", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putString(keyName,keyValue);
	    editor.commit(); 
	} 
	
	
	static public class  SendDataThread2  extends Thread{
		String url = "";
		String postStr = "";
		Handler mHandler;
		HttpURLConnection con = null;
		int what;
		String method = "GET";
		public SendDataThread2(String url, String method, String postStr, Handler mHandler, int what) {
			// A GET carries its data in the query string.
			this.url = method.equals("GET") && postStr != null ? url + "?" + postStr : url;
			this.postStr = postStr;
			this.method = method;
			this.mHandler = mHandler;
			this.what = what;
		}
		public void run() {
			try {
				URL visit_url = null;
				if(Main.netType.equals("wap"))
				{
					String[] resultArray=Util.transWapUrl(url, Main.provider).split("~");
					if(resultArray==null)
						return;
					visit_url = new URL(resultArray[0]);
					con = (HttpURLConnection) visit_url.openConnection();
					con.setRequestProperty("X-Online-Host",resultArray[1]);				
				}
				else
				{
					visit_url = new URL(url);
					con = (HttpURLConnection) visit_url.openConnection();
				}
				
				con.setConnectTimeout(40000);
				// Output is enabled for any method but GET, and only then is postStr written; a
				// GET already carries it in the URL.
				con.setDoOutput(!method.equals("GET"));
				
				con.setRequestMethod(method);
				con.setUseCaches(false);
				if (postStr != null && con.getDoOutput()) {
					con.getOutputStream().write(postStr.getBytes());
				}
				if (con.getDoOutput()) con.getOutputStream().flush();

				// 接收服务器端返回的信息
				InputStream in = con.getInputStream();

				// The reply is copied in 50-byte reads into a 5000-byte array, so a longer reply
				// makes arraycopy throw and the handler gets "-100". trim then drops the
				// zero-filled tail.
				byte[] temp = new byte[50];
				byte[] tempOK = new byte[5000];
				int readSize = 0;
				while (  true) {
					int thisReadSize = in.read(temp);
					if (thisReadSize <= 0)
						break;
					System.arraycopy(temp, 0, tempOK, readSize, thisReadSize);
					readSize += thisReadSize;
				}
				
				Util.debug("tempOK:"+(new String(tempOK)).trim());
				String moreInfo = new String(tempOK,"gb2312").trim();
				Message message = new Message();
				message.what = what;
				message.obj = moreInfo;
				mHandler.sendMessage(message);				
				
				    
			} catch (Exception e) {
				Util.debug("Version:"+e);				
				Message message = new Message();
				message.what = what;
				message.obj = "-100";
				mHandler.sendMessage(message);				
			}finally{
				try {
					// con is still null if opening the URL failed; the catch absorbs that.
					con.disconnect();
				} catch (Exception e2) {					
				}
			}
		}
	}
}
