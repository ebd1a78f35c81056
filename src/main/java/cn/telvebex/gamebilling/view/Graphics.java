package cn.telvebex.gamebilling.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws on a view's canvas. Images are placed by their top-left corner, and each image records
 * where it was drawn.
 */
public class Graphics {

    private final Canvas mCanvas;

    private final Paint mPaint = new Paint();

    /**
     * @param buffer the view's screen-sized buffer; drawing goes straight to the canvas
     */
    public Graphics(Canvas canvas, Bitmap buffer) {
        mCanvas = canvas;
    }

    public void setColor(int rgb) {
        // Alpha is always forced to opaque: 0x123456 becomes 0xff123456.
        mPaint.setColor(0xff000000 | rgb);
    }

    public void fillRect(int x, int y, int width, int height) {
        // Width and height are turned into right and bottom edges. (10, 20, 30, 40) fills from
        // (10, 20) to (40, 60).
        mCanvas.drawRect(x, y, x + width, y + height, mPaint);
    }

    /**
     * @param anchor kept for the callers; (x, y) is always the top-left corner
     */
    public void drawImage(Image image, int x, int y, int anchor) {
        mCanvas.drawBitmap(image.getBitmap(), x, y, null);
        image.setPosition(x, y);
    }

    public void setClip(int x, int y, int width, int height) {
        // Intersects with the current clip and is never restored here, so clips only ever shrink
        // for the rest of this canvas's drawing.
        mCanvas.clipRect(x, y, x + width, y + height);
    }
}
