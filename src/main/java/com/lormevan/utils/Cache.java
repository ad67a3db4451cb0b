/*
 * Keeps lookup data in one lazily created, process-wide instance: countries per language, plus
 * currencies, languages, an initial query state and a zipcode check map. Getters return the stored
 * objects themselves. Every field except the initial query state stays null until its setter runs.
 */
package com.lormevan.utils;

import com.lormevan.data.GenericTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cache {

    private static volatile Cache instance;
    /**
     * Keyed by the language passed to setCountriesByLang, and null until the first such call.
     */
    private Map<String, List<GenericTO>> countries;
    private List<GenericTO> currencies;
    private List<GenericTO> languages;

    private Map<String, Object> initialQSState=new HashMap<>();
    private Map<String,Boolean> zipcodeCheckMap;


    private Cache() {

    }

    /**
     * The volatile field and the second null check inside the lock keep two threads from creating
     * separate instances.
     */
    public static Cache getInstance() {
        if (instance == null) {
            synchronized (Cache.class) {
                if (instance == null) {
                    instance = new Cache();
                }
            }
        }
        return instance;
    }

    public Map<String, List<GenericTO>> getCountries() {
        return countries;
    }

    public void setCountriesByLang(String lang, List<GenericTO> countries) {
        // Creates the map on first use, and a second call with the same language replaces that
        // language's list.
        if(this.countries==null){
            this.countries=new HashMap<>();
        }
        this.countries.put(lang, countries);
    }

    public List<GenericTO> getCurrencies() {
        return currencies;
    }

    public void setCurrencies(List<GenericTO> currencies) {
        this.currencies = currencies;
    }

    public List<GenericTO> getLanguages() {
        return languages;
    }

    public void setLanguages(List<GenericTO> languages) {
        this.languages = languages;
    }

    public Map<String, Object> getInitialQSState() {
        return initialQSState;
    }

    public void setInitialQSState(Map<String, Object> initialQSState) {
        this.initialQSState = initialQSState;
    }

    public Map<String, Boolean> getZipcodeCheckMap() {
        return zipcodeCheckMap;
    }

    public void setZipcodeCheckMap(Map<String, Boolean> zipcodeCheckMap) {
        this.zipcodeCheckMap = zipcodeCheckMap;
    }
}
