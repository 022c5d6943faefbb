/*
 * Turns the GL frame buffer into an Android bitmap and stamps a watermark on a copy of a bitmap;
 * the reading method makes GL calls, so it must run on the thread that holds the GL context.
 */
package ly.appt.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLSnapshotHelper {

    /**
     * Reads the w x h frame at (x, y) into a bitmap. GL rows run bottom-up and its RGBA bytes read
     * as ABGR ints, so rows are flipped and red and blue swapped.
     */
    public static Bitmap savePixels(int x, int y, int w, int h, GL10 gl) {
        int[] b = new int[w * h];
        int[] bt = new int[w * h];
        IntBuffer ib = IntBuffer.wrap(b);
        ib.position(0);
        gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                int pix = b[i * w + j];
                int pb = (pix >> 16) & 0xff;
                int pr = (pix << 16) & 0x00ff0000;
                // Example: an opaque red pixel reads as 0xFF0000FF and is stored as 0xFFFF0000.
                // Row i counted from the bottom goes to row h - i - 1 counted from the top.
                bt[(h - i - 1) * w + j] = (pix & 0xff00ff00) | pr | pb;
            }
        }
        return Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Returns a copy of bitmap, the frame savePixels already read, with the watermark drawn in
     * its bottom right corner.
     */
    public static Bitmap savePixels(int x, int y, int w, int h, GL10 gl, Bitmap bitmap, Bitmap watermark) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // Example: a 100 by 40 watermark on a 512 pixel square result is drawn at (412, 472); the
        // bitmap passed in is not changed.
        canvas.drawBitmap(watermark, result.getWidth() - watermark.getWidth(),
                result.getHeight() - watermark.getHeight(), null);
        return result;
    }
}
