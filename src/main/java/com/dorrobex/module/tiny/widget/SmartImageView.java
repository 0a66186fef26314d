/*
 * Sets an image from a url or file path. The bitmap is read on a new background thread and shown
 * on the main thread.
 */
package com.dorrobex.module.tiny.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** An image view that loads an http url (or a file path) off the main thread. */
public class SmartImageView extends ImageView {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * The latest requested url, compared when each load finishes.
     */
    private String mUrl = "";

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getImageUrl() {
        return mUrl;
    }

    public void setImageUrl(final String url) {
        mUrl = url;
        // Each call starts its own thread, so several loads can run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // Any url starting with "http", https included, is opened as a URL; everything
                // else is read as a file path.
                try (InputStream in = url.startsWith("http") ? new URL(url).openStream() : new FileInputStream(url)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException ignored) {
                }
                final Bitmap loaded = bitmap;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A load that fails, or that finishes after a newer url was set, is
                        // dropped. The view keeps its current image and only the latest url is
                        // shown.
                        if (loaded != null && url.equals(mUrl)) {
                            setImageBitmap(loaded);
                        }
                    }
                });
            }
        }).start();
    }

    /** A null bitmap keeps the current image. */
    public void setBackBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            setImageBitmap(bitmap);
        }
    }
}
