/*
 * Serializable holder of day and night weather, temperature and wind strings plus two dates, all
 * starting empty.
 */
package com.telmedex;

import java.io.Serializable;

public class Weather implements Serializable {

	String chinaDate = "";
	String date = "";
	String dayWeather = "";
	String dayTemperature = "";
	String dayWindOrient = "";
	String dayWindStrong = "";

	String nightWeather = "";
	String nightTemperature = "";
	String nightWindOrient = "";
	String nightWindStrong = "";

}
