/*
 * Shows the text passed in the "content" extra, with three buttons. One closes the screen and one
 * opens an SMS composer with the text prefilled. The third posts the text as message what 2 to the
 * static fromHandle for reading aloud, unless the "voiceOnOff" preference is "0".
 */
package com.telmedex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class HelpPage extends Activity{

	/**
	 * This screen never assigns it, so the read button only works once other code has set it;
	 * while null, the press is only logged.
	 */
	public static Handler fromHandle;
	String content="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_start);
		LinearLayout linearlayout = (LinearLayout) this
				.findViewById(R.id.helpContentView);
		LayoutInflater inflater=getLayoutInflater();
		View view0 = inflater.inflate(R.layout.help_main, null);
		linearlayout.addView(view0);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle !=null){
			// Without extras, content stays "" and an empty text is shown and shared.
			content = bundle.getString("content");	
		}

		TextView tv=(TextView)findViewById(R.id.help_text_view);
		tv.setText(content);
		
		//返回到主界面
		Button nextButton=(Button)findViewById(R.id.help_return);
		nextButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});				
	
		//通过短信发送内容
		Button sendButton=(Button)findViewById(R.id.send_button);
		sendButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				try {
					// "smsto:" names no recipient, so the user picks one in the messaging app.
					Uri uri = Uri.parse("smsto:");
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					it.putExtra("sms_body", content);
					HelpPage.this.startActivity(it);
					
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				
			}
		});		
	
		//朗读一遍说明文字
		Button readButton=(Button)findViewById(R.id.read_button);
		readButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String voiceOnOff=Util.getPreferences(HelpPage.this, "voiceOnOff");
				// A missing preference counts as "1", so reading aloud is on by default.
				if (voiceOnOff==null)
					voiceOnOff="1";
				if (voiceOnOff.equals("0"))
				{
					Toast.makeText(HelpPage.this, "您在本软件的播报设定里面关闭了声音播放，若您要播放声音，请打开此开关",Toast.LENGTH_LONG).show();					
				}
				else
				{ 
					Message message= new Message();
					message.what=2;
					message.obj=content;
					if (fromHandle!=null)
						fromHandle.sendMessage(message);
					else
						Log.d("myself22","fromHandle is null ");
				}
			}
		});		

		
	}

}
