/*
 * Starts MyService each time this receiver gets a broadcast, first setting the static
 * MyService.started flag to true.
 */
package com.telmedex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyReceiverWeather extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d("myself22","MyReceiverWeather1...........");
		Intent tmpIntent = new Intent(context, MyService.class);
		MyService.started=true;
		tmpIntent.setFlags(  Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(tmpIntent);
		Log.d("myself22","MyReceiverWeather2...........");
		
	}
}
