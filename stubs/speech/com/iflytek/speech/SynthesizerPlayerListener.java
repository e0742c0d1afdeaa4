/*
 * Stand-in for the speech SDK's playback callbacks (see SynthesizerPlayer): the six that the app
 * implements. The platform engine reports only the start and the end of a text.
 */
package com.iflytek.speech;

public interface SynthesizerPlayerListener {
	void onBufferPercent(int percent, int beginPos, int endPos);

	void onEnd(SpeechError error);

	void onPlayBegin();

	void onPlayPaused();

	void onPlayPercent(int percent, int beginPos, int endPos);

	void onPlayResumed();
}
