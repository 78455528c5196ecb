/*
 * Handles the download choice in PlayClickListener's dialog by starting a video download for that
 * post once storage permission is granted.
 */
package pelrafen.tool.instasave.adapter;

import android.content.DialogInterface;

import pelrafen.tool.instasave.util2.InstaUtils;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
    final PlayClickListener playListener;

    DownloadConfirmListener(PlayClickListener playListener) {
        this.playListener = playListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (playListener.adapter.activity.requestStoragePermission()) {
            // Uses the same file name that PlayClickListener checks, so once the video is saved,
            // the next tap plays the local file.
            playListener.adapter.activity.new DownloadVideoTask(InstaUtils.buildFileName(playListener.photo, ".mp4"), playListener.photo.getVideoUrl(), true).execute();
        }
    }
}
