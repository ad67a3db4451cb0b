/*
 * Wraps one CarAdTO with a Date, a language id and a currency id, and carries four boolean flags
 * that callers set after construction.
 */
package com.lormevan.data;

import java.io.Serializable;
import java.util.Date;

public class CarAdWrapperTO implements Serializable, RecyclerCarInterface {

    private CarAdTO car;
    private Date date;
    private String idLanguage;
    /**
     * Stored apart from car.getIdCurrency(); nothing here keeps the two equal.
     */
    private String idCurrency;

    /**
     * All four flags start false and are independent; nothing here stops several from being true
     * at once.
     */
    private boolean isBestPrice;
    private boolean isBestSave;
    private boolean isBestYear;
    private boolean isBestMileage;
    
    /**
     * Keeps the passed car and date references as given; idCurrency goes through its setter, which
     * only assigns.
     */
    public CarAdWrapperTO( CarAdTO car, Date date, String idLanguage, String idCurrency  ) {
        this.car = car;
        this.date = date;
        this.idLanguage = idLanguage;
        this.setIdCurrency(idCurrency);
    }

    /**
     * Returns the stored Date object itself, so changes a caller makes to it show up here.
     */
    public Date getDate() {
        return date;
    }

    public CarAdTO getCar() {
        return car;
    }

    public boolean isBestPrice() {
        return isBestPrice;
    }

    public void setBestPrice(boolean isBestPrice) {
        this.isBestPrice = isBestPrice;
    }

    public boolean isBestSave() {
        return isBestSave;
    }

    public void setBestSave(boolean isBestSave) {
        this.isBestSave = isBestSave;
    }

    public boolean isBestMileage() {
        return isBestMileage;
    }

    public void setBestMileage(boolean isBestMileage) {
        this.isBestMileage = isBestMileage;
    }

    public boolean isBestYear() {
        return isBestYear;
    }

    public void setBestYear(boolean isBestYear) {
        this.isBestYear = isBestYear;
    }

    public String getIdLanguage() {
        return idLanguage;
    }

    public void setIdLanguage(String idLanguage) {
        this.idLanguage = idLanguage;
    }
    public String getIdCurrency() {
        return idCurrency;
    }

    public void setIdCurrency(String idCurrency) {
        this.idCurrency = idCurrency;
    }
  
}
