/*
 * Serializable pair of a key-ordered TreeMap and one WeatherIndex.
 */
package com.telmedex;

import java.io.Serializable;
import java.util.TreeMap;

public class WeatherAll implements Serializable {

	public TreeMap weatherMap;
	public WeatherIndex weatherIndex;
}
