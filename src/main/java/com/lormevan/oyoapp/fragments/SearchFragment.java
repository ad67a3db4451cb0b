/*
 * Drives a quick-search form whose filters are make, model, trim, price, year, mileage, fuel type,
 * zipcode with radius, and checkable grids for body type, transmission and color, all kept in the
 * QuickSearch object held by IndexActivity. Each change normally locks the screen and goes through
 * sendQSRequest into a SendQSRequestCommon task, whose doInBackground calls the matching
 * QuickSearch method and reports an action code under "screenActionType". doOnPostExecute switches
 * on that code to build the grids, chain follow-up dialogs or redraw labels through updateScreen,
 * and it ends with unlockScreen. ON_START must be handled before the grids have adapters and
 * before the seekbars have ranges.
 */
package com.lormevan.oyoapp.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lormevan.adapters.DialogListAdapterBF;
import com.lormevan.adapters.DialogListAdapterWithImage;
import com.lormevan.adapters.RecyclerQSAdapter;
import com.lormevan.connector.ServiceConnector;
import com.lormevan.connector.ServiceResponse;
import com.lormevan.data.GenericTO;
import com.lormevan.extended.ConnectionExceptionHandler;
import com.lormevan.extended.ConnectionExceptionHandlerInterface;
import com.lormevan.extended.EditTextExt;
import com.lormevan.extended.FragmentAddedCallback;
import com.lormevan.extended.FragmentPostExecuter;
import com.lormevan.extended.NpaGridLayoutManager;
import com.lormevan.oyoapp.IndexActivity;
import com.lormevan.oyoapp.R;
import com.lormevan.utils.AdHelper;
import com.lormevan.utils.AppParams;
import com.lormevan.utils.Cache;
import com.lormevan.utils.IconSetHelper;
import com.lormevan.utils.OoyyoPreferences;
import com.lormevan.utils.ParamDefaults;
import com.lormevan.utils.QuickSearch;
import com.lormevan.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps the view references and the seekbar lock flags between lifecycle callbacks; the host must
 * be an IndexActivity, because onActivityCreated casts getActivity() to it and every request
 * reaches QuickSearch through that reference.
 */
public class SearchFragment extends Fragment {

    /**
     * Set in onActivityCreated; lockScreen, which onCreateView calls earlier, does not use it, but
     * every request, dialog and getQS call does.
     */
    IndexActivity indexActivity;

    /**
     * Public action codes that outside callers pass to sendQSRequest; DEFAULT is also the initial
     * value of the action field.
     */
    public static final int DEFAULT = 0;

    /**
     * REFINE_SEARCH has the value 1, which is also ON_COUNTRY_CHANGED, so doInBackground handles
     * it in the country-change branch.
     */
    public static final int REFINE_SEARCH = 1;
    /**
     * Code reported for any failure whose signal is not 503; it is 0, matches no case in
     * doOnPostExecute, and so such a failure only unlocks the screen.
     */
    private final int ON_CONNECTION_ERROR = 0;

    /**
     * Reported whenever a service response carries signal 503; doOnPostExecute hands it to
     * Utils.showServiceUnavailableActivity.
     */
    private final int ON_SERVICE_UNAVAILABLE = 503;
    /**
     * Action codes shared by doInBackground, which puts them under "screenActionType", and
     * doOnPostExecute, which switches on them; their values must stay distinct from one another
     * and from ON_SERVICE_UNAVAILABLE and ON_CONNECTION_ERROR.
     */
    private final int ON_COUNTRY_CHANGED = 1;
    private final int ON_MAKE_CHANGED = 4;
    private final int ON_MODEL_CHANGED = 5;
    private final int ON_TRIM_CHANGED = 6;
    private final int ON_PRICE_FROM_CHANGED = 7;
    private final int ON_PRICE_TO_CHANGED = 8;
    private final int ON_YEAR_FROM_CHANGED = 9;
    private final int ON_YEAR_TO_CHANGED = 10;
    private final int ON_MILEAGE_FROM_CHANGED = 11;
    private final int ON_MILEAGE_TO_CHANGED = 12;
    private final int ON_BODYTYPE_CHANGED = 13;
    private final int ON_FUELTYPE_CHANGED = 14;
    private final int ON_ZIPCODE_CHANGED = 15;
    private final int ON_RADIUS_CHANGED = 16;
    private final int ON_USED_NEW_CHANGED = 17;
    private final int ON_RESET = 18;
    private final int ON_START = 19;
    /**
     * Reported only by the zipcode branch, when a five-character code is checked and
     * QuickSearch.checkZipcode answers successfully with false.
     */
    private final int ON_ZIPCODE_INVALID = 20;
    private final int ON_TRANSMISSION_CHANGED = 21;
    private final int ON_COLOR_CHANGED = 22;
	/*
	 * Data for comparing prev and current country
	 */
    private GenericTO previousCountry = null;
    /**
     * Both hold copies with only id and display, filled by savePreviousCountry and
     * setCurrentCountryData when a country is picked; showNoResultPopupOnCountryChange reads both
     * to label its two buttons.
     */
    private GenericTO currentCountry = null;
    /**
     * Optional single callback for country change and reset; it stays null until setOnQSCallback,
     * and each use checks for null.
     */
    private OnQSCallback onQSCallback = null;
    /**
     * Lets the anonymous listeners and the task hand this fragment on, for example to
     * FragmentPostExecuter and for reaching the activity when the service is unavailable.
     */
    SearchFragment self = this;
    private int action = DEFAULT;

    /**
     * Created in onActivityCreated; the country dialog and the no-result dialog write the chosen
     * country id to it.
     */
    private OoyyoPreferences oyoPrefs;

    /**
     * Exposes the country button so the activity can relabel it; it is null before onCreateView
     * has run.
     */
    public Button getButtonCountry() {
        return buttonCountry;
    }

    /*
     * *********************************************************************
     * UI *********************************************************************
     */
    private Button buttonCountry;
    private Button buttonMake;
    private Button buttonModel;
    private Button buttonTrim;

    private Button buttonPriceFrom;
    private Button buttonPriceTo;
    private Button buttonYearFrom;
    private Button buttonYearTo;
    private Button buttonMileageFrom;
    private Button buttonMileageTo;

    /**
     * Shown only when QuickSearch reports zipcodes for the current country; see
     * updateZipcodeHolder.
     */
    private LinearLayout zipcodeHolder;
    /**
     * Target of clearZipcodeFocus: requesting focus on this view moves focus away from the zipcode
     * field.
     */
    private View fakeFocus;
    private Button buttonRadius;

    private Button buttonFueltype;

    /**
     * Lives in the activity's layout rather than this fragment's view, so onCreateView looks it up
     * through getActivity().
     */
    private ImageButton resetButton;
    private Button searchButton;

    /**
     * Typed text reaches the search through the watcher set up in
     * addDefaultScreenValuesAndListeners; the screen's own updates use setTextIgnoreListener
     * instead of setText.
     */
    private EditTextExt editTextZipcode;

    /**
     * Made visible by lockScreen and hidden by unlockScreen.
     */
    private RelativeLayout progressCircle;
    private ScrollView scrollableContents;

    private CrystalRangeSeekbar seekbarPrice;
    private TextView tvRangePriceMin;
    private TextView tvRangePriceMax;
    private TextView tvRangePriceInfo;
    /**
     * Each lock flag is set by the first valueChanged after it was cleared, so the range info text
     * appears only from the second change on; finalValue, setSeekbarRanges and resetSeekbars clear
     * it.
     */
    private boolean seekbarPriceLock;

    private CrystalRangeSeekbar seekbarYear;
    private TextView tvRangeYearMin;
    private TextView tvRangeYearMax;
    private TextView tvRangeYearInfo;
    private boolean seekbarYearLock;

    private CrystalRangeSeekbar seekbarMileage;
    private TextView tvRangeMileageMin;
    private TextView tvRangeMileageMax;
    private TextView tvRangeMileageInfo;
    private boolean seekbarMileageLock;

    /**
     * The three adapters are created in the ON_START branch of doOnPostExecute; until then the
     * notify methods skip them.
     */
    private RecyclerQSAdapter rBodytypesAdapter;
    private RecyclerView rListBodytypes;

    private RecyclerQSAdapter rTransmissionsAdapter;
    private RecyclerView rListTransmissions;

    private RecyclerQSAdapter rColorsAdapter;
    private RecyclerView rListColors;

    /**
     * Notified by onQSStarted each time an ON_START result is handled; addListener does not check
     * for duplicates, so a listener added twice is called twice.
     */
    private List<SearchFragmentListener> listeners = new ArrayList<>();

