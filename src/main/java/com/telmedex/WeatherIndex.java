/*
 * Serializable set of twenty named index strings, such as cold, ultraviolet, clothing and
 * umbrella, each starting empty so unset ones read as empty, not null.
 */
package com.telmedex;

import java.io.Serializable;

public class WeatherIndex implements Serializable {
	String astemizolIndex = "";
	String explodeIndex = "";
	String coldIndex = "";
	String ultravioletIndex = "";
	String clothesIndex = "";
	String comfortIndex = "";
	String makeupIndex = "";
	String hairIndex = "";
	String washCarIndex = "";

	String roadIndex = "";
	String trafficIndex = "";
	String tourIndex = "";
	String sportIndex = "";
	String morningExerciseIndex = "";
	String fishingIndex = "";
	String boatIndex = "";
	String appointmentIndex = "";
	String shoppingIndex = "";
	String shineIndex = "";
	String umbrellaIndex = "";

}
