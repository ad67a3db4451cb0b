package com.lormevan.oyoapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import com.lormevan.utils.AdCounter;
import com.lormevan.utils.AppParams;
import com.lormevan.utils.Cache;
import com.lormevan.utils.FeatureHolder;
import com.lormevan.utils.Helper;
import com.lormevan.utils.IconSetHelper;
import com.lormevan.utils.Utils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import backend.CarSearchBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the backend replacement, started once in-process on a free port, with
 * the app's singletons reset before each test, and holds the steps the test classes share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static CarSearchBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            backend = CarSearchBackend.start(0);
            System.setProperty(Utils.SERVER_PROPERTY, "http://127.0.0.1:" + backend.port());
        }
    }

    @Before
    public void resetApp() throws Exception {
        backend.unavailable = false;
        backend.minSupportedVersion = 100;
        backend.minRecommendedVersion = 150;
        backend.trafficLog.clear();
        backend.feedback.clear();
        for (Class<?> c : new Class<?>[] {AppParams.class, Cache.class, FeatureHolder.class, IconSetHelper.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Field count = AdCounter.class.getDeclaredField("count");
        count.setAccessible(true);
        count.set(null, 0);
        Helper.data.clear();
    }

    /** Runs the main looper until the condition holds, while the app's AsyncTasks work. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            Thread.sleep(10);
        }
    }

    /** Whether the view exists and is shown. */
    public static boolean shown(View v) {
        return v != null && v.isShown();
    }

    /** Starts IndexActivity and waits for its search form. */
    protected static IndexActivity startIndex() throws Exception {
        return waitForSearchForm(Robolectric.buildActivity(IndexActivity.class).setup().get());
    }

    /** Waits until the search button is enabled and shows its text, and returns the activity. */
    protected static IndexActivity waitForSearchForm(final IndexActivity index) throws Exception {
        waitFor(() -> {
            Button search = index.findViewById(R.id.searchButton);
            return search != null && search.isEnabled() && search.getText().length() > 0;
        });
        return index;
    }

    /** Presses the search button and waits for the first results page. */
    protected static ListView showResults(IndexActivity index) throws Exception {
        index.findViewById(R.id.searchButton).performClick();
        return waitForRows(index);
    }

    /** Waits until the activity's results list shows car rows and no progress circle, and returns the list. */
    protected static ListView waitForRows(final Activity activity) throws Exception {
        waitFor(() -> {
            ListView list = activity.findViewById(R.id.list);
            return shown(list) && rows(list) > 0 && !shown(activity.findViewById(R.id.progressCircle));
        });
        return activity.findViewById(R.id.list);
    }

    /** The list's own adapter, without the header and footer views. */
    protected static ListAdapter cars(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The number of car rows in the list, without the header and footer views. */
    protected static int rows(ListView list) {
        return cars(list).getCount();
    }

    /** The row view the list's adapter builds for car i. */
    protected static View row(ListView list, int i) {
        return cars(list).getView(i, null, list);
    }

    /** The text of the activity's TextView with this id. */
    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with this id inside the view. */
    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The text of the latest feature toast (custom view). */
    protected static String toastText() {
        return text(ShadowToast.getLatestToast().getView(), R.id.text);
    }

    /** Taps result row i and builds the DetailActivity it starts. */
    protected static DetailActivity openDetail(ListView list, int i) throws Exception {
        shadowOf(list).performItemClick(i + list.getHeaderViewsCount());
        return Robolectric.buildActivity(DetailActivity.class, nextStarted(DetailActivity.class)).setup().get();
    }

    /** Waits for the app to start its next activity, checks that it is of the class and returns its intent. */
    protected static Intent nextStarted(Class<?> cls) throws Exception {
        final Intent[] next = new Intent[1];
        try {
            waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        } catch (AssertionError e) {
            fail(cls.getSimpleName() + " not started");
        }
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Chooses a drawer entry. */
    protected static void drawer(Activity a, int itemId) {
        ((NavigationView) a.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(itemId, 0);
    }

    /** Opens settings from the drawer and waits until both lists have loaded. */
    protected static void openSettings(final IndexActivity index) throws Exception {
        drawer(index, R.id.settings);
        waitFor(() -> settingsShown(index));
    }

    /** The settings screen shows the current language and currency and takes taps. */
    protected static boolean settingsShown(IndexActivity index) {
        for (int id : new int[] {R.id.buttonLanguage, R.id.buttonCurrency}) {
            TextView button = index.findViewById(id);
            if (!shown(button) || !button.isEnabled() || button.getText().length() == 0) {
                return false;
            }
        }
        return text(index, R.id.title).equals(index.getString(R.string.settings));
    }

    /** Waits until the latest dialog shows its list, with this title unless it is null, and returns it. */
    protected static Dialog waitForDialog(final String title) throws Exception {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d == null || !d.isShowing() || d.findViewById(R.id.dialog_list) == null) {
                return false;
            }
            TextView t = d.findViewById(R.id.dialogTitle);
            return title == null || (t != null && t.getText().toString().equals(title));
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the dialog's list row showing the text (and, when given, the second text). */
    protected static void clickDialogItem(Dialog d, String... texts) {
        ListView lv = d.findViewById(R.id.dialog_list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            TextView t1 = row.findViewById(R.id.dialogListItemDisplay), t2 = row.findViewById(R.id.dialogListItemDisplay2);
            if (t1 != null && t1.getText().toString().equals(texts[0])
                    && (texts.length == 1 || t2.getText().toString().equals(texts[1]))) {
                shadowOf(lv).performItemClick(i);
                return;
            }
        }
        fail("no dialog row " + texts[0]);
    }

    /** Waits for the list dialog that is opening and taps its row showing this text. */
    protected static void pick(String display) throws Exception {
        clickDialogItem(waitForDialog(null), display);
    }

    /** A link to the site that opens the app, as the browser hands it over. */
    protected static Intent link(String pathAndQuery) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.carsearch.example" + pathAndQuery));
    }

    /** Upper-case hex of the UTF-8 bytes, as the site encodes a link's c= parameter. */
    protected static String hex(String s) {
        StringBuilder b = new StringBuilder();
        for (byte x : s.getBytes(StandardCharsets.UTF_8)) {
            b.append(String.format("%02X", x));
        }
        return b.toString();
    }
}
