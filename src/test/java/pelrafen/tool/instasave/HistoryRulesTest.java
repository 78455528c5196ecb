/*
 * Tests for the saved post history: trimming to a size limit, reading back the JSON written
 * through InstatPhotoList, surviving a corrupt saved string at start, and replacing a post fetched
 * twice. The last test serves the post page from a local HttpServer whose port is put in the
 * http.proxyPort system property. The old value is restored afterwards.
 */
package pelrafen.tool.instasave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import pelrafen.tool.instasave.model.InstaPhoto;
import pelrafen.tool.instasave.model.InstatPhotoList;
import pelrafen.tool.instasave.util2.Constants;
import pelrafen.tool.instasave.util2.InstaUtils;
import pelrafen.tool.instasave.util2.PhotoJsonParser;

@RunWith(RobolectricTestRunner.class)
public class HistoryRulesTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /**
     * Wraps text as a UTF-8 stream, the input PhotoJsonParser.parse takes.
     */
    static InputStream json(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A post with only its id set, so each test sets just the fields it checks.
     */
    static InstaPhoto photo(String id) {
        InstaPhoto p = new InstaPhoto();
        p.setPhotoId(id);
        return p;
    }

    /** Rule: trimList cuts the tail beyond a positive limit and reports it; 0 means no limit. */
    @Test
    public void trimList() {
        ArrayList<InstaPhoto> list = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            list.add(photo("p" + i));
        }
        // 0 means no limit and 12 equals the size, so neither call trims. Then 10 removes p10 and
        // p11 and keeps p0 to p9 in order.
        assertFalse(InstaUtils.trimList(list, 0));
        assertFalse(InstaUtils.trimList(list, 12));
        assertEquals(12, list.size());
        assertTrue(InstaUtils.trimList(list, 10));
        assertEquals(10, list.size());
        assertEquals("p9", list.get(9).getPhotoId());
        // A null list is reported as not trimmed rather than throwing.
        assertFalse(InstaUtils.trimList(null, 1));
    }

    /** Rule: PhotoJsonParser reads back every field of the JSON savePhotos writes; broken JSON throws, no list is empty. */
    @Test
    public void photoJsonParser() throws Exception {
        InstaPhoto p = photo("id1");
        p.setUrl("u");
        // The embedded quotes check that escaping survives the round trip.
        p.setCaption("c \"q\"");
        p.setAuthorName("a");
        p.setType(Constants.videoType);
        p.setVideoUrl("v");
        p.setProfilePhoto("pp");
        p.setAlbumId("al");
        InstatPhotoList saved = new InstatPhotoList();
        saved.list = new ArrayList<>();
        saved.list.add(p);
        saved.list.add(photo("id2"));
        List<InstaPhoto> read = PhotoJsonParser.parse(json(new Gson().toJson(saved)));
        assertEquals(2, read.size());
        // Comparing the Gson output of both objects checks every field at once rather than one by
        // one.
        assertEquals(new Gson().toJson(p), new Gson().toJson(read.get(0)));
        // The second post had no type set and comes back with the image type.
        assertEquals(Constants.imageType, read.get(1).getType());

        // JSON without a list key gives an empty list rather than an error, with the other keys
        // skipped.
        assertEquals(0, PhotoJsonParser.parse(json("{\"other\":[1],\"n\":2}")).size());
        try {
            // Truncated JSON must end in IOException; reaching fail means the parser accepted it.
            PhotoJsonParser.parse(json("{\"list\":[{\"url\":"));
            fail();
        } catch (IOException expected) {
        }
    }

    /** Job 1 rule: a broken saved history shows the guide and no rows instead of failing the start. */
    @Test
    public void brokenHistoryShowsGuide() {
        // commit writes synchronously, so the broken history is in place before the activity reads
        // it at start.
        Host.prefs().edit().putString(Constants.stringPrefsName, "{\"list\":[{").commit();
        MainActivity a = Host.start("");
        Host.settle(5);
        assertEquals(0, MainActivity.photos.size());
        assertEquals(View.VISIBLE, MainActivityFetchTest.guide(a));
    }

    /**
     * Rule: a post fetched again replaces its row (moved to the top, no duplicate) and keeps the stored
     * profile photo when the new page has none (served by a local proxy).
     */
    @Test
    public void samePostFetchedAgain() throws Exception {
        // Two stored rows, Keep first. Dup1 carries a profile photo that the refetched page does
        // not supply.
        Host.prefs().edit().putString(Constants.stringPrefsName, "{\"list\":["
                + "{\"photoId\":\"Keep\",\"authorName\":\"k\",\"url\":\"http://media.example/k.jpg\"},"
                + "{\"photoId\":\"Dup1\",\"authorName\":\"old\",\"url\":\"http://media.example/old.jpg\","
                + "\"profilePhoto\":\"http://media.example/profile.png\"}]}").commit();
        // Port 0 takes a free loopback port. The handler answers 200 with the page only for
        // /p/Dup1/, and 404 for any other path.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // new.name appears only in the description, so the author asserted below must come
            // from it.
            byte[] page = ("<html><head><meta property=\"og:image\" content=\"http://media.example/new.jpg\">"
                    + "<meta property=\"og:description\" content=\"1 likes - @new.name on Instagram: &quot;New&quot;\">"
                    + "</head><body></body></html>").getBytes(StandardCharsets.UTF_8);
            boolean post = exchange.getRequestURI().getPath().equals("/p/Dup1/");
            // A length of -1 tells HttpServer the 404 has no body.
            exchange.sendResponseHeaders(post ? 200 : 404, post ? page.length : -1);
            if (post) {
                exchange.getResponseBody().write(page);
            }
            exchange.close();
        });
        server.start();
        // setProperty returns the previous value, which the finally block puts back.
        String proxyPort = System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            MainActivity a = Host.start("http://www.instagram.com/p/Dup1/");
            MainActivityFetchTest.settleFor(2);
            // Dup1 now comes first with Keep after it, and there is no second Dup1 row.
            assertEquals("Dup1,Keep", MainActivityFetchTest.rows(a));
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
            server.stop(0);
        }
        InstaPhoto top = MainActivity.photos.get(0);
        assertEquals("new.name", top.getAuthorName());
        assertEquals("http://media.example/new.jpg", top.getUrl());
        // The page gave no profile photo, so the one stored with the old Dup1 row is kept.
        assertEquals("http://media.example/profile.png", top.getProfilePhoto());
    }
}
