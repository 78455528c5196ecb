/*
 * Saves a scraped post or album into a download history kept as JSON in SharedPreferences and,
 * when auto-save is on, downloads the media files. A link goes first to downloadWithRedirect,
 * which resolves short links on a worker thread, and then to savePhoto. savePhoto scrapes the
 * post, reads the existing history, merges the new entries at the front, writes the history back
 * through saveHistory and starts a PhotoDownloadTask for each entry. Toasts are posted to the main
 * looper so worker threads can raise them, and the notification helpers build the service
 * notification on the channel that createNotificationChannel registers.
 */
package pelrafen.tool.instasave.util2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;

import pelrafen.tool.instasave.MainActivity;
import pelrafen.tool.instasave.R;
import pelrafen.tool.instasave.model.InstaPhoto;
import pelrafen.tool.instasave.model.InstatPhotoList;
import pelrafen.tool.instasave.util.Analytics;
import pelrafen.tool.instasave.util.SharedPrefs;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class PhotoSaver {

    /**
     * The newest entries sit at index 0. A non-empty albumId marks a call made as part of an album
     * download, and for those no success or failure toast is shown.
     */
    public static void savePhoto(Context context, String url, String albumId, String caption){
        InstaPhoto photo = InstaScraper.scrapePhoto(url);
        ArrayList<InstaPhoto> instaPhotos = new ArrayList<>();
        SharedPreferences prefs = context.getSharedPreferences(
                Constants.prefsName, Context.MODE_PRIVATE);
        // An empty or unreadable history leaves the list empty, so the new entries become the
        // whole history.
        String jsonString = prefs.getString(Constants.stringPrefsName, "");
        try {
            InputStream inputStream = new ByteArrayInputStream(jsonString.getBytes(Charset.defaultCharset()));
            List<InstaPhoto> oldItemsList = PhotoJsonParser.parse(inputStream);
            if (oldItemsList != null){
                instaPhotos.addAll(oldItemsList);
            }
        } catch (Exception e){
            // Nothing happens
        }

        if (photo != null){
            // A post without child posts is a single item. Its id is taken from the link, not from
            // the scraper.
            if (photo.getPosts() == null || photo.getPosts().size()<=0 ){
                photo.setPhotoId(InstaUtils.extractPhotoId(url));
                // Remove old entry if exists
                boolean needToAdd = true;
                // Scans from the end so that removing an entry does not shift the entries still to
                // be checked. An old entry matches on its URL's file name or on its id.
                for (int i = instaPhotos.size()-1; i>=0; i--){
                    if (InstaUtils.isSameFileName(instaPhotos.get(i).getUrl(), photo.getUrl())
                            || instaPhotos.get(i).getPhotoId().equals(photo.getPhotoId())){
                        // The new entry takes the old entry's profile photo when the scrape did
                        // not return one.
                        if (photo.getProfilePhoto() == null || photo.getProfilePhoto().isEmpty()){
                            photo.setProfilePhoto(instaPhotos.get(i).getProfilePhoto());
                        }

                        // An old entry without a profile photo is dropped and the scan goes on, so
                        // several stale copies can be removed. An old entry that has one stays
                        // where it is, and the new entry is not added.
                        if (TextUtils.isEmpty(instaPhotos.get(i).getProfilePhoto())) {
                            // old entry has no profile photo, old entry will be removed
                            instaPhotos.remove(i);
                        } else {
                            // old entry has profile photo, the new added one will be removed
                            needToAdd = false;
                            break;
                        }
                    }
                }

                if (!TextUtils.isEmpty(albumId)) {
                    photo.setAlbumId(albumId);
                }

                if (!TextUtils.isEmpty(caption)) {
                    photo.setCaption(caption);
                }

                if (needToAdd){
                    instaPhotos.add(0, photo);
                }

                // The history is saved even when the new entry was skipped, so removed duplicates
                // also leave storage and the list gets trimmed.
                saveHistory(context, instaPhotos);
                autoSavePhoto(context, photo);
            } else {
                // We have list of images which need to be saved

                Analytics.getInstance(context).logEvent("album_download");

                // Walks the album backwards and inserts each child at index 0, so the children end
                // up at the front of the history in the album's own order. Each child takes the
                // parent's author, caption and profile photo, and the parent's id as its album id.
                for (int i = photo.getPosts().size()-1;i>=0;i--){
                    InstaPhoto currentPhoto = photo.getPosts().get(i);
                    currentPhoto.setAuthorName(photo.getAuthorName());
                    currentPhoto.setCaption(photo.getCaption());
                    currentPhoto.setAlbumId(photo.getPhotoId());
                    currentPhoto.setProfilePhoto(photo.getProfilePhoto());

                    // For each child, only the first matching old entry found from the end is
                    // removed, matched by URL file name or by id.
                    for (int j = instaPhotos.size()-1; j>= 0; j--){
                        // Remove old entry if exists
                        if (InstaUtils.isSameFileName(instaPhotos.get(j).getUrl(), currentPhoto.getUrl())){
                            instaPhotos.remove(j);
                            break;
                        } else if (instaPhotos.get(j).getPhotoId().equals(currentPhoto.getPhotoId())){
                            // Entry has been added with different URL, therefore we remove this one
                            instaPhotos.remove(j);
                            break;
                        }
                    }
                    instaPhotos.add(0, currentPhoto);

                    // The history is written and the counter is raised once per child, so an album
                    // of 3 adds 3 to the counter.
                    saveHistory(context,instaPhotos);
                    SharedPrefs.addCounter(context, 1);
                    autoSavePhoto(context, currentPhoto);
                }
            }

            // Success is logged once per link, whether it was a single item or an album.
            Analytics.getInstance(context).logDownloadSuccess(url, true);
            Analytics.getInstance(context).logDownloadByService();

            if (TextUtils.isEmpty(albumId)){
                showToastOnMain(context, context.getString(R.string.txt_save_photo_successful));
            }
        } else {
        	if (TextUtils.isEmpty(albumId)){
        		showToastOnMain(context, context.getString(R.string.txt_save_photo_failed));
        	}
            Analytics.getInstance(context).logErrorDownloadFailed(url);
        }
    }

    /**
     * Short links are resolved on a new thread by reading the Location header without following
     * the redirect, and savePhoto then runs on that same thread with the target. Other links go to
     * savePhoto on the calling thread.
     */
    public static void downloadWithRedirect(Context context, String url, String albumId, String caption){
        if (url.toLowerCase().contains(Constants.igMeUrl)){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        URL myURL = new URL(url);
                        HttpURLConnection uc = (HttpURLConnection) myURL.openConnection();
                        uc.setInstanceFollowRedirects(false);
                        String redURL = uc.getHeaderField("location");
                        uc.disconnect();
                        savePhoto(context, redURL, albumId, caption);
                    } catch(Exception e){
                        e.printStackTrace();
                        if (TextUtils.isEmpty(albumId)){
                            showToastOnMain(context, context.getString(R.string.txt_save_photo_failed));
                        }
                        Analytics.getInstance(context).logErrorDownloadFailed(url);
                    }
                }
            }).start();
        } else {
            savePhoto(context, url, albumId, caption);
        }
    }

    public static void downloadPhoto(Context context, String url){
        // Uses no album id and no caption, so the result toasts are shown.
        downloadWithRedirect(context, url, null, null);
    }

    /**
     * Trims the passed list in place to the remote photo limit and then serializes it with Gson.
     * With no version info the limit is 0, which trimList treats as no limit. Any error leaves the
     * stored history as it was.
     */
    public static void saveHistory(Context context, ArrayList<InstaPhoto> instaPhotos) {
        try {
            InstatPhotoList list = new InstatPhotoList();
            list.list = instaPhotos;
            if (list.list != null) {
                long numberLimit = 0;
                if (MainActivity.versionInfo != null) {
                    numberLimit = MainActivity.versionInfo.getPhotoNumberLimit();
                }
                InstaUtils.trimList(list.list, numberLimit);
                String json = new Gson().toJson(list);
                SharedPrefs.putString(context, Constants.stringPrefsName, json);
            }
        } catch (Exception e){
        }
    }

    public static void cancelNotification(Activity activity, int notificationId){
        NotificationManager mNotifyMgr =
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(notificationId);
    }

    public static Notification buildServiceNotification(Context context, String desc){
        // Tapping the notification opens MainActivity with the request code under the notification
        // key, and the notification dismisses itself. FLAG_CANCEL_CURRENT cancels any earlier
        // matching PendingIntent, so only the newest one is live.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(Constants.notificationKey, Constants.requestCode);
        PendingIntent pending = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, Constants.notificationIdKey);
        mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(R.drawable.ic_service_run_large);
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        mBuilder.setContentText(desc);
        mBuilder.setContentIntent(pending);
        return mBuilder.build();
    }

    /**
     * Needs API 26, so callers check the version first, for example with InstaUtils.isOreoOrLater.
     * Registering the same id again does not create a second channel.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void createNotificationChannel(Context context) {
        NotificationManager notMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence name = context.getString(R.string.txt_ntfc_name);
        String description = context.getString(R.string.txt_ntfc_description);
        NotificationChannel mChannel = new NotificationChannel(Constants.notificationIdKey, name,
                NotificationManager.IMPORTANCE_DEFAULT);
        mChannel.setDescription(description);
        notMgr.createNotificationChannel(mChannel);
    }

    /**
     * Posting to the context's main looper lets worker threads, such as the redirect thread, show
     * toasts.
     */
    public static void showToastOnMain(final Context context, final String message){
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs only when the auto-save preference is on. Image-type entries download from their URL as
     * .jpg, and every other type downloads from its video URL as .mp4, each in its own task.
     */
    private static void autoSavePhoto(Context context, InstaPhoto photo){
        if (SharedPrefs.getBoolean(context, Constants.enableAutoSaveKey)){
            if (photo.getType().equals(Constants.imageType)){
                new PhotoDownloadTask(context, InstaUtils.buildFileName(photo, ".jpg"),
                        photo.getUrl(), false)
                        .execute();
            } else {
                new PhotoDownloadTask(context, InstaUtils.buildFileName(photo, ".mp4"),
                        photo.getVideoUrl(), true)
                        .execute();
            }
            Analytics.getInstance(context).logEvent("download_by_autosave");
        }
    }

    /**
     * doInBackground sets succeeded on a worker thread, and onPostExecute reads it on the main
     * thread after the work finishes. Only a failure raises a toast.
     */
    public static class PhotoDownloadTask extends AsyncTask<Void, Void, Void> {
        String url, fileName;
        Context context;
        boolean succeeded = false;
        boolean isVideo;

        public PhotoDownloadTask(Context context, String fileName, String url, boolean isVideo){
            this.context = context;
            this.url = url;
            this.fileName = fileName;
            this.isVideo = isVideo;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isVideo){
                succeeded = InstaScraper.downloadVideo(url, fileName, context);
            } else {
                succeeded = InstaScraper.downloadImage(url, fileName, context);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!succeeded){
                if (isVideo){
                    showToastOnMain(context, context.getString(R.string.txt_save_video_failed));
                } else {
                    showToastOnMain(context, context.getString(R.string.txt_save_photo_failed));
                }
            }
        }
    }
}
