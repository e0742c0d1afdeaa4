/*
 * Stand-in for the speech SDK's error (see SynthesizerPlayer): onEnd gets one when the platform
 * engine fails to speak a text, and null when the text was spoken.
 */
package com.iflytek.speech;

public class SpeechError {
}
