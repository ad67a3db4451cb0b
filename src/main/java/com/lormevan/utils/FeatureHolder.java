/*
 * Owns the shared history, favorites and compared-cars lists with their limits and storage keys.
 * It relays add and remove events for favorites and compared cars to listeners registered under a
 * LISTENER_KEY. Callers change a list and then call the matching notify method themselves.
 * checkListsUniformity tells whether every entry in one list was saved under a given language and
 * currency, and GetFreshFHC fetches list data from ServiceConnector on a background thread.
 */
package com.lormevan.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.lormevan.connector.ServiceConnector;
import com.lormevan.connector.ServiceResponse;
import com.lormevan.data.CarAdWrapperTO;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FeatureHolder {

    /**
     * Passed as max to each list: history evicts entries past 10, while favorites and compared
     * cars refuse entries beyond 10 and 5.
     */
    public final static int HISTORY_COUNT = 10;
    public final static int FAVORITES_COUNT = 10;
    public final static int COMPARED_CARS_COUNT = 5;
    /**
     * These keys name both the storage entries and the listKey values that checkListsUniformity
     * recognises.
     */
    public final static String HISTORY_KEY = "history";
    public final static String FAVORITES_KEY = "favorites";
    public final static String COMPARE_KEY = "comparedCars";

    public static interface FeatureListener {
        void onAdded(int status);
        void onRemoved();
    }

    History history = new History(HISTORY_KEY, HISTORY_COUNT);
    Favorites favorites = new Favorites(FAVORITES_KEY, FAVORITES_COUNT);
    ComparedCars comparedCars = new ComparedCars(COMPARE_KEY, COMPARED_CARS_COUNT);

    /**
     * One listener per key: registering again under the same key replaces the earlier listener.
     */
    private Map<LISTENER_KEY, FeatureListener> favoritesListeners = new HashMap<LISTENER_KEY, FeatureListener>();
    private Map<LISTENER_KEY, FeatureListener> comparedCarsListeners = new HashMap<LISTENER_KEY, FeatureListener>();

    public void addFavoriteListener(LISTENER_KEY key, FeatureListener featureListener) {
        this.favoritesListeners.put(key, featureListener);
    }

    public void addComparedCarListener(LISTENER_KEY key, FeatureListener featureListener) {
        this.comparedCarsListeners.put(key, featureListener);
    }


    public void removeFavoriteListener(LISTENER_KEY key) {
        this.favoritesListeners.remove(key);
    }

    public void removeComparedCarListener(LISTENER_KEY key) {
        this.comparedCarsListeners.remove(key);
    }

    public void notifyFavoriteAdded(int status) {
        // HashMap iteration order is unspecified, so listeners must not rely on being called in a
        // given order.
        for (Map.Entry<LISTENER_KEY, FeatureListener> entry : favoritesListeners.entrySet()) {
            FeatureListener featureListener = entry.getValue();
            featureListener.onAdded(status);
        }
    }

    public void notifyComparedCarAdded(int status) {
        for (Map.Entry<LISTENER_KEY, FeatureListener> entry : comparedCarsListeners.entrySet()) {
            FeatureListener featureListener = entry.getValue();
            featureListener.onAdded(status);
        }
    }

    public void notifyFavoriteRemoved() {
        for (Map.Entry<LISTENER_KEY, FeatureListener> entry : favoritesListeners.entrySet()) {
            FeatureListener featureListener = entry.getValue();
            featureListener.onRemoved();
        }
    }

    public void notifyComparedCarRemoved() {
        for (Map.Entry<LISTENER_KEY, FeatureListener> entry : comparedCarsListeners.entrySet()) {
            FeatureListener featureListener = entry.getValue();
            featureListener.onRemoved();
        }
    }

    /**
     * Created lazily with double-checked locking on this volatile field.
     */
    private static volatile FeatureHolder INSTANCE;

    private FeatureHolder() {
    }

    /**
     * Identifies a registrant in the listener maps, so each value holds at most one listener per
     * map.
     */
    public enum LISTENER_KEY {
        RESULT,
        DETAIL,
        HISTORY,
        FAVORITES,
        COMPARE
    }

    public static FeatureHolder getInstance() {
        if (INSTANCE == null) {
            synchronized (FeatureHolder.class) {
                if (INSTANCE == null) {
                    INSTANCE = new FeatureHolder();
                }
            }
        }
        return INSTANCE;
    }


    public History getHistory() {
        return history;
    }

    public Favorites getFavorites() {
        return favorites;
    }

    public ComparedCars getComparedCars() {
        return comparedCars;
    }

    /**
     * Only writes empty lists to storage; the in-memory lists and check maps keep their entries.
     */
    public void clearAll(Context context) {
        history.clear(context);
        favorites.clear(context);
        comparedCars.clear(context);
    }

    public boolean checkListsUniformity(String listKey,String idLanguage,String idCurrency){
        LinkedList<CarAdWrapperTO> list=null;
        // Any key other than the three constants checks the history list.
        switch(listKey){
            case HISTORY_KEY:
                list=this.history.getList();
                break;
            case FAVORITES_KEY:
                list=this.favorites.getList();
                break;
            case COMPARE_KEY:
                list=this.comparedCars.getList();
                break;
            default:
                list=this.history.getList();
                break;
        }
        // An empty list passes. An entry saved under language "1" fails a check for language "2"
        // even when the currency matches. A stored entry with a null language id throws
        // NullPointerException.
        for(CarAdWrapperTO wrapped :list){
            if(!wrapped.getIdLanguage().equals(idLanguage) ||
               !wrapped.getIdCurrency().equals(idCurrency)){
                return false;
            }
        }
        return true;
    }


    /**
     * Params must be, in getFHC's order: the feature lists map, language id, country id, currency
     * id. A wrong type throws ClassCastException on the background thread.
     */
    public static abstract class GetFreshFHC extends AsyncTask<Object, Integer, ServiceResponse<Map<String, List<CarAdWrapperTO>>>> {
        @Override
        protected ServiceResponse<Map<String, List<CarAdWrapperTO>>> doInBackground(Object... params) {
            Map<String, List<CarAdWrapperTO>> fhcParams=(Map<String, List<CarAdWrapperTO>>) params[0];
            String idLanguage=(String) params[1];
            String idCountry=(String) params[2];
            String idCurrency=(String) params[3];
            return ServiceConnector.getInstance().getFHC(fhcParams,idLanguage,idCountry,idCurrency);
        }

        @Override
        protected void onPostExecute(ServiceResponse<Map<String, List<CarAdWrapperTO>>> response){
            if(response.isSuccess()){
                callback(response);
            }else{
                if(response.getSignal()==503){
                    doOnServiceUnavailable();
                }
            }
        }

        /**
         * Subclasses supply both hooks, and callback receives only successful responses.
         */
        public abstract void callback(ServiceResponse<Map<String, List<CarAdWrapperTO>>> response);
        public abstract void doOnServiceUnavailable();
    }
}
