/*
 * Limits comparison entries to a fixed count and keeps a record-id map beside the list for quick
 * membership checks. load, remove and add each update the map together with the inherited list.
 */
package com.lormevan.utils;

import android.content.Context;

import com.lormevan.data.CarAdTO;
import com.lormevan.data.CarAdWrapperTO;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings("unchecked")
public class ComparedCars extends Feature {

    private Map<String, Boolean> checkMap = new HashMap<>();

    public ComparedCars() {
        super();
    }

    public ComparedCars(String key, int max) {
        super(key, max);

    }

    public Map<String, Boolean> getCheckMap() {
        return checkMap;
    }

    @Override
    public void load(Context context) {
        super.load(context);
        Iterator<CarAdWrapperTO> iterator=this.list.iterator();
        while (iterator.hasNext()){
            CarAdWrapperTO wrapped=iterator.next();
            this.checkMap.put(wrapped.getCar().getRecord(), true);
        }
    }

    @Override
    public void remove(String carId) {
        super.remove(carId);
        checkMap.remove(carId);
    }

    @Override
    public int add(CarAdTO carAdTO, String idLanguage, String idCurrency) {
        Date now = new Date();
        CarAdWrapperTO carAdWrapperTO = new CarAdWrapperTO(carAdTO, now, idLanguage, idCurrency);
        remove(carAdWrapperTO.getCar().getRecord());
        if(list.size()==max){
            return MSG_LIMIT_EXCEDED;
        }
        list.addFirst(carAdWrapperTO);
        checkMap.put(carAdTO.getRecord(), true);
        return MSG_ADD_OK;
    }
}
