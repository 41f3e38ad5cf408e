/*
 * Writes a bitmap as a JPEG to the file given to execute on a background thread, then on the UI
 * thread offers it to other apps through a share chooser. doInBackground keeps the file in pic so
 * that onPostExecute can build the stream URI from it. After an IOException only a failure toast
 * is shown.
 */
package com.selvitix.Util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareImageTask extends AsyncTask<File, Void, Boolean> {
    Bitmap picture;
    Context context;
    File pic;

    public ShareImageTask(Context context, Bitmap picture) {

        this.picture = picture;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(File... params) {
        // Only the first argument is used, so execute must be given at least one file.
        pic = params[0];
        try {
            FileOutputStream out = new FileOutputStream(pic);
            // The compress result is ignored, so true only means the file could be opened and
            // closed.
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(Saver.class.toString(), " picture writed at: "
                    + pic.getAbsolutePath());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (success) {
            Toast.makeText(context, "Picture Saved", Toast.LENGTH_SHORT).show();
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            // The image goes in EXTRA_STREAM as a file URI, and the image/jpeg type makes the
            // chooser list apps that accept JPEG images.
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pic));
            // createChooser shows the app picker titled "Share Image", so context must be able to
            // start activities.
            context.startActivity(Intent.createChooser(share, "Share Image"));
        } else {
            Toast.makeText(context, "Picture not Saved", Toast.LENGTH_SHORT).show();
        }
    }
}
