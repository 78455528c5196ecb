/*
 * Prepares and shares images. It stamps a watermark in the bottom-left corner, publishes a bitmap
 * to the media store and sends it through a chooser or straight to the Instagram app, and captures
 * a view's drawing as a bitmap. The chooser path keeps the published URI in lastSharedUri; the
 * direct path deletes its copy five seconds after starting the app.
 */
package pelrafen.tool.instasave.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

public class ShareUtils {
    /**
     * Written by shareImageChooser with the URI of the image it inserted; null before any share.
     */
    public static Uri lastSharedUri = null;

    public static Bitmap overlayWatermark(Bitmap bitmap, Bitmap waterMark){
        // The copy is mutable ARGB_8888, so the canvas below can draw on it while the caller's
        // bitmap stays unchanged.
        Bitmap bmOverlay = Bitmap.createBitmap(bitmap).copy(Bitmap.Config.ARGB_8888, true);

        Canvas c = new Canvas(bmOverlay);
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        p.setDither(true);

        int smallerSize = Math.min(bitmap.getHeight(), bitmap.getWidth());
        // Example: for a 1080x1350 image smallerSize is 1080, so a watermark 68 to 82 px high
        // (above 67, below 83) is drawn at its own size. Any other height is scaled to 72 px, so a
        // 200x40 mark becomes 360x72 in the rect (0, 1278, 360, 1350).
        if(waterMark.getHeight() < smallerSize/13 && waterMark.getHeight() > smallerSize/16)
            c.drawBitmap(waterMark, 0, bitmap.getHeight() - waterMark.getHeight(), p);
        else{
            Rect wmDstRect = new Rect();

            int dstHeight = smallerSize/15;
            float ratio = dstHeight*1.0f / waterMark.getHeight();
            int dstWidth = (int) (waterMark.getWidth() * ratio);

            wmDstRect.set(0, bitmap.getHeight() - dstHeight, dstWidth, bitmap.getHeight());

            Rect wmSrcRect = new Rect();
            wmSrcRect.set(0,0, waterMark.getWidth(), waterMark.getHeight());

            c.drawBitmap(waterMark, wmSrcRect, wmDstRect, p);
        }

        return bmOverlay;
    }

    public static void shareImageChooser(Context context, Bitmap bitmap, String path){

        try {


            lastSharedUri = Uri.parse(MediaStore.Images.Media.insertImage(
                    context.getContentResolver(), bitmap,path, null));


            Intent i = new Intent(Intent.ACTION_SEND);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra(Intent.EXTRA_STREAM, lastSharedUri);
            i.setType("image/png");
            Intent createChooser = Intent.createChooser(i, "Send to");
            // request code of the share chooser
            ((Activity)context).startActivityForResult(createChooser, 10003);

        } catch (Exception e){
            e.printStackTrace();
        }

    }

    public static void shareToInstagram(Context context, Bitmap bitmap, String path){

        try {
            Uri uriToSave = null;

            // From Lollipop the image goes through the media store; earlier versions share a
            // temporary file.
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                uriToSave = Uri.parse(MediaStore.Images.Media.insertImage(
                        context.getContentResolver(), bitmap,path, null));
            } else {
                uriToSave = Uri.fromFile(InstaUtils.saveTempImage(bitmap));
            }

            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one, such as the main thread.
            final Uri uriToDelete = uriToSave;


            Intent i = new Intent(Intent.ACTION_SEND);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra(Intent.EXTRA_STREAM, uriToSave);
            i.setType("image/*");
            i.setPackage(Constants.instagramPackage);
            context.startActivity(i);

            // The shared copy is deleted after five seconds, on the assumption that the receiving
            // app has read it by then; a temporary file is deleted as a file. Delete errors are
            // ignored.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A file URI comes from the temporary-file branch and is deleted on disk;
                        // a content URI is removed through the resolver.
                        if ("file".equals(uriToDelete.getScheme())) {
                            new File(uriToDelete.getPath()).delete();
                        } else {
                            context.getContentResolver().delete(uriToDelete, null, null);
                        }
                    } catch (Exception e){

                    }
                }
            }, 5000);
        }
        catch(Exception e){
            // handed on, so that the caller tells the user the repost failed
            throw new RuntimeException(e);
        }
    }


    public static Bitmap getViewBitmap(View v){
        // Turns on the view's drawing cache and returns the cached bitmap, which the view owns;
        // the cache stays enabled afterwards.
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        return v.getDrawingCache();
    }
}
