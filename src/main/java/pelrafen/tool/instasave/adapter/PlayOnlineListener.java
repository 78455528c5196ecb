/*
 * Handles the just-play choice by handing the post's remote video URL to the activity's player, so
 * nothing is saved.
 */
package pelrafen.tool.instasave.adapter;

import android.content.DialogInterface;

class PlayOnlineListener implements DialogInterface.OnClickListener {
    final PlayClickListener playListener;

    PlayOnlineListener(PlayClickListener playListener) {
        this.playListener = playListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        playListener.adapter.activity.playVideo(playListener.photo.getVideoUrl());
    }
}
