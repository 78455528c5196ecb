/*
 * Fills a PostAdapter.ViewHolder's view fields by id from one inflated row, and sets them all to
 * null again on unbind. Unbind works once and throws if repeated.
 */
package pelrafen.tool.instasave.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pelrafen.tool.instasave.R;

public class PostAdapter$ViewHolder_ViewBinding implements Unbinder {
    private PostAdapter.ViewHolder target;

    /**
     * source must be the inflated row itself. Each lookup fails with an error naming the field if
     * its id is missing or belongs to a view of another class, so every one of these ids must
     * exist in the row layout.
     */
    public PostAdapter$ViewHolder_ViewBinding(PostAdapter.ViewHolder target, View source) {
        this.target = target;

        target.photo = Utils.findRequiredViewAsType(source, R.id.insta_photo, "field 'photo'", ImageView.class);
        target.userPhoto = Utils.findRequiredViewAsType(source, R.id.user_photo, "field 'userPhoto'", ImageView.class);
        target.username = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'username'", TextView.class);
        target.repostUserPhoto = Utils.findRequiredViewAsType(source, R.id.repost_user_photo, "field 'repostUserPhoto'", ImageView.class);
        target.repostUsername = Utils.findRequiredViewAsType(source, R.id.repost_user_name, "field 'repostUsername'", TextView.class);
        target.downloadBtn = Utils.findRequiredViewAsType(source, R.id.download_btn, "field 'downloadBtn'", ImageView.class);
        target.shareBtn = Utils.findRequiredViewAsType(source, R.id.share_btn, "field 'shareBtn'", ImageView.class);
        target.repostBtn = Utils.findRequiredViewAsType(source, R.id.repost_btn, "field 'repostBtn'", ImageView.class);
        target.repostLayout = Utils.findRequiredViewAsType(source, R.id.repost_user_layout, "field 'repostLayout'", LinearLayout.class);
        target.playIcon = Utils.findRequiredViewAsType(source, R.id.video_play_icon, "field 'playIcon'", ImageView.class);
    }

    @Override
    public void unbind() {
        // Taking target into a local and clearing the field first makes a repeated unbind throw.
        PostAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.photo = null;
        target.userPhoto = null;
        target.username = null;
        target.repostUserPhoto = null;
        target.repostUsername = null;
        // After unbind the holder's fields are null, so the holder must not be bound to data
        // again.
        target.downloadBtn = null;
        target.shareBtn = null;
        target.repostBtn = null;
        target.repostLayout = null;
        target.playIcon = null;
    }
}
