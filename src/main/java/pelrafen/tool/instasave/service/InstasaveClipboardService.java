/*
 * Runs as a sticky foreground service. It registers a clipboard listener while alive and, on each
 * clip change, hands matching text to PhotoSaver on a background thread. onCreate registers and
 * onDestroy unregisters the same listener instance, and onStartCommand posts the ongoing
 * notification.
 */
package pelrafen.tool.instasave.service;

import android.app.Notification;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import pelrafen.tool.instasave.R;
import pelrafen.tool.instasave.util2.Constants;
import pelrafen.tool.instasave.util2.InstaUtils;
import pelrafen.tool.instasave.util2.PhotoSaver;

/**
 * Foreground service that watches the clipboard and downloads any copied text that
 * InstaUtils.isInstagramUrl accepts.
 */
public class InstasaveClipboardService extends Service {
    /**
     * Kept in a field so that onDestroy removes the exact instance onCreate added.
     */
    private ClipboardManager.OnPrimaryClipChangedListener clipboardListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            InstasaveClipboardService.this.checkClipboard();
        }
    };

    public void checkClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Each step is guarded because the clipboard may be empty or hold a non-text item. Only
        // the first item is checked.
        if (clipboardManager.getPrimaryClip() != null && clipboardManager.getPrimaryClip().getItemAt(0) != null && clipboardManager.getPrimaryClip().getItemAt(0).getText() != null) {
            final String clipText = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
            if (InstaUtils.isInstagramUrl(clipText)) {
                // The download runs off the calling thread. Each matching change starts a new
                // thread, so copying the same link twice downloads it twice.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PhotoSaver.downloadPhoto(InstasaveClipboardService.this.getApplicationContext(), clipText);
                    }
                }).start();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).addPrimaryClipChangedListener(this.clipboardListener);
    }

    @Override
    public void onDestroy() {
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(this.clipboardListener);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification channels exist only from Android 8.0, and notifications there must use one,
        // so the channel is created before the notification is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PhotoSaver.createNotificationChannel(this);
        }
        Notification notification = PhotoSaver.buildServiceNotification(this, getString(R.string.notification_message));
        // Promotes the service to the foreground with the built notification;
        // Constants.requestCode serves as the notification id.
        startForeground(Constants.requestCode, notification);
        // The system recreates the service after killing it.
        return START_STICKY;
    }
}
