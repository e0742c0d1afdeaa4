/*
 * Stand-in for the speech SDK's synthesizer, which no registry serves. It is not the SDK: it hands the
 * text to the platform's android.speech.tts.TextToSpeech, so what the app speaks is heard on a device
 * and can be read back under Robolectric. The app id in the parameters is not needed and not read.
 */
package com.iflytek.speech;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

public class SynthesizerPlayer {
	private final TextToSpeech tts;
	private SynthesizerPlayerListener listener;
	/** Text asked for before the engine was bound; it is spoken once the engine is ready. */
	private String pending;

	private SynthesizerPlayer(Context context) {
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS && pending != null) {
					playText(pending, null, listener);
				}
			}
		});
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			public void onStart(String utteranceId) {
				if (listener != null) listener.onPlayBegin();
			}

			public void onDone(String utteranceId) {
				if (listener != null) listener.onEnd(null);
			}

			public void onError(String utteranceId) {
				if (listener != null) listener.onEnd(new SpeechError());
			}
		});
	}

	public static SynthesizerPlayer createSynthesizerPlayer(Context context, String params) {
		return new SynthesizerPlayer(context);
	}

	/** Replaces whatever is being spoken with text. */
	public void playText(String text, String params, SynthesizerPlayerListener listener) {
		this.listener = listener;
		boolean spoken = tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "text") == TextToSpeech.SUCCESS;
		pending = spoken ? null : text;
	}

	/** The platform engine cannot pause, so the current text stops. */
	public void pause() {
		tts.stop();
	}

	public void cancel() {
		pending = null;
		tts.stop();
	}
}
