/*
 * Feeds a RecyclerView with one row per InstaPhoto, from a list shared with the caller. Each bind
 * loads the post thumbnail and the author's round profile photo, fills both author names, and
 * wires the download, share and repost buttons to MainActivity callbacks that run only after
 * requestStoragePermission returns true. Non-image posts show a play icon whose tap goes through
 * PlayClickListener, which reaches back to this adapter's activity.
 */
package pelrafen.tool.instasave.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import pelrafen.tool.instasave.MainActivity;
import pelrafen.tool.instasave.R;
import pelrafen.tool.instasave.model.InstaPhoto;
import pelrafen.tool.instasave.util2.CircleTransform;
import pelrafen.tool.instasave.util2.Constants;
import pelrafen.tool.instasave.util2.InstaUtils;

import java.util.ArrayList;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.ViewHolder>{
    /**
     * Package-visible so the play and dialog listeners can call back into the activity.
     */
    MainActivity activity;
    /**
     * Stored by reference, not copied, so later edits by the caller change what the list shows
     * once the adapter is notified.
     */
    ArrayList<InstaPhoto> photos;

    public PostAdapter(MainActivity activity, ArrayList<InstaPhoto> photos) {
        this.activity = activity;
        this.photos = photos;

    }



    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final InstaPhoto photo = photos.get(position);
        InstaUtils.loadThumbnail(activity, holder.photo, photo.getUrl());
        // A failure while loading the profile photo shows the default icon so the row still binds.
        try {
            RequestCreator photoRequest = Picasso.get()
                    .load(photo.getProfilePhoto());
            photoRequest.transform(new CircleTransform());
            photoRequest.placeholder(R.drawable.instagram_round_icon);
            photoRequest.error(R.drawable.instagram_round_icon);
            photoRequest.into(holder.userPhoto);
        } catch ( Exception e) {
            // Cancelling drops any request still tied to this recycled view, so a late result
            // cannot replace the default icon.
            Picasso.get().cancelRequest(holder.userPhoto);
            holder.userPhoto.setImageResource(R.drawable.instagram_round_icon);
        }

        // The repost header loads the same profile photo into its own view, with the same
        // fallback.
        try{
            RequestCreator photoRequest = Picasso.get()
                    .load(photo.getProfilePhoto());
            photoRequest.transform(new CircleTransform());
            photoRequest.placeholder(R.drawable.instagram_round_icon);
            photoRequest.error(R.drawable.instagram_round_icon);
            photoRequest.into(holder.repostUserPhoto);
        } catch (Exception e) {
            Picasso.get().cancelRequest(holder.repostUserPhoto);
            holder.repostUserPhoto.setImageResource(R.drawable.instagram_round_icon);
        }
        // Throws if getAuthorName returns null.
        holder.username.setText(photo.getAuthorName().trim());
        holder.repostUsername.setText(photo.getAuthorName().trim());
        // Listeners are set again on every bind because holders are recycled. Without this, a
        // reused row would act on the post it showed before.
        holder.downloadBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If permission is not granted yet, the tap does nothing here and must be repeated
                // after the grant.
                if ( activity.requestStoragePermission())
                    activity.onSaveClicked( photo, holder );
            }
        });

        holder.shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( activity.requestStoragePermission())
                    activity.onShareClicked( photo, holder );
            }
        });

        holder.repostBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.requestStoragePermission())
                    activity.onRepostClicked( photo, holder );
            }
        });

        holder.userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openInstagram( photo );
            }
        });

        holder.username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the profile photo, so both open the author in Instagram through one
                // listener.
                holder.userPhoto.performClick();
            }
        });

        // The play icon is shown for every post that is not a plain image
        if (!Constants.imageType.equals(photo.getType())) {
            // Both branches set the visibility because a recycled holder keeps whatever the
            // previous post left.
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.GONE);
        }

        // Set even for image posts, where PlayClickListener ignores the tap.
        holder.playIcon.setOnClickListener( new PlayClickListener(this, photo) );
    }


    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_listview_item, parent, false);
        return new ViewHolder(view);
    }


    /**
     * Binds ten row views by id. photo and repostLayout are public so that code outside this
     * package that holds the holder, such as MainActivity's callbacks, can reach them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.insta_photo) public ImageView photo;
        @BindView(R.id.user_photo) ImageView userPhoto;
        @BindView(R.id.user_name) TextView username;
        @BindView(R.id.repost_user_photo) ImageView repostUserPhoto;
        @BindView(R.id.repost_user_name) TextView repostUsername;
        @BindView(R.id.download_btn) ImageView downloadBtn;
        @BindView(R.id.share_btn) ImageView shareBtn;
        @BindView( R.id.repost_btn) ImageView repostBtn;
        @BindView( R.id.repost_user_layout) public LinearLayout repostLayout;
        @BindView( R.id.video_play_icon) ImageView playIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
