package com.lormevan.oyoapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lormevan.data.GenericTO;
import com.lormevan.utils.AppParams;
import com.lormevan.utils.OoyyoPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search form's jobs and the quick-search rules they rest on, run on
 * IndexActivity against the backend replacement. Counts are those of stubs/backend/cars.txt.
 */
public class SearchJobsTest extends AppTestBase {

    private IndexActivity activity;

    /** The form shows the country, the lists and the count; the icon sets are unpacked. */
    @Test
    public void startShowsFormWithCountsAndIcons() throws Exception {
        startForm();
        assertEquals("Germany (24)", text(R.id.countryButton));
        assertEquals(Arrays.asList("Sedan (8)", "Hatchback (9)", "Estate (5)", "SUV (1)", "Coupe (1)"),
                gridRows(R.id.rListBodytype));
        assertEquals(Arrays.asList("Manual (10)", "Automatic (14)"), gridRows(R.id.rListTransmission));
        assertEquals(7, gridRows(R.id.rListColor).size());
        assertEquals("Make", text(R.id.buttonMake));
        assertEquals(View.GONE, activity.findViewById(R.id.buttonModel).getVisibility());
        assertEquals("30 km", text(R.id.buttonRadius));
        final File flag = new File(activity.getFilesDir(), "flag_roundicon_set_json/10.png");
        final File make = new File(activity.getFilesDir(), "makeicon_set_json/74.png");
        final File body = new File(activity.getFilesDir(), "bodytypeicon_set_json/1.png");
        waitFor(() -> flag.length() > 0 && make.length() > 0 && body.length() > 0);

        // A colour the app has no swatch for is shown too.
        choose(R.id.countryButton, "United Kingdom");
        expectCount("6 results");
        assertTrue(gridRows(R.id.rListColor).contains("Turquoise (1)"));
    }

    /** Each quick-search choice sets the count the data gives on the search button. */
    @Test
    public void quickSearchChoicesChangeCount() throws Exception {
        startForm();
        choose(R.id.buttonMake, "Volkswagen");
        expectText(R.id.buttonMake, "Volkswagen (7)");
        expectCount("7 results");
        pick("Golf");
        expectCount("4 results");
        pick("1.6 TDI Comfortline");
        expectCount("2 results");
        expectText(R.id.buttonTrim, "1.6 TDI Comfortline (2)");
        choose(R.id.buttonMake, "All");
        expectCount("24 results");

        dragPriceMinTo(0.4f);
        expectCount("19 results");
        assertEquals("10.000 €", text(R.id.tvRangePriceMin));
        assertFalse(activity.getQuickSearch().getParams().containsKey("priceTo"));
        choose(R.id.buttonFueltype, "Diesel");
        expectCount("8 results");
        tapGridItem(R.id.rListBodytype, "Estate");
        expectCount("3 results");
        tapGridItem(R.id.rListTransmission, "Automatic");
        expectCount("2 results");
        tapGridItem(R.id.rListColor, "Blue");
        expectCount("1 results");
        assertEquals("Diesel (1)", text(R.id.buttonFueltype));
    }

    /** A country where the kept make has no car offers the way back to the previous one. */
    @Test
    public void countryChangeWithNoResultGoesBackToPreviousCountry() throws Exception {
        startForm();
        choose(R.id.buttonMake, "Opel");
        expectText(R.id.buttonTrim, "1.2 Edition (2)");
        expectCount("2 results");

        choose(R.id.countryButton, "France");
        expectCount("0 results");
        assertEquals("France (8)", text(R.id.countryButton));
        Dialog noResult = ShadowDialog.getLatestDialog();
        TextView back = noResult.findViewById(R.id.previousCountry);
        assertEquals("PREVIOUS COUNTRY (Germany)", back.getText().toString());
        assertEquals("RESET (France)", ((TextView) noResult.findViewById(R.id.resetAfterCountryChange)).getText().toString());
        assertFalse(shadowOf(noResult).isCancelable());

        back.performClick();
        expectCount("2 results");
        assertEquals("Germany (24)", text(R.id.countryButton));
        assertEquals("Opel (2)", text(R.id.buttonMake));
        assertEquals("10", new OoyyoPreferences(activity).getCountry());
        assertFalse(noResult.isShowing());
    }

