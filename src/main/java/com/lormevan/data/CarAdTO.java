/*
 * Holds one car listing as flat fields, filled either through setters or by the JSON constructor.
 * The constructor reads a fixed set of keys, turns the text "null" into an empty string for
 * several descriptive fields and into -1 for mileage, and supplies defaults when the deal or
 * saving data is absent. getDisplayLocation and getTitle build display text from the stored
 * fields, and the rest are plain accessors. Every field is a String or a primitive, so Java
 * serialization covers the whole object.
 */
package com.lormevan.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CarAdTO implements Serializable, RecyclerCarInterface {

    private String record;
    private String make;
    private String idMake;
    private String model;
    private String idModel;
    private String trim;
    private String idCountry;
    private String idCurrency;
    private String country;
    private String city;
    private String state;
    private String fueltype;
    private String bodytype;
    private long price;
    private String displayPrice;
    private String displayConvertedPrice;
    private int year;
    private String displayMileage;
    /**
     * Set to -1 when the source mileage is the text "null"; otherwise it holds the parsed value.
     */
    private int mileage;
    private String transmission;
    private String color;
    private String power;
    private String displayPower;
    private String displayOptions;
    private String imageUrl;
    private String url;
    private int imgCnt;

    /**
     * Deal id; it is "0", with dealLabel "na", when the JSON deal entry is null or missing.
     */
    private String deal;
    private String dealLabel;

    private String savePercent;
    /**
     * Numeric companion of savePercent; it stays 0 when absent or when its text cannot be parsed.
     */
    private float savePercentFloat;
    
    /**
     * Leaves every String null and every number zero; getDisplayLocation needs country, state and
     * city set first, because it calls isEmpty on state and city.
     */
    public CarAdTO() {

    }

    /**
     * Each getString, getJSONObject and getInt call throws JSONException when its key is missing,
     * so every key read here is required except deal and savePercent, which are checked with
     * isNull first.
     */
    public CarAdTO(JSONObject json) throws JSONException {
        record              = json.getString("record");
        make                = json.getString("make");
        idMake              = json.getString("idMake");
        model               = json.getString("model");
        idModel             = json.getString("idModel");
        trim                = json.getString("trim");
        idCountry           = json.getString("idCountry");
        idCurrency          = json.getString("idCurrency");
        country             = json.getString("country");
        city                = json.getString("city");
        state               = json.getString("state");
        fueltype            = json.getString("fueltype");
        // equalsIgnoreCase maps "null" in any letter case to an empty string. The same rule covers
        // bodytype, transmission, color and displayPower, while trim, state, power and the other
        // text fields keep "null" as literal text.
        if( fueltype.equalsIgnoreCase("null") ){
            fueltype = "";
        }
        bodytype            = json.getString("bodytype");
        if( bodytype.equalsIgnoreCase("null") ){
            bodytype = "";
        }
        // Price arrives as text and is parsed, so "15900" becomes 15900; non-numeric text throws
        // an unchecked NumberFormatException that leaves the constructor uncaught.
        price               = Long.parseLong( json.getString("price") );

        displayPrice        = json.getString("displayPrice");
        displayConvertedPrice = json.getString("displayConvertedPrice");
        // Year follows the same rule as price: "2015" becomes 2015, and non-numeric text throws
        // NumberFormatException.
        year                = Integer.parseInt( json.getString("year") );
        displayMileage      = json.getString("displayMileage");

        String mileageStr = json.getString("mileage");
        // This comparison is case-sensitive: only lowercase "null" gives -1, and any other
        // non-numeric text makes parseInt throw NumberFormatException.
        if ( mileageStr.equals("null") ){
            mileage = -1;
        }
        else{
            mileage = Integer.parseInt( mileageStr );
        }
        
        transmission        = json.getString("transmission");

        if( transmission.equalsIgnoreCase("null") ){
            transmission = "";
        }
        color               = json.getString("color");

        if( color.equalsIgnoreCase("null") ){
            color = "";
        }
        power               = json.getString("power");
        displayPower        = json.getString("displayPower");

        if( displayPower.equalsIgnoreCase("null") ){
            displayPower = "";
        }
        displayOptions      = json.getString("displayOptions");

        // sub objects
        imageUrl            = json.getJSONObject("imgUrl").getString("url");
        url                 = json.getJSONObject("url").getString("url");
        imgCnt              = json.getInt("imgCnt");

        // isNull is true both for a missing key and for JSON null, so either case gets the
        // defaults; otherwise the deal object must carry idDeal and translation.
        if ( json.isNull("deal") ) {
            deal = "0";
            dealLabel = "na";
        }
        else {
            deal    = json.getJSONObject("deal").getString("idDeal");
            dealLabel   = json.getJSONObject("deal").getString("translation");
        }

        // Defaults are assigned before the check so they remain when savePercent is null or
        // parsing fails.
        savePercent = "";
        savePercentFloat = 0;
        if ( !json.isNull("savePercent") ) {
        	// savePercent is assigned before the float is parsed, so savePercent "12%" with
        	// savePercentFloat "abc" keeps the text "12%" while the float stays 0. A missing
        	// savePercentFloat key throws JSONException, which this catch does not handle.
        	try {
	        	savePercent = json.getString("savePercent");
	        	savePercentFloat = Float.parseFloat( json.getString("savePercentFloat") );
        	}
        	catch(NumberFormatException ex) {
        		// Do nothing
        	}
        }
        
    }

    /**
     * Joins country, state and city with ", ", skipping an empty state or city: country "France",
     * state "" and city "Lyon" give "France, Lyon". Country is always written first, even when it
     * is empty.
     */
    public String getDisplayLocation(){

        StringBuilder display = new StringBuilder();

        display.append( country );

        if ( !state.isEmpty()) {
            display.append( ", ").append( state );
        }

        if ( !city.isEmpty()) {
            display.append( ", ").append( city );
        }

        return display.toString();
    }

    /**
     * Joins year, make, model and trim with single spaces and no trimming, so year 2015, make
     * "Make", model "Model" and an empty trim give "2015 Make Model " with a trailing space.
     */
    public String getTitle(){
        return year + " " + make + " " + model + " " + trim;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String id) {
        this.record = id;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getTrim() {
        return trim;
    }

    public void setTrim(String trim) {
        this.trim = trim;
    }

    public String getCity() { return city; }

    public void setCity(String city) { this.city = city; }

    public String getState() { return state; }

    public void setState(String state) {
        this.state = state;
    }

    public String getFueltype() {
        return fueltype;
    }

    public void setFueltype(String fueltype) {
        this.fueltype = fueltype;
    }

    public String getBodytype() {
        return bodytype;
    }

    public void setBodytype(String bodytype) {
        this.bodytype = bodytype;
    }

    public String getDisplayPrice() {
        return displayPrice;
    }

    public void setDisplayPrice(String displayPrice) {
        this.displayPrice = displayPrice;
    }

    public String getDisplayConvertedPrice() {
        return displayConvertedPrice;
    }

    public void setDisplayConvertedPrice(String displayConvertedPrice) {
        this.displayConvertedPrice = displayConvertedPrice;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getDisplayMileage() {
        return displayMileage;
    }

    public void setDisplayMileage(String displayMileage) {
        this.displayMileage = displayMileage;
    }

    public String getTransmission() {
        return transmission;
    }

    public void setTransmission(String transmission) {
        this.transmission = transmission;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getDisplayPower() {
        return displayPower;
    }

    public void setDisplayPower(String displayPower) {
        this.displayPower = displayPower;
    }

    public String getDisplayOptions() {
        return displayOptions;
    }

    public void setDisplayOptions(String displayOptions) {
        this.displayOptions = displayOptions;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) { this.url = url; }

    public int getImgCnt() {
        return imgCnt;
    }

    public void setImgCnt(int imgCnt) { this.imgCnt = imgCnt; }

    public String getCountry() { return country; }

    public void setCountry(String country) { this.country = country; }

    public String getDeal() {
        return deal;
    }

    public String getDealLabel() {
        return dealLabel;
    }

    public void setDeal(String deal) {
        this.deal = deal;
    }

    public void setDealLabel(String dealLabel) {
        this.dealLabel = dealLabel;
    }

    public String getIdCountry() {
        return idCountry;
    }

    public void setIdCountry(String idCountry) {
        this.idCountry = idCountry;
    }

    public String getSavePercent() {
        return savePercent;
    }

    public void setSavePercent(String savePercent) {
        this.savePercent = savePercent;
    }

    /**
     * Zero both when no saving was given and when its text failed to parse.
     */
    public float getSavePercentFloat() {
        return savePercentFloat;
    }

    public void setSavePercentFloat(float savePercentFloat) {
        this.savePercentFloat = savePercentFloat;
    }

    public String getIdMake() {
        return idMake;
    }

    public void setIdMake(String idMake) {
        this.idMake = idMake;
    }

    public String getIdModel() {
        return idModel;
    }

    public void setIdModel(String idModel) {
        this.idModel = idModel;
    }

    public String getIdCurrency() {
        return idCurrency;
    }

    public void setIdCurrency(String idCurrency) {
        this.idCurrency = idCurrency;
    }

    public int getMileage() {
        return mileage;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }
}
