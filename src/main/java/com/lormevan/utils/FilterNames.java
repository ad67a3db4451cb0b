/*
 * Maps a filter name to the request parameter names it controls. Range filters yield a from name
 * and a to name, and most others yield a single id name.
 */
package com.lormevan.utils;

import java.util.ArrayList;
import java.util.List;

public class FilterNames {

    /**
     * Values are the lowercase strings that the switch below matches exactly.
     */
    public static final String MAKE="make";
    public static final String MODEL="model";
    public static final String TRIM="trim";

    public static final String STATE="state";
    public static final String CITY="city";

    public static final String PRICE="price";
    public static final String YEAR="year";
    public static final String MILEAGE="mileage";
    public static final String BODYTYPE="bodytype";
    public static final String FUELTYPE="fueltype";
    public static final String COLOR="color";
    public static final String TRANSMISSION="transmission";
    public static final String POWER="power";

    /**
     * ZIPCODE has no case in getParamNamesByFilterName, so it yields an empty list.
     */
    public static final String ZIPCODE="zipcode";


    /**
     * Returns a new list on each call: "price" gives [priceFrom, priceTo], "make" gives [idMake],
     * and unknown names give an empty list. Matching is case-sensitive, and a null name makes the
     * String switch throw NullPointerException.
     */
    public static List<String> getParamNamesByFilterName(String filterName){
        List<String> params=new ArrayList<>();
        switch (filterName){
            case MAKE:
                params.add("idMake");
                break;
            case MODEL:
                params.add("idModel");
                break;
            case TRIM:
                params.add("idTrim");
                break;
            case STATE:
                params.add("idState");
                break;
            case CITY:
                params.add("idCity");
                break;
            case PRICE:
                params.add("priceFrom");
                params.add("priceTo");
                break;
            case YEAR:
                params.add("yearFrom");
                params.add("yearTo");
                break;
            case MILEAGE:
                params.add("mileageFrom");
                params.add("mileageTo");
                break;
            case BODYTYPE:
                params.add("idBodytype");
                break;
            case FUELTYPE:
                params.add("idFueltype");
                break;
            case COLOR:
                params.add("idColor");
                break;
            case TRANSMISSION:
                params.add("idTransmission");
                break;
            // Power maps to a single name, unlike the price, year and mileage ranges.
            case POWER:
                params.add("power");
                break;
            default:break;
        }
        return params;
    }
}