    /** A known zip code narrows the count within the radius; an unknown one is refused. */
    @Test
    public void zipCodeAndRadius() throws Exception {
        startForm();
        EditText zip = activity.findViewById(R.id.textZipcode);
        // A check that fails is asked again next time.
        backend.unavailable = true;
        zip.setText("10115");
        nextStarted(ServiceUnavailableActivity.class);
        backend.unavailable = false;
        zip.setText("");
        zip.setText("10115");
        expectCount("7 results");
        assertEquals("10115", activity.getQuickSearch().getParams().get("zipCode"));
        assertEquals("30", activity.getQuickSearch().getParams().get("radius"));

        choose(R.id.buttonRadius, "10 km");
        expectCount("5 results");
        assertEquals("10 km", text(R.id.buttonRadius));

        zip.setText("99999");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid zip code", toastText());
        assertEquals("99999", zip.getText().toString());
        assertEquals("5 results", text(R.id.searchButton));
    }

    /** The toolbar reset puts every field and the count back to the defaults. */
    @Test
    public void resetRestoresDefaults() throws Exception {
        startForm();
        choose(R.id.buttonFueltype, "Diesel");
        expectCount("10 results");
        choose(R.id.buttonPriceFrom, "10.000 €");
        expectCount("8 results");
        tapGridItem(R.id.rListColor, "Black");
        expectCount("3 results");
        ((EditText) activity.findViewById(R.id.textZipcode)).setText("10115");
        expectCount("1 results");

        click(R.id.resetButton);
        expectCount("24 results");
        assertEquals("Fuel type", text(R.id.buttonFueltype));
        assertEquals("From", text(R.id.buttonPriceFrom));
        assertEquals("", text(R.id.textZipcode));
        assertEquals("30 km", text(R.id.buttonRadius));
        assertEquals("1.000 €", text(R.id.tvRangePriceMin));
        assertTrue(gridRows(R.id.rListColor).contains("Black (5)"));
        for (String key : new String[] {"idFueltype", "idColor", "priceFrom", "zipCode"}) {
            assertFalse(key, activity.getQuickSearch().getParams().containsKey(key));
        }
    }

