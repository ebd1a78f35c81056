package cn.telvebex.gamebilling.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image loaded from the assets, remembering where it was last drawn.
 */
public class Image {

    /** The context that {@link #createImage(String)} loads through. */
    public static Context context;

    private Bitmap mBitmap;

    private int mX;

    private int mY;

    private Image(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public static Image createImage(String path) throws IOException {
        return createImage(context, path);
    }

    /**
     * @param path an asset path such as /OpeningAnimation/g_logo.png
     */
    public static Image createImage(Context context, String path) throws IOException {
        // Asset paths are relative, so a leading '/' is dropped: "/OpeningAnimation/g_logo.png"
        // opens "OpeningAnimation/g_logo.png".
        InputStream in = context.getAssets().open(path.startsWith("/") ? path.substring(1) : path);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot decode. That becomes an IOException, so
            // callers never get an Image without a bitmap.
            if (bitmap == null) {
                throw new IOException("Cannot decode " + path);
            }
            return new Image(bitmap);
        } finally {
            // The stream is closed whether decoding succeeds or throws.
            in.close();
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getWidth() {
        return mBitmap.getWidth();
    }

    public int getHeight() {
        return mBitmap.getHeight();
    }

    /**
     * Stays 0 until Graphics.drawImage records a position.
     */
    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    void setPosition(int x, int y) {
        mX = x;
        mY = y;
    }

    public void recycle() {
        // Guarded so that a second recycle does nothing.
        if (!mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
    }
}
