/*
 * Saves the picture shown in an ImageView to the device gallery in the background. It shows a
 * progress dialog in ZoomablePhotoGalleryActivity before the save and a toast after it. The
 * context must be that activity, since both UI steps cast to it.
 */
package com.braravia.inti.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.Toast;

import com.braravia.inti.R;
import com.braravia.inti.activity.ZoomablePhotoGalleryActivity;
import com.braravia.inti.util.CapturePhotoUtils;

public class DownloadImageToGalleryTask extends AsyncTask<String, Void, Boolean> {
    private ImageView imageView;
    private Context context;

    public DownloadImageToGalleryTask(ImageView imageView, Context context) {
        this.imageView = imageView;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        try {
            // Takes the bitmap of the view's current drawable. If there is no drawable, or it is
            // not a BitmapDrawable, the exception is caught and the save is reported as failed.
            Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
            // The title and description are passed as empty strings.
            CapturePhotoUtils.insertImage(context.getContentResolver(), bitmap, "", "");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        ((ZoomablePhotoGalleryActivity) context).dismissProgressDialog();

        // The dialog is already dismissed whichever way the save went. The toast then picks the
        // success or failure text from doInBackground's result.
        String msg = result ? context.getString(R.string.msg_img_save_successful) : context.getString(R.string.msg_img_save_failure);
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPreExecute() {
        ((ZoomablePhotoGalleryActivity) context).showProgressDialogWithCustomizedMsg(context.getString(R.string.msg_saving_msg));
    }
}
