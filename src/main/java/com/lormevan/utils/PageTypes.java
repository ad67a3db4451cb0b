package com.lormevan.utils;

/**
 * Class handling possible page types available.
 */
public class PageTypes {
	
	/**
	 * Result type
	 */
	public static final String RESULT = "0"; 
	
	/**
	 * Detail type
	 */
	public static final String DETAIL = "1";
}
