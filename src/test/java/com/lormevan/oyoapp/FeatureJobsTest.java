package com.lormevan.oyoapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.lormevan.data.CarAdWrapperTO;
import com.lormevan.data.GenericTO;
import com.lormevan.utils.InternalStorage;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The favorites, compare and history jobs, from the results list (Germany, record order: row 0 is
 * 5001) to their own screens. The static helpers are shared with AppJobsTest and FeatureRulesTest.
 */
public class FeatureJobsTest extends AppTestBase {

    /** Job 10: a row's star adds a favorite, the favorites screen lists it and removes it; the 11th is refused. */
    @Test
    public void favoritesToggleListRemoveAndLimit() throws Exception {
        IndexActivity index = startIndex();
        ListView results = showResults(index);
        for (int i = 0; i < 11; i++) {
            row(results, i).findViewById(R.id.favoriteImageButton).performClick();
        }
        assertEquals("You can keep up to 10 favorites", toastText());
        assertEquals("Favorites (10)", text(index, R.id.favMsgText));

        FavoritesActivity fav = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        assertEquals("Favorites (10)", text(fav, R.id.title));
        ListView list = fav.findViewById(R.id.favorites_list);
        assertEquals("2017 Volkswagen Passat 2.0 TDI Highline", text(row(list, 4), R.id.resultHeading));
        row(list, 0).findViewById(R.id.removeFavoriteImageButton).performClick();
        assertEquals("Favorites (9)", text(fav, R.id.title));
        assertEquals(9, list.getAdapter().getCount());
        assertEquals("2019 BMW 5 Series 520d", text(row(list, 0), R.id.resultHeading));
    }

    /** Job 11: compared rows appear as columns with the best price, year, mileage and saving marked; removal recomputes. */
    @Test
    public void compareMarksBestValuesAndRemoves() throws Exception {
        ListView results = showResults(startIndex());
        for (int i : new int[] {0, 2, 3}) { // 5001: 12.500 € 8 %, 5003: 2019 41.000 km 12 %, 5004: 2021 18.000 km
            row(results, i).findViewById(R.id.compareImageButton).performClick();
        }
        CompareActivity compare = Robolectric.buildActivity(CompareActivity.class).setup().get();
        assertEquals("Compare (3)", text(compare, R.id.title));
        RecyclerView columns = compare.findViewById(R.id.rListCompare);
        assertEquals("12.500 €", text(column(columns, 2), R.id.price));
        assertEquals("-YM-", marks(column(columns, 0))); // 5004
        assertEquals("---S", marks(column(columns, 1))); // 5003
        assertEquals("P---", marks(column(columns, 2))); // 5001

        column(columns, 1).findViewById(R.id.removeCompareImageButton).performClick();
        assertEquals("Compare (2)", text(compare, R.id.title));
        assertEquals(2, columns.getAdapter().getItemCount());
        assertEquals("P--S", marks(column(columns, 1))); // 5001 now saves the most
    }

    /** Job 12: two detail visits from result rows show on the history screen, newest first. */
    @Test
    public void historyListsDetailVisitsNewestFirst() throws Exception {
        IndexActivity index = startIndex();
        ListView results = showResults(index);
        openDetail(index, results, 0);
        openDetail(index, results, 2);

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertEquals("History (2)", text(history, R.id.title));
        ListView list = history.findViewById(R.id.history_list);
        assertEquals("2019 Volkswagen Golf 1.4 TSI Highline", text(row(list, 0), R.id.resultHeading));
        assertEquals("2016 Volkswagen Golf 1.6 TDI Comfortline", text(row(list, 1), R.id.resultHeading));
    }

