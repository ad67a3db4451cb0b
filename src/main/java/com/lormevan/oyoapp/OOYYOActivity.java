/*
 * Base activity for the app's screens. onCreate opens the preferences, stores a default currency
 * and a locale language when none is saved, applies that language to the context, and then runs
 * handleDeepLinking. handleDeepLinking fills the shared AppParams either from a decoded deep-link
 * code or from the preferences. The class also wires the navigation drawer to the show methods
 * that subclasses may override, and it builds ad requests. Its feature listeners update the
 * favorites and compare banners and toasts through FeatureHolder. The screens shown here call
 * onContentViewSet after setContentView and pair setFeatureListeners in onResume with
 * unsetFeatureListeners in onPause.
 */
package com.lormevan.oyoapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.lormevan.connector.ServiceConnector;
import com.lormevan.connector.ServiceResponse;
import com.lormevan.utils.AppParams;
import com.lormevan.utils.Country;
import com.lormevan.utils.Feature;
import com.lormevan.utils.FeatureHolder;
import com.lormevan.utils.FeatureHolder.FeatureListener;
import com.lormevan.utils.FeatureHolder.LISTENER_KEY;
import com.lormevan.utils.Language;
import com.lormevan.utils.OoyyoPreferences;
import com.lormevan.utils.PageTypes;
import com.lormevan.utils.Utils;

