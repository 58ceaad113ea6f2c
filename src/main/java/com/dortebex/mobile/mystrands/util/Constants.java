package com.dortebex.mobile.mystrands.util;

/**
 * A class to hold MyStrands-wide constants
 */
public class Constants {

	public static final String BASE_URI = "http://www.dortebex.com/";
	
	/**
	 * Private constructor keeps this constants holder from being instantiated.
	 */
	private Constants() {
	}
}
