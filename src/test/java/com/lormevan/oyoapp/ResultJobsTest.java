/*
 * Drives the results screen end to end from IndexActivity against the local backend: each test
 * opens the results, taps views, then waits for the app's asynchronous work before asserting on
 * rows, headers, dialogs, stored lists or started intents. The shared backend field is both
 * switched by the tests (unavailable) and read by them (port, trafficLog). The helpers at the end
 * wrap the steps several tests repeat: opening the first page, picking a filter through two
 * dialogs, reading a row heading and finding a chip by its text.
 */
package com.lormevan.oyoapp;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.lormevan.data.CarAdTO;
import com.lormevan.data.CarAdWrapperTO;
import com.lormevan.utils.InternalStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The results side as the user meets it on a phone: IndexActivity's search button opens the
 * results of the 24 cars in Germany, 20 a page, in record order (5001 first).
 */
public class ResultJobsTest extends AppTestBase {

    /** First page, next and previous pages, the "X of Y" header and the row layout toggle. */
    @Test
    public void resultsPagesHeaderAndLayoutToggle() throws Exception {
        IndexActivity a = startIndex();
        // openResults returns only once 20 rows are bound, so the header and first row can be read
        // right away.
        final ListView list = openResults(a);
        assertEquals("20 of 24 results", text(list, R.id.paginationInfo));
        assertEquals("2016 Volkswagen Golf 1.6 TDI Comfortline", rowTitle(list, 0));

        list.findViewById(R.id.nextResultPageButton).performClick();
        // The next page loads asynchronously; waiting for 24 - 20 = 4 rows shows that page two has
        // replaced page one before its header is read.
        waitFor(() -> rows(list) == 4);
        assertEquals("21 - 24 of 24 results", text(list, R.id.paginationInfo));
        assertEquals("2022 Peugeot 208 e-208 GT", rowTitle(list, 0));
        // With 24 results at 20 a page there is no third page, so the next button must be disabled
        // here.
        assertFalse(list.findViewById(R.id.nextResultPageButton).isEnabled());

        list.findViewById(R.id.previousResultPageButton).performClick();
        waitFor(() -> rows(list) == 20);
        assertEquals("20 of 24 results", text(list, R.id.paginationInfo));

        ImageButton toggle = a.findViewById(R.id.layoutToggle);
        // The first tap switches rows to the full-width image layout and sets the toggle's icon to
        // the list view; the second tap brings back a fixed positive width and the stream icon.
        toggle.performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, row(list, 0).findViewById(R.id.img).getLayoutParams().width);
        assertEquals(R.drawable.ic_action_view_list, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        toggle.performClick();
        assertTrue(row(list, 0).findViewById(R.id.img).getLayoutParams().width > 0);
        assertEquals(R.drawable.ic_action_view_stream, shadowOf(toggle.getDrawable()).getCreatedFromResId());
    }

    /** Sorting by price ascending puts the cheapest car (5018, 2.300 €) first. */
    @Test
    public void sortReordersRows() throws Exception {
        IndexActivity a = startIndex();
        final ListView list = openResults(a);
        a.findViewById(R.id.sort).performClick();
        clickDialogItem(waitForDialog("Sort"), "Price", "ascending");
        // The new order arrives asynchronously, so the first heading is polled; the header stays
        // "20 of 24" because sorting reorders the cars without removing any.
        waitFor(() -> rowTitle(list, 0).equals("2008 Opel Astra 1.2 Edition"));
        assertEquals("2011 Opel Astra 1.2 Edition", rowTitle(list, 1));
        assertEquals("20 of 24 results", text(list, R.id.paginationInfo));
    }

