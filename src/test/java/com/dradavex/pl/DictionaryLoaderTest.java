/*
 * Feeds the dictionary loader stored server replies and checks what its lookups then return. Each
 * test builds a JSON reply with reply() and hex(), files it under a fresh request id with store(),
 * sets that id on the loader's matching field and passes the same id to onResponse. The server
 * list instead comes from app resources through update(). The loader is a new object for each
 * test, while request ids come from the shared AppController.defaultInstance.
 */
package com.dradavex.pl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dradavex.pl.DictionaryLoader.DictionaryKind;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class DictionaryLoaderTest {
    private final DictionaryLoader loader = new DictionaryLoader();

    /** A dictionary reply whose token2md is the MD5 of token2ut when signed. */
    private static String reply(boolean signed, String rows) {
        // Every test passes signed as true, so token2md is always the hash of t1. The rows text
        // goes between the brackets as given, so callers must put the commas between rows
        // themselves.
        return "{\"token2ut\":\"t1\",\"token2md\":\"" + (signed ? AppUtils.md5("t1") : "0") + "\",\"rows\":[" + rows + "]}";
    }

    /** Texts the server sends as the hex of their UTF-8 bytes. */
    private static String hex(String s) {
        StringBuilder b = new StringBuilder();
        // %02x pads each byte to two digits, and for a Byte argument the formatter adds 256 to
        // negative values, so bytes above 127 still give two digits. A letter outside ASCII takes
        // two bytes, so it takes four digits.
        for (byte x : s.getBytes(StandardCharsets.UTF_8)) b.append(String.format("%02x", x));
        return b.toString();
    }

    /** Stores the reply under a new request id, as the request task does before onResponse. */
    private static int store(String reply) {
        int id = AppController.defaultInstance.newRequestId();
        AppController.defaultInstance.putResponse(id, reply);
        return id;
    }

    @Test
    public void employeesReplyFillsTheListTheLookupsReadAndDropsRowsWithoutIdOrDeleted() {
        // Of the four rows, the one with c1 0 and the one with c2 1 are dropped, so two remain.
        // lookupName joins the decoded c3 and c4 with one space, and findId gives 0 for a name
        // whose row was dropped.
        loader.employeesId = store(reply(true,
                "{\"c1\":2,\"c2\":0,\"c3\":\"" + hex("Józef") + "\",\"c4\":\"" + hex("Wąs") + "\"},"
                + "{\"c1\":0,\"c2\":0,\"c3\":\"" + hex("Bez") + "\",\"c4\":\"" + hex("Id") + "\"},"
                + "{\"c1\":3,\"c2\":1,\"c3\":\"" + hex("Usunięty") + "\",\"c4\":\"" + hex("Pracownik") + "\"},"
                + "{\"c1\":4,\"c2\":0,\"c3\":\"" + hex("Anna") + "\",\"c4\":\"" + hex("Nowak") + "\"}"));
        loader.onResponse(loader.employeesId, "dict.employees");

        assertTrue(loader.isLoaded(DictionaryKind.employees_));
        assertEquals(2, loader.countRows(DictionaryKind.employees_));
        assertEquals("Józef Wąs", loader.lookupName(DictionaryKind.employees_, 2));
        assertEquals(4, loader.findId(DictionaryKind.employees_, "Anna Nowak"));
        assertEquals(0, loader.findId(DictionaryKind.employees_, "Usunięty Pracownik"));
    }

    @Test
    public void lookupsGiveTheFirstMatchingRow() {
        loader.gtuId = store(reply(true,
                "{\"c1\":5,\"c2\":0,\"c3\":\"GTU_01\",\"c4\":\"Alkohol\"},"
                + "{\"c1\":6,\"c2\":0,\"c3\":\"GTU_02\",\"c4\":\"Alkohol\"},"
                + "{\"c1\":6,\"c2\":0,\"c3\":\"GTU_03\",\"c4\":\"Paliwa\"}"));
        loader.onResponse(loader.gtuId, "dict.gtu");

        // Two rows share id 6 and two share a c4 text. The padded name still finds id 6, so
        // surrounding spaces are trimmed, and id 6 gives the second row's name rather than the
        // third's.
        assertEquals(6, loader.findIdByName(DictionaryKind.gtu_, " GTU_02 "));
        assertEquals("GTU_02", loader.getNameById(DictionaryKind.gtu_, 6));
    }

    @Test
    public void serverListComesFromResources() {
        // The server list is read from resources, so the loader needs a context before update.
        loader.context = RuntimeEnvironment.getApplication();
        loader.update(1, DictionaryKind.server_);

        assertEquals("Automatyczny wybór", loader.lookupName(DictionaryKind.server_, 0));
        assertEquals(2, loader.findIdByName(DictionaryKind.server_, "2"));
        assertEquals("1", loader.getNameById(DictionaryKind.server_, 1));
    }
}
