/*
 * Wraps each call to a remote car search service. A method builds a parameter map or JSON body
 * from its arguments, from the shared AppParams map or from ParamDefaults, and posts it through
 * Utils.getJSONFromURL. It then turns the JSON reply into transfer objects inside a
 * ServiceResponse. Callers read success and, on failure, a signal code: 503 for
 * ServiceUnavailableException where it is caught, 0 for a malformed URL, 1 for other I/O errors
 * and 2 for JSON errors, each logged at SEVERE. Country, language and currency lists are looked up
 * in the Cache singleton first and stored there after a successful fetch; setSortParams edits a
 * caller's map in place.
 */
package com.lormevan.connector;

import com.lormevan.custom_exceptions.ServiceUnavailableException;
import com.lormevan.data.CarAdTO;
import com.lormevan.data.CarAdWrapperTO;
import com.lormevan.data.FilterTO;
import com.lormevan.data.GenericTO;
import com.lormevan.data.RecyclerCarInterface;
import com.lormevan.utils.AppParams;
import com.lormevan.utils.Cache;
import com.lormevan.utils.ParamDefaults;
import com.lormevan.utils.SortConstants;
import com.lormevan.utils.Utils;
import com.lormevan.utils.comparators.LanguageSorter;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceConnector {

	/**
	 * Endpoint addresses the methods post to; the detail endpoint serves both getSellerURL and
	 * getCar, and the qselements endpoint serves both getResultsCount and getQSElements.
	 */
	private final String SERVICE_RESULTS = "https://www.carsearch.example/mobile-service/resources/android/results";
	private final String SERVICE_COUNTRIES = "https://www.carsearch.example/mobile-service/resources/android/countries";
	private final String SERVICE_LANGUAGES = "https://www.carsearch.example/mobile-service/resources/android/languages";
	private final String SERVICE_CURRENCIES = "https://www.carsearch.example/mobile-service/resources/android/currencies";
	private final String SERVICE_IMAGES = "https://www.carsearch.example/mobile-service/resources/android/smallimages";
	private final String SERVICE_DETAIL_CAR = "https://www.carsearch.example/mobile-service/resources/android/detailcar";
	private final String SERVICE_QSELEMENTS = "https://www.carsearch.example/mobile-service/resources/android/qselements";
	private final String SERVICE_CHECK_ZIPCODE = "https://www.carsearch.example/mobile-service/resources/android/zipcheck";
	private final String SERVICE_SIMILAR_CARS = "https://www.carsearch.example/mobile-service/resources/android/similar";
	private final String SERVICE_FHC = "https://www.carsearch.example/mobile-service/resources/android/fhc";
	private final String SERVICE_TRAFFIC_LOGGER = "https://www.carsearch.example/mobile-service/resources/counter/traffic_logger";
    private final String SERVICE_FEEDBACK = "https://www.carsearch.example/carsearch-services/resources/mail/contact";

	/**
	 * Base for the per-filter endpoints below, each of which appends one path segment such as
	 * "/make"; it must stay declared above them for their initializers to compile.
	 */
	private final String SERVICE_FILTERS = "https://www.carsearch.example/mobile-service/resources/android/filters";
	/**
	 * Counter endpoint used only by countFilterRequests.
	 */
	private final String SERVICE_COUNT_FILTER_REQUESTS = "https://www.carsearch.example/carsearch-services/resources/counter/ip_search_country";
	private final String SERVICE_FILTER_HEADERS = SERVICE_FILTERS + "/headers";
	private final String SERVICE_FILTER_MAKE = SERVICE_FILTERS + "/make";
	private final String SERVICE_FILTER_MODEL = SERVICE_FILTERS + "/model";
	private final String SERVICE_FILTER_TRIM = SERVICE_FILTERS + "/trim";
	private final String SERVICE_FILTER_BODYTYPE = SERVICE_FILTERS + "/bodytype";
	private final String SERVICE_FILTER_FUELTYPE = SERVICE_FILTERS + "/fueltype";
	private final String SERVICE_FILTER_PRICE = SERVICE_FILTERS + "/price";
	private final String SERVICE_FILTER_YEAR = SERVICE_FILTERS + "/year";
	private final String SERVICE_FILTER_COLOR = SERVICE_FILTERS + "/color";
	private final String SERVICE_FILTER_POWER = SERVICE_FILTERS + "/power";
	private final String SERVICE_FILTER_TRANSMISSION = SERVICE_FILTERS + "/transmission";
	private final String SERVICE_FILTER_ZIPCODE = SERVICE_FILTERS + "/zipcode";
	private final String SERVICE_FILTER_STATE = SERVICE_FILTERS + "/state";
	private final String SERVICE_FILTER_CITY = SERVICE_FILTERS + "/city";

    private final String SERVICE_DECODE = "https://www.carsearch.example/mobile-service/resources/android/decode";


    /**
     * Static configuration file fetched by getConf through the one-argument getJSONFromURL
     * overload, with no parameter map.
     */
    private final String SERVICE_CONF = "https://assets.carsearch.example/android/conf.json";

	/**
	 * volatile so that a thread reading INSTANCE outside the lock sees a fully constructed object.
	 */
	private static volatile ServiceConnector INSTANCE = null;
	
	/**
	 * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
	 * and the second check inside the lock keeps two threads that both saw null from each building
	 * one.
	 */
	public static ServiceConnector getInstance() {

        if(INSTANCE == null){
            synchronized (ServiceConnector.class){
                if(INSTANCE == null){
                    INSTANCE = new ServiceConnector();
                }
            }
        }
		return INSTANCE;
	}

	/**
	 * Private so getInstance is the only way to obtain the object; it holds no mutable state of
	 * its own, only the final endpoint strings.
	 */
	private ServiceConnector() {

	}
	
	/**
	 * Posts the search parameters to the qselements endpoint and reads only the "count" string,
	 * returning it both as an int and in its display form.
	 */
	public ServiceResponse<GenericTO> getResultsCount(Map<String,String> params) {
		
		ServiceResponse<GenericTO> response = new ServiceResponse<>();
		try {
			// The reply must be a JSON object holding "count"; a missing key ends in signal 2.
			String jsonString = Utils.getJSONFromURL(SERVICE_QSELEMENTS, "POST", params);
			
			JSONObject qselement = new JSONObject(jsonString);
			
			GenericTO resultCount = new GenericTO();

            String displayCount = qselement.getString("count");

			// Group separators are removed before parsing, so "1,234" becomes 1234 and "1.234.567"
			// becomes 1234567, while the raw string goes to displayCount unchanged. A count with
			// any other non-digit, or one beyond int range, makes parseInt throw.
			resultCount.setCount(Integer.parseInt(displayCount.replaceAll(",", "").replaceAll("\\.", "")));
			resultCount.setDisplayCount(displayCount);
			
			response.setData(resultCount);
			response.setSuccess(true);
		} catch (ServiceUnavailableException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(503);
		} catch (MalformedURLException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(0);
		} catch (IOException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(1);
		} catch (JSONException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(2);
		} finally {
			// Returning from finally discards any exception not caught above, such as a
			// NumberFormatException from parseInt, so the caller still gets the response object,
			// possibly with neither data nor success set; the same holds for every method here
			// that returns from finally.
			return response;
		}
	}
	
	/**
	 * Writes the page type and page size defaults into the map returned by AppParams.getParams()
	 * and then runs the search with that map.
	 */
	public ServiceResponse<List<CarAdTO>> getResults() {

		Map<String,String> params = AppParams.getInstance().getParams();
		// These put calls overwrite any page type or page size already in that map.
		params.put("idPageType", ParamDefaults.PAGE_TYPE);
		params.put("resultPerPage", ParamDefaults.RESULT_PER_PAGE);

        return getResults(params);
	}

	/**
	 * Parses the "cars" array of the reply into CarAdTO objects in reply order; an empty array
	 * gives an empty list with success true, and a missing "cars" key ends in signal 2.
	 */
	public ServiceResponse<List<CarAdTO>> getResults(Map<String, String> params) {

		ServiceResponse<List<CarAdTO>> response = new ServiceResponse<>();
		String jsonString;
		try {
			List<CarAdTO> cars = new ArrayList<>();
			
			jsonString = Utils.getJSONFromURL(SERVICE_RESULTS, "POST", params);
			JSONObject carsObj = new JSONObject(jsonString);
			JSONArray carsArray = carsObj.getJSONArray("cars");
			
			int carsArrayLength = carsArray.length();
			JSONObject car;
			
			for(int it=0; it < carsArrayLength; it++) {
				car = carsArray.getJSONObject(it);
				cars.add(new CarAdTO(car));
			}
			
			response.setSuccess(true);
			response.setData(cars);
		} catch (ServiceUnavailableException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(503);
		} catch (MalformedURLException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(0);
		} catch (IOException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(1);
		} catch (JSONException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(2);
		} finally {
			return response;
		}
	}
	
	/**
	 * Sends the stored history, favorites and compared cars, reduced to record and country ids,
	 * and gets refreshed car data back for the same three lists. data must map all three keys to
	 * non-null lists; a missing one throws NullPointerException in its loop, and the finally
	 * return discards that exception.
	 */
	public ServiceResponse<Map<String,List<CarAdWrapperTO>>> getFHC(Map<String,List<CarAdWrapperTO>> data, String idLanguage, String idCountry, String idCurrency) {
		
		ServiceResponse<Map<String,List<CarAdWrapperTO>>> response = new ServiceResponse<>();
		String jsonString;
		
		try {
			// The body has the form
			// {"params":{idLanguage,idCountry,idCurrency},"records":{"history":[...],"favorites":[...],"comparedCars":[...]}},
			// with each record entry holding idRecord and idCountry.
			JSONObject requestData = new JSONObject();
			
			JSONObject params = new JSONObject();
			params.put("idLanguage", idLanguage);
			params.put("idCountry", idCountry);
			params.put("idCurrency", idCurrency);
			requestData.put("params", params);
			
			JSONObject records = new JSONObject();
			
			// The three loops differ only in source list and target array; each keeps the caller's
			// order.
			List<CarAdWrapperTO> history = data.get("history");
			JSONArray historyRecord = new JSONArray();
			
			for(CarAdWrapperTO car : history) {
				JSONObject carRecord = new JSONObject();
				carRecord.put("idRecord", car.getCar().getRecord());
				carRecord.put("idCountry", car.getCar().getIdCountry());
				historyRecord.put(carRecord);
			}
			
			records.put("history", historyRecord);
			
			List<CarAdWrapperTO> favorites = data.get("favorites");
			JSONArray favoritesRecord = new JSONArray();
			
			for(CarAdWrapperTO car : favorites) {
				JSONObject carRecord = new JSONObject();
				carRecord.put("idRecord", car.getCar().getRecord());
				carRecord.put("idCountry", car.getCar().getIdCountry());
				favoritesRecord.put(carRecord);
			}
			
			records.put("favorites", favoritesRecord);
			
			List<CarAdWrapperTO> comparedCars = data.get("comparedCars");
			JSONArray comparedRecord = new JSONArray();
			
			for(CarAdWrapperTO car : comparedCars) {
				JSONObject carRecord = new JSONObject();
				carRecord.put("idRecord", car.getCar().getRecord());
				carRecord.put("idCountry", car.getCar().getIdCountry());
				comparedRecord.put(carRecord);
			}
			
			records.put("comparedCars", comparedRecord);
			
			requestData.put("records", records);
			
			Map<String,List<CarAdWrapperTO>> newData = new HashMap<>();
			
			// This overload posts the JSON text as the body instead of a parameter map.
			jsonString = Utils.getJSONFromURL(SERVICE_FHC, "POST", requestData.toString());
			JSONObject carsObj = new JSONObject(jsonString);

			// The reply uses the same three keys; each entry is rebuilt as a CarAdTO and wrapped
			// with the current time and the language and currency passed in.
			JSONArray newCarsArray = carsObj.getJSONArray("history");
			List<CarAdWrapperTO> cars = new LinkedList<>();
			CarAdTO car;

			// An empty array leaves the list empty; a null element is skipped by the continue
			// below rather than wrapped.
			if(newCarsArray != null && newCarsArray.length() > 0){
				for(int it=0; it < newCarsArray.length(); it++) {
					JSONObject jsonCar = newCarsArray.getJSONObject(it);
					if(jsonCar != null){
						car = new CarAdTO(jsonCar);
					}else {
						continue;
					}
					
					cars.add(new CarAdWrapperTO(car, new Date(), idLanguage, idCurrency));
				}	
			}
			
			newCarsArray = carsObj.getJSONArray("favorites");
			List<CarAdWrapperTO> favorited = new LinkedList<>();
			
			if(newCarsArray != null && newCarsArray.length() > 0){
				for(int it=0; it < newCarsArray.length(); it++) {
					JSONObject jsonCar = newCarsArray.getJSONObject(it);
					if(jsonCar != null){
						car = new CarAdTO(jsonCar);
					}else {
						continue;
					}

					favorited.add(new CarAdWrapperTO(car, new Date(), idLanguage, idCurrency));
				}	
			}
			
			newCarsArray = carsObj.getJSONArray("comparedCars");
			List<CarAdWrapperTO> compared = new LinkedList<>();
			
			if(newCarsArray != null && newCarsArray.length() > 0){
				for(int it=0; it < newCarsArray.length(); it++) {
					JSONObject jsonCar = newCarsArray.getJSONObject(it);
					if(jsonCar != null){
						car = new CarAdTO(jsonCar);
					}else {
						continue;
					}

					compared.add(new CarAdWrapperTO(car, new Date(), idLanguage, idCurrency));
				}	
			}
			
			// The result map uses the same three keys as data, each holding a LinkedList in reply
			// order.
			newData.put("history", cars);
			newData.put("favorites", favorited);
			newData.put("comparedCars", compared);
			
			response.setSuccess(true);
			response.setData(newData);
		} catch (ServiceUnavailableException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(503);
		} catch (MalformedURLException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(0);
		} catch (IOException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(1);
		} catch (JSONException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(2);
		} finally {
			return response;
		}
	}
	
	/**
	 * Fetches one page of small image URLs for a car, identified by country and record id.
	 */
	public ServiceResponse<List<String>> getImages(String idCountry, String idRecord, int start, int limit) {
		
		ServiceResponse<List<String>> response = new ServiceResponse<>();
		String jsonString;
		
		Map<String,String> params = new HashMap<>();
		params.put("idCountry", idCountry);
		params.put("idRecord", idRecord);
		// start and limit go out as decimal strings for paging. For example, start 20 with limit
		// 10 asks for the third page of 10 images.
		params.put("start", "" + start);
		params.put("limit", "" + limit);
		
		try {
			List<String> images = new ArrayList<>();
			
			jsonString = Utils.getJSONFromURL(SERVICE_IMAGES, "POST", params);
			JSONObject imagesObj = new JSONObject(jsonString);
			// Each "urls" element must be an object with an "imageurl" string; the URLs are
			// returned in reply order, and one bad element fails the whole call with signal 2.
			JSONArray imagesArray = imagesObj.getJSONArray("urls");
			
			int imagesArrayLength = imagesArray.length();
			JSONObject image;
			
			for(int it=0; it < imagesArrayLength; it++) {
				image = imagesArray.getJSONObject(it);
				images.add(image.getString("imageurl"));
			}
			
			response.setSuccess(true);
			response.setData(images);
		} catch (ServiceUnavailableException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(503);
		} catch (MalformedURLException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(0);
		} catch (IOException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(1);
		} catch (JSONException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(2);
		} finally {
			return response;
		}
	}
	
	/**
	 * Posts to the car detail endpoint and returns one seller page URL taken from its "urls"
	 * object.
	 */
	public ServiceResponse<String> getSellerURL(Map<String,String> params) {
		
		ServiceResponse<String> response = new ServiceResponse<>();
		String jsonString;
		
		try {
			jsonString = Utils.getJSONFromURL(SERVICE_DETAIL_CAR, "POST", params);
			JSONObject urlObj = new JSONObject(jsonString);
			urlObj = urlObj.getJSONObject("urls");
			String url = "";
			
			Iterator<String> keys = urlObj.keys();
			
			// Only the first key the iterator yields is read, however many the object holds; with
			// an empty "urls" object the result is an empty string and success is still true.
			if(keys.hasNext()) {
				String key = keys.next();
				JSONObject obj = urlObj.getJSONObject(key);
				url = obj.getString("pageurl");
			}
			
			response.setSuccess(true);
			response.setData(url);
		} catch (ServiceUnavailableException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(503);
		} catch (MalformedURLException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(0);
		} catch (IOException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(1);
		} catch (JSONException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(2);
		} finally {
			return response;
		}
	}
	
	/**
	 * Same detail endpoint as getSellerURL, but reads the "car" object and builds a CarAdTO from
	 * it.
	 */
	public ServiceResponse<CarAdTO> getCar(Map<String,String> params) {
		
		ServiceResponse<CarAdTO> response = new ServiceResponse<>();
		String jsonString;
		
		try {
			jsonString = Utils.getJSONFromURL(SERVICE_DETAIL_CAR, "POST", params);
			JSONObject carObject = new JSONObject(jsonString);
			carObject = carObject.getJSONObject("car");
			CarAdTO car = new CarAdTO(carObject);
			
			response.setSuccess(true);
			response.setData(car);
		} catch (ServiceUnavailableException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(503);
		} catch (MalformedURLException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(0);
		} catch (IOException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(1);
		} catch (JSONException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(2);
		} finally {
			return response;
		}
	}
	
	/**
	 * Country lists are cached per language: the current idLanguage from AppParams is both the
	 * request parameter and the cache key.
	 */
	public ServiceResponse<List<GenericTO>> getCountries() {
		
		ServiceResponse<List<GenericTO>> response = new ServiceResponse<>();
		
		String jsonString;
		JSONArray jsonArray;
		Map<String,String> params = new HashMap<>();
		String idLanguage = AppParams.getInstance().getParams().get("idLanguage");
		params.put("idLanguage", idLanguage);
		
		// A cache hit returns at once with no request; on a miss, a list is stored only once every
		// element has parsed, so a failed fetch leaves the cache untouched and the next call tries
		// again.
		if(Cache.getInstance().getCountries() != null && Cache.getInstance().getCountries().containsKey(idLanguage)) {
			response.setData(Cache.getInstance().getCountries().get(idLanguage));
			response.setSuccess(true);
			return response;
		} else {
			try {
				List<GenericTO> items;
				jsonString = Utils.getJSONFromURL(SERVICE_COUNTRIES, "POST", params);
				// The reply is a top-level array, not an object; each element must carry
				// idCountry, displayName and displayCount, or the whole list fails with signal 2.
				jsonArray = new JSONArray(jsonString);

				items = new ArrayList<>();

				for(int it=0; it < jsonArray.length(); it++) {
					GenericTO item = new GenericTO();
					item.setId(jsonArray.getJSONObject(it).getString("idCountry"));
					item.setDisplay(jsonArray.getJSONObject(it).getString("displayName"));
					item.setDisplayCount(jsonArray.getJSONObject(it).getString("displayCount"));
					items.add(item);
				}
				Cache.getInstance().setCountriesByLang(idLanguage, items);
				response.setData(items);
				response.setSuccess(true);
			} catch (ServiceUnavailableException ex) {
				Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
				response.setSuccess(false);
				response.setSignal(503);
			} catch (MalformedURLException ex) {
				Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
				response.setSuccess(false);
				response.setSignal(0);
			} catch (IOException ex) {
				Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
				response.setSuccess(false);
				response.setSignal(1);
			} catch (JSONException ex) {
				Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
				response.setSuccess(false);
				response.setSignal(2);
			} finally {
				return response;
			}
		}
	}
	
	/**
	 * Builds a language picker list: the popular languages sorted, a separator line, then all
	 * languages sorted.
	 */
	public ServiceResponse<List<GenericTO>> getLanguages() {
		
		ServiceResponse<List<GenericTO>> response = new ServiceResponse<>();
		Map<String,String> params = new HashMap<>();
		params.put("isNew", ParamDefaults.IS_NEW);
		params.put("idCountry", AppParams.getInstance().getParams().get("idCountry"));
		params.put("idLanguage", AppParams.getInstance().getParams().get("idLanguage"));
		params.put("idDomain", ParamDefaults.DOMAIN);
		params.put("idCurrency", ParamDefaults.CURRENCY);
		
		String jsonString;
		
		// The cached list has no key, so once stored it is returned whatever the current country
		// or language; the parameters built above are then not sent.
		if(Cache.getInstance().getLanguages() != null) {
			response.setData(Cache.getInstance().getLanguages());
			response.setSuccess(true);
			return response;
		} else {
			try {
				List<GenericTO> items = new ArrayList<>();
				jsonString = Utils.getJSONFromURL(SERVICE_LANGUAGES, "POST", params);
				JSONObject jsonObject = new JSONObject(jsonString);

				// Both "popular" and "all" are objects keyed by language id, with each value
				// holding a "title"; keys whose value is not an object are skipped.
				JSONObject popularObject = jsonObject.getJSONObject("popular");
				JSONObject allObject = jsonObject.getJSONObject("all");

				// GenericTO.getLine() supplies the divider item placed between the two groups.
				GenericTO separator = GenericTO.getLine();

				List<GenericTO> separatedList = new ArrayList<>();
				for(Iterator iter = popularObject.keys(); iter.hasNext();) {
					String key = (String)iter.next();
					if(popularObject.get(key) instanceof JSONObject) {
						GenericTO item = new GenericTO();
						item.setId(key);
						item.setDisplay(popularObject.getJSONObject(key).getString("title"));
						separatedList.add(item);
					}
				}
				// Each group is sorted on its own with LanguageSorter, so popular entries stay
				// ahead of the separator whatever their sort order.
				Collections.sort(separatedList, new LanguageSorter());

				items.addAll(separatedList);
				// The separator is added even when the popular group is empty, unlike in
				// getCurrencies.
				items.add(separator);
				
				separatedList = new ArrayList<>();
				for(Iterator iter = allObject.keys(); iter.hasNext();) {
					String key = (String)iter.next();
					if(allObject.get(key) instanceof JSONObject) {
						GenericTO item = new GenericTO();
						item.setId(key);
						item.setDisplay(allObject.getJSONObject(key).getString("title"));
						separatedList.add(item);
					}
				}
				Collections.sort(separatedList, new LanguageSorter());

				items.addAll(separatedList);

				// Cached only after both groups parse, so a failure stores nothing and the next
				// call fetches again.
				Cache.getInstance().setLanguages(items);

				response.setData(items);
				response.setSuccess(true);
			} catch (ServiceUnavailableException ex) {
				Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
				response.setSuccess(false);
				response.setSignal(503);
			} catch (MalformedURLException ex) {
				Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
				response.setSuccess(false);
				response.setSignal(0);
			} catch (IOException ex) {
				Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
				response.setSuccess(false);
				response.setSignal(1);
			} catch (JSONException ex) {
				Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
				response.setSuccess(false);
				response.setSignal(2);
			} finally {
				return response;
			}
		}
	}
	
	/**
	 * Returns similar cars for the given parameters as a list of RecyclerCarInterface holding
	 * CarAdTO items.
	 */
	public ServiceResponse<List<RecyclerCarInterface>> getSimilarCars(Map<String,String> params) {
		
		ServiceResponse<List<RecyclerCarInterface>> response = new ServiceResponse<>();
		String jsonString;
		
		try {
			List<RecyclerCarInterface> cars = new ArrayList<>();
			
			jsonString = Utils.getJSONFromURL(SERVICE_SIMILAR_CARS, "POST", params);
			JSONObject carsObj = new JSONObject(jsonString);
			JSONArray carsArray = carsObj.getJSONArray("cars");
			
			int carsArrayLength = 0;
			
			// With no cars in the array the list stays empty and success is still true.
			if(carsArray != null) {
				carsArrayLength = carsArray.length();
				JSONObject car;

				for(int it=0; it < carsArrayLength; it++){
					car = carsArray.getJSONObject(it);
					cars.add(new CarAdTO(car));
				}	
			}

			response.setData(cars);
			response.setSuccess(true);
		} catch (ServiceUnavailableException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(503);
		} catch (MalformedURLException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(0);
		} catch (IOException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(1);
		} catch (JSONException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(2);
		} finally {
			return response;
		}
	}
	
	/**
	 * Builds a currency picker list from the "popular" and "all" arrays, cached without a key like
	 * the language list.
	 */
	public ServiceResponse<List<GenericTO>> getCurrencies() {
		
		ServiceResponse<List<GenericTO>> response = new ServiceResponse<>();
		
		String jsonString;
		JSONObject jsonObject;
		Map<String,String> params = new HashMap<>();
		params.put("idLanguage", AppParams.getInstance().getParams().get("idLanguage"));
		List<GenericTO> items;
		
		if(Cache.getInstance().getCurrencies() != null) {
			response.setData(Cache.getInstance().getCurrencies());
			response.setSuccess(true);
			return response;
		} else {
			
			try {
				items = new ArrayList<>();
				jsonString = Utils.getJSONFromURL(SERVICE_CURRENCIES, "POST", params);
				jsonObject = new JSONObject(jsonString);
				
				JSONArray jsonArray = jsonObject.getJSONArray("popular");
				JSONArray allCurrencies = jsonObject.getJSONArray("all");
				GenericTO item;
				GenericTO separator = GenericTO.getLine();
				 
				for(int it=0; it < jsonArray.length(); it++) {
					item = new GenericTO();
					item.setId(jsonArray.getJSONObject(it).getString("idCurrency"));
					// The label joins iso and description with one space, so iso "EUR" and
					// description "Euro" show as "EUR Euro".
					item.setDisplay(jsonArray.getJSONObject(it).getString("iso") + " " + jsonArray.getJSONObject(it).getString("description"));
					items.add(item);
				}
				// The separator only appears when at least one popular currency exists, so an
				// empty popular array gives just the full list.
				if(jsonArray.length() > 0){
					items.add(separator);
				}
				for(int it=0; it < allCurrencies.length(); it++) {
					item = new GenericTO();
					item.setId(allCurrencies.getJSONObject(it).getString("idCurrency"));
					item.setDisplay(allCurrencies.getJSONObject(it).getString("iso") + " " + allCurrencies.getJSONObject(it).getString("description"));
					items.add(item);
				}
				
				// Stored only after both arrays have parsed, so a failed fetch caches nothing.
				Cache.getInstance().setCurrencies(items);
				
				response.setData(items);
				response.setSuccess(true);
			} catch (ServiceUnavailableException ex) {
				Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
				response.setSuccess(false);
				response.setSignal(503);
			} catch (MalformedURLException ex) {
				Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
				response.setSuccess(false);
				response.setSignal(0);
			} catch (IOException ex) {
				Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
				response.setSuccess(false);
				response.setSignal(1);
			} catch (JSONException ex) {
				Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
				response.setSuccess(false);
				response.setSignal(2);
			} finally {
				return response;
			}
		}
	}
	
	/**
	 * The reply is compared as raw text, not parsed as JSON: data is true only when the body
	 * equals "1" exactly, so any other body, including "1" with surrounding whitespace, yields
	 * false, and signal 2 cannot occur.
	 */
	public ServiceResponse<Boolean> checkZipcode(Map<String,String> params) {
		
		ServiceResponse<Boolean> response = new ServiceResponse<>();
		
		String jsonString;
		
		try {
			jsonString = Utils.getJSONFromURL(SERVICE_CHECK_ZIPCODE, "POST", params);
			
			if(jsonString.equals("1")) {
				response.setData(true);
			} else {
				response.setData(false);
			}
			
			response.setSuccess(true);
		} catch (ServiceUnavailableException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(503);
		} catch (MalformedURLException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(0);
		} catch (IOException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(1);
		} finally {
			return response;
		}
	}
	
	/**
	 * Same qselements request as getResultsCount, but the whole reply object is handed back for
	 * the caller to read.
	 */
	public ServiceResponse<JSONObject> getQSElements(Map<String,String> params) {
		
		ServiceResponse<JSONObject> response = new ServiceResponse<>();
		String jsonString;
		
		try {
			jsonString = Utils.getJSONFromURL(SERVICE_QSELEMENTS, "POST", params);
			
			JSONObject object = new JSONObject(jsonString);
			response.setData(object);
			response.setSuccess(true);
		} catch (ServiceUnavailableException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(503);
		} catch (MalformedURLException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(0);
		} catch (IOException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(1);
		} catch (JSONException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(2);
		} finally {
			return response;
		}
	}
	
	/**
	 * Lists the filters available for a search, ordered by Utils.getFilterNameOrder() rather than
	 * by the reply.
	 */
	public ServiceResponse<List<FilterTO>> getFilterHeader(Map<String,String> params) {
		
		ServiceResponse<List<FilterTO>> response = new ServiceResponse<>();
		String jsonResponse;
		
		try {
			List<FilterTO> filters = new ArrayList<>();
			jsonResponse = Utils.getJSONFromURL(SERVICE_FILTER_HEADERS, "POST", params);
			JSONObject jsonSpecifications =  new JSONObject(jsonResponse);
			// Success is set before the loop; a JSONException inside the loop still reaches the
			// catch, which sets it back to false.
			response.setSuccess(true);
			for(String filterType : Utils.getFilterNameOrder()){
				// Only types present in the reply become filters; the type name is the key, and
				// that key's value in the reply becomes the parameter name.
				if(jsonSpecifications.has(filterType)){
					FilterTO filter = new FilterTO();
					filter.setParamName(jsonSpecifications.getString(filterType));
					filter.setType(filterType);
					filters.add(filter);
				}
			}

			response.setData(filters);
		} catch (ServiceUnavailableException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(503);
		} catch (MalformedURLException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(0);
		} catch (IOException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(1);
		} catch (JSONException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(2);
		} finally {
			return response;
		}
	}
	
	/**
	 * Fetches the selectable values of one filter; typeFilter picks the endpoint.
	 */
	public ServiceResponse<List<GenericTO>> getFilters(String typeFilter, Map<String,String> params) {
		
		ServiceResponse<List<GenericTO>> response = new ServiceResponse<>();
		String jsonResponse, url = "";
		
		try {
			// A type not listed leaves url as the empty string, which is passed to the request as
			// is; a null typeFilter throws NullPointerException from the switch, which the finally
			// return discards.
			switch(typeFilter) {
				case "make":
					url = SERVICE_FILTER_MAKE;
					break;
				case "model":
					url = SERVICE_FILTER_MODEL;
					break;
				case "trim":
					url = SERVICE_FILTER_TRIM;
					break;
				case "bodytype":
					url = SERVICE_FILTER_BODYTYPE;
					break;
				case "fueltype":
					url = SERVICE_FILTER_FUELTYPE;
					break;
				case "price":
					url = SERVICE_FILTER_PRICE;
					break;
				case "year":
					url = SERVICE_FILTER_YEAR;
					break;
				case "color":
					url = SERVICE_FILTER_COLOR;
					break;
				case "power":
					url = SERVICE_FILTER_POWER;
					break;
				case "transmission":
					url = SERVICE_FILTER_TRANSMISSION;
					break;
				case "city":
					url = SERVICE_FILTER_CITY;
					break;
				case "state":
					url = SERVICE_FILTER_STATE;
					break;
				case "zipcode":
					url = SERVICE_FILTER_ZIPCODE;
					break;
			}
			
			List<GenericTO> filterValues = new ArrayList<>();
			
			jsonResponse = Utils.getJSONFromURL(url, "POST", params);
			JSONArray jsonFilters =  new JSONArray(jsonResponse);
			
			// Every row needs id, range, name and count; one row lacking any of them fails the
			// whole call with signal 2.
			for(int it=0; it < jsonFilters.length(); it++) {
				GenericTO line = new GenericTO();
				line.setId(jsonFilters.getJSONObject(it).getString("id"));
				line.setRange(jsonFilters.getJSONObject(it).getString("range"));
				line.setDisplay(jsonFilters.getJSONObject(it).getString("name"));
				line.setDisplayCount(jsonFilters.getJSONObject(it).getString("count"));
				filterValues.add(line);
			}
			
			response.setSuccess(true);
			response.setData(filterValues);
		} catch (ServiceUnavailableException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(503);
		} catch (MalformedURLException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(0);
		} catch (IOException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(1);
		} catch (JSONException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(2);
		} finally {
			return response;
		}
	}

    /**
     * Reads the app configuration: the minimum supported and recommended versions as Integer
     * values and the iconset as a JSONArray, under the same keys in the returned map.
     */
    public ServiceResponse<Map<String,Object>> getConf() {

        ServiceResponse<Map<String,Object>> response = new ServiceResponse<>();
        String jsonResponse;

        // There is no ServiceUnavailableException branch here, so the only failure signals are 0,
        // 1 and 2.
        try {

            jsonResponse = Utils.getJSONFromURL(SERVICE_CONF);
            JSONObject jsonResponseObject = new JSONObject(jsonResponse);

            Map<String,Object> data = new HashMap<>();

            data.put("min_supported_version", jsonResponseObject.getInt("min_supported_version"));
            data.put("min_recommended_version", jsonResponseObject.getInt("min_recommended_version"));
            // The iconset array is passed on unparsed; callers must cast each Object value in the
            // map to its type.
            data.put("iconset", jsonResponseObject.getJSONArray("iconset"));

            response.setData(data);
            response.setSuccess(true);

        } catch (MalformedURLException ex) {
            Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
            response.setSuccess(false);
            response.setSignal(0);
        } catch (IOException ex) {
            Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
            response.setSuccess(false);
            response.setSignal(1);
        }catch (JSONException ex) {
            Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
            response.setSuccess(false);
            response.setSignal(2);
        }finally {
            return response;
        }
    }

	/**
	 * Puts at most one sort key into queryParameters, replacing any earlier sort choice.
	 */
	public void setSortParams(int sort, Map<String, String> queryParameters){
		// All five sort keys are removed first, so switching from price to year, for example, does
		// not leave both sortPrice and sortYear set.
		queryParameters.remove("sortPrice");
		queryParameters.remove("sortYear");
		queryParameters.remove("sortMileage");
		queryParameters.remove("sortDistance");
		queryParameters.remove("sortDeal");
		
		// Example: PRICE_DESC leaves only sortPrice, set to ParamDefaults.PRICE_DESC; a value that
		// matches no case leaves the map with no sort key at all.
		switch(sort){
			case SortConstants.PRICE_ASC:
				queryParameters.put("sortPrice", ParamDefaults.PRICE_ASC);
				break;
			case SortConstants.PRICE_DESC:
				queryParameters.put("sortPrice", ParamDefaults.PRICE_DESC);
				break;
			case SortConstants.YEAR_ASC:
				queryParameters.put("sortYear", ParamDefaults.YEAR_ASC);
				break;
			case SortConstants.YEAR_DESC:
				queryParameters.put("sortYear", ParamDefaults.YEAR_DESC);
				break;
			case SortConstants.MILEAGE_ASC:
				queryParameters.put("sortMileage", ParamDefaults.MILEAGE_ASC);
				break;
			case SortConstants.MILEAGE_DESC:
				queryParameters.put("sortMileage", ParamDefaults.MILEAGE_DESC);
				break;
			case SortConstants.DISTANCE_ASC:
				queryParameters.put("sortDistance", ParamDefaults.DISTANCE_ASC);
				break;
			case SortConstants.DISTANCE_DESC:
				queryParameters.put("sortDistance", ParamDefaults.DISTANCE_DESC);
				break;
			case SortConstants.DEAL_ASC:
				queryParameters.put("sortDeal", ParamDefaults.DEAL_ASC);
				break;
			case SortConstants.DEAL_DESC:
				queryParameters.put("sortDeal", ParamDefaults.DEAL_DESC);
				break;
			default:;
		}
	}

	/**
	 * Applies the sort to the map returned by AppParams.getParams().
	 */
	@Deprecated
	public void setSortParams(int sort){
		setSortParams(sort, AppParams.getInstance().getParams());
	}

	/**
	 * Sends a contact message with a fixed subject; success means the call and the parse worked,
	 * while data is true only when the reply's "status" equals "1".
	 */
	public ServiceResponse<Boolean> sendFeedback(String name, String email, String content) {

		ServiceResponse<Boolean> response = new ServiceResponse<>();
		String jsonResponse;

		Map<String, String> params = new HashMap<>();
		params.put("name", name);
		params.put("email", email);
		params.put("subject", "ANDROID_FEEDBACK");
		params.put("message", content);

		try {
			jsonResponse = Utils.getJSONFromURL(SERVICE_FEEDBACK, "POST", params);

			JSONObject responseJson = new JSONObject(jsonResponse);
			response.setData(responseJson.getString("status").equals("1"));
			response.setSuccess(true);

		} catch (ServiceUnavailableException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(503);
		} catch (MalformedURLException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(0);
		} catch (IOException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(1);
		} catch (JSONException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
			response.setSuccess(false);
			response.setSignal(2);
		} finally {
			return response;
		}
	}

	/**
	 * Posts one counter hit for filterName next to a fixed searchCountry value; the reply is
	 * ignored and failures are only logged, so the caller gets no result.
	 */
	public void countFilterRequests(String filterName){

		try{
			Map<String,String> countParams = new HashMap<>();
			// filterName is used as the parameter name itself, so "make", for example, is sent as
			// make=1.
			countParams.put(filterName,"1");
			countParams.put("searchCountry", "1004");
			Utils.getJSONFromURL(SERVICE_COUNT_FILTER_REQUESTS, "POST", countParams);
		} catch (ServiceUnavailableException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
		} catch (MalformedURLException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
		} catch (JSONException ex){
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

    /**
     * Sends a code to the decode endpoint and copies the known search parameters from the reply
     * into a string map.
     */
    public ServiceResponse<Map<String,String>> decode(String code){
        ServiceResponse<Map<String,String>> response = new ServiceResponse<>();
        String jsonResponse;

        Map<String,String> params = new HashMap<>();
        params.put("code", code);

        // As in getConf, there is no ServiceUnavailableException branch here.
        try {
            jsonResponse = Utils.getJSONFromURL(SERVICE_DECODE, "POST", params);

            JSONObject jsonParams = new JSONObject(jsonResponse);
            Map<String,String> decodedParams = new HashMap<>();
            // Each key is copied only when present, so absent parameters are missing from the map
            // rather than mapped to null, and keys outside this list are dropped.
            if(jsonParams.has("idLanguage")) decodedParams.put("idLanguage", jsonParams.getString("idLanguage"));
            if(jsonParams.has("idCountry")) decodedParams.put("idCountry", jsonParams.getString("idCountry"));
            if(jsonParams.has("idMake")) decodedParams.put("idMake", jsonParams.getString("idMake"));
            if(jsonParams.has("idModel")) decodedParams.put("idModel", jsonParams.getString("idModel"));
            if(jsonParams.has("idTrim")) decodedParams.put("idTrim", jsonParams.getString("idTrim"));
            if(jsonParams.has("priceFrom")) decodedParams.put("priceFrom", jsonParams.getString("priceFrom"));
            if(jsonParams.has("priceTo")) decodedParams.put("priceTo", jsonParams.getString("priceTo"));
            if(jsonParams.has("yearFrom")) decodedParams.put("yearFrom", jsonParams.getString("yearFrom"));
            if(jsonParams.has("yearTo")) decodedParams.put("yearTo", jsonParams.getString("yearTo"));
            if(jsonParams.has("mileageFrom")) decodedParams.put("mileageFrom", jsonParams.getString("mileageFrom"));
            if(jsonParams.has("mileageTo")) decodedParams.put("mileageTo", jsonParams.getString("mileageTo"));
            if(jsonParams.has("idBodytype")) decodedParams.put("idBodytype", jsonParams.getString("idBodytype"));
            if(jsonParams.has("idFueltype")) decodedParams.put("idFueltype", jsonParams.getString("idFueltype"));
            if(jsonParams.has("zipCode")) decodedParams.put("zipCode", jsonParams.getString("zipCode"));
            if(jsonParams.has("radius")) decodedParams.put("radius", jsonParams.getString("radius"));
            if(jsonParams.has("year")) decodedParams.put("year", jsonParams.getString("year"));
            if(jsonParams.has("mileage")) decodedParams.put("mileage", jsonParams.getString("mileage"));
            if(jsonParams.has("idState")) decodedParams.put("idState", jsonParams.getString("idState"));
            if(jsonParams.has("idCity")) decodedParams.put("idCity", jsonParams.getString("idCity"));
            if(jsonParams.has("power")) decodedParams.put("power", jsonParams.getString("power"));
            if(jsonParams.has("idTransmission")) decodedParams.put("idTransmission", jsonParams.getString("idTransmission"));
            if(jsonParams.has("idColor")) decodedParams.put("idColor", jsonParams.getString("idColor"));
            if(jsonParams.has("page")) decodedParams.put("page", jsonParams.getString("page"));
            if(jsonParams.has("qsType")) decodedParams.put("qsType", jsonParams.getString("qsType"));
            if(jsonParams.has("isNew")) decodedParams.put("isNew", jsonParams.getString("isNew"));
            if(jsonParams.has("idCurrency")) decodedParams.put("idCurrency", jsonParams.getString("idCurrency"));
            if(jsonParams.has("idDomain")) decodedParams.put("idDomain", jsonParams.getString("idDomain"));
            if(jsonParams.has("idRecord")) decodedParams.put("idRecord", jsonParams.getString("idRecord"));
            if(jsonParams.has("idPageType")) decodedParams.put("idPageType", jsonParams.getString("idPageType"));
            if(jsonParams.has("resultPerPage")) decodedParams.put("resultPerPage", jsonParams.getString("resultPerPage"));
            if(jsonParams.has("count")) decodedParams.put("count", jsonParams.getString("count"));
            if(jsonParams.has("mobile")) decodedParams.put("mobile", jsonParams.getString("mobile"));
            if(jsonParams.has("sortPrice")) decodedParams.put("sortPrice", jsonParams.getString("sortPrice"));
            if(jsonParams.has("sortYear")) decodedParams.put("sortYear", jsonParams.getString("sortYear"));
            if(jsonParams.has("sortMileage")) decodedParams.put("sortMileage", jsonParams.getString("sortMileage"));
            if(jsonParams.has("sortDistance")) decodedParams.put("sortDistance", jsonParams.getString("sortDistance"));
            if(jsonParams.has("sortDeal")) decodedParams.put("sortDeal", jsonParams.getString("sortDeal"));
            if(jsonParams.has("idRecord")) decodedParams.put("idRecord", jsonParams.getString("idRecord"));

            // Data and success are set only after every copy, so a JSONException from any
            // getString gives signal 2 and no data.
            response.setData(decodedParams);

            response.setSuccess(true);
        } catch (MalformedURLException ex) {
            Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
            response.setSuccess(false);
            response.setSignal(0);
        } catch (IOException ex) {
            Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
            response.setSuccess(false);
            response.setSignal(1);
        }catch (JSONException ex) {
            Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
            response.setSuccess(false);
            response.setSignal(2);
        }finally {
            return response;
        }
    }

    /**
     * Sends traffic statistics with the caller's parameters; the reply is ignored and every caught
     * failure is only logged.
     */
    public void logStat(Map<String,String> params) {

		try{
			Utils.getJSONFromURL(SERVICE_TRAFFIC_LOGGER, "POST", params);
		} catch (ServiceUnavailableException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
		} catch (MalformedURLException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
		} catch (JSONException ex){
			Logger.getLogger(ServiceConnector.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
}