    /** Filter values narrow the rows, a chip removes its filter, reset clears them all. */
    @Test
    public void filterNarrowsChipRemovesResetClears() throws Exception {
        IndexActivity a = startIndex();
        final ListView list = openResults(a);
        pickFilter(a, "Make", "Volkswagen");
        // Volkswagen keeps 7 of the 24 cars, and adding Diesel narrows that to 4, all on one page,
        // hence "4 of 4".
        waitFor(() -> rows(list) == 7);
        pickFilter(a, "Fuel type", "Diesel");
        waitFor(() -> rows(list) == 4);
        assertEquals("4 of 4 results", text(list, R.id.paginationInfo));

        a.findViewById(R.id.filter).performClick();
        // The filter dialog's first list row is the chip strip, one chip per active filter, taken
        // straight from the adapter.
        FlexboxLayout chips = (FlexboxLayout) ((ListView) waitForDialog("Filter").findViewById(R.id.dialog_list))
                .getAdapter().getView(0, null, null);
        assertEquals(2, chips.getChildCount());
        chip(chips, "Volkswagen").performClick();
        // Removing the make chip leaves Diesel alone, which matches 10 cars.
        waitFor(() -> rows(list) == 10);

        a.findViewById(R.id.filter).performClick();
        waitForDialog("Filter").findViewById(R.id.dialogReset).performClick();
        // Reset clears every filter, so the unfiltered first page of 20 comes back.
        waitFor(() -> rows(list) == 20);
        assertEquals("20 of 24 results", text(list, R.id.paginationInfo));
    }

    /** A row opens its detail, which writes the history, lists similar cars and leads to the images and the seller page. */
    @Test
    public void rowOpensDetailImagesAndSellerPage() throws Exception {
        IndexActivity a = startIndex();
        ListView list = openResults(a);
        final DetailActivity detail = openDetail(list, 0);
        assertEquals("2016 Volkswagen Golf 1.6 TDI Comfortline", text(detail, R.id.detailTitle));
        assertEquals("12.500 €", text(detail, R.id.detailPrice));
        // Opening the detail has already written record 5001 into the stored history under the
        // "history" key.
        List<CarAdWrapperTO> history = (List<CarAdWrapperTO>) InternalStorage.readObject(detail, "history");
        assertEquals("5001", history.get(0).getCar().getRecord());
        final RecyclerView similar = detail.findViewById(R.id.rListSimilar);
        // Similar cars load asynchronously, and the adapter stays null until they arrive.
        waitFor(() -> similar.getAdapter() != null);
        assertEquals(3, similar.getAdapter().getItemCount());
        similar.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tap on the first similar car starts another DetailActivity, checked through the
        // record in its carAd extra.
        assertEquals("5003", ((CarAdTO) nextStarted(DetailActivity.class).getSerializableExtra("carAd")).getRecord());

        detail.findViewById(R.id.favoriteImageButton).performClick();
        detail.findViewById(R.id.compareImageButton).performClick();
        assertEquals("Favorites (1)", text(detail, R.id.favMsgText));
        assertEquals("Compare (1)", text(detail, R.id.compMsgText));
        // The compare tap persists the car under "comparedCars", as the favorites and compare
        // counters above show.
        assertEquals("5001", ((List<CarAdWrapperTO>) InternalStorage.readObject(detail, "comparedCars")).get(0).getCar().getRecord());

        detail.findViewById(R.id.detailImage).performClick();
        Intent images = nextStarted(ImagesGridActivity.class);
        // The image grid gets only the record id; the grid activity is built from that same intent
        // and loads 12 images.
        assertEquals("5001", images.getSerializableExtra("idRecord"));
        final GridView grid = Robolectric.buildActivity(ImagesGridActivity.class, images).setup().get().findViewById(R.id.grid_view);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(12, grid.getAdapter().getCount());

        detail.findViewById(R.id.sellerButton).performClick();
        Intent web = nextStarted(WebViewActivity.class);
        // The seller link points at the local backend's port, and the WebView must load exactly
        // that URL.
        String url = "http://127.0.0.1:" + backend.port() + "/seller/5001.html";
        assertEquals(url, web.getStringExtra("url"));
        WebView view = Robolectric.buildActivity(WebViewActivity.class, web).setup().get().findViewById(R.id.webviewFrame);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
    }

