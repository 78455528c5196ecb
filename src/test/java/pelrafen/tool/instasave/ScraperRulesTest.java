/*
 * Checks the rules that InstaScraper.scrapePhoto and InstaUtils.limitHashtags follow, under
 * Robolectric. One test reads post pages at instagram.com post URLs and expects the image, video
 * and album fields shown. Another starts a loopback HttpServer that builds each page from the
 * request path, so the path decides which meta tags and album script appear. The last test builds
 * a 31-tag caption and checks that it is cut at 28 tags.
 */
package pelrafen.tool.instasave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import pelrafen.tool.instasave.model.InstaPhoto;
import pelrafen.tool.instasave.util2.InstaScraper;
import pelrafen.tool.instasave.util2.InstaUtils;

@RunWith(RobolectricTestRunner.class)
public class ScraperRulesTest {
    /**
     * Every post URL in scrapesSamplePages is this prefix plus a shortcode and a trailing slash.
     * getPhotoId is expected to return the shortcode alone, so SamplePhoto1/ gives SamplePhoto1.
     */
    private static final String POST = "http://www.instagram.com/p/";

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** InstaScraper rule: photo, video and album pages are read; a missing post gives null. */
    @Test
    public void scrapesSamplePages() {
        InstaPhoto photo = InstaScraper.scrapePhoto(POST + "SamplePhoto1/");
        assertEquals("image", photo.getType());
        assertEquals("http://media.example/photo1.jpg", photo.getUrl());
        assertEquals("sample.author", photo.getAuthorName());
        assertEquals("A plain red square #red", photo.getCaption());
        assertEquals("http://media.example/profile.png", photo.getProfilePhoto());
        assertEquals("SamplePhoto1", photo.getPhotoId());

        InstaPhoto video = InstaScraper.scrapePhoto(POST + "SampleVideo1/");
        assertEquals("video", video.getType());
        assertEquals("http://media.example/video1.mp4", video.getVideoUrl());
        // The plain double quotes in the page caption are kept as literal characters; they are
        // escaped here only for Java.
        assertEquals("A short \"blue\" clip", video.getCaption());

        InstaPhoto album = InstaScraper.scrapePhoto(POST + "SampleAlbum1/");
        assertEquals("album.maker", album.getAuthorName());
        List<InstaPhoto> posts = album.getPosts();
        // An album yields one InstaPhoto per child, in page order. Index 1 is the second child, so
        // it carries the b shortcode and the video URL.
        assertEquals(3, posts.size());
        assertEquals("SampleAlbum1b", posts.get(1).getPhotoId());
        assertEquals("image,video,image", posts.get(0).getType() + "," + posts.get(1).getType() + "," + posts.get(2).getType());
        assertEquals("http://media.example/album1b.mp4", posts.get(1).getVideoUrl());
        assertEquals("http://media.example/album1c.png", posts.get(2).getUrl());

        // A shortcode with no page behind it must make scrapePhoto return null, not throw.
        assertNull(InstaScraper.scrapePhoto(POST + "Missing/"));
    }

    /** InstaScraper rule: a page without og:image gives null; "(@name)" and typographic quotes are read; an album child with no "ideo" after it is an image. */
    @Test
    public void scrapesOwnPages() throws Exception {
        // Port 0 lets the OS choose a free port, and binding to loopback keeps the server on the
        // local machine. The second 0 asks for the default backlog.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Every response carries this description. The author is expected from the parentheses
            // after the @, and the caption from between the curly quotes.
            String desc = "<meta property=\"og:description\" content=\"3 likes - Someone (@some.one) on Instagram: \u201cHi there\u201d\">";
            // Paths containing NoImage leave out the og:image tag, which must make scrapePhoto
            // return null.
            String image = exchange.getRequestURI().getPath().contains("NoImage")
                    ? "" : "<meta property=\"og:image\" content=\"http://media.example/photo1.jpg\">";
            // Only paths containing Album get a script with one sidecar child. Nothing after that
            // child contains "ideo", so it must be read as an image.
            String album = exchange.getRequestURI().getPath().contains("Album")
                    ? "<script>{\"owner\":{\"profile_pic_url\":\"http://media.example/profile.png\"},\"edge_sidecar_to_children\":"
                    + "[{\"__typename\":\"GraphImage\",\"shortcode\":\"Only1\",\"display_url\":\"http://media.example/photo1.jpg\"}]}</script>" : "";
            byte[] body = ("<html><head>" + image + desc + "</head><body>" + album + "</body></html>").getBytes(StandardCharsets.UTF_8);
            // The length sent is the count of UTF-8 bytes, not chars, because each curly quote in
            // the description takes three bytes.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // The port is read back after start because it was chosen when the server was bound.
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/p/";
            assertNull(InstaScraper.scrapePhoto(base + "NoImage/"));
            InstaPhoto photo = InstaScraper.scrapePhoto(base + "Quoted/");
            assertEquals("some.one", photo.getAuthorName());
            assertEquals("Hi there", photo.getCaption());
            assertEquals("Quoted", photo.getPhotoId());
            List<InstaPhoto> posts = InstaScraper.scrapePhoto(base + "Album/").getPosts();
            assertEquals(1, posts.size());
            assertEquals("image", posts.get(0).getType());
            assertEquals("http://media.example/photo1.jpg", posts.get(0).getUrl());
        } finally {
            // stop(0) closes the server at once without waiting for open exchanges. It sits in
            // finally, so it runs even when an assertion fails.
            server.stop(0);
        }
    }

    /** InstaUtils rule: limitHashtags keeps the first 28 hashtags and leaves shorter captions alone. */
    @Test
    public void limitsHashtags() {
        StringBuilder caption = new StringBuilder("Hi");
        StringBuilder kept = null;
        // The caption grows to "Hi #t1 ... #t31". When i is 29, kept snapshots the caption before
        // #t29 is appended, giving "Hi #t1 ... #t28", the expected result of a cut at 28 tags.
        for (int i = 1; i <= 31; i++) {
            if (i == 29) {
                kept = new StringBuilder(caption);
            }
            caption.append(" #t").append(i);
        }
        assertEquals(kept.toString(), InstaUtils.limitHashtags(caption.toString()));
        // A caption that already has exactly 28 tags must come back unchanged.
        assertEquals(kept.toString(), InstaUtils.limitHashtags(kept.toString()));
        // A later tag that begins like an earlier one is cut where it stands.
        String early = "Sun day #sunset" + kept.substring(2, kept.lastIndexOf(" #t28"));
        assertEquals(early, InstaUtils.limitHashtags(early + " #t28 #sunny #sun"));
    }
}
