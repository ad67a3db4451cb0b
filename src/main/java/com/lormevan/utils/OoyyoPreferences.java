package com.lormevan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Utility class to handle user's preferences, like for example the reference
 * currency, country and language.
 * It uses a shared preference file with mode <code>MODE_PRIVATE</code>.
 */
public class OoyyoPreferences {

	Context context;
	SharedPreferences settings;
	
	public OoyyoPreferences(Context context) {
		this.context = context;
		// Every instance opens the same private "oyoPrefs" file, so a value written through one
		// instance is seen by all. The keys used here equal ParamNames.COUNTRY, LANGUAGE and
		// CURRENCY.
		settings = context.getSharedPreferences("oyoPrefs", Context.MODE_PRIVATE);
	}
	
	public String getCountry() {
		// Returns null until setCountry or setAppCountryByLocale has run.
		return settings.getString("idCountry", null);
	}
	
	/**
	 * Save the user's reference country in the shared preference file.
	 * The parameter passed must be one of the supported country IDs as String.
	 */
	public void setCountry(String country_id) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("idCountry", country_id);
		// commit() writes to disk before returning, blocking the calling thread.
		editor.commit();
	}
	
	public String getLanguage() {
		return settings.getString("idLanguage", null);
	}
	
	/**
	 * Save the user's reference language in the shared preference file.
	 * The parameter passed must be one of the supported language IDs as String.
	 */
	public void setLanguage(String language_id) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("idLanguage",language_id);
		// Commit the edits!
		editor.commit();
	}
	/**
	 * Set the user's preferred language to match the current phone language. 
	 */
	public void setAppLanguageByLocale() {
		String sysLanguage = Locale.getDefault().getLanguage();
		String sysCountry = Locale.getDefault().getCountry();
		// Stored as the decimal string of the ID, so a pt_BR locale stores "36" and an unsupported
		// language stores "47".
		setLanguage("" + Language.getIDByRegion(sysLanguage, sysCountry));
	}

	/**
	 * Set the user's preferred country to match the network country,
	 * falling back to the country of the configured locale.
	 */
	public void setAppCountryByLocale() {		
		String sysCountry = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getNetworkCountryIso returns a lowercase code, or "" without a mobile network, which
			// falls back to the locale as a failure does.
			sysCountry = tm.getNetworkCountryIso().toUpperCase();
			if (sysCountry.isEmpty())
				sysCountry = context.getResources().getConfiguration().locale.getCountry();
		} catch (Exception e) {
			sysCountry = context.getResources().getConfiguration().locale.getCountry();
		}
		
		setCountry("" + Country.getIDByISO(sysCountry));

	}
	
	public String getCurrency() {
		return settings.getString("idCurrency", null);
	}
	
	/**
	 * Save the user's reference currency in the shared preference file.
	 * The parameter passed must be one of the supported currency IDs as String.
	 */
	public void setCurrency(String currency_id) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("idCurrency", currency_id);
		// Commit the edits!
		editor.commit();	
	}
	
	/**
	 * Set the default currency (ID 17). 
	 */
	public void setDefaultCurrency() {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("idCurrency", ParamDefaults.CURRENCY);
		// Commit the edits!
		editor.commit();
	}
	
    /**
     * Read the value of the given key.
     * @param key The key to be read
     * @return the value of the given key as int; 
     * -1 if there is no such key saved into ooyyo preferences 
     */
    public int getIntValue(String key) {        
        // The string setters store their IDs as Strings, so reading those keys here throws
        // ClassCastException. A stored -1 cannot be told apart from a missing key.
        return settings.getInt(key, -1);
    }
    
    /**
     * Save in the ooyyo preferences the given integer value with the given key.
     */
    public void putIntValue(String key, int value) {
        settings.edit().putInt(key, value).commit();        
    }
	
}
