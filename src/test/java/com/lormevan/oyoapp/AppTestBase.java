package com.lormevan.oyoapp;

import android.os.Looper;
import android.view.View;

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
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import backend.CarSearchBackend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the backend replacement, started once in-process on a free port, with
 * the app's singletons reset before each test.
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

    public static boolean shown(View v) {
        return v != null && v.isShown();
    }
}
