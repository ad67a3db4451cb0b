package com.lormevan.oyoapp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.lormevan.data.CarAdTO;
import com.lormevan.utils.AppParams;
import com.lormevan.utils.QuickSearch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, feedback, share, the web and Branch links and the drawer, from IndexActivity. */
public class AppJobsTest extends AppTestBase {

    /** A new language recreates the activity in that locale with settings reopened; a new currency is set. */
    @Test
    public void settingsChangeLanguageAndCurrency() throws Exception {
        final ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        final IndexActivity index = waitForSearchForm(controller.get());
        openSettings(index);
        index.findViewById(R.id.buttonCurrency).performClick();
        pick("USD US Dollar");
        assertEquals("USD US Dollar", text(index, R.id.buttonCurrency));
        assertEquals("1", AppParams.getInstance().getParams().get("idCurrency"));
        waitFor(() -> settingsShown(index));

        TitleOnResume resumed = new TitleOnResume();
        index.getApplication().registerActivityLifecycleCallbacks(resumed);
        index.findViewById(R.id.buttonLanguage).performClick();
        pick("Deutsch");
        waitFor(() -> controller.get() != index);
        IndexActivity recreated = controller.get();
        assertEquals("de", recreated.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Settings", resumed.title);
        assertEquals("6", AppParams.getInstance().getParams().get("idLanguage"));
    }

    /** An invalid email or an empty message is marked red and not sent; a valid form reaches mail/contact. */
    @Test
    public void feedbackValidatesThenSends() throws Exception {
        drawer(startIndex(), R.id.feedback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.feedbackEmailInput);
        EditText message = dialog.findViewById(R.id.feedbackMessageInput);
        ((EditText) dialog.findViewById(R.id.feedbackNameInput)).setText("Jo");
        email.setText("jo@example");
        message.setText("Great app");
        dialog.findViewById(R.id.feedbackSendButton).performClick();
        assertTrue(red(email));
        email.setText("jo@example.com");
        message.setText(" ");
        dialog.findViewById(R.id.feedbackSendButton).performClick();
        assertTrue(red(message));
        assertFalse(red(email));
        assertFalse("nothing sent", shown(dialog.findViewById(R.id.feedbackProgressCircle)));

        message.setText("Great app");
        dialog.findViewById(R.id.feedbackSendButton).performClick();
        waitFor(() -> "Thank you for your feedback!".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = backend.feedback.get(0);
        assertEquals("Jo jo@example.com Great app", sent.get("name") + " " + sent.get("email") + " " + sent.get("message"));
    }

    /** The toolbar's share button starts a chooser around a plain-text ACTION_SEND. */
    @Test
    public void shareStartsChooser() throws Exception {
        IndexActivity index = startIndex();
        index.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://www.carsearch.example", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A results link opens the results with its filters; a detail link opens DetailActivity for its record. */
    @Test
    public void webDeepLinksOpenResultsAndDetail() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class,
                link("/used/?c=" + hex("idCountry=10&idPageType=0&idMake=74"))).setup().get();
        ListView results = waitForRows(index);
        assertEquals(7, cars(results).getCount());
        for (int i = 0; i < 7; i++) {
            assertEquals("Volkswagen", ((CarAdTO) cars(results).getItem(i)).getMake());
        }

        // A link to a car that isn't there opens no detail screen; the next one opens its car.
        Robolectric.buildActivity(IndexActivity.class, link("/c=" + hex("idCountry=10&idPageType=1") + "/used/999999.html")).setup();
        index = Robolectric.buildActivity(IndexActivity.class,
                link("/c=" + hex("idCountry=10&idPageType=1") + "/used/5001.html")).setup().get();
        Intent detail = nextStarted(DetailActivity.class);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        DetailActivity car = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        assertEquals("2016 Volkswagen Golf 1.6 TDI Comfortline", text(car, R.id.detailTitle));
        assertEquals("12.500 €", text(car, R.id.detailPrice));
    }

    /** A Branch link with idCountry and idMake sets the country and shows that make's results. */
    @Test
    public void branchLinkSetsCountryAndSearches() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, link("/?idCountry=15&idMake=70")).setup().get();
        ListView results = waitForRows(index);
        assertEquals("France (8)", text(index, R.id.countryButton));
        assertEquals(3, cars(results).getCount());
        assertEquals("2018 Renault Clio TCe 90 Zen", text(row(results, 0), R.id.resultHeading));
        assertEquals("2016 Renault Mégane dCi 115 Intens", text(row(results, 1), R.id.resultHeading));
    }

    /** On a tablet, a Branch link is applied once, however often the screen resumes, and the results beside the form follow it. */
    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp")
    public void branchLinkOnTabletAppliesOnce() throws Exception {
        ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class, link("/?idCountry=15&idMake=70"));
        final IndexActivity index = c.setup().pause().resume().pause().resume().get();
        waitFor(() -> "3 results".equals(text(index, R.id.searchButton)));
        QuickSearch applied = index.getQuickSearch();
        final long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertSame(applied, index.getQuickSearch());
        assertEquals("France (8)", text(index, R.id.countryButton));
        assertEquals(3, rows((ListView) index.findViewById(R.id.list)));
    }

    /** Each drawer entry opens its screen, Settings from the favorites screen too; info opens the browser. */
    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        final IndexActivity index = startIndex();
        drawer(index, R.id.favorites);
        nextStarted(FavoritesActivity.class);
        drawer(index, R.id.history);
        nextStarted(HistoryActivity.class);
        drawer(index, R.id.compare);
        nextStarted(CompareActivity.class);
        drawer(index, R.id.info);
        Intent browser = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.carsearch.example/c=CDA31D7114F5854F111BFE6F9D671453/#about", browser.getDataString());
        drawer(index, R.id.feedback);
        assertTrue(shown(ShadowDialog.getLatestDialog().findViewById(R.id.feedbackSendButton)));
        ShadowDialog.getLatestDialog().dismiss();
        drawer(index, R.id.settings);
        waitFor(() -> settingsShown(index));
        drawer(index, R.id.search);
        waitFor(() -> shown(index.findViewById(R.id.searchButton)) && index.findViewById(R.id.buttonLanguage) == null);
        assertEquals("Search", text(index, R.id.title));

        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        drawer(favorites, R.id.settings);
        Intent settings = nextStarted(IndexActivity.class);
        final IndexActivity again = Robolectric.buildActivity(IndexActivity.class, settings).setup().get();
        waitFor(() -> settingsShown(again));
    }

    /**
     * Keeps the title an activity shows once resumed. Robolectric's recreate() runs onPostResume a
     * second time (a device runs it once), and that second onResumeFragments shows the search again.
     */
    private static final class TitleOnResume implements Application.ActivityLifecycleCallbacks {
        String title;
        public void onActivityPostResumed(Activity a) { title = text(a, R.id.title); }
        public void onActivityCreated(Activity a, Bundle b) {}
        public void onActivityStarted(Activity a) {}
        public void onActivityResumed(Activity a) {}
        public void onActivityPaused(Activity a) {}
        public void onActivityStopped(Activity a) {}
        public void onActivitySaveInstanceState(Activity a, Bundle b) {}
        public void onActivityDestroyed(Activity a) {}
    }

    /** Whether the field is marked red (red_050) as invalid. */
    private static boolean red(EditText field) {
        return ((ColorDrawable) field.getBackground()).getColor() == ContextCompat.getColor(field.getContext(), R.color.red_050);
    }
}
