package com.lormevan.oyoapp;

import com.lormevan.connector.ServiceConnector;
import com.lormevan.connector.ServiceResponse;
import com.lormevan.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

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
        Map<String, String> unknownCar = new HashMap<>(germany);
        unknownCar.put("idRecord", "999999");

        backend.unavailable = true;
        assertSignal(503, sc.getResults(germany));
        backend.unavailable = false;
        // "mileage" has no filter URL in getFilters, so the request goes to an empty URL.
        assertSignal(0, sc.getFilters("mileage", germany));
        assertSignal(1, sc.getCar(unknownCar));

        ServerSocket closed = new ServerSocket(0);
        closed.close();
        HttpServer keyless = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        keyless.createContext("/", ex -> {
            byte[] body = "{\"status\":\"1\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        keyless.start();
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
        for (int id = 1; id <= 10; id++) {
            sc.setSortParams(id, params);
            assertEquals("id " + id, 2, params.size());
            assertEquals("id " + id, id % 2 == 1 ? "0" : "1", params.get(names[(id - 1) / 2]));
        }
        // 0 is the sort dialog's reset.
        sc.setSortParams(0, params);
        assertEquals(Collections.singletonMap("idCountry", "10"), params);
    }

    private static void assertSignal(int signal, ServiceResponse<?> response) {
        assertEquals(signal, response.getSignal());
        assertFalse(response.isSuccess());
    }
}