    /** A 503 on the results opens ServiceUnavailableActivity; reconnect stays while down and returns to IndexActivity once up. */
    @Test
    public void serviceDownAndReconnect() throws Exception {
        IndexActivity a = startIndex();
        // Set before the search, so the results request gets a 503 and ServiceUnavailableActivity
        // is started instead of the results.
        backend.unavailable = true;
        a.findViewById(R.id.searchButton).performClick();
        Intent down = nextStarted(ServiceUnavailableActivity.class);
        ServiceUnavailableActivity s = Robolectric.buildActivity(ServiceUnavailableActivity.class, down).setup().get();
        final Button reconnect = s.findViewById(R.id.reconnectButton);

        reconnect.performClick();
        // While a reconnect attempt runs the button is hidden; it comes back after the attempt
        // fails, and no activity is started.
        assertEquals(View.GONE, reconnect.getVisibility());
        waitFor(() -> reconnect.getVisibility() == View.VISIBLE);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        backend.unavailable = false;
        reconnect.performClick();
        // Once the backend is up, reconnect returns to IndexActivity with FLAG_ACTIVITY_CLEAR_TOP,
        // dropping the screens above it.
        Intent back = nextStarted(IndexActivity.class);
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** Each results page shown is logged once to traffic_logger with its parameters. */
    @Test
    public void eachPageShownReachesTrafficLogger() throws Exception {
        IndexActivity a = startIndex();
        // The app's tasks run one after another, so a previous test's late log is in by now.
        backend.trafficLog.clear();
        ListView list = openResults(a);
        // Exactly one entry for the first page; each logged value is a string, with make "-1"
        // while no make is picked.
        waitFor(() -> backend.trafficLog.size() == 1);
        Map<String, String> first = backend.trafficLog.get(0);
        assertEquals("10", first.get("searchCountry"));
        assertEquals("1", first.get("pageNum"));
        assertEquals("-1", first.get("make"));
        assertEquals("47", first.get("language"));

        list.findViewById(R.id.nextResultPageButton).performClick();
        // Waiting for at least two entries and then asserting exactly two catches a duplicate log
        // for the second page.
        waitFor(() -> backend.trafficLog.size() >= 2);
        assertEquals(2, backend.trafficLog.size());
        assertEquals("2", backend.trafficLog.get(1).get("pageNum"));
    }

    // ---------------------------------------------------------------- helpers

    /** Taps the search button and waits for the first page of 20 rows. */
    private static ListView openResults(IndexActivity a) throws Exception {
        final ListView list = showResults(a);
        // Searching alone is not enough; the rows arrive later, so the first page of 20 is awaited
        // before the list is handed back.
        waitFor(() -> rows(list) == 20);
        return list;
    }

    /** Toolbar filter, then the title, then the value in the values dialog. */
    private static void pickFilter(IndexActivity a, String title, String value) throws Exception {
        // Each waitForDialog makes sure the dialog is open before a row is tapped: first the
        // filter title, then its value in the dialog that title opens.
        a.findViewById(R.id.filter).performClick();
        clickDialogItem(waitForDialog("Filter"), title);
        clickDialogItem(waitForDialog(title), value);
    }

    /** The heading of car row i. */
    private static String rowTitle(ListView list, int i) {
        // Reads the row's resultHeading, which holds year, make, model and trim, as the asserted
        // titles show.
        return text(row(list, i), R.id.resultHeading);
    }

    /** The chip showing this text. */
    private static Button chip(FlexboxLayout chips, String text) {
        // Chips are Buttons matched by their exact text; the first match wins.
        for (int i = 0; i < chips.getChildCount(); i++) {
            Button b = (Button) chips.getChildAt(i);
            if (b.getText().toString().equals(text)) {
                return b;
            }
        }
        // Fails the test naming the text when no chip shows it, instead of returning null.
        throw new AssertionError("no chip " + text);
    }
}
