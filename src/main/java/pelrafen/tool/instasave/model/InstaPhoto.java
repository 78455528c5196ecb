/*
 * Mutable holder for one media item: ids, author details, caption, media type, and its image and
 * video URLs. All fields are read and written through plain accessors with no validation.
 */
package pelrafen.tool.instasave.model;

import pelrafen.tool.instasave.util2.Constants;

import java.util.ArrayList;

public class InstaPhoto {
    String albumId;
    String authorName;
    /**
     * Starts empty rather than null, so getCaption returns non-null until setCaption(null) is
     * called.
     */
    String caption = "";
    String photoId;
    /**
     * Nested items of the same type, null until setPosts is called. The list is stored and
     * returned as the same reference, so changes a caller makes to it show up here.
     */
    ArrayList<InstaPhoto> posts;
    String profilePhoto;
    /**
     * Defaults to Constants.imageType until setType overrides it.
     */
    String type = Constants.imageType;
    String url;
    String videoUrl;

    public String getAlbumId() {
        return this.albumId;
    }

    public String getAuthorName() {
        return this.authorName;
    }

    public String getCaption() {
        return this.caption;
    }

    public String getPhotoId() {
        return this.photoId;
    }

    public ArrayList<InstaPhoto> getPosts() {
        return this.posts;
    }

    public String getProfilePhoto() {
        return this.profilePhoto;
    }

    public String getType() {
        return this.type;
    }

    public String getUrl() {
        return this.url;
    }

    public String getVideoUrl() {
        return this.videoUrl;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public void setPosts(ArrayList<InstaPhoto> posts) {
        this.posts = posts;
    }

    public void setProfilePhoto(String profilePhoto) {
        this.profilePhoto = profilePhoto;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
