/*
 * Reads a list of posts from a UTF-8 JSON stream with Gson's streaming reader. The input must be
 * an object whose "list" field holds an array of post objects. parse hands the reader to
 * parseList, which builds one InstaPhoto per element through parsePhoto, and the reader is closed
 * whether parsing succeeds or throws.
 */
package pelrafen.tool.instasave.util2;

import com.google.gson.stream.JsonReader;

import pelrafen.tool.instasave.model.InstaPhoto;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PhotoJsonParser {
    public static List<InstaPhoto> parse(InputStream in) throws IOException {
        JsonReader jsonReader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            return parseList(jsonReader);
        } finally {
            // Closing the JsonReader also closes the InputStreamReader and with it the caller's
            // stream.
            jsonReader.close();
        }
    }

    public static List<InstaPhoto> parseList(JsonReader jsonReader) throws IOException {
        List<InstaPhoto> photos = new ArrayList<>();

        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            // Other top-level fields are skipped; a second "list" adds its items to the same
            // result, and an object with no "list" gives an empty list.
            if (name.equals("list")) {
                jsonReader.beginArray();
                while (jsonReader.hasNext()) {
                    photos.add(parsePhoto(jsonReader));
                }
                jsonReader.endArray();
            } else {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        return photos;
    }


    public static InstaPhoto parsePhoto(JsonReader jsonReader) throws IOException {
        InstaPhoto photo = new InstaPhoto();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            // Known fields are copied as strings: a number comes back as its text, while a null or
            // nested value makes nextString throw. Unknown names are skipped, and a repeated name
            // overwrites the earlier value.
            if (name.equals("url")) {
                photo.setUrl(jsonReader.nextString());
            }
            else if (name.equals("caption")) {
                photo.setCaption(jsonReader.nextString());
            }
            else if (name.equals("authorName")) {
                photo.setAuthorName(jsonReader.nextString());
            }
            else if (name.equals("photoId")) {
                photo.setPhotoId(jsonReader.nextString());
            }
            else if (name.equals("type")) {
                photo.setType(jsonReader.nextString());
            }
            else if (name.equals("videoUrl")) {
                photo.setVideoUrl(jsonReader.nextString());
            }
            else if (name.equals("profilePhoto")) {
                photo.setProfilePhoto(jsonReader.nextString());
            }
            else if (name.equals("albumId")) {
                photo.setAlbumId(jsonReader.nextString());
            }
            else jsonReader.skipValue();
        }

        jsonReader.endObject();

        return photo;
    }
}
