/*
 * Tests fetching and keeping posts through the running MainActivity. Each test starts from
 * Host.setUp, which resets the app's static fields, and hooks the snackbar collector; the activity
 * is then started with or without shared text, and the main looper is settled until fetches end.
 * Results are read from the static MainActivity.photos list and cross-checked by rows against the
 * list's adapter and the history JSON saved in the app preferences. Post pages, redirects and
 * media come from files under stubs/data served through the proxy Host sets up.
 */
package pelrafen.tool.instasave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import pelrafen.tool.instasave.model.InstaPhoto;
import pelrafen.tool.instasave.util.SharedPrefs;
import pelrafen.tool.instasave.util2.Constants;

@RunWith(RobolectricTestRunner.class)
public class MainActivityFetchTest {
    /**
     * A saved history in the shape the app stores: an object whose list holds two posts, P1 then
     * P2; tests commit it to preferences before starting so the activity restores it.
     */
    static final String HISTORY = "{\"list\":[{\"photoId\":\"P1\",\"authorName\":\"first.author\","
            + "\"url\":\"http://media.example/photo1.jpg\"},{\"photoId\":\"P2\",\"authorName\":\"second\","
            + "\"url\":\"http://media.example/video1.jpg\"}]}";

    Context app;
    List<String> snackbars;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        app = RuntimeEnvironment.getApplication();
        // Hooks snackbars of activities created after this point, so it runs before any test
        // starts an activity; tests read the newest entry as the last element.
        snackbars = Host.snackbars();
    }

    /** The ids of the rows shown, checked against the adapter and the saved JSON. */
    static String rows(MainActivity a) {
        RecyclerView list = a.findViewById(R.id.main_listview);
        assertEquals(MainActivity.photos.size(), list.getAdapter().getItemCount());
        List<String> ids = new ArrayList<>();
        for (InstaPhoto p : MainActivity.photos) {
            ids.add(p.getPhotoId());
        }
        // The default "{}" has no list member, so saved is null and counts as zero rows, the same
        // as an empty list.
        JsonArray saved = JsonParser.parseString(Host.prefs().getString(Constants.stringPrefsName, "{}"))
                .getAsJsonObject().getAsJsonArray("list");
        // Only the count is compared with the saved JSON, not the ids or their order.
        assertEquals(saved == null ? 0 : saved.size(), ids.size());
        return String.join(",", ids);
    }

    /** Host.settle, continued while fetches are pending or the list lacks the expected rows. */
    static void settleFor(int rows) {
        Host.settle();
        // Up to 300 extra rounds of 100 ms looper time plus a 20 ms sleep, about 30 s of clock,
        // ending once no fetch is pending and the list holds exactly the expected number of rows.
        for (int i = 0; i < 300 && (MainActivity.pendingFetches > 0 || MainActivity.photos.size() != rows); i++) {
            Host.settle(1);
        }
        // A few more rounds let results posted after the last fetch, such as snackbars, reach the
        // main thread.
        Host.settle(5);
    }

    static int guide(MainActivity a) {
        return a.findViewById(R.id.guideline_layout).getVisibility();
    }

    static InstaPhoto row(int i) {
        return MainActivity.photos.get(i);
    }

    /** Job 1: an empty history shows the guide; a saved history is restored as rows. */
    @Test
    public void startRestoresHistoryOrShowsGuide() {
        MainActivity empty = Host.start("");
        Host.settle(5);
        assertEquals(View.VISIBLE, guide(empty));

        // commit writes synchronously, so the history is in place before the second activity reads
        // it on start.
        Host.prefs().edit().putString(Constants.stringPrefsName, HISTORY).commit();
        MainActivity a = Host.start("");
        Host.settle(5);
        assertEquals("P1,P2", rows(a));
        assertEquals(View.GONE, guide(a));
        RecyclerView list = a.findViewById(R.id.main_listview);
        // The view holder exists because setup() laid the list out; row 0 is the first history
        // entry.
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_name);
        assertEquals("first.author", name.getText().toString());
    }

    /** Job 2: a typed link is fetched to the top and saved; wrong input and unknown posts give snackbars. */
    @Test
    public void fetchFromTypedLink() {
        MainActivity a = Host.start("");
        EditText field = a.findViewById(R.id.url_editText);
        View fetch = a.findViewById(R.id.top_fetch_btn);
        field.setText("http://www.instagram.com/p/SamplePhoto1/");
        fetch.performClick();
        settleFor(1);
        assertEquals("SamplePhoto1", rows(a));
        assertEquals("sample.author", row(0).getAuthorName());
        assertEquals("A plain red square #red", row(0).getCaption());
        assertEquals("http://media.example/photo1.jpg", row(0).getUrl());
        assertEquals(View.GONE, guide(a));

        field.setText("hello");
        fetch.performClick();
        Host.settle(5);
        // "hello" holds no link; the newest snackbar is the format message, not a failed fetch.
        assertEquals(a.getString(R.string.txt_wrong_format), snackbars.get(snackbars.size() - 1));

        field.setText("http://www.instagram.com/p/NoSuchPost/");
        fetch.performClick();
        settleFor(1);
        assertEquals(a.getString(R.string.txt_save_photo_failed), snackbars.get(snackbars.size() - 1));
        // A failed fetch leaves the earlier row in the list and in the saved history.
        assertEquals("SamplePhoto1", rows(a));
    }

    /** Job 3: a shared ig.me short link resolves through its redirect; a link in the clipboard is fetched once on start. */
    @Test
    public void fetchFromSharedShortLinkAndClipboard() {
        MainActivity a = Host.start("http://ig.me/vd1");
        settleFor(1);
        assertEquals("SampleVideo1", rows(a));
        assertEquals(Constants.videoType, row(0).getType());
        // A video row keeps the media's .mp4 as its video URL.
        assertEquals("http://media.example/video1.mp4", row(0).getVideoUrl());

        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(
                ClipData.newPlainText("", "Look http://www.instagram.com/p/SamplePhoto1/ wow"));
        // The history from activity a is restored and the clipboard link is fetched on start,
        // putting SamplePhoto1 above SampleVideo1.
        MainActivity b = Host.start("");
        settleFor(2);
        assertEquals("SamplePhoto1,SampleVideo1", rows(b));
        // The preferences counter is read here and compared after a second focus change; an equal
        // value shows the same clipboard link is not fetched again.
        int fetches = SharedPrefs.getCounter(app);
        b.onWindowFocusChanged(true);
        settleFor(2);
        assertEquals(fetches, SharedPrefs.getCounter(app));
    }

    /** Job 3 rule: a short link without a redirect fails with a snackbar; a share without text starts as from the launcher. */
    @Test
    public void sharedLinkWithoutPost() {
        Host.start("http://ig.me/nope");
        // Waits until no fetch is pending and the list is still empty.
        settleFor(0);
        assertEquals(app.getString(R.string.txt_save_photo_failed), snackbars.get(snackbars.size() - 1));
        // An ACTION_SEND with no EXTRA_TEXT, which the activity must treat like a launcher start.
        Intent noText = new Intent(app, MainActivity.class).setAction(Intent.ACTION_SEND).setType("text/plain");
        MainActivity a = Robolectric.buildActivity(MainActivity.class, noText).setup().get();
        Host.settle(5);
        assertEquals(View.VISIBLE, guide(a));
    }

    /** Job 4: an album becomes one row per child, in order, with the album's id, author and caption. */
    @Test
    public void albumBecomesOneRowPerChild() {
        MainActivity a = Host.start("http://www.instagram.com/p/SampleAlbum1/");
        settleFor(3);
        assertEquals("SampleAlbum1a,SampleAlbum1b,SampleAlbum1c", rows(a));
        String[] types = {Constants.imageType, Constants.videoType, Constants.imageType};
        for (int i = 0; i < 3; i++) {
            assertEquals(types[i], row(i).getType());
            assertEquals("SampleAlbum1", row(i).getAlbumId());
            assertEquals("album.maker", row(i).getAuthorName());
            assertEquals("Three colours", row(i).getCaption());
        }
        assertEquals("http://media.example/album1b.mp4", row(1).getVideoUrl());
        assertEquals("http://media.example/album1c.png", row(2).getUrl());
    }

    /** Job 5: with the server-fetch flag on, the backend's media info makes the row (one row, no children). */
    @Test
    public void serverFetchUsesBackend() {
        // The flag is stored before start so the activity reads it when fetching.
        SharedPrefs.setUseServerFetch(app, true);
        MainActivity a = Host.start("http://www.instagram.com/p/SampleAlbum1/");
        settleFor(1);
        assertEquals("SampleAlbum1", rows(a));
        // The backend answer makes a single row without an album id, unlike the three scraped
        // children in albumBecomesOneRowPerChild.
        assertNull(row(0).getAlbumId());
        assertEquals("album.maker", row(0).getAuthorName());
        assertEquals("http://media.example/album1a.jpg", row(0).getUrl());
        assertEquals("http://media.example/profile.png", row(0).getProfilePhoto());
    }

    /** Job 5: an id the backend does not know (query left in the link) falls back to scraping the page. */
    @Test
    public void serverFetchFallsBackToScraping() {
        SharedPrefs.setUseServerFetch(app, true);
        MainActivity a = Host.start("http://www.instagram.com/p/SampleAlbum1?igshid=1");
        // Waits for the three scraped rows rather than the single backend row.
        settleFor(3);
        assertEquals("SampleAlbum1a,SampleAlbum1b,SampleAlbum1c", rows(a));
    }

    /** Job 11: a swipe asks first; "don't ask again" then deletes at once; list, saved JSON and guide follow. */
    @Test
    public void swipeDeletes() throws Exception {
        Host.prefs().edit().putString(Constants.stringPrefsName, HISTORY).commit();
        MainActivity a = Host.start("");
        Host.settle(5);
        RecyclerView list = a.findViewById(R.id.main_listview);
        // ItemTouchHelper attaches itself to the list as an item decoration, so the helper is
        // found among them; the last match wins if several exist.
        ItemTouchHelper helper = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                helper = (ItemTouchHelper) list.getItemDecorationAt(i);
            }
        }
        // The private callback is read by reflection so onSwiped can be called directly, without
        // replaying a drag gesture.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) field.get(helper);

        // Swiping row 0, P1, toward the start opens the confirmation dialog checked below.
        swipe.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.txt_delete_confirm_message), shadowOf(dialog).getMessage());
        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        // The checkbox is ticked before confirming, so the delete also stores the flag asserted
        // below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle(5);
        assertEquals("P2", rows(a));
        assertTrue(Host.prefs().getBoolean(Constants.disableDeleteDialogKey, false));

        // The other direction, on the remaining row P2, deletes without a dialog: the latest alert
        // dialog is still the first one.
        swipe.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.END);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        // Deleting the last row empties the saved list and shows the guide again.
        assertEquals("", rows(a));
        assertEquals(View.VISIBLE, guide(a));
    }
}
