/*
 * Reads only the first URL passed to execute. doInBackground sets an error text whenever it
 * returns null, and onPostExecute chooses onFinish or onFailure by whether a bitmap came back.
 */
package com.talrator.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image off the UI thread and reports it, or the failure, on the UI thread.
 */
public class ImageLoadingTask extends AsyncTask<URL, Void, Bitmap> {

    public interface ImageLoadingTaskListener {
        void onFinish(Bitmap result);

        void onFailure(String error);
    }

    private final ImageLoadingTaskListener listener;
    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    private String error;

    public ImageLoadingTask(ImageLoadingTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(URL... urls) {
        // try-with-resources closes the stream whether decoding succeeds or throws.
        try (InputStream in = urls[0].openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot decode, which becomes a failure rather
            // than an exception.
            if (bitmap == null) {
                error = "Not an image: " + urls[0];
            }
            return bitmap;
        } catch (Exception e) {
            error = "Failed to load " + urls[0] + ": " + e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (result != null) {
            listener.onFinish(result);
        } else {
            listener.onFailure(error);
        }
    }
}
