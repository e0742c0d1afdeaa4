/*
 * Fetches a reply over a raw socket by writing a hand-built HTTP/1.1 GET request and reading until
 * the server closes, then reports the outcome to a Handler. run calls getData up to four times,
 * one second apart, and posts one message with what set to 1 carrying the reply text or a fixed
 * failure string.
 */
package com.telmedex;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 线程:发送数据 
 */
class SendDataThread extends Thread {
	String host;
	int port;
	Handler mHandler;
	String addrGet;

	public SendDataThread(String host, int port, String addrGet,
			Handler mHandler) {
		super();
		this.host = host;
		this.port = port;
		this.addrGet = addrGet;
		this.mHandler = mHandler;
	}

	public String getData() {
		String result = "";
		String request = "";

		// The request ends with a blank line after Connection: close, so the server closes after
		// replying and the read loop sees -1.
		request = "GET " + addrGet + " HTTP/1.1\r\n";
		request += "Host: toy.weather.com.cn\r\n";
		request += "User-Agent: "
				+ "User-Agent: Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; Trident/4.0; QQDownload 687; .NET CLR 2.0.50727; .NET CLR 1.1.4322; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)"
				+ "\r\n";
		request += "Content-Type: text/xml; charset=utf-8\r\n";
		request += "Accept: */*\r\n";
		request += "Connection:   close\r\n\r\n";
		// 发送请求包
		Socket client = null;
		try {
			client = new Socket(host, port);
			client.setSoTimeout(30000); // 设置超时为30秒

			InputStream in = client.getInputStream();
			BufferedInputStream bufferdReader = new BufferedInputStream(in);
			OutputStream out = client.getOutputStream();
			BufferedOutputStream bufferWriter = new BufferedOutputStream(out);

			bufferWriter.write(request.getBytes());
			bufferWriter.flush();

			// ＝＝＝＝＝＝接收＝＝＝＝＝－－－－－－
			byte[] temp = new byte[512];
			// The whole reply, status line and headers included, collects here; a reply over
			// 358400 bytes makes arraycopy throw, and the catch turns that into "".
			byte[] buf = new byte[358400];
			int fileSize = 0;
			int num;
			while ((num = bufferdReader.read(temp)) != -1) {
				System.arraycopy(temp, 0, buf, fileSize, num);
				fileSize = fileSize + num;
			}
			if (fileSize > 0) {
				byte[] bufOK = new byte[fileSize];
				System.arraycopy(buf, 0, bufOK, 0, fileSize);
				result = new String(bufOK, "utf8");
			}
			Util.debug("result:" + result);
			// 关闭
			bufferdReader.close();
			in.close();
			client.close();
		} catch (Exception e) {
			Util.debug(e+"");
			// Any failure, including a 30-second read timeout, yields "", which run counts as a
			// failed attempt.
			return "";
		} finally {
			try { if (client != null) client.close(); } catch (Exception e) {}
		}
		return result;
	}
	/**
	 * 线程启动
	 */
	public void run() {
		String result = "";
		for(int i=0;i<4;i++){
		result = getData();
		// Replies of 50 characters or fewer are retried, e.g. a 40-character reply; the sleep also
		// runs after the fourth failed attempt.
		if(result.length() > 50){
			break;
		}
		try{
			sleep(1000);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		}
		//处理数据
		Message msg = new Message();
		msg.what = 1;
		if(result.length() > 50)
			msg.obj = result;
		else
			msg.obj="请求数据失败，错误信息";
		mHandler.sendMessage(msg);
	} 
}