    /** A higher minimum version forces an update; a higher recommended one offers it. */
    @Test
    public void updateDialogs() throws Exception {
        backend.minSupportedVersion = 151;
        startForm();
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This version is no longer supported. Please update the app.",
                shadowOf(forced).getMessage().toString());
        assertFalse(shadowOf(forced).isCancelable());
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.lormevan.oyoapp",
                shadowOf(activity).getNextStartedActivity().getDataString());

        backend.minSupportedVersion = 100;
        backend.minRecommendedVersion = 151;
        startForm();
        AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(forced, optional);
        assertEquals("A new version is available. Update now?", shadowOf(optional).getMessage().toString());
        optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        final File flag = new File(activity.getFilesDir(), "flag_roundicon_set_json/10.png");
        waitFor(() -> flag.length() > 0);

        // The installed build's version is what counts.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 160;
        backend.minSupportedVersion = 155;
        backend.minRecommendedVersion = 155;
        startForm();
        assertEquals("Downloading data...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Rule: without a stored country the network's country is taken, or the locale's without a network. */
    @Test
    @Config(qualifiers = "fr-rFR")
    public void countryFromNetworkElseLocale() throws Exception {
        TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        OoyyoPreferences prefs = new OoyyoPreferences(RuntimeEnvironment.getApplication());
        shadowOf(tm).setNetworkCountryIso("");
        prefs.setAppCountryByLocale();
        assertEquals("15", prefs.getCountry());

        shadowOf(tm).setNetworkCountryIso("hr");
        prefs.setAppCountryByLocale();
        AppParams.getInstance().initParams(prefs);
        assertEquals("190", AppParams.getInstance().getParams().get("idCountry"));
    }

    /** On a tablet the results sit beside the form and follow a country change and a reset. */
    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp")
    public void tabletShowsResultsBesideForm() throws Exception {
        startForm();
        assertTrue(shown(activity.findViewById(R.id.fragment_container_1)));
        assertTrue(shown(activity.findViewById(R.id.fragment_container_2)));
        expectRows(20);

        choose(R.id.countryButton, "France");
        expectCount("8 results");
        expectRows(8);
        choose(R.id.buttonFueltype, "Diesel");
        expectCount("4 results");
        click(R.id.searchButton);
        expectRows(4);

        click(R.id.resetButton);
        expectCount("8 results");
        expectRows(8);
    }

    /** Rule: the make dialog lists all, top, a line, black, a line, grey; the lines can't be picked. */
    @Test
    public void makeListGroupsWithSeparators() throws Exception {
        startForm();
        tapGridItem(R.id.rListTransmission, "Automatic");
        expectCount("14 results");
        click(R.id.buttonMake);
        ListView list = ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            GenericTO item = (GenericTO) list.getAdapter().getItem(i);
            if (item == null) {
                continue; // the empty footer
            }
            View row = list.getAdapter().getView(i, null, list);
            rows.add((((TextView) row.findViewById(R.id.dialogListItemDisplay)).getText() + " "
                    + ((TextView) row.findViewById(R.id.dialogListItemDisplay2)).getText()).trim());
            if (item.getDisplay().isEmpty()) {
                assertEquals("-1", item.getId());
                assertFalse(item.isEnabled());
            }
        }
        assertEquals(Arrays.asList("All", "BMW (6)", "Mercedes-Benz (3)", "Volkswagen (3)", "",
                "Audi (1)", "Peugeot (1)", "", "Ford (0)", "Opel (0)"), rows);

        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(list).performItemClick(4);
        assertTrue(dialog.isShowing());
        assertEquals("Make", text(R.id.buttonMake));
    }

    /**
     * Rule: a price picked in its dialog narrows the count, a "to" below a new "from"
     * is dropped, and only an "all" row (id "any"; the price lists have none) clears a filter.
     */
    @Test
    public void priceDialogChoices() throws Exception {
        startForm();
        choose(R.id.buttonPriceFrom, "5.000 €");
        expectCount("22 results");
        choose(R.id.buttonPriceTo, "10.000 €");
        expectCount("3 results");
        Map<String, String> params = activity.getQuickSearch().getParams();
        assertEquals("10000", params.get("priceTo"));

        choose(R.id.buttonPriceFrom, "15.000 €");
        expectCount("16 results");
        assertFalse(params.containsKey("priceTo"));
        assertEquals("To", text(R.id.buttonPriceTo));
        assertEquals("15.000 €", text(R.id.buttonPriceFrom));

        choose(R.id.buttonFueltype, "Diesel");
        expectCount("6 results");
        choose(R.id.buttonFueltype, "All");
        expectCount("16 results");
        assertEquals("Fuel type", text(R.id.buttonFueltype));
    }

    // ------------------------------------------------------------------------------------------

    /** Starts IndexActivity as {@link #activity} and waits for the count of all 24 cars. */
    private void startForm() throws Exception {
        activity = startIndex();
        expectCount("24 results");
    }

    /** The text of the activity's TextView with this id. */
    private String text(int id) {
        return text(activity, id);
    }

    /** Taps the view with this id; it must take the tap. */
    private void click(int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    /** Waits until the search button shows this count. */
    private void expectCount(String text) throws Exception {
        expectText(R.id.searchButton, text);
    }

    /** Waits until the view shows the text while the app's tasks run; reports what it shows if not. */
    private void expectText(final int id, final String expected) throws Exception {
        try {
            waitFor(() -> expected.equals(text(id)));
        } catch (AssertionError e) {
            assertEquals(expected, text(id));
        }
    }

    /** Opens the list dialog behind this button and taps the row showing this text. */
    private void choose(int buttonId, String display) throws Exception {
        click(buttonId);
        pick(display);
    }

    /** The rows of a choice grid as shown: "name (count)". */
    private List<String> gridRows(int listId) {
        RecyclerView list = activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.name) + " " + text(row, R.id.count));
        }
        return rows;
    }

    /** Taps the choice grid's item with this name. */
    private void tapGridItem(int listId, String name) {
        RecyclerView list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(text(row, R.id.name))) {
                row.performClick();
                return;
            }
        }
        fail("no grid item " + name);
    }

    /** Drags the price seekbar's lower thumb from the left end to this fraction of its width. */
    private void dragPriceMinTo(float fraction) {
        View bar = activity.findViewById(R.id.seekbarPrice);
        float y = bar.getHeight() / 2f, x = bar.getWidth() * fraction;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Waits until the results list beside the form holds this many car rows. */
    private void expectRows(final int count) throws Exception {
        final ListView list = activity.findViewById(R.id.list);
        try {
            waitFor(() -> rows(list) == count);
        } catch (AssertionError e) {
            assertEquals(count, rows(list));
        }
    }
}
