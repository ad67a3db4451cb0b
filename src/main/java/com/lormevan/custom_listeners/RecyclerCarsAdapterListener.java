/*
 * Callback interface with one no-argument void method, onDataSetChange.
 */
package com.lormevan.custom_listeners;

public interface RecyclerCarsAdapterListener {

    public void onDataSetChange();

}