    /** Job 13: after the currency changes to USD, the favorites screen reloads the stored lists through fhc in USD. */
    @Test
    public void currencyChangeRefreshesFavoritesThroughFhc() throws Exception {
        IndexActivity index = startIndex();
        row(showResults(index), 0).findViewById(R.id.favoriteImageButton).performClick();
        openSettings(index);
        index.findViewById(R.id.buttonCurrency).performClick();
        clickDialogItem("USD US Dollar");

        FavoritesActivity fav = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        final ListView list = fav.findViewById(R.id.favorites_list);
        waitFor(() -> text(row(list, 0), R.id.price1).equals("13.750 USD"));
        assertEquals("(12.500 €)", text(row(list, 0), R.id.price2));
        List<CarAdWrapperTO> saved = (List<CarAdWrapperTO>) InternalStorage.readObject(fav, "favorites");
        assertEquals("13.750 USD", saved.get(0).getCar().getDisplayConvertedPrice());
    }

    static IndexActivity startIndex() throws Exception {
        return waitForSearchForm(Robolectric.buildActivity(IndexActivity.class).setup().get());
    }

    static IndexActivity waitForSearchForm(final IndexActivity index) throws Exception {
        waitFor(() -> {
            Button search = index.findViewById(R.id.searchButton);
            return search != null && search.isEnabled() && search.getText().length() > 0;
        });
        return index;
    }

    /** Presses the search button and waits for the first results page. */
    static ListView showResults(IndexActivity index) throws Exception {
        index.findViewById(R.id.searchButton).performClick();
        return waitForRows(index);
    }

    static ListView waitForRows(final Activity activity) throws Exception {
        waitFor(() -> {
            ListView list = activity.findViewById(R.id.list);
            return shown(list) && cars(list).getCount() > 0 && !shown(activity.findViewById(R.id.progressCircle));
        });
        return activity.findViewById(R.id.list);
    }

    /** The list's own adapter, without the header and footer views. */
    static ListAdapter cars(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The row view the list's adapter builds for car i. */
    static View row(ListView list, int i) {
        return cars(list).getView(i, null, list);
    }

    /** The compare column the adapter binds for car i. */
    static View column(RecyclerView columns, int i) {
        RecyclerView.Adapter adapter = columns.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(columns, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    /** P, Y, M, S for the price, year, mileage and saving cells marked best (green_100), else '-'. */
    static String marks(View column) {
        int green = ContextCompat.getColor(column.getContext(), R.color.green_100);
        StringBuilder marks = new StringBuilder();
        int[] cells = {R.id.price, R.id.year, R.id.mileage, R.id.save};
        for (int i = 0; i < cells.length; i++) {
            boolean best = ((ColorDrawable) column.findViewById(cells[i]).getBackground()).getColor() == green;
            marks.append(best ? "PYMS".charAt(i) : '-');
        }
        return marks.toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The text of the latest feature toast (custom view). */
    static String toastText() {
        return text(ShadowToast.getLatestToast().getView(), R.id.text);
    }

    /** Taps result row i and builds the DetailActivity it starts. */
    static DetailActivity openDetail(Activity from, ListView list, int i) {
        shadowOf(list).performItemClick(i + list.getHeaderViewsCount());
        return Robolectric.buildActivity(DetailActivity.class, nextStarted(from, DetailActivity.class)).setup().get();
    }

    static Intent nextStarted(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " not started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Chooses a drawer entry. */
    static void drawer(Activity a, int itemId) {
        ((NavigationView) a.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(itemId, 0);
    }

    /** Opens settings from the drawer and waits until both lists have loaded. */
    static void openSettings(final IndexActivity index) throws Exception {
        drawer(index, R.id.settings);
        waitFor(() -> settingsShown(index));
    }

    /** The settings screen shows the current language and currency and takes taps. */
    static boolean settingsShown(IndexActivity index) {
        for (int id : new int[] {R.id.buttonLanguage, R.id.buttonCurrency}) {
            TextView button = index.findViewById(id);
            if (!shown(button) || !button.isEnabled() || button.getText().length() == 0) {
                return false;
            }
        }
        return text(index, R.id.title).equals(index.getString(R.string.settings));
    }

    /** Taps the row showing the given text in the latest list dialog. */
    static void clickDialogItem(String display) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.dialog_list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof GenericTO && display.equals(((GenericTO) item).getDisplay())) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        fail("no dialog row " + display);
    }
}
