/*
 * Keeps the state behind a vehicle quick-search form: the current filter values in a string map,
 * and one option list per filter that the form offers next. Each getDataAfter*Change method edits
 * the filter map, clearing any filters that depend on it, and then calls callService. callService
 * sends the whole map to ServiceConnector.getQSElements, stores the result count and the text
 * built from it, and refills the option lists from the JSON answer. The lists are cleared and
 * refilled in place, so callers holding a list see the new contents. Zip codes are checked through
 * a separate call whose successful answers are cached per country.
 */
package com.lormevan.utils;

import android.content.Context;

import com.lormevan.connector.ServiceConnector;
import com.lormevan.connector.ServiceResponse;
import com.lormevan.data.GenericTO;
import com.lormevan.oyoapp.R;
import com.lormevan.utils.comparators.RangesSorter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickSearch {

    private final String SERVICE_CHECK_ZIPCODE_URL = "https://carsearch.example/app-services/resources/mobile/zipcheck";

    /**
     * Each list holds the options for one filter, one GenericTO per option: the id is sent back to
     * the service and the display text is shown. Placeholder entries use the id "any", which the
     * change handlers below treat as "remove this filter".
     */
    private List<GenericTO> makes;
    private List<GenericTO> models;
    private List<GenericTO> trims;
    private List<GenericTO> pricesFrom;
    private List<GenericTO> pricesTo;
    private List<GenericTO> yearsFrom;
    private List<GenericTO> yearsTo;
    private List<GenericTO> mileagesFrom;
    private List<GenericTO> mileagesTo;
    private List<GenericTO> bodytypes;
    private List<GenericTO> fueltypes;
    private List<GenericTO> transmissions;
    private List<GenericTO> colors;
    
    /**
     * Starts empty and is filled by fillRadius, either after a successful status 0 or 1 answer or
     * on demand in getRadiusItems.
     */
    private List<GenericTO> radiusItems;

    private OoyyoPreferences oyoPrefs;

    /**
     * Starts true and changes only through setIsEnabled.
     */
    private boolean isEnabled;
    /**
     * Set from the service's qsHasZip flag on each status 0 or 1 answer, and forced to false when
     * the flag is absent.
     */
    private boolean hasZipcode;
    private boolean hasNew;

    /**
     * The filter map that every request sends. It is read from AppParams at construction and read
     * again after a reset.
     */
    private Map<String, String> params;
    
    //  результаты поиска в строковом и числовом виде
    private String countStr = "";
    /**
     * Parsed from countStr after thousands separators are removed, so "12,345" and "12.345" both
     * become 12345.
     */
    private int count = 0;
    /**
     * Text for the results button, such as "12,345 " followed by the localized results label. It
     * is rebuilt on each successful answer.
     */
    private String showResultsText = "";

    /**
     * Maps "idCountry:zip" (for example "2:12345") to the service's answer for that pair. Only
     * successful answers are stored, so a failed check is sent again next time.
     */
    private Map<String, Boolean> zipcodeCheckMap;

    Context context;
    /**
     * The context must be stored before the getEmpty* calls, because each of them reads a string
     * resource through it.
     */
    public QuickSearch(Context context) {

        this.context = context;
        oyoPrefs = new OoyyoPreferences(context);

        // Makes start as an empty list. Every other filter starts with a single placeholder whose
        // id is "any", so the form has something to show before the first answer arrives.
        makes = getEmptyMakes();
        models = getEmptyModels();
        trims = getEmptyTrims();
        pricesFrom = getEmptyPricesFrom();
        pricesTo = getEmptyPricesTo();
        yearsFrom = getEmptyYearsFrom();
        yearsTo = getEmptyYearsTo();
        mileagesFrom = getEmptyMileagesFrom();
        mileagesTo = getEmptyMileagesTo();
        bodytypes = getEmptyBodytypes();
        fueltypes = getEmptyFueltypes();
        transmissions = getEmptyTransmissions();
        colors = getEmptyColors();
        
        radiusItems = new ArrayList<GenericTO>();

        isEnabled = true;

        zipcodeCheckMap = new HashMap<String, Boolean>();

        // Must run last: the fill methods and change handlers all read params, which stays null
        // until this point.
        initParams();
    }

    /**
     * Sends params as they stand and updates this object from the answer. A network or service
     * failure returns the response untouched and leaves every list as it was. useRadius is not
     * read here.
     */
    public ServiceResponse<JSONObject> callService(boolean useRadius) {

        ServiceResponse<JSONObject> data = ServiceConnector.getInstance().getQSElements(params);

        if (data.isSuccess()) {

            try {

                // The count and results text below are updated for every successful response, even
                // when the status is not 0 or 1 and the lists are left alone.
                JSONObject json = data.getData();

                //  если статус равен 1 или 0, заполняем списки
                int qsStatus = Integer.parseInt(json.getString("status"));

                //  получаем количество результатов поиска
                setCountStr(json.getString("count"));
                // Integer.parseInt throws NumberFormatException if anything besides digits
                // remains. That exception is caught by the Throwable branch, so countStr keeps the
                // new value while count keeps the old one.
                setCount(Integer.parseInt(getCountStr().replaceAll(",", "").replaceAll("\\.", "")));

                //  формируем значение для кнопки внизу "show xxx results"
                showResultsText = getCountStr() + " " + context.getResources().getString(R.string.results);

                // Publishes the parsed count as a string through AppParams, for code that reads it
                // from there.
                AppParams.getInstance().getParams().put("count", getCount() + "");

                // The lists are refilled in a fixed order. If one section is missing or malformed,
                // the JSONException thrown by getJSONObject or getJSONArray ends the chain: lists
                // earlier in the chain hold new data and later ones keep the previous answer.
                if (qsStatus == 1 || qsStatus == 0) {

                    fillMakes(json.getJSONObject("makes"));
                    fillModels(json.getJSONObject("models"));
                    fillTrims(json.getJSONObject("trims"));
                    fillPricesFrom(json.getJSONObject("pricesFrom"));
                    fillPricesTo(json.getJSONObject("pricesTo"));
                    fillYearsFrom(json.getJSONArray("yearsFrom"));
                    fillYearsTo(json.getJSONArray("yearsTo"));
                    fillMileagesFrom(json.getJSONObject("mileagesFrom"));
                    fillMileagesTo(json.getJSONObject("mileagesTo"));
                    fillBodytypes(json.getJSONArray("bodytypes"));
                    fillFueltypes(json.getJSONArray("fueltypes"));
                    fillTransmissions(json.getJSONObject("transmissions"));
                    fillColors(json.getJSONObject("colors"));
                    // A qsHasZip value of 1 means true. Any other number means false, and a
                    // missing key also means false.
                    if (json.has("qsHasZip"))
                        hasZipcode = json.getInt("qsHasZip") == 1;
                    else
                        hasZipcode = false;
                    // Runs after the other lists because the radius labels depend on idCountry in
                    // params.
                    fillRadius();
                }
            } catch (JSONException ex) {
                // Logs JSON errors at SEVERE. The response is still returned with its success flag
                // set, so callers cannot tell that parsing failed.
                Logger.getLogger(QuickSearch.class.getName()).log(Level.SEVERE, null, ex);
            } catch (Throwable ex) {
                //  прочие ошибки разбора игнорируются
            }
        }
        return data;
    }

    /*
     * Запрос элементов поиска для произвольного набора параметров
     * */
    public ServiceResponse<JSONObject> getCount(Map<String, String> requestParams) {

        // Sends the given map instead of params, but it updates the same count, text, lists and
        // hasZipcode as callService. Every result it stores reflects requestParams, not params.
        ServiceResponse<JSONObject> data = ServiceConnector.getInstance().getQSElements(requestParams);

        if (data.isSuccess()) {

            try {

                JSONObject json = data.getData();

                //  если статус равен 1 или 0, заполняем списки
                int qsStatus = Integer.parseInt(json.getString("status"));

                //  получаем количество результатов поиска
                setCountStr(json.getString("count"));
                setCount(Integer.parseInt(getCountStr().replaceAll(",", "").replaceAll("\\.", "")));

                //  формируем значение для кнопки внизу "show xxx results"
                showResultsText = getCountStr() + " " + context.getResources().getString(R.string.results);

                AppParams.getInstance().getParams().put("count", getCount() + "");

                if (qsStatus == 1 || qsStatus == 0) {

                    fillMakes(json.getJSONObject("makes"));
                    fillModels(json.getJSONObject("models"));
                    fillTrims(json.getJSONObject("trims"));
                    fillPricesFrom(json.getJSONObject("pricesFrom"));
                    fillPricesTo(json.getJSONObject("pricesTo"));
                    fillYearsFrom(json.getJSONArray("yearsFrom"));
                    fillYearsTo(json.getJSONArray("yearsTo"));
                    fillMileagesFrom(json.getJSONObject("mileagesFrom"));
                    fillMileagesTo(json.getJSONObject("mileagesTo"));
                    fillBodytypes(json.getJSONArray("bodytypes"));
                    fillFueltypes(json.getJSONArray("fueltypes"));
                    fillTransmissions(json.getJSONObject("transmissions"));
                    fillColors(json.getJSONObject("colors"));
                    
                    if (json.has("qsHasZip"))
                        hasZipcode = json.getInt("qsHasZip") == 1;
                    else
                        hasZipcode = false;
                    
                    fillRadius();
                }
            } catch (JSONException ex) {
                Logger.getLogger(QuickSearch.class.getName()).log(Level.SEVERE, null, ex);
            } catch (Throwable ex) {
                //  прочие ошибки разбора игнорируются
            }
        }
        return data;
    }

    /**
     * The make list starts empty. fillMakes always puts an "all" entry first.
     */
    public List<GenericTO> getEmptyMakes() {
        return new ArrayList<GenericTO>();
    }

    /**
     * Each getEmpty* method builds a new one-element list holding a placeholder that shows the
     * filter's label and has the id "any". getEmptyPricesFrom through getEmptyMileagesTo differ
     * only in the label resource, from or to.
     */
    public List<GenericTO> getEmptyModels() {
        GenericTO emptyItem = GenericTO.getEmptyGeneric(context.getResources().getString(R.string.model), "any");
        List<GenericTO> emptyItems = new ArrayList<GenericTO>();
        emptyItems.add(emptyItem);
        return emptyItems;
    }

    public List<GenericTO> getEmptyTrims() {
        GenericTO emptyItem = GenericTO.getEmptyGeneric(context.getResources().getString(R.string.trim), "any");
        List<GenericTO> emptyItems = new ArrayList<GenericTO>();
        emptyItems.add(emptyItem);
        return emptyItems;
    }

    /**
     * Used only at construction. fillPricesFrom adds no placeholder, so after the first fill the
     * list holds service values only.
     */
    public List<GenericTO> getEmptyPricesFrom() {
        GenericTO emptyItem = GenericTO.getEmptyGeneric(context.getResources().getString(R.string.from), "any");
        List<GenericTO> emptyItems = new ArrayList<GenericTO>();
        emptyItems.add(emptyItem);
        return emptyItems;
    }

    public List<GenericTO> getEmptyPricesTo() {
        GenericTO emptyItem = GenericTO.getEmptyGeneric(context.getResources().getString(R.string.to), "any");
        List<GenericTO> emptyItems = new ArrayList<GenericTO>();
        emptyItems.add(emptyItem);
        return emptyItems;
    }

    public List<GenericTO> getEmptyYearsFrom() {
        GenericTO emptyItem = GenericTO.getEmptyGeneric(context.getResources().getString(R.string.from), "any");
        List<GenericTO> emptyItems = new ArrayList<GenericTO>();
        emptyItems.add(emptyItem);
        return emptyItems;
    }

    public List<GenericTO> getEmptyYearsTo() {
        GenericTO emptyItem = GenericTO.getEmptyGeneric(context.getResources().getString(R.string.to), "any");
        List<GenericTO> emptyItems = new ArrayList<GenericTO>();
        emptyItems.add(emptyItem);
        return emptyItems;
    }

    public List<GenericTO> getEmptyMileagesFrom() {
        GenericTO emptyItem = GenericTO.getEmptyGeneric(context.getResources().getString(R.string.from), "any");
        List<GenericTO> emptyItems = new ArrayList<GenericTO>();
        emptyItems.add(emptyItem);
        return emptyItems;
    }

    public List<GenericTO> getEmptyMileagesTo() {
        GenericTO emptyItem = GenericTO.getEmptyGeneric(context.getResources().getString(R.string.to), "any");
        List<GenericTO> emptyItems = new ArrayList<GenericTO>();
        emptyItems.add(emptyItem);
        return emptyItems;
    }

    /**
     * fillFueltypes adds its own "all" entry, so after a fill the fuel list keeps a leading "any"
     * option, now labeled "all".
     */
    public List<GenericTO> getEmptyFueltypes() {
        GenericTO emptyItem = GenericTO.getEmptyGeneric(context.getResources().getString(R.string.fueltype), "any");
        List<GenericTO> emptyItems = new ArrayList<GenericTO>();
        emptyItems.add(emptyItem);
        return emptyItems;
    }

    /**
     * fillBodytypes adds no placeholder, so after a fill the body-type list has no "any" entry.
     */
    public List<GenericTO> getEmptyBodytypes() {
        GenericTO emptyItem = GenericTO.getEmptyGeneric(context.getResources().getString(R.string.bodytype), "any");
        List<GenericTO> emptyItems = new ArrayList<GenericTO>();
        emptyItems.add(emptyItem);
        return emptyItems;
    }

    public List<GenericTO> getEmptyTransmissions() {
        GenericTO emptyItem = GenericTO.getEmptyGeneric(context.getResources().getString(R.string.transmission), "any");
        List<GenericTO> emptyItems = new ArrayList<GenericTO>();
        emptyItems.add(emptyItem);
        return emptyItems;
    }

    public List<GenericTO> getEmptyColors() {
        GenericTO emptyItem = GenericTO.getEmptyGeneric(context.getResources().getString(R.string.color), "any");
        List<GenericTO> emptyItems = new ArrayList<GenericTO>();
        emptyItems.add(emptyItem);
        return emptyItems;
    }

    /**
     * Builds the make list in this order: an "all" entry, then the top makes, then the black
     * group, then the grey group. Each group that is present and non-empty is preceded by a
     * separator line. For example, top 2, black 3 and grey 1 give all, t1, t2, line, b1, b2, b3,
     * line, g1, which is nine entries.
     */
    public void fillMakes(JSONObject obj) {

        try {
            
            // The "all" option also uses the id "any", so choosing it clears idMake in
            // getDataAfterMakeChange.
            GenericTO emptyItem = GenericTO.getEmptyGeneric(context.getResources().getString(R.string.all), "any");
            GenericTO line = GenericTO.getLine();
            
            //  очищаем
            makes.clear();

            //  добавляем элемент "all"
            makes.add(emptyItem);
            
            //  топы
            if (obj.has("top")) {

                // An absent top key is skipped. An entry that lacks idMake, name or displayCount
                // throws, and the entries added before it stay in the list.
                JSONArray topArray = obj.getJSONArray("top");

                for (int i = 0; i < topArray.length(); i++) {

                    GenericTO to = new GenericTO();
                    to.setId(topArray.getJSONObject(i).getString("idMake"));
                    to.setDisplay(topArray.getJSONObject(i).getString("name"));
                    to.setDisplayCount(topArray.getJSONObject(i).getString("displayCount"));
                    
                    makes.add(to);
                }
            }
            //  чёрные
            if (obj.has("black") && obj.getJSONArray("black").length() > 0) {

                JSONArray blackTopArray = obj.getJSONArray("black");

                // The "all" entry is always present at this point, so a non-empty black group is
                // always preceded by a separator.
                if (makes.size() > 0)
                    makes.add(line);

                for (int i = 0; i < blackTopArray.length(); i++) {
                    GenericTO to = new GenericTO();
                    to.setId(blackTopArray.getJSONObject(i).getString("idMake"));
                    to.setDisplay(blackTopArray.getJSONObject(i).getString("name"));
                    to.setDisplayCount(blackTopArray.getJSONObject(i).getString("displayCount"));
                    
                    makes.add(to);
                }
            }
            //  серые
            if (obj.has("grey") && obj.getJSONArray("grey").length() > 0) {
                
                JSONArray greyTopArray = obj.getJSONArray("grey");
                
                // The separator is added with no size check. One GenericTO instance serves as
                // every separator in the list.
                makes.add(line);

                for (int i = 0; i < greyTopArray.length(); i++) {
                    GenericTO to = new GenericTO();
                    to.setId(greyTopArray.getJSONObject(i).getString("idMake"));
                    to.setDisplay(greyTopArray.getJSONObject(i).getString("name"));
                    to.setDisplayCount(greyTopArray.getJSONObject(i).getString("displayCount"));
                    
                    makes.add(to);
                }
            }
            
        } catch (JSONException ex) {
            Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Unlike makes, "all" is offered only when the three groups together hold more than one model.
     * A single model is listed alone so it cannot be unselected by choosing "all".
     */
    public void fillModels(JSONObject obj) {
        
        try {

            GenericTO emptyItem = GenericTO.getEmptyGeneric(context.getResources().getString(R.string.all), "any");
            GenericTO line = GenericTO.getLine();
            //  очищаем
            models.clear();
            
            // A local variable that hides the count field. It only sizes the groups for the "all"
            // decision below.
            int count = 0;
            
            if (obj.has("top"))
                count += obj.getJSONArray("top").length();
            if (obj.has("black"))
                count += obj.getJSONArray("black").length();
            if (obj.has("grey"))
                count += obj.getJSONArray("grey").length();
            
            // Example: top 0, black 2 and grey 0 give a count of 2, so the list becomes all, b1,
            // b2.
            if (count > 1)
                models.add(emptyItem);
            
            if (obj.has("top")) {

                JSONArray topArray = obj.getJSONArray("top");

                for (int i = 0; i < topArray.length(); i++) {

                    GenericTO to = new GenericTO();
                    to.setId(topArray.getJSONObject(i).getString("idModel"));
                    to.setDisplay(topArray.getJSONObject(i).getString("name"));
                    to.setDisplayCount(topArray.getJSONObject(i).getString("displayCount"));
                    
                    models.add(to);
                }
            }
            //  чёрные
            if (obj.has("black") && obj.getJSONArray("black").length() > 0) {

                JSONArray blackTopArray = obj.getJSONArray("black");

                // A black separator needs something besides "all" above it. Top 1 and black 2 give
                // all, t1, line, b1, b2. Top 0 and black 2 give all, b1, b2, with no line.
                if (models.size() > 1)
                    models.add(line);

                for (int i = 0; i < blackTopArray.length(); i++) {
                    GenericTO to = new GenericTO();
                    to.setId(blackTopArray.getJSONObject(i).getString("idModel"));
                    to.setDisplay(blackTopArray.getJSONObject(i).getString("name"));
                    to.setDisplayCount(blackTopArray.getJSONObject(i).getString("displayCount"));
                    
                    models.add(to);
                }
            }
            //  серые
            if (obj.has("grey")) {
                
                JSONArray greyTopArray = obj.getJSONArray("grey");
                
                // A non-empty grey group is always preceded by a separator, whatever is above it.
                if (greyTopArray.length() > 0) {

                    models.add(line);

                    for (int i = 0; i < greyTopArray.length(); i++) {
                        GenericTO to = new GenericTO();
                        to.setId(greyTopArray.getJSONObject(i).getString("idModel"));
                        to.setDisplay(greyTopArray.getJSONObject(i).getString("name"));
                        to.setDisplayCount(greyTopArray.getJSONObject(i).getString("displayCount"));
                        
                        models.add(to);
                    }
                }
            }

        } catch (JSONException ex) {
            Logger.getLogger(QuickSearch.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Trims come only in black and grey groups, with no top group. "all" is added when there is
     * more than one trim in total. Black 1 and grey 1 give all, b1, line, g1. Black 0 and grey 1
     * give just g1.
     */
    public void fillTrims(JSONObject obj) {

        try {
            
            GenericTO emptyItem = GenericTO.getEmptyGeneric(context.getResources().getString(R.string.all), "any");
            GenericTO line = GenericTO.getLine();
            
            //  очищаем
            trims.clear();
            
            int count = 0;
            
            if (obj.has("black"))
                count += obj.getJSONArray("black").length();
            if (obj.has("grey"))
                count += obj.getJSONArray("grey").length();
            
            if (count > 1) {
                trims.add(emptyItem);
            }

            if (obj.has("black") && obj.getJSONArray("black").length() > 0) {

                JSONArray blackTopArray = obj.getJSONArray("black");

                for (int i = 0; i < blackTopArray.length(); i++) {
                    GenericTO to = new GenericTO();
                    to.setId(blackTopArray.getJSONObject(i).getString("idTrim"));
                    to.setDisplay(blackTopArray.getJSONObject(i).getString("name"));
                    to.setDisplayCount(blackTopArray.getJSONObject(i).getString("displayCount"));
                    
                    trims.add(to);
                }
            }

            if (obj.has("grey") && obj.getJSONArray("grey").length() > 0) {
                
                JSONArray greyTopArray = obj.getJSONArray("grey");
                
                // The separator is added only when something is already in the list, so a
                // grey-only answer does not start with a line.
                if (trims.size() > 0)
                    trims.add(line);

                for (int i = 0; i < greyTopArray.length(); i++) {
                    GenericTO to = new GenericTO();
                    to.setId(greyTopArray.getJSONObject(i).getString("idTrim"));
                    to.setDisplay(greyTopArray.getJSONObject(i).getString("name"));
                    to.setDisplayCount(greyTopArray.getJSONObject(i).getString("displayCount"));
                    
                    trims.add(to);
                }
            }
        } catch (JSONException ex) {
            Logger.getLogger(QuickSearch.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Each key of obj maps to an object with price and displayPrice. Those values become the id
     * and the display text, and the entries are ordered with RangesSorter, not by key order.
     */
    public void fillPricesFrom(JSONObject obj) {

        pricesFrom.clear();
        
        // Each entry has its own try block, and iter.next() runs before any getter that can fail.
        // A bad entry is therefore logged and skipped while the loop goes on to the next key.
        Iterator iter = obj.keys();

        while (iter.hasNext()) {

            try {

                JSONObject priceFromObj = obj.getJSONObject((String) iter.next());

                GenericTO to = new GenericTO();
                to.setId(priceFromObj.getString("price"));
                to.setDisplay(priceFromObj.getString("displayPrice"));

                pricesFrom.add(to);

            } catch (JSONException ex) {
                Logger.getLogger(QuickSearch.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        
        //  сортируем по возрастанию
        Collections.sort(pricesFrom, new RangesSorter());
    }

    /**
     * Same layout and per-entry error handling as fillPricesFrom, but for the upper bound. No
     * placeholder is added.
     */
    public void fillPricesTo(JSONObject obj) {

        pricesTo.clear();
        
        Iterator iter = obj.keys();

        while (iter.hasNext()) {

            try {

                JSONObject priceToObj = obj.getJSONObject((String) iter.next());

                GenericTO to = new GenericTO();
                to.setId(priceToObj.getString("price"));
                to.setDisplay(priceToObj.getString("displayPrice"));

                pricesTo.add(to);

            } catch (JSONException ex) {
                Logger.getLogger(QuickSearch.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        
        //  сортируем по возрастанию
        Collections.sort(pricesTo, new RangesSorter());
    }

    /**
     * Each array element is a plain year string, used as both id and display text. The array order
     * is kept and no sort runs. A bad element ends the loop and keeps the years read before it.
     */
    public void fillYearsFrom(JSONArray arr) {

        try {

            yearsFrom.clear();
            
            for (int i = 0; i < arr.length(); i++) {

                GenericTO to = new GenericTO();
                to.setId(arr.getString(i));
                to.setDisplay(arr.getString(i));

                yearsFrom.add(to);
            }

        } catch (JSONException ex) {
            Logger.getLogger(QuickSearch.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same as fillYearsFrom, for the upper bound list.
     */
    public void fillYearsTo(JSONArray arr) {

        try {

            yearsTo.clear();
            
            for (int i = 0; i < arr.length(); i++) {

                GenericTO to = new GenericTO();
                to.setId(arr.getString(i));
                to.setDisplay(arr.getString(i));

                yearsTo.add(to);
            }

        } catch (JSONException ex) {
            Logger.getLogger(QuickSearch.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reads the mileage and displayMileage fields from each keyed object. Bad entries are skipped
     * one at a time, and the list is ordered by RangesSorter.
     */
    public void fillMileagesFrom(JSONObject obj) {
        mileagesFrom.clear();
        
        Iterator iter = obj.keys();

        while (iter.hasNext()) {

            try {

                JSONObject mileageFromObj = obj.getJSONObject((String) iter.next());

                GenericTO to = new GenericTO();
                to.setId(mileageFromObj.getString("mileage"));
                to.setDisplay(mileageFromObj.getString("displayMileage"));

                mileagesFrom.add(to);

            } catch (JSONException ex) {
                Logger.getLogger(QuickSearch.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        
        //  сортируем по возрастанию
        Collections.sort(mileagesFrom, new RangesSorter());
    }

    /**
     * Same as fillMileagesFrom, for the upper bound list.
     */
    public void fillMileagesTo(JSONObject obj) {
        mileagesTo.clear();
        
        Iterator iter = obj.keys();

        while (iter.hasNext()) {

            try {

                JSONObject mileageToObj = obj.getJSONObject((String) iter.next());

                GenericTO to = new GenericTO();
                to.setId(mileageToObj.getString("mileage"));
                to.setDisplay(mileageToObj.getString("displayMileage"));

                mileagesTo.add(to);

            } catch (JSONException ex) {
                Logger.getLogger(QuickSearch.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        
        //  сортируем по возрастанию
        Collections.sort(mileagesTo, new RangesSorter());
    }

    /**
     * Builds one entry per array element from idBodytype, displayBodytype and displayCount, with
     * no "all" entry. A failing element stops the loop and leaves the entries before it.
     */
    public void fillBodytypes(JSONArray arr) {

        try {

            //  очищаем
            bodytypes.clear();

            //  заполняем
            for (int i = 0; i < arr.length(); i++) {

                GenericTO to = new GenericTO();
                to.setId(arr.getJSONObject(i).getString("idBodytype"));
                to.setDisplay(arr.getJSONObject(i).getString("displayBodytype"));
                to.setDisplayCount(arr.getJSONObject(i).getString("displayCount"));

                bodytypes.add(to);
            }

        } catch (JSONException ex) {
            Logger.getLogger(QuickSearch.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Like fillBodytypes, but puts an "all" entry with the id "any" first, so choosing it clears
     * idFueltype.
     */
    public void fillFueltypes(JSONArray arr) {

        try {

            GenericTO emptyItem = GenericTO.getEmptyGeneric(context.getResources().getString(R.string.all), "any");
            //  очищаем
            fueltypes.clear();
            //  заполняем
            fueltypes.add(emptyItem);
            
            for (int i = 0; i < arr.length(); i++) {

                GenericTO to = new GenericTO();
                to.setId(arr.getJSONObject(i).getString("idFueltype"));
                to.setDisplay(arr.getJSONObject(i).getString("displayFueltype"));
                to.setDisplayCount(arr.getJSONObject(i).getString("displayCount"));

                fueltypes.add(to);
            }

        } catch (JSONException ex) {
            Logger.getLogger(QuickSearch.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reads only the keys whose value is a JSON object. Any other value under a key is skipped
     * without an error. No "all" entry is added.
     */
    public void fillTransmissions(JSONObject obj) {

        try {

            //  очищаем
            transmissions.clear();

            //   по ключу
            Iterator<String> iter = obj.keys();
            while (iter.hasNext()) {
                String key = iter.next();

                // get throws JSONException only for a missing key. Here the key comes from keys(),
                // so the type test is what filters the entries.
                if (obj.get(key) instanceof JSONObject) {
                    GenericTO to = new GenericTO();
                    to.setId(obj.getJSONObject(key).getString("idTransmission"));
                    to.setDisplay(obj.getJSONObject(key).getString("displayName"));
                    to.setDisplayCount(obj.getJSONObject(key).getString("displayCount"));
                    
                    transmissions.add(to);
                }
                
            }

        } catch (JSONException ex) {
            Logger.getLogger(QuickSearch.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Works like fillTransmissions and also keeps the key as the entry's label.
     */
    public void fillColors(JSONObject obj) {

        try {

            //  очищаем
            colors.clear();

            //  по ключу
            Iterator<String> iter = obj.keys();
            while (iter.hasNext()) {
                String key = iter.next();

                if (obj.get(key) instanceof JSONObject) {
                    GenericTO to = new GenericTO();
                    to.setId(obj.getJSONObject(key).getString("idColor"));
                    to.setDisplay(obj.getJSONObject(key).getString("displayName"));
                    to.setDisplayCount(obj.getJSONObject(key).getString("displayCount"));
                    // Stored in lowercase, so the key "Red" gives the label "red".
                    to.setLabel(key.toLowerCase());
                    colors.add(to);
                }
            }

        } catch (JSONException ex) {
            Logger.getLogger(QuickSearch.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Rebuilds the six radius options. Each id is the bare number and each label adds the unit for
     * the current country. For example, idCountry "2" gives id "30" with label "30 mi".
     */
    public void fillRadius() {
        int[] values = new int[]{10, 20, 30, 60, 100, 500};

        radiusItems.clear();

        for (int value : values) {
            GenericTO to = new GenericTO();
            // Requires idCountry in params, because getDistanceUnitByCountry calls equals on it.
            to.setDisplay(value + " " + getDistanceUnitByCountry(getParams().get("idCountry")));
            to.setId(value + "");
            radiusItems.add(to);
        }
    }

    /**
     * Takes the map from AppParams without copying it here. Writes through params go to whatever
     * map getParams returns.
     */
    private void initParams() {
        params = AppParams.getInstance().getParams();
    }

    /**
     * Rebuilds the values in AppParams from the stored preferences and then reads the map again,
     * so later requests use the values after the reset.
     */
    private void resetParams() {
        AppParams.getInstance().initParams(oyoPrefs);

        initParams();
    }

    /**
     * Returns true when idParam differs from the current value under keyParam. If the key is not
     * set, it instead compares idParam with valueParam. For example, with idMake "5" stored,
     * checkParam("5", x, "idMake") gives false.
     */
    public boolean checkParam(String idParam, String valueParam, String keyParam) {
        if (params.containsKey(keyParam)) {
            return !params.get(keyParam).equals(idParam);
        } else {
            return !idParam.equals(valueParam);
        }
    }

    /**
     * The only handler that calls resetParams, so every filter goes back to the value rebuilt from
     * preferences before the request.
     */
    public ServiceResponse<JSONObject> getDataAfterReset() {
        resetParams();

        return callService(true);
    }

    /**
     * The zip code and radius are tied to a country, so both are dropped. The radius labels are
     * rebuilt with the new unit if the answer has status 0 or 1.
     */
    public ServiceResponse<JSONObject> getDataAfterCountryChange(String idCountry) {
        params.put("idCountry", idCountry);

        params.remove("zipCode");
        params.remove("radius");
        
        return callService(true);
    }

    /**
     * "any" removes the make filter. The dependent model and trim are always cleared, so the
     * request never pairs a new make with an old model.
     */
    public ServiceResponse<JSONObject> getDataAfterMakeChange(String idMake) {

        if (idMake.equals("any"))
            params.remove("idMake");
        else
            params.put("idMake", idMake);

        params.remove("idModel");
        params.remove("idTrim");

        return callService(false);
    }

    /**
     * Clearing the trim keeps it consistent with the new model. The make is left unchanged.
     */
    public ServiceResponse<JSONObject> getDataAfterModelChange(String idModel) {

        if (idModel.equals("any"))
            params.remove("idModel");
        else
            params.put("idModel", idModel);

        params.remove("idTrim");

        return callService(false);
    }

    /**
     * The trim is the last level of the make, model, trim chain, so nothing else is cleared.
     */
    public ServiceResponse<JSONObject> getDataAfterTrimChange(String idTrim) {

        if (idTrim.equals("any"))
            params.remove("idTrim");
        else
            params.put("idTrim", idTrim);

        return callService(false);
    }

    /*
     * Если при изменении "от" следующее "до" меньше "от" - то оно сбрасывается в "all"
     * */
    public ServiceResponse<JSONObject> getDataAfterPriceFromChange(String priceFrom) {

        if (priceFrom.equals("any"))
            params.remove("priceFrom");
        else {
            // Only the upper bound is checked against the new lower bound. Equal values are kept,
            // while a lower bound above the upper bound removes priceTo.
            if (getParams().containsKey("priceTo")) {
                String priceTo = getParams().get("priceTo");
                if (!priceTo.equals("any")) {
                    // Both values must be integer strings. For example, priceTo "5000" and a new
                    // priceFrom "8000" give 5000 < 8000, so priceTo is removed. A non-numeric
                    // value throws NumberFormatException to the caller before params changes.
                    int priceFromInt = Integer.parseInt(priceFrom);
                    int priceToInt = Integer.parseInt(priceTo);
                    if (priceToInt < priceFromInt)
                        params.remove("priceTo");
                }
            }
            params.put("priceFrom", priceFrom);
        }

        return callService(false);
    }

    /**
     * Sets or clears the upper bound. priceFrom is not compared here.
     */
    public ServiceResponse<JSONObject> getDataAfterPriceToChange(String priceTo) {

        if (priceTo.equals("any"))
            params.remove("priceTo");
        else
            params.put("priceTo", priceTo);

        return callService(false);
    }

    /*
     * Если при изменении "от" следующее "до" меньше "от" - то оно сбрасывается в "all"
     * */
    public ServiceResponse<JSONObject> getDataAfterYearFromChange(String yearFrom) {

        if (yearFrom.equals("any"))
            params.remove("yearFrom");
        else {
            if (getParams().containsKey("yearTo")) {
                String yearTo = getParams().get("yearTo");
                if (!yearTo.equals("any")) {
                    int yearFromInt = Integer.parseInt(yearFrom);
                    int yearToInt = Integer.parseInt(yearTo);
                    if (yearToInt < yearFromInt)
                        params.remove("yearTo");
                }
            }
            params.put("yearFrom", yearFrom);
        }

        return callService(false);
    }

    /**
     * Sets or clears the upper year bound without comparing it to yearFrom.
     */
    public ServiceResponse<JSONObject> getDataAfterYearToChange(String yearTo) {

        if (yearTo.equals("any"))
            params.remove("yearTo");
        else
            params.put("yearTo", yearTo);

        return callService(false);
    }

    /*
     * Если при изменении "от" следующее "до" меньше "от" - то оно сбрасывается в "all"
     * */
    public ServiceResponse<JSONObject> getDataAfterMileageFromChange(String mileageFrom) {

        if (mileageFrom.equals("any"))
            params.remove("mileageFrom");
        else {
            if (getParams().containsKey("mileageTo")) {
                String mileageTo = getParams().get("mileageTo");
                if (!mileageTo.equals("any")) {
                    int mileageFromInt = Integer.parseInt(mileageFrom);
                    int mileageToInt = Integer.parseInt(mileageTo);
                    if (mileageToInt < mileageFromInt)
                        params.remove("mileageTo");
                }
            }
            params.put("mileageFrom", mileageFrom);
        }

        return callService(false);
    }

    /**
     * Sets or clears the upper mileage bound without comparing it to mileageFrom.
     */
    public ServiceResponse<JSONObject> getDataAfterMileageToChange(String mileageTo) {

        if (mileageTo.equals("any"))
            params.remove("mileageTo");
        else
            params.put("mileageTo", mileageTo);

        return callService(false);
    }

    /**
     * This handler and the three after it set the filter or, for "any", remove it, then requery.
     * They clear no other filters.
     */
    public ServiceResponse<JSONObject> getDataAfterBodytypeChange(String idBodyType) {

        if (idBodyType.equals("any"))
            params.remove("idBodytype");
        else
            params.put("idBodytype", idBodyType);

        return callService(false);
    }

    public ServiceResponse<JSONObject> getDataAfterFueltypeChange(String idFueltype) {

        if (idFueltype.equals("any"))
            params.remove("idFueltype");
        else
            params.put("idFueltype", idFueltype);

        return callService(false);
    }

    public ServiceResponse<JSONObject> getDataAfterTransmissionChange(String idTransmission) {

        if (idTransmission.equals("any"))
            params.remove("idTransmission");
        else
            params.put("idTransmission", idTransmission);

        return callService(false);
    }

    public ServiceResponse<JSONObject> getDataAfterColorChange(String idColor) {

        if (idColor.equals("any"))
            params.remove("idColor");
        else
            params.put("idColor", idColor);

        return callService(false);
    }

    /**
     * Queries only when the zip filter actually changes. A 5-character zip is set and sent. A
     * shorter or longer input removes a stored zip and sends the request. Otherwise the method
     * returns a successful response with no data and makes no request.
     */
    public ServiceResponse<JSONObject> getDataAfterZipcodeChange(String zipcode) {

        ServiceResponse<JSONObject> response = null;

        // Only the length is checked, not whether the characters are digits.
        if (zipcode.length() == 5) {

            params.put("zipCode", zipcode);
            
            // An earlier radius choice is kept. ParamDefaults.RADIUS is used only when none is
            // set.
            if (!params.containsKey("radius")) {
                params.put("radius", ParamDefaults.RADIUS);
            }

            response = callService(false);
        
        } else if (params.containsKey("zipCode")) {
            params.remove("zipCode");

            response = callService(false);
        } else {
            // Callers must allow for getData being empty here. For example, typing "1234" with no
            // zip stored gives success and no data.
            response = new ServiceResponse<JSONObject>();
            response.setSuccess(true);
        }

        return response;
    }

    /**
     * Successful answers are cached per country and zip code for the life of this object, so each
     * 5-character zip reaches the service once a country until it answers. Zips of other lengths
     * get a successful response with no data and no request.
     */
    public ServiceResponse<Boolean> checkZipcode(String zipcode) {
        ServiceResponse<Boolean> response = new ServiceResponse<Boolean>();

        if (zipcode.length() == 5) {
            // The country is read from AppParams at call time, so the same zip gets a separate
            // cache entry in each country.
            String key = AppParams.getInstance().getParams().get("idCountry") + ":" + zipcode;

            if (zipcodeCheckMap.containsKey(key)) {

                response.setData(zipcodeCheckMap.get(key));
                response.setSuccess(true);
            
            } else {

                Map<String, String> checkParams = new HashMap<String, String>();
                checkParams.put("idCountry", AppParams.getInstance().getParams().get("idCountry"));
                checkParams.put("zipCode", zipcode);

                // The response from the connector replaces the one created above, and its data is
                // the service's answer for this zip.
                response = ServiceConnector.getInstance().checkZipcode(checkParams);
                if (response.isSuccess()) {
                    zipcodeCheckMap.put(key, response.getData());
                }
            }

        } else {
            response.setSuccess(true);
        }

        return response;
    }

    /**
     * The radius is always stored, but it changes results only together with a zip code. Without
     * one, no request is made and a successful empty response is returned.
     */
    public ServiceResponse<JSONObject> getDataAfterRadiusChange(String radius) {
        
        params.put("radius", radius);

        if (params.containsKey("zipCode")) {
            return callService(false);
        } else {
            ServiceResponse<JSONObject> response = new ServiceResponse<JSONObject>();
            response.setSuccess(true);

            return response;
        }
    }

    public List<GenericTO> getMakes() {
        return makes;
    }

    /**
     * Each setter replaces the list reference. Later fill calls clear and append into the list
     * passed in, so that caller's list is changed too.
     */
    public void setMakes(List<GenericTO> makes) {
        this.makes = makes;
    }

    public List<GenericTO> getModels() {
        return models;
    }

    public void setModels(List<GenericTO> models) {
        this.models = models;
    }

    public List<GenericTO> getTrims() {
        return trims;
    }

    public void setTrims(List<GenericTO> trims) {
        this.trims = trims;
    }

    public List<GenericTO> getPricesFrom() {
        return pricesFrom;
    }

    public void setPricesFrom(List<GenericTO> pricesFrom) {
        this.pricesFrom = pricesFrom;
    }

    public List<GenericTO> getPricesTo() {
        return pricesTo;
    }

    public void setPricesTo(List<GenericTO> pricesTo) {
        this.pricesTo = pricesTo;
    }

    public List<GenericTO> getYearsFrom() {
        return yearsFrom;
    }

    public void setYearsFrom(List<GenericTO> yearsFrom) {
        this.yearsFrom = yearsFrom;
    }

    public List<GenericTO> getYearsTo() {
        return yearsTo;
    }

    public void setYearsTo(List<GenericTO> yearsTo) {
        this.yearsTo = yearsTo;
    }

    public List<GenericTO> getMileagesFrom() {
        return mileagesFrom;
    }

    public void setMileagesFrom(List<GenericTO> mileagesFrom) {
        this.mileagesFrom = mileagesFrom;
    }

    public List<GenericTO> getMileagesTo() {
        return mileagesTo;
    }

    public void setMileagesTo(List<GenericTO> mileagesTo) {
        this.mileagesTo = mileagesTo;
    }

    public List<GenericTO> getBodytypes() {
        return bodytypes;
    }

    public void setBodytypes(List<GenericTO> bodytypes) {
        this.bodytypes = bodytypes;
    }

    public List<GenericTO> getFueltypes() {
        return fueltypes;
    }

    public void setFueltypes(List<GenericTO> fueltypes) {
        this.fueltypes = fueltypes;
    }

    public List<GenericTO> getTransmissions() {
        return transmissions;
    }

    public void setTransmissions(List<GenericTO> transmissions) {
        this.transmissions = transmissions;
    }

    public List<GenericTO> getColors() {
        return colors;
    }

    public void setColors(List<GenericTO> colors) {
        this.colors = colors;
    }

    /**
     * Fills the list on first use when no successful answer has filled it yet. That requires
     * idCountry in params.
     */
    public List<GenericTO> getRadiusItems() {
        
        if (radiusItems == null || radiusItems.isEmpty()) {
            fillRadius();
        }
        
        return radiusItems;
    }

    public void setRadiusItems(List<GenericTO> radiusItems) {
        this.radiusItems = radiusItems;
    }

    public String getShowResultsText() {
        return showResultsText;
    }

    public void setShowResultsText(String showResultsText) {
        this.showResultsText = showResultsText;
    }

    /**
     * Generated-style accessors follow. Only hasZipcode, count, countStr and showResultsText are
     * also written by the service handlers.
     */
    public boolean isIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public boolean isHasNew() {
        return hasNew;
    }

    public void setHasNew(boolean hasNew) {
        this.hasNew = hasNew;
    }

    /**
     * @return the hasZipcode
     */
    public boolean isHasZipcode() {
        return hasZipcode;
    }

    /**
     * @param hasZipcode the hasZipcode to set
     */
    public void setHasZipcode(boolean hasZipcode) {
        this.hasZipcode = hasZipcode;
    }

    /**
     * @return the params
     */
    public Map<String, String> getParams() {
        // Returns the live filter map. Changes made through it affect the next request.
        return params;
    }

    /**
     * @return the countStr
     */
    public String getCountStr() {
        return countStr;
    }

    /**
     * @param countStr the countStr to set
     */
    public void setCountStr(String countStr) {
        this.countStr = countStr;
    }

    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * @param count the count to set
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Country id "2" gives miles and every other id gives kilometres. The argument must not be
     * null.
     */
    public String getDistanceUnitByCountry(String idCountry) {
        if (idCountry.equals("2")) {
            return "mi";
        } else {
            return "km";
        }
    }
    
}
