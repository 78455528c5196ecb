/*
 * Tests the per-row actions of MainActivity: download, share, repost, play and open. Each test
 * resets state with Host.setUp, collects snackbars, and routes writes to mediaUri into the
 * in-memory media stream; fetch then loads posts through shared and typed links, and tap lays out
 * the list and clicks a button in one row. Outcomes are read from files under external storage,
 * the latest toast, snackbar or alert dialog, and the intents the activity started, taken one at a
 * time by next.
 */
package pelrafen.tool.instasave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PostActionsTest {
    static final String IG = "com.instagram.android";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Receives the bytes the app writes to mediaUri; tests only check it is not empty.
     */
    private final ByteArrayOutputStream media = new ByteArrayOutputStream();
    /**
     * The media-store URI the tests expect the app's image insert to return and put into share
     * intents.
     */
    private final Uri mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
    private List<String> snackbars;
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        snackbars = Host.snackbars();
        // Any output stream the app opens for mediaUri writes into media.
        shadowOf(app.getContentResolver()).registerOutputStream(mediaUri, media);
    }

    /** Makes the Instagram app installed and launchable. */
    static void installInstagram() {
        PackageInfo info = new PackageInfo();
        info.packageName = IG;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // A launcher entry for the package, so the app can find a launch intent for it.
        resolve(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(IG), IG);
    }

    /** Lets the package manager resolve the intent to an activity of the package. */
    static void resolve(Intent intent, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** Starts with the first link shared, then types the others; the last fetched post is row 0. */
    private void fetch(String... links) {
        // The first link arrives as shared text; the rest are set in the URL field with no button
        // pressed, and the following settle waits for each fetch. Newest rows go on top:
        // fetch(ph1, vd1) leaves the video in row 0 and the photo in row 1.
        a = Host.start(links[0]);
        Host.settle();
        for (int i = 1; i < links.length; i++) {
            ((EditText) a.findViewById(R.id.url_editText)).setText(links[i]);
            Host.settle();
        }
    }

    private void tap(int row, int id) {
        tap(a, row, id);
    }

    /** Taps a button of a list row, with the list laid out tall enough to hold every row. */
    static void tap(MainActivity a, int row, int id) {
        RecyclerView list = a.findViewById(R.id.main_listview);
        // Height spec 0 is UNSPECIFIED with size 0, so the list measures to its full content
        // height and a holder exists for every row, not only those that would fit on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 480, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(id).performClick();
        Host.settle();
    }

    /** Taps a button of the latest alert dialog. */
    static void answer(int which) {
        // which is a button constant such as AlertDialog.BUTTON_POSITIVE; the looper then runs so
        // the work the button starts can finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        Host.settle();
    }

    private static File saved(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    private Intent next() {
        // Each call consumes one recorded started intent, so a second call does not return the
        // same intent again.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Job 6: the download button writes a photo as JPEG and downloads a video into the save folders. */
    @Test
    public void savesPhotoAndVideo() {
        fetch("http://ig.me/ph1", "http://ig.me/vd1");
        // Row 1 is the photo from ig.me/ph1; it is saved as author_photoId.jpg in QuickSave.
        tap(1, R.id.download_btn);
        assertTrue(saved("QuickSave/sample.author_SamplePhoto1.jpg").length() > 0);
        assertEquals("Photo saved", ShadowToast.getTextOfLatestToast());
        tap(0, R.id.download_btn);
        // The saved video has exactly the length of the file served for it.
        assertEquals(new File("stubs/data/media/video1.mp4").length(),
                saved("QuickSave Videos/sample.author_SampleVideo1.mp4").length());
        assertEquals("Video saved", ShadowToast.getTextOfLatestToast());
    }

    /** Job 6 rule: without the storage permission a tap asks for it and saves nothing; a refusal is told. */
    @Test
    public void saveWithoutPermissionAsks() {
        fetch("http://ig.me/ph1");
        // Denied after fetching so only the save is affected.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(0, R.id.download_btn);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(saved("QuickSave/sample.author_SamplePhoto1.jpg").exists());
        // Empty result arrays carry no grant, which the activity reports as a refusal.
        a.onRequestPermissionsResult(0, new String[0], new int[0]);
        Host.settle(2);
        assertEquals("Storage permission declined", snackbars.get(snackbars.size() - 1));
    }

    /** Job 7: share offers the photo in a chooser, and downloads the video before sharing it as a readable content URI. */
    @Test
    public void sharesPhotoAndVideo() {
        fetch("http://ig.me/ph1", "http://ig.me/vd1");
        tap(1, R.id.share_btn);
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared photo is offered as PNG through the media-store URI, and media shows bytes
        // were written to it.
        assertEquals("image/png", send.getType());
        assertEquals(mediaUri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(media.size() > 0);
        tap(0, R.id.share_btn);
        send = next().getParcelableExtra(Intent.EXTRA_INTENT);
        File video = saved("QuickSave Videos/sample.author_SampleVideo1.mp4");
        // The video goes out with a read grant, checked next by querying its URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // A FileProvider under the app's authority is created here, as Host installs only
        // PicassoProvider, so the content URI can be queried.
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "pelrafen.tool.instasave.fileprovider";
        provider.grantUriPermissions = true;
        Robolectric.buildContentProvider(FileProvider.class).create(provider);
        try (Cursor file = app.getContentResolver().query(send.getParcelableExtra(Intent.EXTRA_STREAM), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            // The URI's name and size match the downloaded video file.
            assertEquals(video.getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(video.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertTrue(video.length() > 0);
    }

    /** Job 8: repost needs Instagram; then the caption goes to the clipboard and the media to Instagram. */
    @Test
    public void repostsToInstagram() {
        // The photo is fetched last, so row 0 is the photo and row 1 the video.
        fetch("http://ig.me/vd1", "http://ig.me/ph1");
        tap(0, R.id.repost_btn);
        // Before installInstagram the package manager knows no such app.
        assertEquals("Instagram is not installed", snackbars.get(snackbars.size() - 1));
        installInstagram();
        tap(0, R.id.repost_btn);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.txt_repost_caption_guideline), shadowOf(dialog).getMessage());
        // Confirming the caption guideline copies the caption and starts the share to the
        // Instagram package.
        answer(AlertDialog.BUTTON_POSITIVE);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Expected clipboard text: the formatted prefix with the author, then the caption, then
        // two fixed hashtags.
        assertEquals(a.getString(R.string.txt_repost_prefix, "sample.author") + "A plain red square #red #InstaSaveApp #QuickSaveApp",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent share = next();
        assertEquals(IG, share.getPackage());
        assertEquals(mediaUri, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(media.size() > 0);
        tap(1, R.id.repost_btn);
        answer(AlertDialog.BUTTON_POSITIVE);
        share = next();
        assertEquals(IG, share.getPackage());
        // The video in row 1 is reposted with the video/mp4 type.
        assertEquals("video/mp4", share.getType());
    }

    /** Job 9: play asks first; "just play" streams the URL, OK downloads then plays, a saved file plays at once. */
    @Test
    public void playsVideo() {
        fetch("http://ig.me/vd1");
        tap(0, R.id.video_play_icon);
        // The negative button plays without saving, so the player gets the remote URL.
        answer(AlertDialog.BUTTON_NEGATIVE);
        Intent play = next();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://media.example/video1.mp4", play.getDataString());
        tap(0, R.id.video_play_icon);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Video saved", ShadowToast.getTextOfLatestToast());
        // Right after the download the player still gets the remote URL, while the next tap below
        // plays the saved file.
        assertEquals("http://media.example/video1.mp4", next().getDataString());
        // Cleared so the null check proves no dialog appears once the video is saved.
        ShadowAlertDialog.reset();
        tap(0, R.id.video_play_icon);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(saved("QuickSave Videos/sample.author_SampleVideo1.mp4").getPath(), next().getDataString());
    }

    /** Job 10: the name opens the (album) post in Instagram; without Instagram the avatar opens it in any viewer. */
    @Test
    public void opensPostInInstagram() {
        fetch("http://ig.me/al1");
        tap(0, R.id.user_name);
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The intent names the Instagram package although none is installed, because Robolectric
        // does not check started activities by default.
        assertEquals(IG, view.getPackage());
        String url = "https://www.instagram.com/p/SampleAlbum1";
        // The link uses the album id, not a child's, and has no trailing slash.
        assertEquals(url, view.getDataString());
        // From here a start needs a resolvable activity, so the browser entry is registered as the
        // only viewer for the URL.
        shadowOf(app).checkActivities(true);
        resolve(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), "browser");
        tap(0, R.id.user_photo);
        view = next();
        assertNull(view.getPackage());
        assertEquals(url, view.getDataString());
    }
}
