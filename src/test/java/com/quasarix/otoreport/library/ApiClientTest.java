/*
 * Tests the API client and its helpers against the local HTTP server, which is started before each
 * test and stopped after it. Replies are JSON objects keyed by codes, and their message fields are
 * sealed, so the tests open them with MessageDecoder. The tests cover the sealing round trip,
 * banner and paged schedule requests, refusals for an unknown session and an old version, null
 * results from failed calls, and matching in pipe-delimited lists.
 */
package com.quasarix.otoreport.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quasarix.otoreport.Fixture;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private final MessageDecoder crypt = new MessageDecoder();
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = Fixture.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Only the session id, the command and its first parameter vary between tests; every other
     * argument is fixed.
     */
    private JSONObject request(String id, String command, String p1) {
        return new ApiClient().request(id, null, command, p1, "", "1", "", "0", "0", "", "");
    }

    /**
     * Decodes a reply field with the same empty key that the server's seal uses for messages, then
     * reads the bytes as UTF-8.
     */
    private String open(JSONObject reply, String key) throws Exception {
        return new String(crypt.decrypt(reply.getString(key), ""), "UTF-8");
    }

    @Test
    public void cipherOpensOnlyUnderItsOwnKey() throws Exception {
        String sealed = MessageDecoder.toText(crypt.encrypt("081234 Rp10.000", "1234"));
        assertEquals("081234 Rp10.000", new String(crypt.decrypt(sealed, "1234"), "UTF-8"));
        // A wrong key may throw or may yield other bytes, and both count as refusal: either way
        // the result must differ from the plain text.
        String wrong;
        try {
            wrong = new String(crypt.decrypt(sealed, "4321"), "UTF-8");
        } catch (Exception refused) {
            wrong = null;
        }
        assertNotEquals("081234 Rp10.000", wrong);
        // A null text sealed and then opened is expected to come back as an empty string.
        assertEquals("", new String(crypt.decrypt(MessageDecoder.toText(crypt.encrypt(null, "")), "")));
    }

    @Test
    public void bannerRequestAnswersTheSlotsBanners() throws Exception {
        // The assertions depend on the server's data file, which must hold three banners for the
        // requested slot with these image and link values.
        JSONObject reply = request("RS0001", "sldr2", "");

        assertEquals("00", reply.getString("0001"));
        assertEquals(3, reply.getInt("1001"));
        JSONArray banners = reply.getJSONArray("0101");
        assertEquals("promo1.png", banners.getJSONObject(0).getString("gambar"));
        assertEquals("294350", banners.getJSONObject(1).getString("linkweb"));
        // The banner array is passed as raw text here, so the check also covers the validator
        // accepting a JSON array.
        assertTrue(new ApiClient().isJsonValid(reply.getString("0101")));
    }

    @Test
    public void scheduleListComesInPagesOfTwenty() throws Exception {
        JSONArray schedules = server.data.getJSONArray("schedules");
        JSONObject first = schedules.getJSONObject(0);
        // The copies keep the first schedule's reseller code, so they match the same member.
        // Together with that member's two schedules in the data file, this gives 25 matches.
        for (int i = 0; i < 23; i++) {
            schedules.put(new JSONObject(first.toString()).put("id", "x" + i).put("tujuan", "0899" + i));
        }

        JSONObject page1 = request("S-7F3A9C21", "jdwl", "0");
        JSONObject page2 = request("S-7F3A9C21", "jdwl", "20");

        // The server cuts pages of 20 starting at the given index, and 0110 is the next start.
        // From 0 that is 20 items and 20; from 20 it is 5 items and 25.
        assertEquals(25, page1.getInt("1001"));
        assertEquals(20, page1.getJSONArray("0101").length());
        assertEquals(20, page1.getInt("0110"));
        assertEquals(5, page2.getJSONArray("0101").length());
        assertEquals(25, page2.getInt("0110"));
        // Index 20 in the matching list is the 19th copy, x18, because the member's two original
        // schedules come before the copies.
        assertEquals("x18", page2.getJSONArray("0101").getJSONObject(0).getString("id"));
        // The server adds the member's name and balance fields to every reply it builds for a
        // known member.
        assertEquals("Toko Sinar Jaya", page1.getString("nama"));
    }

    @Test
    public void unknownSessionAndOldVersionAreRefusedWithTheirPrompts() throws Exception {
        // For an unknown session the server returns before it adds the member fields, so no saldo
        // key is present.
        JSONObject unknown = request("S-UNKNOWN", "jdwl", "0");
        assertEquals("04", unknown.getString("0001"));
        assertFalse(open(unknown, "0102").isEmpty());
        assertTrue(unknown.isNull("saldo"));

        // With minVersion raised, the version the client reports counts as too old, and the reply
        // carries the update prompt instead of the schedule list.
        server.data.put("minVersion", "11.36.0");
        JSONObject old = request("S-7F3A9C21", "jdwl", "0");
        assertEquals("Perbarui", open(old, "0103"));
        assertFalse(open(old, "0101").isEmpty());
    }

    @Test
    public void failedCallsHandNull() throws Exception {
        // With the server stopped the connection fails, and send is expected to return null rather
        // than throw.
        server.stop();
        assertNull(new ApiSigner().send(setting.baseUrl, new HashMap<>()));

        // ArrayBlockingQueue rejects null elements, so the callback records a null result as the
        // string "null". The poll waits at most five seconds for the background call to finish.
        BlockingQueue<Object> results = new ArrayBlockingQueue<>(1);
        new ApiRequest().execute(() -> {
            throw new IllegalStateException("offline");
        }, result -> results.add(result == null ? "null" : result));
        assertEquals("null", results.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void listsMatchWholeEntriesOnly() {
        // Entries match only whole between the pipes: "|B|" is not found inside "|BV|", an empty
        // list matches nothing, and the prefix 1159 does not match 11598.
        assertTrue(ApiClient.contains("|R|BV|", "|BV|"));
        assertFalse(ApiClient.contains("|R|BV|", "|B|"));
        assertFalse(ApiClient.contains("", "|R|"));
        assertTrue(ApiClient.containsCode("11598", "|294350|11598|"));
        assertFalse(ApiClient.containsCode("1159", "|294350|11598|"));
    }
}
