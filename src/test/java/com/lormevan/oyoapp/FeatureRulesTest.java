package com.lormevan.oyoapp;

import android.widget.ListView;

import com.lormevan.data.CarAdTO;
import com.lormevan.utils.AppParams;
import com.lormevan.utils.FeatureHolder;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** The rules under the feature lists and the web deep links. */
public class FeatureRulesTest extends AppTestBase {

    /**
     * Compare refuses a 6th car, history keeps the 10 newest visits, and the three lists come back
     * from storage after a restart (the favorites' 10 is checked by FeatureJobsTest).
     */
    @Test
    public void limitsAndStorageSurviveRestart() throws Exception {
        IndexActivity index = startIndex();
        ListView results = showResults(index);
        for (int i = 0; i < 6; i++) {
            row(results, i).findViewById(R.id.compareImageButton).performClick();
        }
        assertEquals("You can compare up to 5 cars", toastText());
        assertEquals("Compare (5)", text(index, R.id.compMsgText));
        row(results, 0).findViewById(R.id.favoriteImageButton).performClick();
        for (int i = 0; i < 11; i++) { // what DetailActivity does on each visit
            FeatureHolder.getInstance().getHistory().add((CarAdTO) cars(results).getItem(i), "47", "17");
            FeatureHolder.getInstance().getHistory().save(index);
        }

        resetApp();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertEquals("History (10)", text(history, R.id.title));
        ListView visits = history.findViewById(R.id.history_list);
        assertEquals("2020 BMW X3 xDrive20d", text(row(visits, 0), R.id.resultHeading));
        assertEquals("2018 BMW 3 Series 320d", text(row(visits, 9), R.id.resultHeading)); // 5002; 5001 dropped
        assertEquals("Compare (5)", text(Robolectric.buildActivity(CompareActivity.class).setup().get(), R.id.title));
        assertEquals("Favorites (1)", text(Robolectric.buildActivity(FavoritesActivity.class).setup().get(), R.id.title));
    }

    /** A detail link's record is the last path segment up to its first dot, whatever dots come before or after. */
    @Test
    public void detailLinkRecordFromPath() throws Exception {
        String c = "/c=" + hex("idCountry=10&idPageType=1");
        assertEquals("5001", linkedRecord(c + "/used/5001.html"));
        assertEquals("5003", linkedRecord(c + "/used/vw.golf-1.4/5003.golf.1.4.html"));
        assertEquals("5003", AppParams.getInstance().getParams().get("idRecord"));
    }

    /** The record of the car that IndexActivity, opened by the link, shows in DetailActivity. */
    private static String linkedRecord(String path) throws Exception {
        Robolectric.buildActivity(IndexActivity.class, link(path)).setup();
        CarAdTO car = (CarAdTO) nextStarted(DetailActivity.class).getSerializableExtra("carAd");
        return car != null ? car.getRecord() : "no car for " + AppParams.getInstance().getParams().get("idRecord");
    }
}
