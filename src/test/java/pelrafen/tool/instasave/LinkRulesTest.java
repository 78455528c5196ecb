/*
 * Checks the link parsing rules through one started MainActivity and the static InstaUtils
 * helpers, with no network result awaited.
 */
package pelrafen.tool.instasave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelrafen.tool.instasave.util2.InstaUtils;

@RunWith(RobolectricTestRunner.class)
public class LinkRulesTest {

    /**
     * Rules: extractPostUrl cuts the link out of text up to the next space; extractPhotoId takes the id
     * after /p/ (trailing slash, query), else the time; isInstagramUrl accepts instagram.com and ig.me/ in any case.
     */
    @Test
    public void linkRules() throws Exception {
        // extractPostUrl belongs to the activity, so an activity is started from the launcher
        // first.
        Host.setUp();
        MainActivity a = Host.start("");
        assertEquals("http://www.instagram.com/p/A1/", a.extractPostUrl("See http://www.instagram.com/p/A1/ now"));
        assertEquals("https://instagram.com/p/B2", a.extractPostUrl("x https://instagram.com/p/B2"));
        assertEquals("https://www.instagram.com/p/C3/", a.extractPostUrl("https://www.instagram.com/p/C3/"));
        assertEquals("instagram.com/p/D4/", a.extractPostUrl("at instagram.com/p/D4/ ok"));
        // Text without a link gives an empty string, not null.
        assertEquals("", a.extractPostUrl("hello world"));

        assertEquals("A1", InstaUtils.extractPhotoId("http://www.instagram.com/p/A1/"));
        assertEquals("A1", InstaUtils.extractPhotoId("http://www.instagram.com/p/A1/?igshid=x"));
        assertEquals("B2", InstaUtils.extractPhotoId("http://instagram.com/p/B2"));
        // The host is not checked; any /p/ path yields its id.
        assertEquals("C3", InstaUtils.extractPhotoId("http://example.com/p/C3/"));
        // With no /p/ id the result is only checked to be ten or more digits, so a current time in
        // seconds or in milliseconds both pass.
        assertTrue(InstaUtils.extractPhotoId("hello").matches("\\d{10,}"));

        assertTrue(InstaUtils.isInstagramUrl("http://IG.ME/ph1"));
        assertTrue(InstaUtils.isInstagramUrl("see www.Instagram.com/p/x"));
        assertFalse(InstaUtils.isInstagramUrl("http://example.com/p/x"));
        // A bare host without the slash after ig.me is refused.
        assertFalse(InstaUtils.isInstagramUrl("ig.me"));
        // null is refused rather than throwing.
        assertFalse(InstaUtils.isInstagramUrl(null));
    }
}
