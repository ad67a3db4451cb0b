/*
 * Drives ServiceConnector and IconDownloadHelper directly, with no activity, against the shared
 * backend replacement and against small HttpServer instances started inside the tests. The failure
 * test points the server system property at a closed port and then at a server whose JSON lacks
 * the expected key, and restores the old value in a finally block. The sort test reuses one params
 * map across all ids, so each call has to clear the previous sort key. The icon test serves a
 * complete zip and a truncated copy, then checks the listener, the unpacked files and the stored
 * versions.
 */
package com.lormevan.oyoapp;

import android.content.Context;

import com.lormevan.connector.IconDownloadHelper;
import com.lormevan.connector.ServiceConnector;
import com.lormevan.connector.ServiceResponse;
import com.lormevan.utils.OoyyoPreferences;
import com.lormevan.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The connector's contract that every screen's error branch rests on: the signal of a failed
 * request (503 opens ServiceUnavailableActivity, the others leave the screen as it is) and the
 * sort parameters the sort dialog sends.
 */
public class ConnectorRulesTest extends AppTestBase {

    private final ServiceConnector sc = ServiceConnector.getInstance();

    /** Signals 503 (service down), 0 (malformed URL), 1 (I/O: HTTP 404, closed port) and 2 (JSON without its key), success false. */
    @Test
    public void failingServerGivesItsSignal() throws Exception {
        Map<String, String> germany = new HashMap<>();
        germany.put("idCountry", "10");
        // A copy, so adding idRecord leaves the map used by getResults and getFilters unchanged.
        Map<String, String> unknownCar = new HashMap<>(germany);
        unknownCar.put("idRecord", "999999");

        // The flag is cleared straight after the 503 check so the next requests get normal
        // answers.
        backend.unavailable = true;
        assertSignal(503, sc.getResults(germany));
        backend.unavailable = false;
        // "mileage" has no filter URL in getFilters, so the request goes to an empty URL.
        assertSignal(0, sc.getFilters("mileage", germany));
        // The backend has no record 999999; its HTTP 404 comes back as the I/O signal 1.
        assertSignal(1, sc.getCar(unknownCar));

        // Binding port 0 and closing the socket leaves a port that nothing listens on, so
        // connecting to it fails with an I/O error.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        HttpServer keyless = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same status-only JSON, which lacks the key getResults reads, so the
        // signal is 2.
        keyless.createContext("/", ex -> {
            byte[] body = "{\"status\":\"1\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        keyless.start();
        // Saved because startBackend sets the property only once per JVM; without the restore,
        // later tests would still hit the closed port.
        String server = System.getProperty(Utils.SERVER_PROPERTY);
        try {
            System.setProperty(Utils.SERVER_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
            assertSignal(1, sc.getResults(germany));
            System.setProperty(Utils.SERVER_PROPERTY, "http://127.0.0.1:" + keyless.getAddress().getPort());
            assertSignal(2, sc.getResults(germany));
        } finally {
            System.setProperty(Utils.SERVER_PROPERTY, server);
            keyless.stop(0);
        }
    }

    /** setSortParams: ids 1-10 set one sort param to "0" (odd) or "1" (even), clearing any other; an unknown id (0, the reset) leaves none. */
    @Test
    public void sortIdsMapToOneSortParam() {
        String[] names = {"sortPrice", "sortYear", "sortMileage", "sortDistance", "sortDeal"};
        Map<String, String> params = new HashMap<>();
        params.put("idCountry", "10");
        // For example, id 5 gives names[2] = sortMileage = "0" and id 6 gives sortMileage = "1";
        // size 2 means idCountry plus exactly one sort key.
        for (int id = 1; id <= 10; id++) {
            sc.setSortParams(id, params);
            assertEquals("id " + id, 2, params.size());
            assertEquals("id " + id, id % 2 == 1 ? "0" : "1", params.get(names[(id - 1) / 2]));
        }
        // 0 is the sort dialog's reset.
        sc.setSortParams(0, params);
        // After id 10 left sortDeal = "1", the reset must remove it, leaving only idCountry.
        assertEquals(Collections.singletonMap("idCountry", "10"), params);
    }

    /** An icon set's folders are unpacked with it; a set that fails to unpack keeps its old version, so it is fetched again. */
    @Test
    public void iconSetFoldersUnpackAndBrokenSetIsRetried() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        byte[] icon = new byte[4096];
        // The seeded random bytes barely compress, so the archive stays large and cutting its last
        // 2000 bytes leaves a truncated archive.
        new Random(1).nextBytes(icon);
        // A directory entry with an empty body, files in two folders and one file at the top
        // level.
        for (String name : new String[] {"round/", "round/10.png", "square/10.png", "10.png"}) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(name.endsWith("/") ? new byte[0] : icon);
            zip.closeEntry();
        }
        zip.close();
        final byte[] good = bytes.toByteArray(), broken = Arrays.copyOf(good, good.length - 2000);
        HttpServer assets = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        assets.createContext("/", ex -> {
            // Any other path, here /broken.zip, gets the truncated bytes.
            byte[] body = ex.getRequestURI().getPath().equals("/good.zip") ? good : broken;
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        assets.start();
        Context app = RuntimeEnvironment.getApplication();
        IconDownloadHelper idh = new IconDownloadHelper(app);
        List<String> downloaded = new ArrayList<>();
        idh.addListener(downloaded::add);
        JSONArray payload = new JSONArray();
        for (String set : new String[] {"good", "broken"}) {
            JSONObject resolution = new JSONObject().put("density", "mdpi")
                    .put("url", "http://127.0.0.1:" + assets.getAddress().getPort() + "/" + set + ".zip");
            payload.put(new JSONObject().put("name", set).put("version", 2).put("resolution", new JSONArray().put(resolution)));
        }
        try {
            // The checks below run after the server has stopped, so processPayload must finish
            // downloading and unpacking before it returns.
            idh.processPayload(payload);
        } finally {
            assets.stop(0);
        }
        assertEquals(Collections.singletonList("good"), downloaded);
        for (String icon10 : new String[] {"round/10.png", "square/10.png", "10.png"}) {
            // Each unpacked icon must have its full 4096 bytes, under a folder named after the set
            // plus "icon_set_json".
            assertEquals(icon10, 4096, new File(app.getFilesDir(), "goodicon_set_json/" + icon10).length());
        }
        OoyyoPreferences prefs = new OoyyoPreferences(app);
        assertEquals(2, prefs.getIntValue("good:icon_set"));
        // -1 means the broken set has no stored version, so the next payload fetches it again.
        assertEquals(-1, prefs.getIntValue("broken:icon_set"));
    }

    /**
     * A failed request must carry both its signal and success false.
     */
    private static void assertSignal(int signal, ServiceResponse<?> response) {
        assertEquals(signal, response.getSignal());
        assertFalse(response.isSuccess());
    }
}
