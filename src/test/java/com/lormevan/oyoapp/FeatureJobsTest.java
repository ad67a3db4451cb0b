package com.lormevan.oyoapp;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevan.data.CarAdWrapperTO;
import com.lormevan.utils.InternalStorage;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/**
 * The favorites, compare and history jobs, from the results list (Germany, record order: row 0 is
 * 5001) to their own screens.
 */
public class FeatureJobsTest extends AppTestBase {

    /** A row's star adds a favorite, the favorites screen lists it and removes it; the 11th is refused. */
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

    /** Compared rows appear as columns with the best price, year, mileage and saving marked; removal recomputes. */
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

    /** Two detail visits from result rows show on the history screen, newest first. */
    @Test
    public void historyListsDetailVisitsNewestFirst() throws Exception {
        IndexActivity index = startIndex();
        ListView results = showResults(index);
        openDetail(results, 0);
        openDetail(results, 2);

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertEquals("History (2)", text(history, R.id.title));
        ListView list = history.findViewById(R.id.history_list);
        assertEquals("2019 Volkswagen Golf 1.4 TSI Highline", text(row(list, 0), R.id.resultHeading));
        assertEquals("2016 Volkswagen Golf 1.6 TDI Comfortline", text(row(list, 1), R.id.resultHeading));
    }

    /** After the currency changes to USD, the favorites screen reloads the stored lists through fhc in USD. */
    @Test
    public void currencyChangeRefreshesFavoritesThroughFhc() throws Exception {
        IndexActivity index = startIndex();
        row(showResults(index), 0).findViewById(R.id.favoriteImageButton).performClick();
        openSettings(index);
        index.findViewById(R.id.buttonCurrency).performClick();
        pick("USD US Dollar");

        FavoritesActivity fav = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        final ListView list = fav.findViewById(R.id.favorites_list);
        waitFor(() -> text(row(list, 0), R.id.price1).equals("13.750 USD"));
        assertEquals("(12.500 €)", text(row(list, 0), R.id.price2));
        List<CarAdWrapperTO> saved = (List<CarAdWrapperTO>) InternalStorage.readObject(fav, "favorites");
        assertEquals("13.750 USD", saved.get(0).getCar().getDisplayConvertedPrice());
    }

    /** The compare column the adapter binds for car i. */
    private static View column(RecyclerView columns, int i) {
        RecyclerView.Adapter adapter = columns.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(columns, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    /** P, Y, M, S for the price, year, mileage and saving cells marked best (green_100), else '-'. */
    private static String marks(View column) {
        int green = ContextCompat.getColor(column.getContext(), R.color.green_100);
        StringBuilder marks = new StringBuilder();
        int[] cells = {R.id.price, R.id.year, R.id.mileage, R.id.save};
        for (int i = 0; i < cells.length; i++) {
            boolean best = ((ColorDrawable) column.findViewById(cells[i]).getBackground()).getColor() == green;
            marks.append(best ? "PYMS".charAt(i) : '-');
        }
        return marks.toString();
    }
}