    /**
     * Runs after onCreateView, so all view fields are set; listeners are wired before ON_START is
     * sent, and its result unlocks the screen that onCreateView locked.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("Custom", "IndexActivity::SearchFragment::onActivityResult()");
        indexActivity = (IndexActivity) getActivity();
        // The share button sits in the activity and is shown whenever this fragment is set up.
        indexActivity.getShareButton().setVisibility(View.VISIBLE);
        oyoPrefs = new OoyyoPreferences(getActivity());
        // Reads QuickSearch through updateSearchButton, so the activity's QuickSearch must exist
        // by now.
        addDefaultScreenValuesAndListeners();
        if (getActivity() != null) {
            sendQSRequest(ON_START);

            /* Google Ads */
            AdHelper.initAdMob(indexActivity);
            // Banner ads are loaded only when the isTablet resource is false.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                addAdMob();
            }
        }
    }

    /* Google Ads Section */
    private void addAdMob() {
        // The ad view belongs to the activity's layout, not to this fragment's view.
        AdView mAdView = (AdView) getActivity().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("3451D2813694FBDA0CB13447D48CA168").build();
        mAdView.loadAd(adRequest);
    }

    /*
     * *******************************************************************************************
     * ^^^^^^^^^^^^^^^^^^^^ NOTIFIERS ^^^^^^^^^^^^^^^^^^^^
     */
    private QuickSearch getQS() {
        // Every QuickSearch access in this class goes through here, reading the instance from
        // IndexActivity on each call.
        return indexActivity.getQuickSearch();
    }

    /**
     * Does nothing until ON_START has created the adapter; afterwards it rebinds all grid items so
     * changed checked flags are drawn.
     */
    public void notifyBodytypes() {
        if (rBodytypesAdapter != null) {
            rBodytypesAdapter.notifyDataSetChanged();
        }
    }

    public void notifyTransmissions() {
        if (rTransmissionsAdapter != null) {
            rTransmissionsAdapter.notifyDataSetChanged();
        }
    }

    public void notifyColors() {
        if (rColorsAdapter != null) {
            rColorsAdapter.notifyDataSetChanged();
        }
    }

    /*
     * *******************************************************************************************
     * ^^^^^^^^^^^^^^^^^^^^ SERVICES ^^^^^^^^^^^^^^^^^^^^
     */
    public void sendDefaultRequest() {
        // Public entry that reruns the ON_START sequence, reloading countries and the base search,
        // without locking the screen first.
        sendQSRequest(ON_START);
    }

    /**
     * The three overloads differ only in how many arguments reach the task: params[0] is always
     * the action code and params[1] the id or value for the branches that read one.
     */
    public void sendQSRequest(final int action, final String from, final String to) {
        // The task is started from the doAction callback of a ConnectionExceptionHandler given the
        // activity's connection alert dialog; a new task object is made per call, since an
        // AsyncTask instance can run only once.
        ConnectionExceptionHandler exceptionHandler = new ConnectionExceptionHandler();
        exceptionHandler.execute(indexActivity, indexActivity.getConnAlertDialog(),
                new ConnectionExceptionHandlerInterface() {
                    @Override
                    public void doAction() {
                        new SendQSRequestCommon().execute(action, from, to);
                    }
                });
    }

    public void sendQSRequest(final int action, final String idParam) {
        ConnectionExceptionHandler exceptionHandler = new ConnectionExceptionHandler();
        exceptionHandler.execute(indexActivity, indexActivity.getConnAlertDialog(),
                new ConnectionExceptionHandlerInterface() {
                    @Override
                    public void doAction() {
                        new SendQSRequestCommon().execute(action, idParam);
                    }
                });
    }

    /**
     * Used for the actions that need no value, ON_START and ON_RESET.
     */
    public void sendQSRequest(final int action) {
        ConnectionExceptionHandler exceptionHandler = new ConnectionExceptionHandler();
        exceptionHandler.execute(indexActivity, indexActivity.getConnAlertDialog(),
                new ConnectionExceptionHandlerInterface() {
                    @Override
                    public void doAction() {
                        new SendQSRequestCommon().execute(action);
                    }
                });
    }

    /**
     * ASYNC TASK
     **/
    private class SendQSRequestCommon extends AsyncTask<Object, Integer, Map> {
        /**
         * Runs off the main thread, so it only calls QuickSearch and ServiceConnector and returns
         * a map; no view is touched until onPostExecute. "screenActionType" stays null when a
         * branch succeeds without a follow-up code, which doOnPostExecute treats as a plain
         * redraw.
         */
        @Override
        protected Map doInBackground(Object... params) {
            Map result = new HashMap();
            Integer errorType = ON_CONNECTION_ERROR;

            // Default result
            result.put("screenActionType", null);

            // An action with no case falls to default, leaving the type null, so the screen is
            // only redrawn and unlocked.
            int action = (Integer) params[0];

            ServiceResponse<JSONObject> response;

            switch (action) {
                // Countries are fetched first and stored in the activity; only when that succeeds
                // is the base quick search called. Either failure maps signal 503 to
                // ON_SERVICE_UNAVAILABLE and anything else to ON_CONNECTION_ERROR.
                case ON_START:
                    // Get countries
                    ServiceResponse<List<GenericTO>> countries = ServiceConnector.getInstance().getCountries();
                    if (countries.isSuccess()) {
                        // Save the countries in IndexActivity
                        indexActivity.setCountries(countries.getData());

                        // The true argument is passed only on this start path; the later branches
                        // call the per-field QuickSearch methods instead.
                        response = getQS().callService(true);
                        if (response.isSuccess()) {
                            result.put("screenActionType", ON_START);
                        } else {
                            if (response.getSignal() == 503) {
                                result.put("screenActionType", ON_SERVICE_UNAVAILABLE);
                            } else {
                                result.put("screenActionType", errorType);
                            }
                        }
                    } else {
                        // A failed countries call stops the start sequence, so callService is
                        // never reached and the grids stay without adapters.
                        if (countries.getSignal() == 503) {
                            result.put("screenActionType", ON_SERVICE_UNAVAILABLE);
                        } else {
                            result.put("screenActionType", errorType);
                        }
                    }

                    break;

                case ON_COUNTRY_CHANGED:
                    // The language cache is emptied before the country data is requested, whatever
                    // that response turns out to be.
                    Cache.getInstance().setLanguages(null);
                    // For ON_COUNTRY_CHANGED and REFINE_SEARCH alike, params[1] is the country id.
                    String idCountry = (String) params[1];
                    response = getQS().getDataAfterCountryChange(idCountry);
                    if (response.isSuccess()) {
                        result.put("screenActionType", ON_COUNTRY_CHANGED);

                    } else {
                        if (response.getSignal() == 503) {
                            result.put("screenActionType", ON_SERVICE_UNAVAILABLE);
                        } else {
                            result.put("screenActionType", errorType);
                        }
                    }

                    break;

                case ON_MAKE_CHANGED:
                    // Success reports ON_MAKE_CHANGED so that doOnPostExecute can chain into the
                    // model choice; ON_MODEL_CHANGED does the same for trims.
                    String idMake = (String) params[1];
                    response = getQS().getDataAfterMakeChange(idMake);
                    if (response.isSuccess()) {
                        result.put("screenActionType", ON_MAKE_CHANGED);
                    } else {
                        if (response.getSignal() == 503) {
                            result.put("screenActionType", ON_SERVICE_UNAVAILABLE);
                        } else {
                            result.put("screenActionType", errorType);
                        }
                    }

                    break;

                case ON_MODEL_CHANGED:
                    String idModel = (String) params[1];
                    response = getQS().getDataAfterModelChange(idModel);
                    if (response.isSuccess()) {
                        result.put("screenActionType", ON_MODEL_CHANGED);
                    } else {
                        if (response.getSignal() == 503) {
                            result.put("screenActionType", ON_SERVICE_UNAVAILABLE);
                        } else {
                            result.put("screenActionType", errorType);
                        }
                    }

                    break;

                // From here on the value branches put a code only on failure; success leaves the
                // type null, so doOnPostExecute only calls updateScreen.
                case ON_TRIM_CHANGED:
                    String idTrim = (String) params[1];
                    response = getQS().getDataAfterTrimChange(idTrim);
                    if (!response.isSuccess()) {
                        if (response.getSignal() == 503) {
                            result.put("screenActionType", ON_SERVICE_UNAVAILABLE);
                        } else {
                            result.put("screenActionType", errorType);
                        }
                    }
                    break;

                case ON_PRICE_FROM_CHANGED:
                    String priceFrom = (String) params[1];
                    response = getQS().getDataAfterPriceFromChange(priceFrom);
                    if (!response.isSuccess()) {
                        if (response.getSignal() == 503) {
                            result.put("screenActionType", ON_SERVICE_UNAVAILABLE);
                        } else {
                            result.put("screenActionType", errorType);
                        }
                    }
                    break;

                case ON_PRICE_TO_CHANGED:
                    String priceTo = (String) params[1];
                    response = getQS().getDataAfterPriceToChange(priceTo);
                    if (!response.isSuccess()) {
                        if (response.getSignal() == 503) {
                            result.put("screenActionType", ON_SERVICE_UNAVAILABLE);
                        } else {
                            result.put("screenActionType", errorType);
                        }
                    }
                    break;

                case ON_YEAR_FROM_CHANGED:
                    String yearFrom = (String) params[1];
                    response = getQS().getDataAfterYearFromChange(yearFrom);
                    if (!response.isSuccess()) {
                        if (response.getSignal() == 503) {
                            result.put("screenActionType", ON_SERVICE_UNAVAILABLE);
                        } else {
                            result.put("screenActionType", errorType);
                        }
                    }
                    break;

                case ON_YEAR_TO_CHANGED:
                    String yearTo = (String) params[1];
                    response = getQS().getDataAfterYearToChange(yearTo);
                    if (!response.isSuccess()) {
                        if (response.getSignal() == 503) {
                            result.put("screenActionType", ON_SERVICE_UNAVAILABLE);
                        } else {
                            result.put("screenActionType", errorType);
                        }
                    }
                    break;

                case ON_MILEAGE_FROM_CHANGED:
                    String mileageFrom = (String) params[1];
                    response = getQS().getDataAfterMileageFromChange(mileageFrom);
                    if (!response.isSuccess()) {
                        if (response.getSignal() == 503) {
                            result.put("screenActionType", ON_SERVICE_UNAVAILABLE);
                        } else {
                            result.put("screenActionType", errorType);
                        }
                    }
                    break;

                case ON_MILEAGE_TO_CHANGED:
                    String mileageTo = (String) params[1];
                    response = getQS().getDataAfterMileageToChange(mileageTo);
                    if (!response.isSuccess()) {
                        if (response.getSignal() == 503) {
                            result.put("screenActionType", ON_SERVICE_UNAVAILABLE);
                        } else {
                            result.put("screenActionType", errorType);
                        }
                    }

                    break;

                case ON_BODYTYPE_CHANGED:
                    String idBodytype = (String) params[1];
                    response = getQS().getDataAfterBodytypeChange(idBodytype);
                    if (!response.isSuccess()) {
                        if (response.getSignal() == 503) {
                            result.put("screenActionType", ON_SERVICE_UNAVAILABLE);
                        } else {
                            result.put("screenActionType", errorType);
                        }
                    }
                    break;

                case ON_FUELTYPE_CHANGED:
                    String idFueltype = (String) params[1];
                    response = getQS().getDataAfterFueltypeChange(idFueltype);
                    if (!response.isSuccess()) {
                        if (response.getSignal() == 503) {
                            result.put("screenActionType", ON_SERVICE_UNAVAILABLE);
                        } else {
                            result.put("screenActionType", errorType);
                        }
                    }
                    break;

                // Only a five-character code is validated with checkZipcode before it is applied;
                // other lengths, which from the watcher means the empty field, go straight to
                // getDataAfterZipcodeChange. A failed check maps 503 and other errors as
                // elsewhere.
                case ON_ZIPCODE_CHANGED:
                    String zipcode = (String) params[1];
                    if (zipcode.length() == 5) {
                        // Two service calls happen on the validated path: the check, then the
                        // change, so a code is never applied when the check fails or answers
                        // false.
                        ServiceResponse<Boolean> responseBoolean = getQS().checkZipcode(zipcode);
                        if (responseBoolean.isSuccess()) {
                            if (responseBoolean.getData()) {
                                response = getQS().getDataAfterZipcodeChange(zipcode);
                                if (response.isSuccess()) {
                                    result.put("screenActionType", ON_ZIPCODE_CHANGED);
                                } else {
                                    if (response.getSignal() == 503) {
                                        result.put("screenActionType", ON_SERVICE_UNAVAILABLE);
                                    } else {
                                        result.put("screenActionType", errorType);
                                    }
                                }
                            } else {
                                // An invalid code leaves the search unchanged; doOnPostExecute
                                // shows a toast and keeps the typed text in the field.
                                result.put("screenActionType", ON_ZIPCODE_INVALID);
                            }
                        } else {
                            if (responseBoolean.getSignal() == 503) {
                                result.put("screenActionType", ON_SERVICE_UNAVAILABLE);
                            } else {
                                result.put("screenActionType", errorType);
                            }
                        }
                    } else {
                        // Clearing the field goes through the same change call with the empty
                        // value and, on success, reports ON_ZIPCODE_CHANGED like a valid code.
                        response = getQS().getDataAfterZipcodeChange(zipcode);
                        if (response.isSuccess()) {
                            result.put("screenActionType", ON_ZIPCODE_CHANGED);
                        } else {
                            if (response.getSignal() == 503) {
                                result.put("screenActionType", ON_SERVICE_UNAVAILABLE);
                            } else {
                                result.put("screenActionType", errorType);
                            }
                        }
                    }
                    break;

                case ON_RADIUS_CHANGED:
                    String radius = (String) params[1];
                    response = getQS().getDataAfterRadiusChange(radius);
                    if (!response.isSuccess()) {
                        if (response.getSignal() == 503) {
                            result.put("screenActionType", ON_SERVICE_UNAVAILABLE);
                        } else {
                            result.put("screenActionType", errorType);
                        }
                    }

                    break;

                // Unlike the single-value changes, reset reports ON_RESET on success so that
                // doOnPostExecute can restore the default fields.
                case ON_RESET:
                    response = getQS().getDataAfterReset();
                    if (response.isSuccess()) {
                        result.put("screenActionType", ON_RESET);
                    } else {
                        if (response.getSignal() == 503) {
                            result.put("screenActionType", ON_SERVICE_UNAVAILABLE);
                        } else {
                            result.put("screenActionType", errorType);
                        }
                    }

                    break;

                case ON_TRANSMISSION_CHANGED:
                    String idTransmission = (String) params[1];
                    response = getQS().getDataAfterTransmissionChange(idTransmission);
                    if (!response.isSuccess()) {
                        if (response.getSignal() == 503) {
                            result.put("screenActionType", ON_SERVICE_UNAVAILABLE);
                        } else {
                            result.put("screenActionType", errorType);
                        }
                    }
                    break;

                case ON_COLOR_CHANGED:
                    String idColor = (String) params[1];
                    response = getQS().getDataAfterColorChange(idColor);
                    if (!response.isSuccess()) {
                        if (response.getSignal() == 503) {
                            result.put("screenActionType", ON_SERVICE_UNAVAILABLE);
                        } else {
                            result.put("screenActionType", errorType);
                        }
                    }
                    break;

                default:
                    break;
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        /**
         * Runs on the main thread; the result goes to FragmentPostExecuter along with this
         * fragment, and doOnPostExecute runs from its check callback rather than directly.
         */
        @Override
        protected void onPostExecute(final Map result) {

            FragmentPostExecuter.execute(indexActivity, self, new FragmentAddedCallback() {
                @Override
                public void check() {
                    doOnPostExecute(result);
                }
            });

        }
    }

    /**
     * Applies a finished request to the views. A null type only redraws; every path, including an
     * error code that matches no case, ends in unlockScreen, which undoes the lockScreen made
     * before most requests and in onCreateView.
     */
    private void doOnPostExecute(Map result) {
        Object screenActionTypeObject = result.get("screenActionType");
        if (screenActionTypeObject == null) {
            updateScreen(null);
        } else {
            // The value was stored as an Integer by doInBackground, so the unboxing cast holds for
            // every non-null entry.
            int screenActionType = (Integer) screenActionTypeObject;
            switch (screenActionType) {
                case ON_START:
                    // Countries are present by now, since ON_START is reported only after
                    // getCountries succeeded.
                    indexActivity.notifyCountriesLoaded();

                    // ** Bodytypes List Settings **//
                    rBodytypesAdapter = new RecyclerQSAdapter(indexActivity, getQS().getBodytypes(),
                            RecyclerQSAdapter.ITEM_VIEW_TYPE.BODYTYPE,
                            new RecyclerQSAdapter.OnRecyclerItemClickListener() {
                                // Single-choice toggle: the new state is read before every item is
                                // unchecked, then applied to the clicked item. Example: with A
                                // checked, tapping A gives checked false, clears all and sends
                                // "any"; tapping B instead leaves only B checked and sends B's id.
                                @Override
                                public void onItemClick(GenericTO item) {
                                    clearZipcodeFocus();

                                    boolean checked = !item.isChecked();

                                    for (GenericTO tmpItem : rBodytypesAdapter.getList()) {
                                        tmpItem.setChecked(false);
                                    }

                                    item.setChecked(checked);
                                    notifyBodytypes();

                                    String idBodytype = item.isChecked() ? item.getId() : "any";

                                    // Locking and the request happen only when checkParam accepts
                                    // the id against the "any" default for idBodytype; otherwise
                                    // the grid just shows the new checked state.
                                    if (getQS().checkParam(idBodytype, "any", "idBodytype")) {
                                        lockScreen();
                                        sendQSRequest(ON_BODYTYPE_CHANGED, idBodytype);
                                    }
                                }
                            });
                    // The adapter wraps the list returned by getBodytypes, and updateScreen later
                    // sets checked flags on that same list's items before notifying.
                    rListBodytypes.setAdapter(rBodytypesAdapter);
                    rListBodytypes.setLayoutManager(new NpaGridLayoutManager(indexActivity, 3));
                    rListBodytypes.setNestedScrollingEnabled(false);
                    notifyBodytypes();

                    // ** Transmission List Settings **//
                    rTransmissionsAdapter = new RecyclerQSAdapter(indexActivity, getQS().getTransmissions(),
                            RecyclerQSAdapter.ITEM_VIEW_TYPE.TRANSMISSION,
                            new RecyclerQSAdapter.OnRecyclerItemClickListener() {
                                // Same single-choice toggle as the body-type grid, using key
                                // idTransmission and ON_TRANSMISSION_CHANGED; this grid has two
                                // columns instead of three.
                                @Override
                                public void onItemClick(GenericTO item) {
                                    clearZipcodeFocus();

                                    boolean checked = !item.isChecked();

                                    for (GenericTO tmpItem : rTransmissionsAdapter.getList()) {
                                        tmpItem.setChecked(false);
                                    }

                                    item.setChecked(checked);
                                    notifyTransmissions();

                                    String idTransmission = item.isChecked() ? item.getId() : "any";

                                    if (getQS().checkParam(idTransmission, "any", "idTransmission")) {
                                        lockScreen();
                                        sendQSRequest(ON_TRANSMISSION_CHANGED, idTransmission);
                                    }
                                }
                            });
                    rListTransmissions.setAdapter(rTransmissionsAdapter);
                    rListTransmissions.setLayoutManager(new NpaGridLayoutManager(indexActivity, 2));
                    rListTransmissions.setNestedScrollingEnabled(false);
                    notifyTransmissions();

                    // ** Color List Settings **//
                    rColorsAdapter = new RecyclerQSAdapter(indexActivity, getQS().getColors(),
                            RecyclerQSAdapter.ITEM_VIEW_TYPE.COLOR,
                            new RecyclerQSAdapter.OnRecyclerItemClickListener() {
                                // Same single-choice toggle as the body-type grid, using key
                                // idColor and ON_COLOR_CHANGED.
                                @Override
                                public void onItemClick(GenericTO item) {
                                    clearZipcodeFocus();

                                    boolean checked = !item.isChecked();

                                    for (GenericTO tmpItem : rColorsAdapter.getList()) {
                                        tmpItem.setChecked(false);
                                    }

                                    item.setChecked(checked);
                                    notifyColors();

                                    String idColor = item.isChecked() ? item.getId() : "any";

                                    if (getQS().checkParam(idColor, "any", "idColor")) {
                                        lockScreen();
                                        sendQSRequest(ON_COLOR_CHANGED, idColor);
                                    }
                                }
                            });
                    rListColors.setAdapter(rColorsAdapter);
                    rListColors.setLayoutManager(new NpaGridLayoutManager(indexActivity, 3));
                    rListColors.setNestedScrollingEnabled(false);
                    notifyColors();

                    // Once the grids exist the rest of the screen is aligned with the loaded
                    // search: search button, zipcode row, seekbar ranges, then labels; listeners
                    // hear onQSStarted last, after the screen shows the new data.
                    updateSearchButton();
                    updateZipcodeHolder();
                    setSeekbarRanges();
                    updateScreen(null);

                    onQSStarted();

                    break;
                // Seekbars go back to full range before setSeekbarRanges reads the new country's
                // lists, then labels are redrawn and the callback fires. A count of zero opens the
                // no-result dialog, which needs previousCountry and currentCountry to have been
                // set by the country dialog.
                case ON_COUNTRY_CHANGED:
                    updateZipcodeHolder();
                    resetSeekbars();
                    setSeekbarRanges();
                    updateScreen(null);

                    if (null != onQSCallback) {
                        onQSCallback.onCountryChanged();
                    }

                    if (getQS().getCount() == 0) {
                        showNoResultPopupOnCountryChange();
                    }

                    break;
                // refreshFields restores default labels and the zipcode row, the seekbars return
                // to 0 and 100, the search button follows the new count and focus leaves the
                // zipcode field.
                case ON_RESET:
                    refreshFields();
                    resetSeekbars();
                    updateSearchButton();
                    clearZipcodeFocus();

                    if (null != onQSCallback)
                        onQSCallback.onReset();

                    break;
                case ON_MAKE_CHANGED:
                    // The model step is chained only while a make is selected: a single model is
                    // applied at once with any false, which sends ON_MODEL_CHANGED; otherwise the
                    // model dialog opens with the make image.
                    if (getQS().getParams().containsKey("idMake")) {
                        String name = getText(R.string.model).toString();
                        if (getQS().getModels().size() == 1) {
                            doOnSelectorDialogItemClick("idModel", getQS().getModels().get(0).getId(), false);
                        } else {
                            showQSSelectorDialog(getQS().getModels(), buttonModel, "idModel", name, true);
                        }
                    }
                    updateScreen(null);
                    break;
                case ON_MODEL_CHANGED:
                    // Same chaining one level down: a single trim is applied at once, otherwise
                    // the trim dialog opens.
                    if (getQS().getParams().containsKey("idModel")) {
                        String name = getText(R.string.trim).toString();
                        if (getQS().getTrims().size() == 1) {
                            doOnSelectorDialogItemClick("idTrim", getQS().getTrims().get(0).getId(), false);
                        } else {
                            showQSSelectorDialog(getQS().getTrims(), buttonTrim, "idTrim", name, true);
                        }
                    }
                    updateScreen(null);
                    break;
                case ON_ZIPCODE_INVALID:
                    // The no-result layout is reused as the toast body, with its text replaced by
                    // the invalid-zipcode message.
                    View layout = getActivity().getLayoutInflater().inflate(R.layout.qs_msg_no_result,
                            (ViewGroup) getView().findViewById(R.id.qs_msg_no_result));
                    TextView text = (TextView) layout.findViewById(R.id.text);
                    text.setText(R.string.invalid_zipcode);

                    // A custom-view toast, long and vertically centred; updateScreen then gets
                    // "zipCode" so the rejected code stays visible in the field.
                    Toast toast = new Toast(indexActivity);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
                    updateScreen("zipCode");
                    break;
                case ON_ZIPCODE_CHANGED:
                    // Focus leaves the field, and the "zipCode" key keeps the typed value from
                    // being rewritten from params.
                    clearZipcodeFocus();
                    updateScreen("zipCode");
                    break;
                case ON_SERVICE_UNAVAILABLE:
                    // After the unavailable screen is started, break leaves the switch and the
                    // method still reaches unlockScreen.
                    Utils.showServiceUnavailableActivity(self.getActivity());
                    break;
            }
        }
        unlockScreen();
    }

    /**
     * Replaces any earlier callback; only one is kept, unlike the listener list.
     */
    public void setOnQSCallback(OnQSCallback onQSCallback) {
        this.onQSCallback = onQSCallback;
    }

    // *******************************************************************************************
    // ^^^^^^^^^^^^^^^^^^^^ VIEW ^^^^^^^^^^^^^^^^^^^^

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("Custom", "IndexActivity::SearchFragment::onAttach()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("Custom", "IndexActivity::SearchFragment::onCreateView()");

        View view = inflater.inflate(R.layout.fragment_search, container, false);

        buttonCountry = (Button) view.findViewById(R.id.countryButton);
        buttonMake = (Button) view.findViewById(R.id.buttonMake);
        buttonModel = (Button) view.findViewById(R.id.buttonModel);
        buttonTrim = (Button) view.findViewById(R.id.buttonTrim);
        buttonFueltype = (Button) view.findViewById(R.id.buttonFueltype);
        searchButton = (Button) view.findViewById(R.id.searchButton);

        // Reset button
        resetButton = (ImageButton) getActivity().findViewById(R.id.resetButton);
        // The activity's reset button is made visible each time this view is created.
        resetButton.setVisibility(View.VISIBLE);

        buttonPriceFrom = (Button) view.findViewById(R.id.buttonPriceFrom);
        buttonPriceTo = (Button) view.findViewById(R.id.buttonPriceTo);

        buttonYearFrom = (Button) view.findViewById(R.id.buttonYearFrom);
        buttonYearTo = (Button) view.findViewById(R.id.buttonYearTo);

        buttonMileageFrom = (Button) view.findViewById(R.id.buttonMileageFrom);
        buttonMileageTo = (Button) view.findViewById(R.id.buttonMileageTo);

        zipcodeHolder = (LinearLayout) view.findViewById(R.id.zipcodeHolder);
        fakeFocus = view.findViewById(R.id.fakeFocus);
        buttonRadius = (Button) view.findViewById(R.id.buttonRadius);

        editTextZipcode = (EditTextExt) view.findViewById(R.id.textZipcode);
        progressCircle = (RelativeLayout) view.findViewById(R.id.progressCircle);
        scrollableContents = (ScrollView) view.findViewById(R.id.scrollableContents);

        // Seekbar for Price
        seekbarPrice = (CrystalRangeSeekbar) view.findViewById(R.id.seekbarPrice);
        tvRangePriceMin = (TextView) view.findViewById(R.id.tvRangePriceMin);
        tvRangePriceMax = (TextView) view.findViewById(R.id.tvRangePriceMax);
        tvRangePriceInfo = (TextView) view.findViewById(R.id.tvRangePriceInfo);

        // Seekbar for Year
        seekbarYear = (CrystalRangeSeekbar) view.findViewById(R.id.seekbarYear);
        tvRangeYearMin = (TextView) view.findViewById(R.id.tvRangeYearMin);
        tvRangeYearMax = (TextView) view.findViewById(R.id.tvRangeYearMax);
        tvRangeYearInfo = (TextView) view.findViewById(R.id.tvRangeYearInfo);

        // Seekbar for Mileage
        seekbarMileage = (CrystalRangeSeekbar) view.findViewById(R.id.seekbarMileage);
        tvRangeMileageMin = (TextView) view.findViewById(R.id.tvRangeMileageMin);
        tvRangeMileageMax = (TextView) view.findViewById(R.id.tvRangeMileageMax);
        tvRangeMileageInfo = (TextView) view.findViewById(R.id.tvRangeMileageInfo);

        rListBodytypes = (RecyclerView) view.findViewById(R.id.rListBodytype);
        rListTransmissions = (RecyclerView) view.findViewById(R.id.rListTransmission);
        rListColors = (RecyclerView) view.findViewById(R.id.rListColor);

        // Scroll Contents To Top
        scrollToTop();

        // Locks the screen until the app loads all its data
        lockScreen();

        return view;
    }

    // **********************************************//
    // LISTENERS
    // ********************************************

    /**
     * Adds listeners when clicking each element from the "searchFragment" view and set default values
     */
    private void addDefaultScreenValuesAndListeners() {
        // The search button's text and enabled look come from QuickSearch before any request has
        // returned.
        updateSearchButton();

        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Results are shown by the activity, which reads the same QuickSearch state.
                indexActivity.showResults();
            }
        });

        buttonCountry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountriesDialog();
            }
        });

        buttonMake.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMakesDialog();
            }
        });

        // The model and trim dialogs pass hasModelImage true, so their title shows the selected
        // make's image.
        buttonModel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = getText(R.string.model).toString();
                showQSSelectorDialog(getQS().getModels(), buttonModel, "idModel", name, true);
            }
        });

        buttonTrim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = getText(R.string.trim).toString();
                showQSSelectorDialog(getQS().getTrims(), buttonTrim, "idTrim", name, true);
            }
        });

        // Price, year and mileage buttons open the same selector with a title built as label,
        // space, "from" or "to", and with the QuickSearch list for that bound; the chosen id goes
        // to doOnSelectorDialogItemClick under the matching key.
        buttonPriceFrom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = getResources().getString(R.string.price) + " "
                        + getResources().getString(R.string.from);
                showQSSelectorDialog(getQS().getPricesFrom(), buttonPriceFrom, "priceFrom", name);
            }
        });

        buttonPriceTo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = getResources().getString(R.string.price) + " "
                        + getResources().getString(R.string.to);
                showQSSelectorDialog(getQS().getPricesTo(), buttonPriceTo, "priceTo", name);
            }
        });

        buttonYearFrom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = getResources().getString(R.string.year) + " "
                        + getResources().getString(R.string.from);
                showQSSelectorDialog(getQS().getYearsFrom(), buttonYearFrom, "yearFrom", name);
            }
        });

        buttonYearTo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = getResources().getString(R.string.year) + " "
                        + getResources().getString(R.string.to);
                showQSSelectorDialog(getQS().getYearsTo(), buttonYearTo, "yearTo", name);
            }
        });

        buttonMileageFrom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = getResources().getString(R.string.mileage) + " "
                        + getResources().getString(R.string.from);
                showQSSelectorDialog(getQS().getMileagesFrom(), buttonMileageFrom, "mileageFrom",
                        name);
            }
        });

        buttonMileageTo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = getResources().getString(R.string.mileage) + " "
                        + getResources().getString(R.string.to);
                showQSSelectorDialog(getQS().getMileagesTo(), buttonMileageTo, "mileageTo", name);
            }
        });

        buttonFueltype.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fuel-type selector gets a title but no make image.
                showQSSelectorDialog(getQS().getFueltypes(), buttonFueltype, "idFueltype",
                        getResources().getString(R.string.fueltype));
            }
        });

        // Zipcode Watcher
        TextWatcher zipcodeWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String zipcode = editTextZipcode.getText().toString();
                if (zipcode.length() == 0 || zipcode.length() == 5) {
                    lockScreen();
                    sendQSRequest(ON_ZIPCODE_CHANGED, zipcode);
                }
            }

        };
        editTextZipcode.addTextChangedListener(zipcodeWatcher);

        buttonRadius.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Radius uses the overload without a title; the chosen label is written without a
                // count.
                showQSSelectorDialog(getQS().getRadiusItems(), buttonRadius, "radius");
            }
        });

        resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetQS();
            }
        });
    }

    /**
     * Triggers a send reset request
     */
    public void resetQS() {
        // Also called by the reset button of the no-result dialog; the screen stays locked until
        // ON_RESET or an error is handled.
        lockScreen();
        sendQSRequest(ON_RESET);
    }

    /**
     * Disables the controls that start requests and shows the spinner; the country and fuel-type
     * buttons and the grids are outside this set.
     */
    public void lockScreen() {
        showProgressSpinner();
        buttonPriceFrom.setEnabled(false);
        buttonPriceTo.setEnabled(false);
        buttonYearFrom.setEnabled(false);
        buttonYearTo.setEnabled(false);
        buttonMileageFrom.setEnabled(false);
        buttonMileageTo.setEnabled(false);
        buttonRadius.setEnabled(false);
        buttonMake.setEnabled(false);
        buttonModel.setEnabled(false);
        buttonTrim.setEnabled(false);
        resetButton.setEnabled(false);
        searchButton.setEnabled(false);
        editTextZipcode.setEnabled(false);
        seekbarPrice.setEnabled(false);
        seekbarYear.setEnabled(false);
        seekbarMileage.setEnabled(false);
    }

    public void showProgressSpinner() {
        progressCircle.setVisibility(View.VISIBLE);
    }

    public void hideProgressSpinner() {
        progressCircle.setVisibility(View.GONE);
    }

    /**
     * Mirror of lockScreen: it enables the same controls whatever state they had before locking.
     */
    public void unlockScreen() {
        hideProgressSpinner();
        buttonPriceFrom.setEnabled(true);
        buttonPriceTo.setEnabled(true);
        buttonYearFrom.setEnabled(true);
        buttonYearTo.setEnabled(true);
        buttonMileageFrom.setEnabled(true);
        buttonMileageTo.setEnabled(true);
        buttonRadius.setEnabled(true);
        buttonMake.setEnabled(true);
        buttonModel.setEnabled(true);
        buttonTrim.setEnabled(true);
        resetButton.setEnabled(true);
        searchButton.setEnabled(true);
        editTextZipcode.setEnabled(true);
        seekbarPrice.setEnabled(true);
        seekbarYear.setEnabled(true);
        seekbarMileage.setEnabled(true);

    }

    /**
     * Updates a certain part of the "searchFragment" view
     *
     * @param key "zipCode" to leave the zipcode field untouched, or null
     */
    private void updateScreen(String key) {
        Log.d("Custom", "IndexActivity::SearchFragment::updateScreen()");
        // *** Make Button *** //
        if (getQS().getParams().containsKey("idMake")) {
            // Model and trim are nested under make: without idMake both are hidden, without
            // idModel only trim is hidden. Each label comes from a linear search of its list for
            // the stored id; if no item matches, the button keeps its previous text.
            String idMake = getQS().getParams().get("idMake");
            for (GenericTO makeTO : getQS().getMakes()) {
                if (idMake.equals(makeTO.getId())) {
                    // Selector labels read display followed by the count in brackets, so display X
                    // with count 12 becomes "X (12)".
                    buttonMake.setText(makeTO.getDisplay() + " (" + makeTO.getDisplayCount() + ")");

                    break;
                }

            }

            // *** Model Button *** //
            if (getQS().getParams().containsKey("idModel")) {
                String idModel = getQS().getParams().get("idModel");
                for (GenericTO modelTO : getQS().getModels()) {
                    if (idModel.equals(modelTO.getId())) {
                        buttonModel.setText(modelTO.getDisplay() + " (" + modelTO.getDisplayCount() + ")");

                        break;
                    }
                }

                // *** Trim Button *** //
                if (getQS().getParams().containsKey("idTrim")) {
                    String idTrim = getQS().getParams().get("idTrim");
                    for (GenericTO trimTO : getQS().getTrims()) {
                        if (idTrim.equals(trimTO.getId())) {
                            buttonTrim.setText(trimTO.getDisplay() + " (" + trimTO.getDisplayCount() + ")");

                            break;
                        }
                    }
                } else {
                    buttonTrim.setText(R.string.trim);
                }

                // The trim button is shown whenever a model is selected, whether or not a trim is
                // set.
                buttonTrim.setVisibility(View.VISIBLE);
            } else {
                buttonTrim.setVisibility(View.GONE);
                buttonModel.setText(R.string.model);
            }

            buttonModel.setVisibility(View.VISIBLE);

        } else {
            // The arrow drawable is looked up by name at run time and set as the only compound
            // drawable, which also removes a left icon set by showMakesDialog.
            int id = getResources().getIdentifier("ic_navigation_arrow_drop_down", "drawable",
                    indexActivity.getPackageName());
            buttonMake.setText(R.string.make);
            buttonMake.setCompoundDrawablesWithIntrinsicBounds(0, 0, id, 0);
            buttonModel.setText(R.string.model);
            buttonModel.setVisibility(View.GONE);
            buttonTrim.setVisibility(View.GONE);
        }

        // *** Setting the 'checked' property for the Bodytype's items *** //
        if (getQS().getParams().containsKey("idBodytype")) {
            // These loops only set an item checked; they never uncheck the other items in the
            // list.
            String idBodytype = getQS().getParams().get("idBodytype");
            for (GenericTO item : getQS().getBodytypes()) {
                if (idBodytype.equals(item.getId())) {
                    item.setChecked(true);
                    break;
                }
            }
        }

        // *** Setting the 'checked' property for the Transmission's items *** //
        if (getQS().getParams().containsKey("idTransmission")) {
            String idTransmission = getQS().getParams().get("idTransmission");
            for (GenericTO item : getQS().getTransmissions()) {
                if (idTransmission.equals(item.getId())) {
                    item.setChecked(true);
                    break;
                }
            }
        }

        // *** Setting the 'checked' property for the Color's items *** //
        if (getQS().getParams().containsKey("idColor")) {
            String idColor = getQS().getParams().get("idColor");
            for (GenericTO item : getQS().getColors()) {
                if (idColor.equals(item.getId())) {
                    item.setChecked(true);
                    break;
                }
            }
        }

        // Fueltype
        if (getQS().getParams().containsKey("idFueltype")) {
            // Fuel type shows its count like make and model, while price, year and mileage show
            // only the display text.
            String idFueltype = getQS().getParams().get("idFueltype");
            for (GenericTO fueltypeTO : getQS().getFueltypes()) {
                if (idFueltype.equals(fueltypeTO.getId())) {
                    buttonFueltype.setText(fueltypeTO.getDisplay() + " "
                            + "(" + fueltypeTO.getDisplayCount() + ")");
                    break;
                }
            }
        } else {
            buttonFueltype.setText(R.string.fueltype);
        }

        // *** Price From *** //
        if (getQS().getParams().containsKey("priceFrom")) {
            // An absent key restores the generic "from" or "to" label; a stored value with no
            // matching item leaves the current text.
            String priceFrom = getQS().getParams().get("priceFrom");
            for (GenericTO priceFromTO : getQS().getPricesFrom()) {
                if (priceFrom.equals(priceFromTO.getId())) {
                    buttonPriceFrom.setText(priceFromTO.getDisplay());
                    break;
                }
            }
        } else {
            buttonPriceFrom.setText(R.string.from);
        }

        // *** Price To *** //
        if (getQS().getParams().containsKey("priceTo")) {
            String priceTo = getQS().getParams().get("priceTo");
            for (GenericTO priceToTO : getQS().getPricesTo()) {
                if (priceTo.equals(priceToTO.getId())) {
                    buttonPriceTo.setText(priceToTO.getDisplay());
                    break;
                }
            }
        } else {
            buttonPriceTo.setText(R.string.to);
        }

        // *** Year From *** //
        if (getQS().getParams().containsKey("yearFrom")) {
            String yearFrom = getQS().getParams().get("yearFrom");
            for (GenericTO yearFromTO : getQS().getYearsFrom()) {
                if (yearFrom.equals(yearFromTO.getId())) {
                    buttonYearFrom.setText(yearFromTO.getDisplay());
                    break;
                }
            }
        } else {
            buttonYearFrom.setText(R.string.from);
        }

        // *** Year To *** //
        if (getQS().getParams().containsKey("yearTo")) {
            String yearTo = getQS().getParams().get("yearTo");
            for (GenericTO yearToTO : getQS().getYearsTo()) {
                if (yearTo.equals(yearToTO.getId())) {
                    buttonYearTo.setText(yearToTO.getDisplay());
                    break;
                }
            }
        } else {
            buttonYearTo.setText(R.string.to);
        }

        // *** Mileage From *** //
        if (getQS().getParams().containsKey("mileageFrom")) {
            String mileageFrom = getQS().getParams().get("mileageFrom");
            for (GenericTO mileageFromTO : getQS().getMileagesFrom()) {
                if (mileageFrom.equals(mileageFromTO.getId())) {
                    buttonMileageFrom.setText(mileageFromTO.getDisplay());
                    break;
                }
            }
        } else {
            buttonMileageFrom.setText(R.string.from);
        }

        // *** Mileage To *** //
        if (getQS().getParams().containsKey("mileageTo")) {
            String mileageTo = getQS().getParams().get("mileageTo");
            for (GenericTO mileageToTO : getQS().getMileagesTo()) {
                if (mileageTo.equals(mileageToTO.getId())) {
                    buttonMileageTo.setText(mileageToTO.getDisplay());
                    break;
                }
            }
        } else {
            buttonMileageTo.setText(R.string.to);
        }

        // Update Zipcode Field
        if (key == null || !key.equals("zipCode")) {
            // Skipped when key is "zipCode", so a code the user just typed, valid or not, is not
            // replaced; any other key, null included, rewrites the field from params or clears it.
            if (getQS().getParams().containsKey("zipCode")) {
                editTextZipcode.setTextIgnoreListener(getQS().getParams().get("zipCode"));
            } else {
                editTextZipcode.setTextIgnoreListener("");
            }
        }

        // The grids are rebound after the checked flags above are set, and the search button then
        // shows the current count.
        notifyBodytypes();
        notifyTransmissions();
        notifyColors();

        updateSearchButton();
    }

    /**
     * Shows/hides the "zipcodeHolder"
     */
    private void updateZipcodeHolder() {
        // The radius label is reset to ParamDefaults.RADIUS followed by the distance unit
        // QuickSearch gives for the idCountry in params.
        if (getQS().isHasZipcode()) {
            zipcodeHolder.setVisibility(View.VISIBLE);
            buttonRadius.setText(ParamDefaults.RADIUS + " " + getQS().getDistanceUnitByCountry(getQS().getParams().get("idCountry")));
        } else {
            zipcodeHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the "searchFragment" default view
     */
    private void refreshFields() {
        // Unlike updateScreen it sets default labels without consulting QuickSearch, and it only
        // rebinds the grids without changing their checked flags.
        editTextZipcode.setTextIgnoreListener("");

        // Default radius of 30 in the country's distance unit, as after the start.
        updateZipcodeHolder();

        int id = getResources().getIdentifier("ic_navigation_arrow_drop_down", "drawable",
                indexActivity.getPackageName());
        buttonMake.setText(R.string.make);
        buttonMake.setCompoundDrawablesWithIntrinsicBounds(0, 0, id, 0);
        buttonModel.setVisibility(View.GONE);
        buttonTrim.setVisibility(View.GONE);

        buttonFueltype.setText(R.string.fueltype);
        buttonPriceFrom.setText(R.string.from);
        buttonPriceTo.setText(R.string.to);
        buttonYearFrom.setText(R.string.from);
        buttonYearTo.setText(R.string.to);
        buttonMileageFrom.setText(R.string.from);
        buttonMileageTo.setText(R.string.to);

        notifyBodytypes();
        notifyColors();
        notifyTransmissions();
        scrollToTop();
    }

    /**
     * Scroll Contents To Top
     */
    public void scrollToTop() {
        // fullScroll is issued only when the view is scrolled down.
        if (scrollableContents.getScrollY() > 0) {
            scrollableContents.fullScroll(ScrollView.FOCUS_UP);
        }
    }

    private void clearZipcodeFocus() {
        // Called before dialogs open, on grid taps and on seekbar release, so the zipcode field
        // loses focus at each of them.
        fakeFocus.requestFocus();
    }

    private void showNoResultPopupOnCountryChange() {
        // Not cancelable: the user must either go back to the previous country or reset in the
        // current one. Both previousCountry and currentCountry must be non-null, because their
        // display names label the buttons.
        final Dialog alertDialog = new Dialog(indexActivity, R.style.CustomDialogThemeFloat);
        alertDialog.setCancelable(false);
        alertDialog.setContentView(R.layout.dialog_no_result_on_country_changed);
        Button previousCountryButton = (Button) alertDialog.findViewById(R.id.previousCountry);
        previousCountryButton.setText(getText(R.string.previous_country).toString().toUpperCase()
                + " (" + previousCountry.getDisplay() + ")");
        previousCountryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back updates AppParams, preferences and the country button before the
                // request; with REFINE_SEARCH equal to ON_COUNTRY_CHANGED, doInBackground runs the
                // country-change branch for the old id. The screen is not locked on this path.
                AppParams.getInstance().getParams().put("idCountry", previousCountry.getId());
                oyoPrefs.setCountry(previousCountry.getId());
                indexActivity.setCountryInfo(buttonCountry);
                sendQSRequest(REFINE_SEARCH, previousCountry.getId());
                alertDialog.dismiss();
            }
        });

        Button resetButton = (Button) alertDialog.findViewById(R.id.resetAfterCountryChange);
        resetButton.setText(getText(R.string.reset).toString().toUpperCase() + " ("
                + currentCountry.getDisplay() + ")");
        resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // resetQS locks the screen and sends ON_RESET.
                resetQS();
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Maps seekbar positions from 0 to 100 onto list entries: each entry gets a slice of width x =
     * 100 / size, and the index is position / x truncated. Example with 5 entries: x is 20,
     * position 45 gives index 2, and position 100 gives 5, which is out of range and is caught to
     * use the last entry.
     */
    private Map<String, Object> getDataForSeekbars(Number minValue, Number maxValue, ArrayList<GenericTO> arrayList) {
        Map<String, Object> data = new HashMap();

        float x = (100f / arrayList.size());

        GenericTO minItem;
        try {
            minItem = arrayList.get((int) (minValue.intValue() / x));
        } catch (IndexOutOfBoundsException e) {
            minItem = arrayList.get(arrayList.size() - 1);
        }

        String minItemDisplay = minItem.getDisplay();
        // Each id must be numeric text, since the ids are parsed with Integer.parseInt for the
        // minVal and maxVal results.
        int minId = Integer.parseInt(minItem.getId());

        GenericTO maxItem;
        try {
            maxItem = arrayList.get((int) (maxValue.intValue() / x));
        } catch (IndexOutOfBoundsException e) {
            maxItem = arrayList.get(arrayList.size() - 1);
        }
        String maxItemDisplay = maxItem.getDisplay();
        int maxId = Integer.parseInt(maxItem.getId());

        data.put("minValDisplay", minItemDisplay);
        data.put("maxValDisplay", maxItemDisplay);
        data.put("minVal", minId);
        data.put("maxVal", maxId);

        return data;
    }

    /**
     * Builds the three value lists, attaches the listeners and sets start positions from
     * AppParams, falling back to the ends of each list. It reads the last items of pricesTo and
     * mileagesTo and the first of each list, so none of them may be empty.
     */
    private void setSeekbarRanges() {
        seekbarPriceLock = false;
        seekbarYearLock = false;
        seekbarMileageLock = false;

        // ****************************** //
        // *** Seekbar For Price *** //
        // ****************************** //

        final ArrayList<GenericTO> prices = new ArrayList<>(getQS().getPricesFrom());
        // The price list is pricesFrom plus one top entry with id "200000", labelled with the last
        // pricesTo label and a "+"; if that label is L, the right end of the bar reads "L+".
        GenericTO latestPrice = new GenericTO();
        latestPrice.setId("200000");
        latestPrice.setDisplay(getQS().getPricesTo().get(getQS().getPricesTo().size() - 1)
                .getDisplay() + "+");
        prices.add(latestPrice);

        seekbarPrice.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                Map<String, Object> data = getDataForSeekbars(minValue, maxValue, prices);
                tvRangePriceMin.setText((String) data.get("minValDisplay"));
                tvRangePriceMax.setText((String) data.get("maxValDisplay"));

                tvRangePriceInfo.setText((String) data.get("minValDisplay")
                        + " - " + (String) data.get("maxValDisplay"));
                if (seekbarPriceLock) {
                    tvRangePriceInfo.setVisibility(View.VISIBLE);
                }
                seekbarPriceLock = true;
            }
        });

        seekbarPrice.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {

            @Override
            public void finalValue(Number minValue, Number maxValue) {
                clearZipcodeFocus();
                seekbarPriceLock = false;
                tvRangePriceInfo.setVisibility(View.GONE);
                Map<String, Object> data = getDataForSeekbars(minValue, maxValue, prices);
                // The values compared and sent are list ids, not positions: with 5 prices and the
                // left thumb at 45, minVal is the id of the third entry.
                final int minVal = (int) data.get("minVal"), maxVal = (int) data.get("maxVal");
                if (getQS().getParams().containsKey("priceFrom")) {
                    String savedPriceMin = getQS().getParams().get("priceFrom");

                    if (!savedPriceMin.equals(String.valueOf(minVal))) {
                        lockScreen();
                        sendQSRequest(ON_PRICE_FROM_CHANGED, String.valueOf(minVal));
                    }
                } else if (!(String.valueOf(minVal)).equals(prices.get(0).getId())) {
                    lockScreen();
                    sendQSRequest(ON_PRICE_FROM_CHANGED, String.valueOf(minVal));
                }

                if (getQS().getParams().containsKey("priceTo")) {
                    String savedPriceMax = getQS().getParams().get("priceTo");
                    if (!savedPriceMax.equals(String.valueOf(maxVal))) {
                        lockScreen();
                        sendQSRequest(ON_PRICE_TO_CHANGED, String.valueOf(maxVal));
                    }
                } else if (!(String.valueOf(maxVal)).equals(prices.get(prices.size() - 1).getId())) {
                    lockScreen();
                    sendQSRequest(ON_PRICE_TO_CHANGED, String.valueOf(maxVal));
                }
            }
        });

        // ** Setting Starting Values Step ** //

        String firstPriceValue = AppParams.getInstance().getParams().get("priceFrom");
        if (firstPriceValue == null) {
            firstPriceValue = prices.get(0).getId();
        }

        String lastPriceValue = AppParams.getInstance().getParams().get("priceTo");
        if (lastPriceValue == null) {
            lastPriceValue = prices.get(prices.size() - 1).getId();
        }

        // Clearing the lock here means the next valueChanged only fills the labels, without
        // showing the info text.
        Map<String, Integer> indexMap = getSeekbarPositionByValue(firstPriceValue, lastPriceValue, prices);
        seekbarPriceLock = false;
        seekbarPrice.setMinStartValue(indexMap.get("min"));
        seekbarPrice.setMaxStartValue(indexMap.get("max"));
        seekbarPrice.apply();

        // ***************************** // // *** Seekbar For Year *** // //
        // ***************************** //
        final ArrayList<GenericTO> years = new ArrayList<>(getQS().getYearsFrom());

        // The yearsFrom list is reversed, so index 0, the left end of the bar, is the entry that
        // was last in getYearsFrom; years get no extra top entry.
        Collections.reverse(years);

        seekbarYear.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {

            @Override
            public void valueChanged(Number minValue, Number maxValue) {

                Map<String, Object> data = getDataForSeekbars(minValue, maxValue, years);
                tvRangeYearMin.setText((String) data.get("minValDisplay"));
                tvRangeYearMax.setText((String) data.get("maxValDisplay"));

                tvRangeYearInfo.setText((String) data.get("minValDisplay")
                        + " - " + (String) data.get("maxValDisplay"));
                if (seekbarYearLock) {
                    tvRangeYearInfo.setVisibility(View.VISIBLE);
                }
                seekbarYearLock = true;
            }
        });

        seekbarYear.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {

            @Override
            public void finalValue(Number minValue, Number maxValue) {
                clearZipcodeFocus();
                seekbarYearLock = false;
                tvRangeYearInfo.setVisibility(View.GONE);
                Map<String, Object> data = getDataForSeekbars(minValue, maxValue, years);
                final int minVal = (int) data.get("minVal"), maxVal = (int) data.get("maxVal");
                if (getQS().getParams().containsKey("yearFrom")) {
                    String savedYearMin = getQS().getParams().get("yearFrom");

                    if (!savedYearMin.equals(String.valueOf(minVal))) {
                        lockScreen();
                        sendQSRequest(ON_YEAR_FROM_CHANGED, String.valueOf(minVal));
                    }
                } else if (!(String.valueOf(minVal)).equals(years.get(0).getId())) {
                    lockScreen();
                    sendQSRequest(ON_YEAR_FROM_CHANGED, String.valueOf(minVal));
                }

                if (getQS().getParams().containsKey("yearTo")) {
                    String savedYearMax = getQS().getParams().get("yearTo");
                    if (!savedYearMax.equals(String.valueOf(maxVal))) {
                        lockScreen();
                        sendQSRequest(ON_YEAR_TO_CHANGED, String.valueOf(maxVal));
                    }
                } else if (!(String.valueOf(maxVal)).equals(years.get(years.size() - 1).getId())) {
                    lockScreen();
                    sendQSRequest(ON_YEAR_TO_CHANGED, String.valueOf(maxVal));
                }
            }
        });

        // ** Setting Starting Values Step ** //

        String firstItemYear = AppParams.getInstance().getParams().get("yearFrom");
        if (firstItemYear == null) {
            firstItemYear = years.get(0).getId();
        }

        String lastItemYear = AppParams.getInstance().getParams().get("yearTo");
        if (lastItemYear == null) {
            lastItemYear = years.get(years.size() - 1).getId();
        }

        indexMap = getSeekbarPositionByValue(firstItemYear, lastItemYear, years);

        seekbarYearLock = false;
        seekbarYear.setMinStartValue(indexMap.get("min"));
        seekbarYear.setMaxStartValue(indexMap.get("max"));
        seekbarYear.apply();

        // ********************************** //
        // *** Seekbar For Mileage *** //
        // ********************************** //

        final ArrayList<GenericTO> mileages = new ArrayList<>(getQS().getMileagesFrom());

        // Mileage gets the same extra top entry as price: id "200000", labelled with the last
        // mileagesTo label and a "+".
        GenericTO latestMileage = new GenericTO();
        latestMileage.setId("200000");
        latestMileage.setDisplay(getQS().getMileagesTo().get(getQS().getMileagesTo().size() - 1)
                .getDisplay() + "+");
        mileages.add(latestMileage);

        seekbarMileage.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {

            @Override
            public void valueChanged(Number minValue, Number maxValue) {

                Map<String, Object> data = getDataForSeekbars(minValue, maxValue, mileages);
                tvRangeMileageMin.setText((String) data.get("minValDisplay"));
                tvRangeMileageMax.setText((String) data.get("maxValDisplay"));

                tvRangeMileageInfo.setText((String) data.get("minValDisplay")
                        + " - " + (String) data.get("maxValDisplay"));
                if (seekbarMileageLock) {
                    tvRangeMileageInfo.setVisibility(View.VISIBLE);
                }
                seekbarMileageLock = true;
            }
        });

        seekbarMileage.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {

            @Override
            public void finalValue(Number minValue, Number maxValue) {
                clearZipcodeFocus();
                seekbarMileageLock = false;
                tvRangeMileageInfo.setVisibility(View.GONE);
                Map<String, Object> data = getDataForSeekbars(minValue, maxValue, mileages);
                final int minVal = (int) data.get("minVal"), maxVal = (int) data.get("maxVal");
                if (getQS().getParams().containsKey("mileageFrom")) {
                    String savedMileageMin = getQS().getParams().get("mileageFrom");

                    if (!savedMileageMin.equals(String.valueOf(minVal))) {
                        lockScreen();
                        sendQSRequest(ON_MILEAGE_FROM_CHANGED, String.valueOf(minVal));
                    }
                } else if (!(String.valueOf(minVal)).equals(mileages.get(0).getId())) {
                    lockScreen();
                    sendQSRequest(ON_MILEAGE_FROM_CHANGED, String.valueOf(minVal));
                }

                if (getQS().getParams().containsKey("mileageTo")) {
                    String savedMileageMax = getQS().getParams().get("mileageTo");
                    if (!savedMileageMax.equals(String.valueOf(maxVal))) {
                        lockScreen();
                        sendQSRequest(ON_MILEAGE_TO_CHANGED, String.valueOf(maxVal));
                    }
                } else if (!(String.valueOf(maxVal)).equals(mileages.get(mileages.size() - 1).getId())) {
                    lockScreen();
                    sendQSRequest(ON_MILEAGE_TO_CHANGED, String.valueOf(maxVal));
                }
            }
        });

        // ** Setting Starting Values Step ** //

        String firstItemMiles = AppParams.getInstance().getParams().get("mileageFrom");

        if (firstItemMiles == null) {
            firstItemMiles = mileages.get(0).getId();
        }

        String lastItemMiles = AppParams.getInstance().getParams().get("mileageTo");
        if (lastItemMiles == null) {
            lastItemMiles = mileages.get(mileages.size() - 1).getId();
        }

        indexMap = getSeekbarPositionByValue(firstItemMiles, lastItemMiles, mileages);
        seekbarMileageLock = false;
        seekbarMileage.setMinStartValue(indexMap.get("min"));
        seekbarMileage.setMaxStartValue(indexMap.get("max"));
        seekbarMileage.apply();
    }

    /**
     * Inverse of getDataForSeekbars: finds the indices of the from and to ids and scales them as
     * index / (size - 1) * 100, truncated. Unmatched ids leave the from index at 0 and the to
     * index at size - 1; an id found twice keeps its last match. With 5 entries, indices 1 and 3
     * give 25 and 75.
     */
    private Map<String, Integer> getSeekbarPositionByValue(String itemFrom, String itemTo, List<GenericTO> list) {
        Map<String, Integer> indexMap = new HashMap<>();
        GenericTO item;
        int j = 0, x = 0, y = list.size() - 1;
        Iterator<GenericTO> it = list.iterator();
        while (it.hasNext()) {
            item = it.next();
            if (itemFrom.equals(item.getId()))
                x = j;
            if (itemTo.equals(item.getId()))
                y = j;
            j++;
        }
        indexMap.put("min", (int) (((float) x / (float) (list.size() - 1)) * 100));
        indexMap.put("max", (int) (((float) y / (float) (list.size() - 1)) * 100));

        return indexMap;
    }

    /**
     * Clears the locks and moves every thumb to 0 and 100, the two ends of its list.
     */
    private void resetSeekbars() {
        seekbarPriceLock = false;
        seekbarYearLock = false;
        seekbarMileageLock = false;

        seekbarPrice.setMinStartValue(0f).setMaxStartValue(100f).apply();
        seekbarYear.setMinStartValue(0f).setMaxStartValue(100f).apply();
        seekbarMileage.setMinStartValue(0f).setMaxStartValue(100f).apply();
    }

    /**
     * With a zero count the button is half transparent, grey_500 and not clickable; any other
     * count restores full opacity, orange_500 and clickability. The text always comes from
     * QuickSearch.
     */
    private void updateSearchButton() {
        searchButton.setText(getQS().getShowResultsText());
        if (getQS().getCount() == 0) {
            searchButton.setAlpha(0.5f);
            searchButton.setClickable(false);
            searchButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_500));
        } else {
            searchButton.setAlpha(1f);
            searchButton.setClickable(true);
            searchButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.orange_500));
        }
    }

    /**
     * Tablets get the floating dialog theme, phones the other one. On a pick the screen locks, the
     * old country is saved before the new one is recorded, the button shows name, count and flag,
     * and the id goes to preferences before ON_COUNTRY_CHANGED is sent.
     */
    private void showCountriesDialog() {
        clearZipcodeFocus();
        int style = (getResources().getBoolean(R.bool.isTablet)) ? R.style.CustomDialogThemeFloat
                : R.style.CustomDialogTheme;
        final Dialog dialog = new Dialog(indexActivity, style);
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_list, null);

        ListView l = (ListView) v.findViewById(R.id.dialog_list);
        // The footer helper is applied to every list dialog in this class before its adapter is
        // set.
        indexActivity.addEmptyListFooter(l);

        ImageButton buttonCancel = (ImageButton) v.findViewById(R.id.dialogCancel);
        buttonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        TextView title = (TextView) v.findViewById(R.id.dialogTitle);
        title.setText(R.string.country);

        DialogListAdapterWithImage adapterCountries = new DialogListAdapterWithImage(indexActivity,
                indexActivity.getCountries(), "flag_round", R.layout.dialog_list_item);
        l.setAdapter(adapterCountries);
        dialog.setContentView(v);
        dialog.show();

        l.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                lockScreen();
                // Save previous idCountry
                GenericTO clickedItem = (GenericTO) parent.getItemAtPosition(position);

                // savePreviousCountry copies whatever country AppParams lists under idCountry at
                // this moment, before the new id is stored in preferences or sent.
                savePreviousCountry();
                setCurrentCountryData(clickedItem);

                String idCountry = clickedItem.getId();
                int id = parent.getResources().getIdentifier("ic_navigation_arrow_drop_down", "drawable",
                        indexActivity.getPackageName());
                Drawable img = ResourcesCompat.getDrawable(getResources(), id, null);

                buttonCountry.setText(clickedItem.getDisplay() + " (" + clickedItem.getDisplayCount() + ")");
                IconSetHelper.getInstance().setLeftDrawable(buttonCountry, "flag_round", idCountry, img);

                oyoPrefs.setCountry(idCountry);
                sendQSRequest(ON_COUNTRY_CHANGED, idCountry);
                dialog.cancel();
            }
        });
    }

    /**
     * Uses the "make" image set and the second list item layout. Items with an empty display are
     * ignored and the dialog stays open; an empty count labels the button with the plain make
     * text.
     */
    private void showMakesDialog() {
        clearZipcodeFocus();
        int style = (getResources().getBoolean(R.bool.isTablet)) ? R.style.CustomDialogThemeFloat
                : R.style.CustomDialogTheme;
        final Dialog dialog = new Dialog(indexActivity, style);
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_list, null);
        ListView l = (ListView) v.findViewById(R.id.dialog_list);
        indexActivity.addEmptyListFooter(l);

        ImageButton buttonCancel = (ImageButton) v.findViewById(R.id.dialogCancel);
        buttonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        TextView title = (TextView) v.findViewById(R.id.dialogTitle);
        title.setText(R.string.make);

        DialogListAdapterWithImage adapterMakes = new DialogListAdapterWithImage(indexActivity,
                getQS().getMakes(), "make", R.layout.dialog_list_item_2);
        l.setAdapter(adapterMakes);

        dialog.setContentView(v);

        dialog.show();

        l.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                GenericTO clickedItem = (GenericTO) parent.getItemAtPosition(position);
                String idMake = clickedItem.getId();
                if (!clickedItem.getDisplay().isEmpty()) {

                    int id = parent.getResources().getIdentifier("ic_navigation_arrow_drop_down", "drawable",
                            indexActivity.getPackageName());
                    Drawable img = ResourcesCompat.getDrawable(getResources(), id, null);

                    if (clickedItem.getDisplayCount().isEmpty()) {
                        buttonMake.setText(getText(R.string.make));
                    } else {
                        buttonMake.setText(clickedItem.getDisplay() + " (" + clickedItem.getDisplayCount() + ")");
                    }
                    IconSetHelper.getInstance().setLeftDrawable(buttonMake, "make", idMake, img);

                    // The screen is locked and the request sent only when checkParam accepts the
                    // id; the dialog closes in both cases.
                    if (getQS().checkParam(idMake, "any", "idMake")) {
                        lockScreen();
                        sendQSRequest(ON_MAKE_CHANGED, idMake);
                    }
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * The shorter overloads pass an empty title and then no make image.
     */
    private void showQSSelectorDialog(List<GenericTO> arrayList, final Button button, String searchTerm) {
        showQSSelectorDialog(arrayList, button, searchTerm, "");
    }

    private void showQSSelectorDialog(List<GenericTO> arrayList, final Button button, final String searchTerm,
                                      String titleText) {
        showQSSelectorDialog(arrayList, button, searchTerm, titleText, false);
    }

    /**
     * The list dialog shared by every selector button; the clicked id is passed on under
     * searchTerm to doOnSelectorDialogItemClick.
     */
    private void showQSSelectorDialog(List<GenericTO> arrayList, final Button button, final String searchTerm,
                                      String titleText, boolean hasModelImage) {
        clearZipcodeFocus();
        int style = (getResources().getBoolean(R.bool.isTablet)) ? R.style.CustomDialogThemeFloat
                : R.style.CustomDialogTheme;
        final Dialog dialog = new Dialog(indexActivity, style);
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_list, null);

        ListView l = (ListView) v.findViewById(R.id.dialog_list);
        indexActivity.addEmptyListFooter(l);

        ImageButton buttonCancel = (ImageButton) v.findViewById(R.id.dialogCancel);
        buttonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        TextView title = (TextView) v.findViewById(R.id.dialogTitle);
        title.setText(titleText);

        ImageButton imageTitle = (ImageButton) v.findViewById(R.id.imageTitle);
        if (hasModelImage) {
            imageTitle.setVisibility(View.VISIBLE);
            // The image shown is the one for the idMake currently in params.
            IconSetHelper.getInstance().loadImageById(imageTitle, "make", getQS().getParams().get("idMake"));
        } else {
            imageTitle.setVisibility(View.GONE);
        }

        DialogListAdapterBF adapterList = new DialogListAdapterBF(indexActivity, arrayList);

        l.setAdapter(adapterList);

        dialog.setContentView(v);

        dialog.show();

        l.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                GenericTO clickedItem = (GenericTO) parent.getItemAtPosition(position);
                // A position whose item is null just closes the dialog; an item with an empty
                // display leaves it open and does nothing.
                if (clickedItem == null) {
                    dialog.cancel();
                } else {
                    String id = clickedItem.getId();
                    if (!clickedItem.getDisplay().isEmpty()) {
                        int id1 = parent.getResources().getIdentifier("ic_navigation_arrow_drop_down", "drawable",
                                indexActivity.getPackageName());
                        // The arrow becomes the button's only compound drawable, removing any left
                        // icon, before the dialog closes.
                        button.setCompoundDrawablesWithIntrinsicBounds(0, 0, id1, 0);
                        dialog.cancel();
                        if (searchTerm.equals("radius")) {
                            button.setText(clickedItem.getDisplay());
                            doOnSelectorDialogItemClick(searchTerm, id);
                        } else {
                            // The "all" item, whose id is "any", is sent as the "any" choice. Its
                            // label is left for the redraw after the request.
                            if (id.equals("any")) {
                                doOnSelectorDialogItemClick(searchTerm, id, true);
                            } else {
                                button.setText(clickedItem.getDisplay() + " (" + clickedItem.getDisplayCount() + ")");
                                doOnSelectorDialogItemClick(searchTerm, id);
                            }
                        }

                    }
                }
            }
        });
    }

    /**
     * Shortcut for a concrete id, with any false.
     */
    public void doOnSelectorDialogItemClick(String dialog, String id) {
        doOnSelectorDialogItemClick(dialog, id, false);
    }

    /**
     * Maps a param key to its action code. With any true the id becomes "any", or
     * ParamDefaults.RADIUS for radius, and each branch locks and sends only when checkParam
     * accepts the value against that default. Unknown keys do nothing. Also called from
     * doOnPostExecute to pick a single model or trim.
     */
    public void doOnSelectorDialogItemClick(String dialog, String id, boolean any) {
        switch (dialog) {
            case "idModel":
                String idModel = any ? "any" : id;
                if (getQS().checkParam(idModel, "any", "idModel")) {
                    lockScreen();
                    sendQSRequest(ON_MODEL_CHANGED, idModel);
                }
                break;
            case "idTrim":
                String idTrim = any ? "any" : id;
                if (getQS().checkParam(idTrim, "any", "idTrim")) {
                    lockScreen();
                    sendQSRequest(ON_TRIM_CHANGED, idTrim);
                }
                break;
            case "idFueltype":
                String idFueltype = any ? "any" : id;
                if (getQS().checkParam(idFueltype, "any", "idFueltype")) {
                    lockScreen();
                    sendQSRequest(ON_FUELTYPE_CHANGED, idFueltype);
                }
                break;
            case "priceFrom":
                String priceFrom = any ? "any" : id;
                if (getQS().checkParam(priceFrom, "any", "priceFrom")) {
                    lockScreen();
                    sendQSRequest(ON_PRICE_FROM_CHANGED, priceFrom);
                }
                break;
            case "priceTo":
                String priceTo = any ? "any" : id;
                if (getQS().checkParam(priceTo, "any", "priceTo")) {
                    lockScreen();
                    sendQSRequest(ON_PRICE_TO_CHANGED, priceTo);
                }
                break;
            case "yearFrom":
                String yearFrom = any ? "any" : id;
                if (getQS().checkParam(yearFrom, "any", "yearFrom")) {
                    lockScreen();
                    sendQSRequest(ON_YEAR_FROM_CHANGED, yearFrom);
                }
                break;
            case "yearTo":
                String yearTo = any ? "any" : id;
                if (getQS().checkParam(yearTo, "any", "yearTo")) {
                    lockScreen();
                    sendQSRequest(ON_YEAR_TO_CHANGED, yearTo);
                }
                break;
            case "mileageFrom":
                String mileageFrom = any ? "any" : id;
                if (getQS().checkParam(mileageFrom, "any", "mileageFrom")) {
                    lockScreen();
                    sendQSRequest(ON_MILEAGE_FROM_CHANGED, mileageFrom);
                }
                break;
            case "mileageTo":
                String mileageTo = any ? "any" : id;
                if (getQS().checkParam(mileageTo, "any", "mileageTo")) {
                    lockScreen();
                    sendQSRequest(ON_MILEAGE_TO_CHANGED, mileageTo);
                }
                break;
            case "radius":
                // Radius has no "any" value; its default is ParamDefaults.RADIUS, both for any and
                // for the checkParam comparison.
                String radius = any ? ParamDefaults.RADIUS : id;
                if (getQS().checkParam(radius, ParamDefaults.RADIUS, "radius")) {
                    lockScreen();
                    sendQSRequest(ON_RADIUS_CHANGED, radius);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Stores the given object as is, whereas savePreviousCountry keeps a copy with only id and
     * display.
     */
    public void setPreviousCountry(GenericTO previousCountry) {
        this.previousCountry = previousCountry;
    }

    public GenericTO getPreviousCountry() {
        return previousCountry;
    }

    /**
     * Copies id and display of the activity's country whose id equals idCountry in AppParams. With
     * no country list or no match, previousCountry keeps its earlier value.
     */
    public void savePreviousCountry() {
        if (indexActivity.getCountries() != null) {
            for (GenericTO country : indexActivity.getCountries()) {
                if (country.getId().equals(AppParams.getInstance().getParams().get("idCountry"))) {
                    previousCountry = new GenericTO();
                    previousCountry.setId(country.getId());
                    previousCountry.setDisplay(country.getDisplay());
                    break;
                }
            }
        }
    }

    /**
     * Keeps a new object with only id and display, so later changes to the clicked list item do
     * not reach it.
     */
    public void setCurrentCountryData(GenericTO currentCountry) {
        this.currentCountry = new GenericTO();
        this.currentCountry.setId(currentCountry.getId());
        this.currentCountry.setDisplay(currentCountry.getDisplay());
    }

    public void addListener(SearchFragmentListener listener) {
        listeners.add(listener);
    }

    /**
     * Empties the list; onQSStarted then notifies nobody until listeners are added again.
     */
    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Called once per handled ON_START result, after the screen is updated; listeners run in the
     * order they were added.
     */
    private void onQSStarted() {
        for (SearchFragmentListener listener : listeners) {
            listener.onQSStarted();
        }
    }

    /**
     * Callback for the end of the ON_START handling; any number can be registered through
     * addListener.
     */
    public interface SearchFragmentListener {
        void onQSStarted();
    }

    /**
     * Single callback set through setOnQSCallback: onCountryChanged fires after the country-change
     * redraw even when the count is zero, and onReset after the reset fields are restored.
     */
    public interface OnQSCallback {
        void onCountryChanged();

        void onReset();
    }

}
