/*
 * Handles taps on a post's play icon. The adapter and photo fields are left package-visible
 * because the two dialog listeners read them back through this object to reach the activity and
 * the post.
 */
package pelrafen.tool.instasave.adapter;

import android.app.AlertDialog;
import android.view.View;

import pelrafen.tool.instasave.R;
import pelrafen.tool.instasave.model.InstaPhoto;
import pelrafen.tool.instasave.util.Analytics;
import pelrafen.tool.instasave.util2.Constants;
import pelrafen.tool.instasave.util2.InstaUtils;

import java.io.File;

/**
 * Plays a video post from the saved file, or asks whether to download it first.
 */
class PlayClickListener implements View.OnClickListener {
    final PostAdapter adapter;
    final InstaPhoto photo;

    PlayClickListener(PostAdapter adapter, InstaPhoto photo) {
        this.adapter = adapter;
        this.photo = photo;
    }

    @Override
    public void onClick(View v) {

        // Image posts are ignored entirely, including the analytics event.
        if (!Constants.imageType.equals(photo.getType())) {
            // The name matches the one DownloadConfirmListener passes to the download task.
            String fileName = InstaUtils.getSavePath(adapter.activity) + InstaUtils.buildFileName(photo, ".mp4");
            File videoFile = new File(fileName);
            if (videoFile.exists()) {
                adapter.activity.playVideo(fileName);
            } else {
                new AlertDialog.Builder(adapter.activity)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.download_before_notice)
                        .setPositiveButton(R.string.txt_ok, new DownloadConfirmListener(this))
                        .setNegativeButton(R.string.txt_just_play, new PlayOnlineListener(this))
                        .show();
            }
            // Logged for every video tap, even when the dialog is dismissed without a choice.
            Analytics.getInstance( adapter.activity ).logPlayVideo();
        }
    }
}
