/*
 * Keeps a newest-first list of wrapped car ads, capped at max, and persists it under key through
 * InternalStorage. add and remove change the in-memory list only. save, load and clear work on
 * storage, so edits stay in memory until save is called.
 */
package com.lormevan.utils;

import android.content.Context;

import com.lormevan.data.CarAdTO;
import com.lormevan.data.CarAdWrapperTO;

import java.io.IOException;
import java.io.InvalidClassException;
import java.util.Date;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("unchecked")
public class Feature {

    public static final int MSG_ADD_OK = 1;
    public static final int MSG_LIMIT_EXCEDED = 2;

    protected LinkedList list;
    protected String key;
    protected int max;

    public Feature() {
        list = new LinkedList<>();
    }

    public Feature(String key, int max) {
        this.key = key;
        this.max = max;
        list = new LinkedList<>();
    }

    public LinkedList getList() {
        return list;
    }

    /**
     * Drops any entry with the same record, then evicts the oldest when full: with max 10 and ten
     * entries, a new ad pushes out the last one.
     */
    public int add(CarAdTO carAdTO, String idLanguage, String idCurrency) {
        Date now = new Date();
        CarAdWrapperTO carAdWrapperTO = new CarAdWrapperTO(carAdTO, now, idLanguage, idCurrency);
        remove(carAdWrapperTO.getCar().getRecord());
        if (list.size() == max) {
            list.removeLast();
        }
        list.addFirst(carAdWrapperTO);
        return MSG_ADD_OK;
    }

    public void remove(String carId) {
        for (CarAdWrapperTO carAdWrapped : (LinkedList<CarAdWrapperTO>) list) {
            if (carAdWrapped.getCar().getRecord().equalsIgnoreCase(carId)) {
                // The break leaves the loop right after the removal, since iterating on over the
                // modified LinkedList would throw ConcurrentModificationException.
                list.remove(carAdWrapped);
                break;
            }
        }
    }

    public void load(Context context) {
        try {
            list = (LinkedList) InternalStorage.readObject(context, key);
        } catch (InvalidClassException ice) {
            clear(context);
        } catch (Exception ex) {
        }
    }

    public void save(Context context) {
        try {
            InternalStorage.writeObject(context, key, list);
        } catch (IOException ex) {
            Logger.getLogger(Feature.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void clear(Context context) {
        try {
            InternalStorage.writeObject(context, key, new LinkedList<>());
        } catch (IOException ex) {
        }
    }

}
