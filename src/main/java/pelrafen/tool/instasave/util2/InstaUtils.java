/*
 * Static helpers used by the download flow: URL cleanup and photo-id extraction for scraped links,
 * trimming of the history list, file-name building, Android version checks, package and service
 * queries, and writing bitmaps or text to external storage. Photos go to the directory stored in
 * SharedPrefs, or to a folder under external storage when none is stored. When a direct file write
 * fails on Lollipop, saveJpegToStorage retries through saveBitmapViaDocumentFile, which reads the
 * same stored value as a document-tree URI. The parsing and file helpers catch their exceptions
 * and fall back to a default result or a failure toast rather than throwing.
 */
package pelrafen.tool.instasave.util2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.documentfile.provider.DocumentFile;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import pelrafen.tool.instasave.MainActivity;
import pelrafen.tool.instasave.R;
import pelrafen.tool.instasave.model.InstaPhoto;
import pelrafen.tool.instasave.util.SharedPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class InstaUtils {

    public static void loadThumbnail(Context context, ImageView imageView, String url){
        Picasso picasso = Picasso.get();
        // Picasso.get() returns Picasso's shared instance, so thumbnails share one cache, and the
        // load runs asynchronously with the small_thumb placeholder shown until the image arrives.
        RequestCreator creator = picasso.load(url);
        creator.placeholder(R.drawable.small_thumb);
        creator.into(imageView);
    }

    public static String decodeUrlEscapes(String url){
        try{
            if(TextUtils.isEmpty(url)){
                return "";
            }

            // When the remote version info exists and turns normalization off, the input comes
            // back as is. If no version info has been loaded yet, normalization still happens.
            if (MainActivity.versionInfo!=null && !MainActivity.versionInfo.isNormalizeUnicodeUrl()){
                return url;
            }
            return url.replace("\\u0026", "&")
            		.replace("\\u003f", "?")
            		.replace("\\u003F", "?")
            		.replace("\\u0040", "@")
            		.replace("\\u0025", "%")
            		.replace("\\u0023", "#")
            		.replace("\\u003b", ";")
            		.replace("\\u003B", ";");
        } catch (Exception e){
        	
        }
    	// Reached only when a replace call threw, and gives back the input unchanged.
    	return url;
    }

    /**
     * Keeps at most 28 hashtags by dropping the last '#' tag again and again up to its next space
     * or the end of the text, so a caption with 30 '#' characters loses its final two tags. If an
     * exception occurs, the text is returned as trimmed so far.
     */
    public static String limitHashtags(String description) {
        try {
            int totalHashtags = 0;
            // Counts every '#' character, including ones inside words or URLs, so the count can be
            // higher than the number of real tags.
            for (int i = 0; i < description.length(); i++) {
                if (description.charAt(i) == '#') {
                    totalHashtags++;
                }
            }
            while (totalHashtags > 28) {
                int start = description.lastIndexOf("#");
                if (start < 0) {
                    return description;
                }
                // A tag ends at the next space. Without one it runs to the end of the text, so a
                // trailing tag is removed whole.
                int end = description.indexOf(" ", start);
                if (end < 0) {
                    end = description.length();
                }
                // Cut the tag where it was found, with the character before it
                totalHashtags--;
                description = description.substring(0, start - 1) + description.substring(end);
            }
        } catch (Exception e) {

        }
        return description;
    }

    /**
     * Case-insensitive substring test against the full host and the short-link host. A null URL
     * gives false.
     */
    public static boolean isInstagramUrl(String url){
        if (url != null &&
                ( url.toLowerCase().contains(Constants.instagramHost) ||
                        url.toLowerCase().contains(Constants.igMeUrl))){
        	return true;
        }
        return false;
    }

    public static long hoursBetween(long oldTime, long nowTime){
        // Whole hours between two millisecond times, truncated toward zero: 5,400,000 ms (90
        // minutes) gives 1. An oldTime later than nowTime gives zero or a negative value.
        return (nowTime - oldTime)/1000/60/60;
    }
    
    /**
     * Only checks whether the package manager has a launch intent for the package and starts
     * nothing, unlike launchApp. Any exception counts as not launchable.
     */
    public static boolean isAppLaunchable(Context context, String applicationName) {
        PackageManager manager = context.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(applicationName);
            if (i == null) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static boolean launchApp(Context context, String applicationName) {
        PackageManager manager = context.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(applicationName);
            if (i == null) {
                return false;
            }
            // Adds the launcher category before starting. A missing intent or any failure to start
            // returns false.
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(i);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes the text in the platform default charset into an InstaSave folder at the external
     * storage root. The folder is created on demand, a file of the same name is overwritten, and
     * I/O errors are dropped without notice.
     */
    public static void writeTextFile(String filename ,String content){
        try {
            String sDCardPath = Environment.getExternalStorageDirectory().toString();
            File folder = new File(sDCardPath+"/InstaSave/");
            if (!folder.isDirectory()){
                folder.mkdirs();
            }
            File file = new File(sDCardPath+"/InstaSave/",filename);
            try (FileOutputStream fOut = new FileOutputStream(file)) {
                fOut.write(content.getBytes());
            }
        } catch (IOException e) {
        }
    }

    /**
     * Writes the bitmap as PNG under a fixed name in the app folder inside Downloads, so each call
     * replaces the previous temp image. Returns the file, or null if writing fails.
     */
    public static File saveTempImage(Bitmap photo ){
        String photoPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).toString() + Constants.appFolderPath;
        File directory = new File(photoPath);
        if (! directory.isDirectory()){
            directory.mkdirs();
        }
        File photoFile = new File(photoPath, "quicksave_temp.png");
        if (photoFile.exists()){
            photoFile.delete();
        }

        try (OutputStream fOut = new FileOutputStream(photoFile)) {
            // PNG is lossless, so Android ignores the quality value of 90 here.
            photo.compress(Bitmap.CompressFormat.PNG, 90, fOut);
            fOut.flush();
            return photoFile;
        } catch (Exception e){
            return null;
        }
    }

    /**
     * Adds the author name as a prefix when there is one: id "ABC" by author "user1" with ".jpg"
     * gives "user1_ABC.jpg", and with no author the result is "ABC.jpg".
     */
    public static String buildFileName(InstaPhoto photo, String extension){
        String fileName = photo.getPhotoId() + extension;
        if (!TextUtils.isEmpty(photo.getAuthorName())) {
            fileName = photo.getAuthorName() + "_" + fileName;
        }
        return fileName;
    }

    public static String extractPhotoId(String url) {
        try {
            if (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }
            String id;
            String link = "instagram.com/p/";
            int start = url.lastIndexOf(link);
            if (start == -1) {
                // Falls back to the first "/p/" anywhere in the string when the full domain form
                // is not present.
                link = "/p/";
                start = url.indexOf(link);
            }
            if (start == -1) {
            	return System.currentTimeMillis()+"";
            }
            start = start + link.length();
            // The id stops at the next slash, so extra path segments are cut off:
            // ".../p/ABC/media" gives "ABC".
            int end = url.indexOf("/", start+1);
            if (end == -1) {
                id = url.substring(start, (url.length()));
            } else {
                id = url.substring(start, end);
            }
            return id;
        } catch (Exception e){
            return System.currentTimeMillis()+"";
        }
    }

    /**
     * Asks the media scanner to index the file at this path so it shows up in gallery apps.
     */
    private static void broadcastMediaScan(Context context, String file){
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(file);
		Uri contentUri = Uri.fromFile(f);
		intent.setData(contentUri);
		context.sendBroadcast(intent);
    }

    public static boolean isKitKat(){
        // Exact match, so this is true only on API 19 itself.
        return (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT);
    }

    /**
     * True for API 21 and 22, the two Lollipop releases. saveJpegToStorage uses it to choose the
     * document-tree retry.
     */
    public static boolean isLollipop(){
        int sdk = android.os.Build.VERSION.SDK_INT;
        return sdk == android.os.Build.VERSION_CODES.LOLLIPOP ||
                sdk == android.os.Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean isOreoOrLater() {
        int sdk = android.os.Build.VERSION.SDK_INT;
        return sdk >= android.os.Build.VERSION_CODES.O;
    }

    /**
     * True on Android 10 and every later release, not only on Q itself.
     */
    public static boolean isAndroidQ(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
    
    /**
     * Compares only the part after the last '/' and ignores case, so "a/B.jpg" and "c/b.JPG"
     * match. A string without '/' is compared whole, and a null argument ends in false.
     */
    public static boolean isSameFileName(String file1, String file2){
    	try{
    		String fileName1 = file1.substring(file1.lastIndexOf('/') + 1, file1.length());
    		String fileName2 = file2.substring(file2.lastIndexOf('/') + 1, file2.length());
    		if (fileName1.equalsIgnoreCase(fileName2)){
    			return true;
    		}
    		return false;
    	} catch (Exception e){
    		
    	}
    	return false;
    }

    /**
     * Unlike isAppLaunchable, this is true for any installed package, even one with no launcher
     * activity.
     */
    public static boolean isPackageInstalled( String packagename, Context context ) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo( packagename, PackageManager.GET_ACTIVITIES );
            return true;
        }
        catch ( PackageManager.NameNotFoundException e ) {
            return false;
        }
    }

    /**
     * Uses the user's chosen directory and adds a missing trailing slash, so "/sdcard/Pics"
     * becomes "/sdcard/Pics/". When nothing is stored, it returns the video folder under external
     * storage.
     */
    public static String getSavePath(Context context) {
        String path = SharedPrefs.getDirectory(context);
        if (TextUtils.isEmpty(path)) {
            return Environment.getExternalStorageDirectory().toString() + Constants.videoFolderPath;
        } else if (!path.endsWith("/")){
            return path + "/";
        }
        return path;
    }

    /**
     * About three calls in four return a greeting for the time of day. The rest return today's
     * date, such as "Monday, Jan 05", in the default locale.
     */
    public static String getGreeting (Context context){
        Calendar c = Calendar.getInstance();

        // nextInt can be negative, but the remainder is zero only for multiples of four, so the
        // date branch still runs about one time in four.
        if (new Random().nextInt()%4 !=0){
            int time = c.get(Calendar.HOUR_OF_DAY);
            String greeting;
            // Hour bands: 21 to 3 gives night, 18 to 20 evening, 12 to 17 afternoon, 8 to 9 "have
            // a nice day", and 4 to 7 or 10 to 11 morning. So hour 9 gives the nice-day text and
            // hour 11 gives good morning.
            if (time>=21 || time <=3){
                greeting = context.getString(R.string.txt_good_night);
            } else if (time >= 18){
                greeting = context.getString(R.string.txt_good_evening);
            } else if (time>=12){
                greeting = context.getString(R.string.txt_good_afternoon);
            } else if (time>=8 && time <10){
                greeting = context.getString(R.string.txt_have_a_nice_day);
            } else {
                greeting = context.getString(R.string.txt_good_morning);
            }
            return greeting;
        }
        String pattern = "EEEE, MMM dd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(new Date());
    }

    public static void copyToClipboard(Context context, String text){
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Cuts the list in place down to its first numberLimit items, removing from the end: a list of
     * 5 with a limit of 3 loses indices 4 and then 3. A limit of zero or less, a list already
     * short enough, or null leave it untouched and return false.
     */
    public static boolean trimList(ArrayList<InstaPhoto> list, long numberLimit) {
        try {
            if (list != null && list.size() > numberLimit && numberLimit > 0) {
                // Locks on the list itself, so other code that synchronizes on the same list never
                // sees it half-trimmed.
                synchronized (list) {
                    for (int i = list.size() - 1; i >= numberLimit; i--) {
                        list.remove(i);
                    }
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isServiceRunning(Activity activity, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by fully qualified class name against the running services that the activity
        // manager reports.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes a JPEG at quality 100 to the stored save directory, or to the app folder under
     * external storage, then requests a media scan and shows a success toast. The context must be
     * a MainActivity, because it is cast to show toasts.
     */
    public static void saveJpegToStorage(Context context, Bitmap bitmap, String fileName){
        String sDCardPath = Environment.getExternalStorageDirectory().toString();
        String path = SharedPrefs.getDirectory(context);

        if (TextUtils.isEmpty(path)){
            path = sDCardPath + Constants.appFolderPath;
        }
        File directory = new File(path);
        if (! directory.isDirectory()){
            directory.mkdirs();
        }
        // A file that already has this name is overwritten.
        File photoFile = new File(path, fileName);
        try{
            try (OutputStream fOut = new FileOutputStream(photoFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
            }
            // Save success, broadcast to MediaScanner
            broadcastMediaScan(context, photoFile.getPath());
            ((MainActivity) context).showToast(R.string.txt_save_photo_successful);
        } catch (Exception e){
            // On Lollipop a failed direct write is retried through the document tree. On other
            // versions the partial file is deleted and a failure toast is shown.
            if (InstaUtils.isLollipop()){
                // On Lollipop, retry through the document tree
                saveBitmapViaDocumentFile(context, fileName, bitmap);
            } else {
                photoFile.delete();
                e.printStackTrace();
                ((MainActivity) context).showToast(R.string.txt_save_photo_failed);
            }
        }
    }

    /**
     * Treats the stored directory as a storage-access-framework tree URI, replaces any document of
     * the same name, writes the JPEG, and then requests a media scan of the new document's URI.
     * Any exception ends in the failure toast.
     */
    public static void saveBitmapViaDocumentFile(Context context, String fileName, Bitmap bitmap){
        try {
            String path = SharedPrefs.getDirectory(context);
            DocumentFile root = DocumentFile.fromTreeUri(context, Uri.parse(path));
            // Returns without writing when the name already exists and cannot be deleted.
            if (root.findFile(fileName) != null && !root.findFile(fileName).delete()) {
                return;
            }
            DocumentFile file = root.createFile("image/jpg", fileName);
            try (OutputStream outStream = context.getContentResolver().openOutputStream(file.getUri())) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
            }

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(file.getUri());
            context.sendBroadcast(intent);
            ((MainActivity) context).showToast(R.string.txt_save_photo_successful);
        } catch (Exception e){
            ((MainActivity) context).showToast(R.string.txt_save_photo_failed);
        }
    }
}