import java.util.Calendar;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class OOYYOActivity extends AppCompatActivity {
	/**
	 * Exposed through the getter and setter; onPause dismisses it if it is showing.
	 */
	protected AlertDialog connAlertDialog;
	protected OoyyoPreferences oyoPrefs;

	public AlertDialog getConnAlertDialog() {
		return connAlertDialog;
	}

	public void setConnAlertDialog(AlertDialog connAlertDialog) {
		this.connAlertDialog = connAlertDialog;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("Custom", "OOYYOActivity:onResume()");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		oyoPrefs = new OoyyoPreferences(getApplicationContext());
		if (oyoPrefs.getCurrency() == null)
			oyoPrefs.setDefaultCurrency();
		if (oyoPrefs.getLanguage() == null)
			oyoPrefs.setAppLanguageByLocale();
		// The stored language is parsed as a decimal id, so a non-numeric value would throw
		// NumberFormatException here.
		String lang = Language.getNameByID(Integer.parseInt(oyoPrefs.getLanguage()));
		Utils.setActivityLanguage(getBaseContext(), lang);
		Log.d("Custom", "OOYYOActivity:onCreate()");
		// Runs last, because it reads and writes the preferences prepared above.
		handleDeepLinking();
	}

	/**
	 * Does nothing on layouts without appFooter; otherwise it replaces the hard-coded year text in
	 * the footer string with the current year.
	 */
	protected void onContentViewSet() {
            TextView footer = (TextView)findViewById(R.id.appFooter);
            if (footer!=null) {
                footer.setText (getResources().getString(R.string._footer_info).replace("2018", String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));                
            }            
	}

	protected void handleDeepLinking() {
		//handle deep linking
		Uri data = getIntent().getData();
		Log.d("Custom", "OOYYOActivity:handleDeepLinking()");
		Log.d("Custom", "DATA: "+ (data!=null));
		Log.d("Custom", "Current thread: "+Thread.currentThread().getId());
		Log.d("Custom", "Main thread: "+Looper.getMainLooper().getThread().getId());
		// Only links to the app's own host take the decoding path; launches without link data, or
		// with another host, fall through to the preference-based parameters.
		if (data != null && data.getHost().equals("www.carsearch.example")) {
			String link = data.toString();
			// Captures the run of uppercase hex digits after "c="; for example, a link containing
			// "c=AB12" yields "AB12", and a lowercase letter ends the match.
			String patternStr = "c=([0-9A-F]+)";
			Pattern pattern = Pattern.compile(patternStr);
			Matcher matcher = pattern.matcher(link);
			boolean matchFound = matcher.find();
			if (matchFound) {
				String codeStr = matcher.group(1);
				if (!codeStr.isEmpty()) {
					ServiceResponse response = ServiceConnector.getInstance().decode(codeStr);
					Log.d("Custom", "Code decoded: "+response.isSuccess());
					if (response.isSuccess()){
						Map params = (Map) response.getData();
						// idCountry from the decoded map must be a numeric string; an inactive
						// country discards the link and rebuilds the parameters from the
						// preferences.
						if (Country.isCountryActive(Integer.parseInt((String) params.get("idCountry")))) {
							oyoPrefs.setCountry((String) params.get("idCountry"));
							// Currency and language always come from the user's preferences, not
							// from the link.
							params.put("idCurrency", oyoPrefs.getCurrency());
							params.put("idLanguage", oyoPrefs.getLanguage());

							if (((String) params.get("idPageType")).equals(PageTypes.RESULT))	{
								deepLinkResult = true;
							}
							else if (((String) params.get("idPageType")).equals(PageTypes.DETAIL))	{
								// The record id is the last path segment up to its first dot; for
								// example, a link ending in "/12345.html" gives "12345".
								String[] parts = link.split("/");
								String lastPart = parts[parts.length-1];
								String idRecord = lastPart.split("\\.")[0];
								params.put("idRecord", idRecord);
								deepLinkDetail = true;
							}
							// The decoded map, extended above, becomes the app-wide parameter set.
							AppParams.getInstance().setParams(params);
						}
						else
							AppParams.getInstance().initParams(oyoPrefs);
					}
				}
			}
		}
		else {
			// fall back to the locale country if none is stored
			if (oyoPrefs.getCountry() == null)
				oyoPrefs.setAppCountryByLocale();

			// The country fallback above runs before the preferences are handed to
			// refreshParamsIfNull.
			AppParams.getInstance().refreshParamsIfNull(oyoPrefs);
		}
		// Recognizing either kind of deep link turns initParams from its initial true to false.
		if (deepLinkResult || deepLinkDetail)
			initParams = false;
	}
    
	protected void showFavorites() {
            // Each of these navigation helpers starts its target screen from the application
            // context; subclasses override them to change or suppress the jump.
            Intent intent = new Intent(getApplicationContext(), FavoritesActivity.class);
            startActivity(intent);
	}

	protected void showHistory() {
            Intent intent = new Intent(getApplicationContext(), HistoryActivity.class);
            startActivity(intent);
	}

	protected void showCompare() {
            Intent intent = new Intent(getApplicationContext(), CompareActivity.class);
            startActivity(intent);
	}
	
	/**
	 * Every concrete screen must decide what the drawer's Search item does.
	 */
	protected abstract void showSearch();
	
	/**
	 * Empty by default, so the drawer's feedback and settings items do nothing unless a subclass
	 * overrides these.
	 */
	protected void showFeedbackDialog() {
		
	}
	
	protected void showSettings() {
		
	}	
	
	/**
	 * The listener returns true for every item, so every selection is consumed. Info and feedback
	 * leave the drawer open; search, favorites, history, compare and settings close it after their
	 * action.
	 */
	public void initNavigationDrawer (NavigationView navigationView, final DrawerLayout drawerLayout, Toolbar toolbar) {
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        switch (menuItem.getItemId())
                        {
                            case R.id.info:
                                // Opens an external web page through ACTION_VIEW rather than an
                                // in-app screen.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.carsearch.example/c=CDA31D7114F5854F111BFE6F9D671453/#about"));
                                startActivity(browserIntent);
                                break;
                            case R.id.feedback:
                                showFeedbackDialog();
                                break;
                            case R.id.search:
                                showSearch();
                                drawerLayout.closeDrawers();
                                break;
                            case R.id.favorites:
                                showFavorites();
                                drawerLayout.closeDrawers();
                                break;
                            case R.id.history:
                                showHistory();
                                drawerLayout.closeDrawers();
                                break;
                            case R.id.compare:
                                showCompare();
                                drawerLayout.closeDrawers();
                                break;
                            case R.id.settings:
                                showSettings();
                                drawerLayout.closeDrawers();
                                break;
                            default:
                                break;
                        }
                            return true;
                    }
            });

            TextView tv = (TextView) navigationView.getHeaderView(0).findViewById(R.id.version);
            // The version label in the drawer header is a fixed string set here, not read from the
            // package.
            tv.setText("1.9.60");
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0) {
                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                }
            };

            // addDrawerListener lets the toggle follow drawer slides, and syncState makes the
            // toolbar icon match the drawer's current open or closed state.
            drawerLayout.addDrawerListener(toggle);
            toggle.syncState();
	}
	
	@Override
	protected void onPause() {
		// Dismissed before super.onPause so a connection dialog is not left showing over a screen
		// that is going away.
		if(connAlertDialog != null && connAlertDialog.isShowing()){
			connAlertDialog.dismiss();
		}		
		super.onPause();
	}
	
	public void addEmptyListFooter(ListView lv){
		// Passing lv with attachToRoot false gives the footer the list's layout params without
		// attaching it; addFooterView then adds it.
		RelativeLayout footer = (RelativeLayout) getLayoutInflater().inflate(R.layout.list_footer_empty, lv, false);
		lv.addFooterView(footer);
	}
	
	/**Loads a new AdMob interstitial ad**/
	public void requestNewInterstitial(InterstitialAd iad){
		// Uses the same two test devices as the banner request in ImagesGridActivity.
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("3451D2813694FBDA0CB13447D48CA168").build();
		iad.loadAd(adRequest);
	}

	/**
	 * These four take a View parameter, the signature a layout onClick attribute requires.
	 */
	public void closeFavoritesMsg (View view) {
		findViewById(R.id.favoritesMsg).setVisibility(View.GONE);
	}

	public void closeComparedCarsMsg (View view) {
		findViewById(R.id.comparedCarsMsg).setVisibility(View.GONE);		
	}

	public void openFavorites (View view) {
		showFavorites();
	}

	public void openComparedCars (View view) {
		showCompare();		
	}
	
        /**
         * Created on first use and then reused; each call only swaps its view, so repeated
         * messages go through one Toast object.
         */
        Toast fToast;
        
        public void showFeatureToast(String feature) {
            // Inflate the Layout
            LayoutInflater inflater = getLayoutInflater();

            View layout = inflater.inflate(R.layout.feature_toast_layout,
                          (ViewGroup) findViewById(R.id.feature_toast_holder));

            TextView text = (TextView) layout.findViewById(R.id.text);
            text.setText(feature);
            
            if (fToast == null) {
                fToast = new Toast(getApplicationContext());
                fToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                fToast.setDuration(Toast.LENGTH_SHORT);
            }
            fToast.setView(layout);
            fToast.show();
        }

	/**
	 * MSG_ADD_OK shows "+1". Any other status shows the limit message with {COUNT} set to 10.
	 * Exceptions are swallowed, so a screen without favMsgText leaves the UI unchanged.
	 */
	public void setFavoriteListeners (LISTENER_KEY listenerKey) {

            FeatureListener favListener = new FeatureListener () {
				@Override
                public void onAdded(int status) {
                	try {
                        String msg;

                        if (status == Feature.MSG_ADD_OK)
                                msg = getResources().getString(R.string.favorites) + " +1";
                        else
                                msg = getResources().getString(R.string._favorites_limit).replace("{COUNT}", String.valueOf(FeatureHolder.FAVORITES_COUNT));

                        // The banner shows the favorites label with the list size after the
                        // change, for example "(4)".
                        TextView txt = (TextView) findViewById(R.id.favMsgText);
                        String strfavMsgText = OOYYOActivity.this.getText(R.string.favorites).toString(); 
                        txt.setText(strfavMsgText + " (" + FeatureHolder.getInstance().getFavorites().getList().size() + ")");
                        findViewById(R.id.favoritesMsg).setVisibility(View.VISIBLE);

                        showFeatureToast(msg);
                	} catch (Exception e) {
                	}
                }
				@Override
                public void onRemoved() {
	            	try {
	                    TextView txt = (TextView) findViewById(R.id.favMsgText);
                        String strMsg = OOYYOActivity.this.getText(R.string.favorites).toString(); 
                        txt.setText(strMsg + " (" + FeatureHolder.getInstance().getFavorites().getList().size() + ")");

                        String msg = getResources().getString(R.string.favorites) + " -1";
                        showFeatureToast(msg);
	            	} catch (Exception e) {
	            	}
                }
            };

            FeatureHolder.getInstance().addFavoriteListener(listenerKey, favListener);
	}


	/**
	 * Mirrors setFavoriteListeners for compared cars, using the compare views and
	 * COMPARED_CARS_COUNT for the limit message; errors are swallowed the same way.
	 */
	public void setComparedCarsListeners (LISTENER_KEY listenerKey){

            FeatureListener compListener = new FeatureListener () {
				@Override
                public void onAdded(int status) {
	            	try {
                        String msg;

                        if (status == Feature.MSG_ADD_OK)
                                msg = getResources().getString(R.string.compare) + " +1";
                        else
                                msg = getResources().getString(R.string._compare_limit).replace("{COUNT}", String.valueOf(FeatureHolder.COMPARED_CARS_COUNT));

                        TextView txt = (TextView) findViewById(R.id.compMsgText);
                        String strMsg = OOYYOActivity.this.getText(R.string.compare).toString(); 
                        txt.setText(strMsg + " (" + FeatureHolder.getInstance().getComparedCars().getList().size() + ")");
                        findViewById(R.id.comparedCarsMsg).setVisibility(View.VISIBLE);

                        showFeatureToast(msg);
	            	} catch (Exception e) {
	            	}
                }
			    
			    @Override
                public void onRemoved() {
	            	try {
                        TextView txt = (TextView) findViewById(R.id.compMsgText);
                        String strMsg = OOYYOActivity.this.getText(R.string.compare).toString(); 
                        txt.setText(strMsg + " (" + FeatureHolder.getInstance().getComparedCars().getList().size() + ")");

                        String msg = getResources().getString(R.string.compare) + " -1";
                        showFeatureToast(msg);
	            	} catch (Exception e) {
	            	}
                }
            };

            FeatureHolder.getInstance().addComparedCarListener(listenerKey, compListener);
	}
	
	public void setFeatureListeners(LISTENER_KEY listenerKey) {
		// Both listeners are registered under the same key, so unsetFeatureListeners with that key
		// removes both.
		setFavoriteListeners(listenerKey);
		setComparedCarsListeners (listenerKey);
	}
        
	public void unsetFeatureListeners(LISTENER_KEY listenerKey) {
		FeatureHolder.getInstance().removeFavoriteListener (listenerKey);
		FeatureHolder.getInstance().removeComparedCarListener (listenerKey);
		
		// Both banner views must exist in the current layout; if either is missing, findViewById
		// returns null and this throws.
		findViewById(R.id.favoritesMsg).setVisibility(View.GONE);
		findViewById(R.id.comparedCarsMsg).setVisibility(View.GONE);
	}
        
        /**
         * Set during handleDeepLinking inside onCreate.
         */
        boolean initParams = true;
        boolean deepLinkResult = false;
        boolean deepLinkDetail = false;
	
}
