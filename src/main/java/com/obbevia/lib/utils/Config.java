/*
 * Holds app-wide constants: a debug switch and two date format patterns.
 */
package com.obbevia.lib.utils;

public class Config 
{
	public static final boolean isDebug = true;
	
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String FB_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
}
