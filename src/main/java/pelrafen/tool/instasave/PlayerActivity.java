/*
 * Hosts one full-screen VideoView with system playback controls for the URI the activity was
 * started with.
 */
package pelrafen.tool.instasave;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the intent's data URI, a saved file path or a URL, full screen. The activity finishes
 * when playback completes or fails.
 */
public class PlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        VideoView videoView = findViewById(R.id.player_video_view);
        MediaController controller = new MediaController(this);
        // Anchoring to the video view places the controls over it.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finish();
                // Returning true marks the error as handled, so the player's own error dialog is
                // not shown and the activity just closes.
                return true;
            }
        });
        videoView.setVideoURI(getIntent().getData());
        // VideoView accepts start before the URI is prepared and begins playback once preparation
        // finishes.
        videoView.start();
    }
}
