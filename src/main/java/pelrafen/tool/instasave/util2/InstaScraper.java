/*
 * Fetches a public post page, pulls media, author, caption and profile picture out of its meta
 * tags and inline script text, and saves media files to storage. scrapePhoto parses the page with
 * Jsoup and fills an InstaPhoto in stages. Each stage catches its own errors, so a failure keeps
 * what earlier stages found; only a failed fetch or a missing og:image gives null. Multi-item
 * posts are read by walking script text with indexOf and are stored as child posts. The download
 * methods stream a URL into a file, ask the media scanner to index it, and for videos can fall
 * back to a document-tree write.
 */
package pelrafen.tool.instasave.util2;

import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.documentfile.provider.DocumentFile;

import pelrafen.tool.instasave.MainActivity;
import pelrafen.tool.instasave.model.InstaPhoto;
import pelrafen.tool.instasave.util.SharedPrefs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import static pelrafen.tool.instasave.util2.InstaUtils.decodeUrlEscapes;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class InstaScraper {

    public static InstaPhoto scrapePhoto(String urlString){

        Document doc = null;
        InstaPhoto photo = null;
        try {
            // Fetches and parses in one call with a 10-second timeout; any fetch, parse or URL
            // error returns null.
            doc = Jsoup.parse(new URL(urlString), 10000);
        } catch (Exception e) {
            return photo;
        }
        photo = new InstaPhoto();

        try{
            // og:image is required: when the tag is absent, first() yields null, attr throws and
            // the method returns null. An og:video tag also marks the photo as a video and stores
            // that address.
            photo.setUrl(doc.select("meta[property=og:image]").first().attr("content"));
            if(doc.select("meta[property=og:image]") != null){
                Element vel = doc.select("meta[property=og:video]").first();
                if(vel != null){
                    String url = vel.attr("content");
                    photo.setType(Constants.videoType);
                    photo.setVideoUrl(url);
                }
            }
        } catch(Exception e){
            return null;
        }

        // Default author; the profile picture stage compares against this exact text to know
        // whether a real name was found.
        photo.setAuthorName("Instagram User");

        try{
            String metaDesc = doc.select("meta[property=og:description]").first().attr("content");
            // Example: for "x (@abc) on ..." idx1 is the '@', idx2 the following space, the
            // substring is "abc)" and the trailing ")" is cut, giving "abc". A name with no space
            // after it is not taken.
            int idx1 = metaDesc.indexOf("@");
            if(idx1 != -1){
                // @ filter
                int idx2 = metaDesc.indexOf(" ", idx1 + 1);
                if(idx2 != -1) {

                    String authorName = metaDesc.substring(idx1 + 1, idx2);
                    if(authorName.endsWith(")")){
                        authorName = authorName.substring(0,authorName.lastIndexOf(")"));
                    }

                    photo.setAuthorName(authorName);
                }
                // normalize typographic quotes
                metaDesc = metaDesc.replace("\u201c","\"").replace("\u201d","\"");
                //caption filter
                int idx3 = metaDesc.indexOf("\"", idx1);
                if(idx3 != -1){
                    int idx4 = metaDesc.lastIndexOf("\"");
                    if(idx4 > idx3)
                        photo.setCaption(StringEscapeUtils.unescapeJava(metaDesc.substring(idx3+1, idx4)));
                }
            }
        } catch(Exception e){

        }

        try{
            Elements scripts = doc.select("script");
            for(Element script : scripts){
                String scriptData = script.html();
                // Every script holding both markers is processed, so a later matching script can
                // overwrite values set from an earlier one.
                if(scriptData.contains("profile_pic_url") && scriptData.contains("owner")){
                    // profile pic of the post owner
                    int ownerIdx = scriptData.indexOf("owner");
                    if(ownerIdx != -1){
                        // The first profile_pic_url after "owner" is used; its URL runs from the
                        // next "http" to the next quote, with escapes decoded.
                        int startIdx = scriptData.indexOf("profile_pic_url", ownerIdx);
                        if(startIdx != -1) {
                            startIdx = scriptData.indexOf("http", startIdx);
                            if(startIdx != -1){
                                int endIdx = scriptData.indexOf("\"", startIdx);
                                if(endIdx != -1){
                                    photo.setProfilePhoto(decodeUrlEscapes(scriptData.substring(startIdx, endIdx)));
                                }
                            }
                        }

                        // Runs unless the version info asks for the default crawler, and only when
                        // a real author name was found. It looks for a quote followed by the
                        // author name between the first '{' and the first '}' after "owner". When
                        // that is absent or lies past the '}', the last profile_pic_url in the
                        // whole script replaces the one taken above.
                        if((MainActivity.versionInfo == null || !MainActivity.versionInfo.isDefaultProfilePicCrawler()) && !"Instagram User".equals(photo.getAuthorName())) {

                            int startContainerIndex = scriptData.indexOf("{", ownerIdx);
                            int endContainerIndex = scriptData.indexOf("}", ownerIdx);

                            int userIndex = scriptData.indexOf("\"" + photo.getAuthorName(), startContainerIndex);

                            //no username in owner container: use the last profile pic in the script
                            if (userIndex == -1 || userIndex > endContainerIndex) {
                                int picIdx = scriptData.lastIndexOf("profile_pic_url");
                                if (picIdx != -1) {
                                    picIdx = scriptData.indexOf("http", picIdx);
                                    if (picIdx != -1) {
                                        int endIdx = scriptData.indexOf("\"", picIdx);
                                        if (endIdx != -1) {
                                            photo.setProfilePhoto(decodeUrlEscapes(scriptData.substring(picIdx, endIdx)));
                                        }
                                    }
                                }
                            }
                        }
                    }

                    //if "edge_media_to_caption" [{ "text": is present use it for caption
                    if(scriptData.contains("\"edge_media_to_caption")){
                        // Reads the first "text" value inside the first [...] after
                        // edge_media_to_caption, and that value replaces the caption from the meta
                        // tag. A "text" lying outside the brackets, as with an empty array, is
                        // ignored.
                        int startIdx = scriptData.indexOf("edge_media_to_caption");
                        if(startIdx > -1){
                            int startArrayIdx = scriptData.indexOf("[", startIdx);
                            int endArrayIdx = scriptData.indexOf("]", startArrayIdx);
                            startIdx = scriptData.indexOf("\"text\"", startIdx);
                            if(startIdx > -1 && startIdx > startArrayIdx && startIdx < endArrayIdx){
                                startIdx = scriptData.indexOf("\"", startIdx + "\"text\"".length());
                                if(startIdx > -1){
                                    int endIdx = scriptData.indexOf("\"", startIdx + 1);
                                    //skip escaped quotes
                                    while(endIdx > -1){
                                        if(scriptData.charAt(endIdx-1) != '\\') break;
                                        endIdx = scriptData.indexOf("\"", endIdx+1);
                                    }
                                    if(endIdx > -1){
                                        //unescape the caption text
                                        photo.setCaption(StringEscapeUtils.unescapeJava(scriptData.substring(startIdx+1, endIdx)));
                                    }

                                }
                            }
                        }
                    }
                }
            }

        } catch(Exception e){

        }

        //case 3 grab multiple post data (sidecar, gif, video)
        try{
            // Searches the scripts again for carousel data; each match stores a new child list
            // through setPosts, so the last matching script decides the children.
            Elements scripts = doc.select("script");
            for(Element script : scripts){
                String scriptData = script.html();
                if(scriptData.contains("profile_pic_url") && scriptData.contains("owner") && scriptData.contains("edge_sidecar_to_children")){
                    int startIdx = scriptData.indexOf("edge_sidecar_to_children");
                    boolean isSuccess = true;
                    ArrayList<InstaPhoto> posts = new ArrayList<>();
                    // Each pass reads one child: its type from the next __typename, then its
                    // shortcode, display_url and, for a video, video_url, all searched from
                    // startIdx. The loop ends when no __typename remains or a field is missing or
                    // invalid; the child being read is then dropped, and the children gathered
                    // before it are still stored.
                    do{
                        InstaPhoto post = new InstaPhoto();
                        int postStartIdx = scriptData.indexOf("__typename", startIdx);
                        if(postStartIdx >= 0){
                            String type = Constants.imageType;
                            // A "ideo" within 40 characters of __typename marks a video.
                            int videoIdx = scriptData.indexOf("ideo", postStartIdx);
                            if(videoIdx >= 0 && videoIdx - postStartIdx <= 40) type = Constants.videoType;
                            post.setType(type);

                            // fields are searched from the post start; the next post starts after the furthest field read
                            int nextIdx = startIdx;

                            int fieldIdx = scriptData.indexOf("shortcode", startIdx);

                            fieldIdx = scriptData.indexOf(":", fieldIdx);
                            if(fieldIdx >= 0){
                                fieldIdx = scriptData.indexOf("\"", fieldIdx);
                                if(fieldIdx >= 0){
                                    int endIdx = scriptData.indexOf("\"", fieldIdx +1);
                                    if(endIdx >= 0){
                                        post.setPhotoId(scriptData.substring(fieldIdx + 1, endIdx));
                                        // Keeps the scan position from moving back before
                                        // startIdx.
                                        nextIdx = endIdx + 1 > startIdx ? endIdx + 1 : startIdx;
                                    } else {
                                        isSuccess = false;
                                        break;
                                    }
                                } else {
                                    isSuccess = false;
                                    break;
                                }
                            } else {
                                isSuccess = false;
                                break;
                            }

                            fieldIdx = scriptData.indexOf("display_url", startIdx);
                            if(fieldIdx >= 0){
                                fieldIdx = scriptData.indexOf(":", fieldIdx);
                                if(fieldIdx >= 0){
                                    fieldIdx = scriptData.indexOf("\"", fieldIdx);
                                    if(fieldIdx >= 0){
                                        int endIdx = scriptData.indexOf("\"", fieldIdx +1);
                                        if(endIdx >= 0){
                                            String url = decodeUrlEscapes(scriptData.substring(fieldIdx + 1, endIdx));
                                            // A URL that URLUtil rejects ends the loop instead of
                                            // being stored.
                                            if(URLUtil.isValidUrl(url)){
                                                post.setUrl(url);
                                                nextIdx = endIdx + 1 > nextIdx ? endIdx + 1 : nextIdx;
                                            }else {
                                                isSuccess = false;
                                                break;
                                            }

                                        } else {
                                            isSuccess = false;
                                            break;
                                        }
                                    } else {
                                        isSuccess = false;
                                        break;
                                    }
                                } else {
                                    isSuccess = false;
                                    break;
                                }
                            } else {
                                isSuccess = false;
                                break;
                            }

                            //video url
                            if(type.equals(Constants.videoType)){
                                fieldIdx = scriptData.indexOf("video_url", startIdx);
                                fieldIdx = scriptData.indexOf(":", fieldIdx);
                                if(fieldIdx >= 0){
                                    fieldIdx = scriptData.indexOf("\"", fieldIdx);
                                    if(fieldIdx >= 0){
                                        int endIdx = scriptData.indexOf("\"", fieldIdx +1);
                                        if(endIdx >= 0){
                                            String url = decodeUrlEscapes(scriptData.substring(fieldIdx + 1, endIdx));
                                            if(URLUtil.isValidUrl(url)){
                                                post.setVideoUrl(url);
                                                // A video resumes after the furthest of its three
                                                // fields; the image branch below resumes after the
                                                // furthest of shortcode and display_url.
                                                startIdx = endIdx + 1 > nextIdx ? endIdx + 1 : nextIdx;
                                            }else {
                                                isSuccess = false;
                                                break;
                                            }
                                        } else {
                                            isSuccess = false;
                                            break;
                                        }
                                    } else {
                                        isSuccess = false;
                                        break;
                                    }
                                } else {
                                    isSuccess = false;
                                    break;
                                }
                            } else {
                                startIdx = nextIdx;
                            }

                            posts.add(post);
                        } else isSuccess = false;

                    }while(isSuccess);


                    photo.setPosts(posts);
                }
            }

        } catch(Exception e){

        }

        try{
            // Taken from the given address; if that throws, the photo has no id.
            photo.setPhotoId(InstaUtils.extractPhotoId(urlString));
        } catch (Exception e){

        }

        // Returned whenever og:image was found, even if every later stage found nothing.
        return photo;
    }

    public static boolean downloadImage(String imgUrl, String path, Context context){

        try
        {
            File folder = null;
            // A stored directory wins; a null or empty one falls back to the app folder under the
            // external storage root.
            String savePath = SharedPrefs.getDirectory(context);
            if (TextUtils.isEmpty(savePath)) {
                savePath = Environment.getExternalStorageDirectory().toString() + Constants.appFolderPath;
            }

            folder = new File(savePath);
            if(!folder.isDirectory())
                folder.mkdirs();
            File file = new File (savePath, path);
            URL urlb = new URL(imgUrl);
            // Any failure returns false; DownloadFromUrl deletes a partial file before throwing.
            InstaScraper.Downloader.DownloadFromUrl(urlb, file, context, false);
            return true;
        } catch(Exception e){
            return false;
        }
    }

    public static boolean downloadVideo(String vidUrl, String path, Context context){

        try
        {

            // Unlike downloadImage, the folder comes from InstaUtils.getSavePath, which the
            // fallback below parses as a document-tree URI.
            File folder = new File (InstaUtils.getSavePath(context));
            if(!folder.isDirectory())
                folder.mkdirs();
            File file = new File (InstaUtils.getSavePath(context), path);
            URL urlb = new URL(vidUrl);
            InstaScraper.Downloader.DownloadFromUrl(urlb, file, context, true);
            return true;
        } catch(Exception e){
            // On Lollipop and later the result of the document-tree write is returned; on older
            // versions a failure returns false.
            if(InstaUtils.isLollipop()){
                return saveVideoViaDocumentFile(vidUrl, path, context);
            }
        }

        return false;

    }

    public static boolean saveVideoViaDocumentFile(String vidUrl, String path, Context context){
        try {

            DocumentFile dir = DocumentFile.fromTreeUri(context,
                    Uri.parse(InstaUtils.getSavePath(context)));

            // Writes only when the name is absent or the existing entry is deleted;
            // otherwise false.
            if(dir.findFile(path) == null || dir.findFile(path).delete())
            {
                // Any exception in this block is printed by the catch below and the method returns
                // false.
                DocumentFile file = dir.createFile("video/mp4", path);

                try (OutputStream out = context.getContentResolver().openOutputStream(file.getUri())) {
                    URL urlb = new URL(vidUrl);

                    URLConnection ucon = urlb.openConnection();
                    // The same timeouts as DownloadFromUrl: 10 s without data, 30 s to connect,
                    // with a 5 KB buffer.
                    ucon.setReadTimeout(10000);
                    ucon.setConnectTimeout(30000);

                    // download the file; both streams are closed on failure too, the exception
                    // goes to the catch and false is returned.
                    try (InputStream input = new BufferedInputStream(ucon.getInputStream(), 1024 * 5)) {
                        byte data[] = new byte[1024 * 5];
                        int count;
                        while ((count = input.read(data)) != -1) {
                            // writing data to file
                            out.write(data, 0, count);
                        }

                        // flushing output
                        out.flush();
                    }
                }

                // Tell the media scanner about the new file so that it is
                // immediately available to the user.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                mediaScanIntent.setData(file.getUri());

                ThumbnailUtils.createVideoThumbnail(file.getUri().getPath(),
                        MediaStore.Images.Thumbnails.MINI_KIND);

                context.sendBroadcast(mediaScanIntent);

                return true;
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    private static class Downloader {

        /**
         * Streams url into file, then broadcasts a media-scan intent for it. A failure deletes the
         * file and rethrows before the broadcast, so only a complete file is scanned.
         */
        public static void DownloadFromUrl(URL url, File file, Context context, boolean createThumbnail) throws Exception {
            /* Open a connection to that URL. */
            URLConnection ucon = url.openConnection();


            ucon.setReadTimeout(10000);
            ucon.setConnectTimeout(30000);
            InputStream inputStream = ucon.getInputStream();
            // Both streams are closed on failure too, and the partial file is removed.
            try (BufferedInputStream bufferedInputStream =
                         new BufferedInputStream(inputStream, 5120);
                 FileOutputStream fos = new FileOutputStream(file)) {
                byte[] buf = new byte[5120];

                int len;
                while ((len = bufferedInputStream.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
            } catch (Exception e) {
                file.delete();
                throw e;
            }

            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

            Uri contentUri = Uri.fromFile(new File(file.getPath()));
            mediaScanIntent.setData(contentUri);
            // Only callers that pass true, as downloadVideo does, get a thumbnail request; images
            // are only scanned.
            if (createThumbnail) {
                ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
            }
            context.sendBroadcast(mediaScanIntent);
        }
    }
}
