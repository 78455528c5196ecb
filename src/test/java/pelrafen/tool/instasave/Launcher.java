/*
 * Runs one launch as a test. Host.setUp resets the app's static state and registers billing, the
 * snackbar collector is hooked before the activity is created, Host.start opens MainActivity, and
 * Host.settle lets background work post back. Then the static MainActivity.photos list, the guide,
 * the collected snackbars, the latest toast and any showing dialog are printed, and the decor view
 * is drawn into a PNG.
 */
package pelrafen.tool.instasave;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import pelrafen.tool.instasave.model.InstaPhoto;

/**
 * Starts the app in its host, Robolectric: MainActivity is launched (with -Dlink=URL the link
 * arrives as shared text), the main looper runs until the work settles, and what the screen shows
 * is printed and drawn to target/screenshot.png. Run it with `mvn test -Dtest=Launcher`;
 * -Dremoteconfig.file=FILE hands the remote config stand-in its values.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        // Host.setUp clears remoteconfig.file, so the value given on the command line is read
        // first and set again afterwards.
        String config = System.getProperty("remoteconfig.file");
        Host.setUp();
        if (config != null) {
            System.setProperty("remoteconfig.file", config);
        }
        // Registered before start, because the collector only hooks activities created after this
        // call.
        List<String> snackbars = Host.snackbars();
        MainActivity activity = Host.start(System.getProperty("link", ""));
        Host.settle();

        System.out.println("== " + activity.getString(R.string.app_name) + ": " + MainActivity.photos.size() + " posts");
        for (InstaPhoto photo : MainActivity.photos) {
            System.out.println("row: @" + photo.getAuthorName() + " [" + photo.getType() + "] " + photo.getCaption());
        }
        if (activity.findViewById(R.id.guideline_layout).getVisibility() == View.VISIBLE) {
            System.out.println("guide: " + activity.getString(R.string.txt_guide_message));
        }
        for (String snackbar : snackbars) {
            System.out.println("snackbar: " + snackbar);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An AlertDialog reports its message; any other dialog is reduced to the text of every
        // TextView in its window.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + (dialog instanceof AlertDialog
                    ? shadowOf((AlertDialog) dialog).getMessage() : texts(dialog.getWindow().getDecorView())));
        }

        View root = activity.getWindow().getDecorView();
        // Sized from the decor view as laid out by setup(); createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshot.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    /**
     * Walks the view tree depth-first, joining each TextView's text with a trailing space; a
     * TextView is not searched further, so a title "Delete" and a button "OK" give "Delete OK ".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
