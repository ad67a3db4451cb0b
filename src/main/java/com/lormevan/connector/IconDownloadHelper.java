package com.lormevan.connector;

import android.content.Context;
import android.util.DisplayMetrics;

import com.lormevan.utils.OoyyoPreferences;
import com.lormevan.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class checks for icons, and downloads them if they are not present on the phone
 */
public class IconDownloadHelper {
    /**
     * Appended to the iconset name with no separator to name its extraction directory, so "flags"
     * extracts into "flagsicon_set_json".
     */
    public static final String ICON_DIR_SUFFIX = "icon_set_json";
    /**
     * Appended to the iconset name to form the preferences key that holds its stored version, e.g.
     * "flags:icon_set".
     */
    private static final String ICON_SET = ":icon_set";
    OoyyoPreferences ooyyoPreferences;
    Context context;

    /**
     * Contructor
     *
     * @param context App context
     */
    public IconDownloadHelper(Context context) {
        this.context = context;
        ooyyoPreferences = new OoyyoPreferences(context);
        listeners = new ArrayList<IDHListener>();
    }

    /**
     * Add the listener given in parameter to the listeners queue
     *
     * @param listener The listener to be added
     */
    public void addListener(IDHListener listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Everytime an iconset has been downloaded, this method is called and calls all listeners
     *
     * @param iconSetName The iconset's name
     */
    public void onDownloadedIconData(String iconSetName) {
        // Listeners run synchronously in the order they were added. Adding or clearing listeners
        // from inside a callback makes this for-each throw ConcurrentModificationException.
        for (IDHListener idhListener : listeners) {
            idhListener.onIconsetDownloaded(iconSetName);
        }
    }

    /**
     * Downloads and processes all the icon sets and the related data from the payload
     */
    public void processPayload(JSONArray payload) throws JSONException {
        if (payload != null) {
            for (int i = 0; i < payload.length(); i++) {
                // Elements that are not JSON objects are skipped without notice.
                JSONObject iconSetObj = payload.optJSONObject(i);
                if (iconSetObj != null) {
                    // A JSONException thrown here, e.g. for a missing "name", stops processing of
                    // the remaining iconsets in the payload.
                    validateIconSet(iconSetObj);
                }
            }
        }
    }

    /**
     * Launches a download for the iconSetObj if its version is newer than the stored one
     */
    private void validateIconSet(JSONObject iconsetObj) throws JSONException {
        String iconSetName = iconsetObj.getString("name");
        int version = iconsetObj.optInt("version");
        // Downloads only when the payload version is strictly greater, so an equal version is
        // skipped. A missing "version" reads as 0.
        if (ooyyoPreferences.getIntValue(iconSetName + ICON_SET) < version) {
            downloadIconData(iconsetObj);
        }
    }

    /**
     * Downloads an icon set from the payload
     *
     * @param iconsetObj JSONObject representing a resources bundle
     */
    private void downloadIconData(JSONObject iconsetObj) throws JSONException {
        String iconSetName = iconsetObj.getString("name");
        int version = iconsetObj.optInt("version");
        // "resolution" is required, and each entry needs "density" and "url"; otherwise a
        // JSONException reaches processPayload.
        JSONArray resolutions = iconsetObj.getJSONArray("resolution");
        String density = getDeviceDensity();
        //retrieve the right resolution
        for (int i = 0; i < resolutions.length(); i++) {
            JSONObject currResolution = resolutions.getJSONObject(i);
            String currDensity = currResolution.getString("density");
            String currUrl = currResolution.getString("url");
            // Only entries matching the device bucket are fetched. If none match, the stored
            // version stays unchanged and the set is offered again with the next payload. Several
            // matching entries are each downloaded, and the last overwrites the earlier ones.
            if (density.equals(currDensity)) {
                try {
                    if (downloadZipFile(currUrl, iconSetName)) {
                        unzipIconSet(iconSetName);
                        // The version is stored only after download and extraction, so an
                        // IOException during either keeps the old version and the set is retried
                        // later.
                        ooyyoPreferences.putIntValue(iconSetName + ICON_SET, version);
                        //warn the listeners for whatever work to be done
                        onDownloadedIconData(iconSetName);
                    }
                } catch (IOException e) {
                    // The failure is confined to this resolution entry; remaining entries and
                    // iconsets are still processed.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads and saves a zip file
     *
     * @param url      URL of the zip file
     * @param filename Filename under which the file will be saved
     * @return true if the download finished successfully
     * @throws IOException
     */
    private boolean downloadZipFile(String url, String filename) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            // Saved in the app's files directory under the iconset name, replacing any earlier
            // file with that name.
            File myFile = new File(context.getFilesDir(), filename);

            input = Utils.getStreamFromUrl(url);

            byte data[] = new byte[4096];
            int count;
            output = new FileOutputStream(myFile);
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            output.flush();
            return true;
        } finally {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
        }
    }

    /**
     * Makes all the data inside a zip file accessible
     *
     * @param filename Name of the file to extract
     * @throws IOException when the zip can't be read or an icon can't be written
     */
    private void unzipIconSet(String filename) throws IOException {
        ZipInputStream zis = null;
        try {
            File dir = new File(context.getFilesDir(), filename + ICON_DIR_SUFFIX);
            File zipFile = new File(context.getFilesDir(), filename);

            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            int size;
            byte[] buffer = new byte[4096];

            BufferedOutputStream bufferOut = null;
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile), 4096));
            ZipEntry ze;

            while ((ze = zis.getNextEntry()) != null) {

                // The trailing separator in the check below keeps a sibling path such as
                // "flagsicon_set_json2/x" from passing the prefix test.
                File unzipFile = new File(dir, ze.getName());
                // skip entries that would be written outside the target directory
                if (!unzipFile.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    continue;
                }
                // A folder entry is created; a file's folder is created before the file is written.
                if (ze.isDirectory()) {
                    unzipFile.mkdirs();
                    continue;
                }
                unzipFile.getParentFile().mkdirs();
                String path = unzipFile.getPath();

                // Passing false truncates an existing file, so extracting an updated set replaces
                // icons with the same names.
                FileOutputStream fOut = new FileOutputStream(path, false);
                try {
                    bufferOut = new BufferedOutputStream(fOut, buffer.length);

                    while ((size = zis.read(buffer)) != -1) {
                        bufferOut.write(buffer, 0, size);
                    }

                    zis.closeEntry();
                } finally {
                    bufferOut.flush();
                    bufferOut.close();
                }

            }
        } finally {
            if (zis != null) {
                zis.close();
            }
        }
    }

    /**
     * Returns a String describing the user's phone density
     * <p/>
     * This takes one of 5 values - xxxhdpi, xxhdpi, xhdpi, hdpi and mdpi
     *
     * @return the density name
     */
    private String getDeviceDensity() {
        String density;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Rounds the scale factor down to a bucket: 2.625 gives "xhdpi", and 1.0 or 0.75 give
        // "mdpi". These names must match the payload's "density" values exactly.
        if (metrics.density >= 4.0) {
            density = "xxxhdpi";
        } else if (metrics.density >= 3.0) {
            density = "xxhdpi";
        } else if (metrics.density >= 2.0) {
            density = "xhdpi";
        } else if (metrics.density >= 1.5) {
            density = "hdpi";
        } else {
            density = "mdpi";
        }
        return density;
    }

    /**
     * Called after each iconset's new version has been stored, on the thread that called
     * processPayload.
     */
    public interface IDHListener {

        /**
         * Will be called once the icons have been downloaded
         *
         * @param iconSetName The downloaded iconset's name
         */
        void onIconsetDownloaded(String iconSetName);
    }

    /**
     * Created in the constructor. The order of addition is the order of notification.
     */
    List<IDHListener> listeners;
}
