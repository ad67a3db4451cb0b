/*
 * Holds the string default for each request parameter, named to match ParamNames, such as MAKE
 * "any" for idMake and LANGUAGE "47" for idLanguage.
 */
package com.lormevan.utils;

/**
 * Class handling default Parameter Values
 */
public class ParamDefaults {
	// Sorting Defaults
	public static final String DISTANCE_ASC = "0";
	/**
	 * Each sort field uses the same two strings, "0" ascending and "1" descending, so a direction
	 * only has meaning next to the matching SORT_ name in ParamNames; these are not the
	 * SortConstants integers.
	 */
	public static final String DISTANCE_DESC = "1";
	public static final String MILEAGE_ASC = "0";
	public static final String MILEAGE_DESC = "1";
	public static final String PRICE_ASC = "0";
	public static final String PRICE_DESC = "1";
	public static final String YEAR_ASC = "0";
	public static final String YEAR_DESC = "1";
	public static final String DEAL_ASC = "0";
	public static final String DEAL_DESC = "1";
	
	// Request Parameters
	public static final String IS_MOBILE = "1";
	public static final String PAGE_TYPE = "11";
	public static final String QS_TYPE = "advanced";
	
	// Domain and Locale
	public static final String DOMAIN = "1";
	public static final String COUNTRY = "10";
	/**
	 * "47" is Language.ENGLISH_ID, and "17" is the currency that
	 * OoyyoPreferences.setDefaultCurrency stores.
	 */
	public static final String LANGUAGE = "47";
	public static final String CURRENCY = "17";
	
	// Search Result
	public static final String RESULT_PER_PAGE = "20";
	public static final String IS_NEW = "0"; //search only for used cars
	public static final String PAGE = "1";
	public static final String RADIUS = "30";
	
	// Car Specification
	public static final String ZIPCODE = "any";	
	/**
	 * "any" is the unset value for every car filter, ranges included.
	 */
	public static final String MAKE = "any";
	public static final String MODEL = "any";
	public static final String TRIM = "any";
	public static final String BODYTYPE = "any";
	public static final String FUELTYPE = "any";
	public static final String PRICE_FROM = "any";
	public static final String PRICE_TO = "any";	
	public static final String YEAR_FROM = "any";
	public static final String YEAR_TO = "any";
	public static final String MILEAGE_FROM = "any";
	public static final String MILEAGE_TO = "any";
	public static final String COLOR = "any";
	public static final String TRANSMISSION = "any";
}
