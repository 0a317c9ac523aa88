/*
 * Writes one bitmap into the shared image store through a ContentResolver. It first adds a row
 * with the title, description, type and times. It then streams the JPEG into that row and returns
 * the row's content uri as a string.
 */
package com.braravia.inti.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves a bitmap into the device's photo gallery.
 */
public class CapturePhotoUtils {

    /**
     * This value is passed to Bitmap.compress and runs from 0 to 100; a higher value keeps more
     * detail and makes a bigger file.
     */
    private static final int JPEG_QUALITY = 90;

    /**
     * Inserts the bitmap as a JPEG into the shared images collection and returns the new entry's
     * uri. Any failure removes the half-made entry and throws, so the caller can report it.
     */
    public static String insertImage(ContentResolver contentResolver, Bitmap source, String title, String description) throws IOException {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is in seconds while DATE_TAKEN is in milliseconds, hence the division. For
        // example, a now of 5,000 ms is stored as 5.
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);

        // Declared before the try so that the catch can delete the row, but only once the insert
        // has made one.
        Uri url = null;
        try {
            url = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (url == null) {
                throw new IOException("The gallery did not accept a new image");
            }
            OutputStream out = contentResolver.openOutputStream(url);
            if (out == null) {
                throw new IOException("Cannot write the image to " + url);
            }
            try {
                if (!source.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                    throw new IOException("Cannot encode the image");
                }
            } finally {
                // Closing in finally releases the stream even when encoding throws.
                out.close();
            }
        } catch (IOException | RuntimeException e) {
            if (url != null) {
                contentResolver.delete(url, null, null);
            }
            // Rethrows the original exception after the row has been removed.
            throw e;
        }
        return url.toString();
    }
}
