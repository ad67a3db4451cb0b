/*
 * Holds one shared map of request parameters, built either from stored preferences or from a
 * caller's map. initParams reads country, language and currency from the preferences, writes
 * defaults back when they are missing, and adds four fixed entries. setParams copies a given map
 * and forces the same fixed entries.
 */
package com.lormevan.utils;

import java.util.HashMap;
import java.util.Map;

public class AppParams {

    private static volatile AppParams INSTANCE;

    private AppParams() {
    }

    public static AppParams getInstance() {
        if (INSTANCE == null) {
            synchronized (AppParams.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AppParams();
                }
            }
        }
        return INSTANCE;
    }

    private Map<String, String> params = new HashMap<>();

    public void initParams(OoyyoPreferences preferences) {
        // Starts a new map on each call, so keys left by an earlier setParams call are dropped.
        params = new HashMap<>();
        String countryIdValue = preferences.getCountry();
        String languageIdValue;
        String currencyIdValue;

        params.put("qsType", "advanced");
        params.put("isNew", ParamDefaults.IS_NEW);
        params.put("idDomain", ParamDefaults.DOMAIN);
        params.put("mobile", ParamDefaults.IS_MOBILE);

        //Fall back to Germany when the stored country is missing or inactive
        if (countryIdValue == null) {
            countryIdValue = String.valueOf(Country.GERMANY_ID);
            preferences.setCountry(countryIdValue);
        } else if (!Country.isCountryActive(Integer.parseInt(countryIdValue))){
            countryIdValue = String.valueOf(Country.GERMANY_ID);
            preferences.setCountry(countryIdValue);
        }

        languageIdValue = preferences.getLanguage();

        if (languageIdValue == null) {
            languageIdValue = ParamDefaults.LANGUAGE;
            preferences.setLanguage(languageIdValue);
        }

        currencyIdValue = preferences.getCurrency();

        if (currencyIdValue == null) {
            currencyIdValue = ParamDefaults.CURRENCY;
            preferences.setCurrency(currencyIdValue);
        }

        params.put("idCountry", countryIdValue);
        params.put("idLanguage", languageIdValue);
        params.put("idCurrency", currencyIdValue);
    }

    public void setParams(Map<String, String> params) {
        // The copy keeps later changes to the caller's map out of this state, and the four puts
        // then override any values it carried for those keys.
        this.params = new HashMap(params);
        this.params.put("qsType", "advanced");
        this.params.put("isNew", ParamDefaults.IS_NEW);
        this.params.put("idDomain", ParamDefaults.DOMAIN);
        this.params.put("mobile", ParamDefaults.IS_MOBILE);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void refreshParamsIfNull(OoyyoPreferences preferences) {
        if (params == null || params.size() == 0) {
            initParams(preferences);
        }
    }

}
