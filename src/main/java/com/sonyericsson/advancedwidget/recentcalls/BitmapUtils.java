/*
 * Decodes an image stream into a bitmap of exactly widthToMatch by heightToMatch pixels. It reads
 * the image bounds first, then picks a power-of-two subsample and decodes again from the reset
 * stream. Finally it stretches the result to the requested size. Unreadable images, IOException
 * and OutOfMemoryError all yield null.
 */
package com.sonyericsson.advancedwidget.recentcalls;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Decode the InputStream to a Bitmap that matches the given width. Scaling
     * is applied if necessary.
     *
     * @param imageStream the stream to read from
     * @param widthToMatch the width
     * @param heightToMatch the height
     * @return the new image as a bitmap
     */
    public static Bitmap decodeImageStream(InputStream imageStream,
            int widthToMatch, int heightToMatch) {

        Bitmap decodedBitmap = null;
        Bitmap scaledToWidth = null;
        BitmapFactory.Options opts = null;

        if (imageStream == null) {
            return null;
        }

        // Sampling is based on the shorter requested side, so that side is never undersampled.
        int targetSide = Math.min(widthToMatch, heightToMatch);

        try {
            opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            decodedBitmap = BitmapFactory.decodeStream(imageStream, null, opts);

            // The bounds pass leaves -1 in the outputs when the data cannot be read as an image.
            if (opts.outHeight == -1 || opts.outWidth == -1) {
                Log.w(BitmapUtils.class.getPackage().getName(), "Error reading contact image.");
                return null;
            }

            int sourceSide = Math.min(opts.outWidth, opts.outHeight);
            int scale = 1;

            // Example: target 96 and source 400x300 give 300; scale climbs 1, 2, 4, then is halved
            // to 2. Scale may drop to 0, which the decoder treats as 1.
            while (scale * targetSide < sourceSide) {
                scale *= 2;
            }
            scale /= 2;

            opts.inJustDecodeBounds = false;
            opts.inDither = false;
            opts.inSampleSize = scale;
            opts.inScaled = false;
            // The stream must support reset, since the bounds pass consumed it; otherwise an
            // IOException ends the method with null.
            imageStream.reset();

            decodedBitmap = BitmapFactory.decodeStream(imageStream, null, opts);

            if (decodedBitmap != null) {
                scaledToWidth = Bitmap.createScaledBitmap(decodedBitmap,
                        widthToMatch, heightToMatch, true);
            }

            // createScaledBitmap can return its input unchanged when the size already matches, so
            // that instance must not be recycled.
            if (decodedBitmap != null
                    && decodedBitmap != scaledToWidth) {
                decodedBitmap.recycle();
                decodedBitmap = null;
            }
        }
        catch (OutOfMemoryError e) {
            Log.w(BitmapUtils.class.getPackage().getName(), "Out of memory when reading contact image.");
            return null;
        }
        catch (IOException e) {
            Log.w(BitmapUtils.class.getPackage().getName(), "IOException when reading contact image.");
        }

        return scaledToWidth;
    }
}
