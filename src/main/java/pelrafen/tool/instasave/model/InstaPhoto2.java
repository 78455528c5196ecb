/*
 * Media record mapped from JSON by Gson. @SerializedName ties each annotated field to a JSON key,
 * while caption and type match keys with their own names.
 */
package pelrafen.tool.instasave.model;

import com.google.gson.annotations.SerializedName;

import pelrafen.tool.instasave.util2.Constants;

public class InstaPhoto2 {
    @SerializedName("user_fullname")
    String authorName;
    String caption;
    @SerializedName("id")
    String photoId;
    @SerializedName("user_profile_picture")
    String profilePhoto;
    /**
     * Gson builds the object with its no-argument constructor, so this default stays when the JSON
     * has no type key. Caption has no default and stays null when absent.
     */
    String type = Constants.imageType;
    @SerializedName("image_url")
    String url;
    @SerializedName("video_url")
    String videoUrl;

    public String getAuthorName() {
        return this.authorName;
    }

    public String getCaption() {
        return this.caption;
    }

    public String getPhotoId() {
        return this.photoId;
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

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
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
