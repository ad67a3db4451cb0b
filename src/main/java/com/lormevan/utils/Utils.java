package com.lormevan.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Patterns;

import com.lormevan.custom_exceptions.ServiceUnavailableException;
import com.lormevan.extended.CustomCallbackInterface;
import com.lormevan.oyoapp.OOYYOActivity;
import com.lormevan.oyoapp.R;
import com.lormevan.oyoapp.ServiceUnavailableActivity;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers: the HTTP requests behind ServiceConnector and IconDownloadHelper, the filter
 * names and titles of the results screen, and small screen, locale and dialog tasks shared by the
 * activities.
 */
public class Utils {

    /**
     * System property with the address, such as http://127.0.0.1:8080, that takes the place of
     * the backend hosts in every request made here. Unset, the addresses are called as written.
     */
    public static final String SERVER_PROPERTY = "carsearch.server";

    private static final String[] SERVER_PREFIXES = {"https://www.carsearch.example", "https://assets.carsearch.example"};

    /**
     * Filter types that have both a URL in ServiceConnector.getFilters and parameter names in
     * FilterNames, in FilterNames' order. Mileage (no URL) and zipcode (no parameter) are left out.
     */
    private static final List<String> FILTER_NAME_ORDER = Collections.unmodifiableList(Arrays.asList(
            FilterNames.MAKE, FilterNames.MODEL, FilterNames.TRIM, FilterNames.STATE, FilterNames.CITY,
            FilterNames.PRICE, FilterNames.YEAR, FilterNames.BODYTYPE, FilterNames.FUELTYPE,
            FilterNames.COLOR, FilterNames.TRANSMISSION, FilterNames.POWER));

    /**
     * GET of the url; returns the whole body as sent.
     */
    public static String getJSONFromURL(String url) throws IOException {
        return request(url, "GET", null, null);
    }

    /**
     * Sends the parameters as a UTF-8 form, leaving out null values, and returns the whole body
     * as sent. HTTP 503 throws ServiceUnavailableException and any other status outside 2xx an
     * IOException.
     */
    public static String getJSONFromURL(String url, String method, Map<String, String> params)
            throws ServiceUnavailableException, MalformedURLException, IOException, JSONException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getKey() == null || param.getValue() == null) {
                    continue;
                }
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        return request(url, method, "application/x-www-form-urlencoded; charset=UTF-8", form.toString());
    }

    /**
     * Sends jsonBody as UTF-8 JSON and returns the whole body as sent, with the same status
     * checks as the form overload.
     */
    public static String getJSONFromURL(String url, String method, String jsonBody)
            throws ServiceUnavailableException, MalformedURLException, IOException, JSONException {
        return request(url, method, "application/json; charset=UTF-8", jsonBody);
    }

    /**
     * GET of the url with the same status checks; the caller closes the returned stream.
     */
    public static InputStream getStreamFromUrl(String url) throws IOException {
        return checkedStream(open(url, "GET"));
    }

    /**
     * Puts the carsearch.server address in place of the backend host prefix, when it is set.
     */
    private static String toServer(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null && !server.isEmpty() && url != null) {
            for (String prefix : SERVER_PREFIXES) {
                if (url.startsWith(prefix)) {
                    return server.replaceAll("/+$", "") + url.substring(prefix.length());
                }
            }
        }
        return url;
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(toServer(url)).openConnection();
        connection.setRequestMethod(method);
        return connection;
    }

    /**
     * The status is read before the body, because a status of 400 or more makes getInputStream
     * throw FileNotFoundException.
     */
    private static InputStream checkedStream(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        if (code < 200 || code >= 300) {
            connection.disconnect();
            if (code == 503) {
                throw new ServiceUnavailableException("HTTP 503 from " + connection.getURL());
            }
            throw new IOException("HTTP " + code + " from " + connection.getURL());
        }
        return connection.getInputStream();
    }

    /**
     * A null body sends nothing. The response is read whole as UTF-8 with no line handling, so
     * "1" comes back as "1".
     */
    private static String request(String url, String method, String contentType, String body) throws IOException {
        HttpURLConnection connection = open(url, method);
        try {
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            InputStream in = checkedStream(connection);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
                return bytes.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    public static List<String> getFilterNameOrder() {
        return FILTER_NAME_ORDER;
    }

    /**
     * The string resource of a filter type's title. A null or unknown type gives the generic
     * R.string.filter, so a dialog title never points at a missing resource.
     */
    public static int getFilterTitleByType(String type) {
        if (type == null) {
            return R.string.filter;
        }
        switch (type) {
            case FilterNames.MAKE:
                return R.string.make;
            case FilterNames.MODEL:
                return R.string.model;
            case FilterNames.TRIM:
                return R.string.trim;
            case FilterNames.STATE:
                return R.string.state;
            case FilterNames.CITY:
                return R.string.city;
            case FilterNames.PRICE:
                return R.string.price;
            case FilterNames.YEAR:
                return R.string.year;
            case FilterNames.MILEAGE:
                return R.string.mileage;
            case FilterNames.BODYTYPE:
                return R.string.bodytype;
            case FilterNames.FUELTYPE:
                return R.string.fueltype;
            case FilterNames.COLOR:
                return R.string.color;
            case FilterNames.TRANSMISSION:
                return R.string.transmission;
            case FilterNames.POWER:
                return R.string.power;
            case FilterNames.ZIPCODE:
                return R.string.zipcode;
            default:
                return R.string.filter;
        }
    }

    /**
     * Page 2 of 20 rows has more when count is over 40.
     */
    public static boolean checkIfHasMoreResults(int count, int page, int perPage) {
        return page * perPage < count;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * False for null.
     */
    public static boolean isValidEmailAddress(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * code is a Language name such as "de" or "pt-BR"; a regional code becomes language and
     * country. Sets the default Locale and the locale of the context's resources.
     */
    @SuppressWarnings("deprecation")
    public static void setActivityLanguage(Context context, String code) {
        String[] parts = code.split("-");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        Log.d("Custom", "Utils:setActivityLanguage(" + locale + ")");
    }

    /**
     * Sleeps on the calling thread; an interrupt ends the wait early.
     */
    public static void _wait(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Log.d("Custom", "Utils:_wait interrupted");
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Shows the no-connection alert unless the given one is still showing. Its retry button calls
     * retry.callback(). On an OOYYOActivity the alert is stored so that onPause dismisses it.
     */
    public static void showNoConnectionAlertDialog(Context context, AlertDialog connAlertDialog, final CustomCallbackInterface retry) {
        if (connAlertDialog != null && connAlertDialog.isShowing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.no_connection)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        retry.callback();
                    }
                }).create();
        if (context instanceof OOYYOActivity) {
            ((OOYYOActivity) context).setConnAlertDialog(dialog);
        }
        dialog.show();
    }

    /**
     * Does nothing for a null context. A context that is not an Activity starts it in a new task.
     */
    public static void showServiceUnavailableActivity(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ServiceUnavailableActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Starts a chooser for the intent; a null intent shares the site address as plain text.
     */
    public static void share(Activity activity, Intent shareIntent) {
        if (shareIntent == null) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://www.carsearch.example");
        }
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share)));
    }
}
