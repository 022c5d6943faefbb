/*
 * Feeds the converter red/blue JPEGs built by NewPhotoActivityTest and checks both entry points on
 * small, wide, tall and off-centre inputs, on the three non-zero quarter turns, and on bytes that
 * are no image.
 */
package ly.appt.helper;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.valdenor.apps.newphoto.NewPhotoActivityTest.blue;
import static com.valdenor.apps.newphoto.NewPhotoActivityTest.jpeg;
import static com.valdenor.apps.newphoto.NewPhotoActivityTest.red;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The centre square, scaled to 512 a side and rotated, checked on red-left/blue-right JPEGs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ByteImageToSquareBitmapConverterTest {

    /** Red up to column (or row) at, blue after it, with a few pixels' slack for JPEG and filtering. */
    private static void assertSplit(Bitmap b, boolean vertical, int at, boolean redFirst) {
        assertEquals(512, b.getWidth());
        assertEquals(512, b.getHeight());
        // Sampling 6 pixels either side needs at to lie between 6 and 505; otherwise getPixel
        // reads outside the 512-pixel bitmap.
        int before = vertical ? b.getPixel(256, at - 6) : b.getPixel(at - 6, 256);
        int after = vertical ? b.getPixel(256, at + 6) : b.getPixel(at + 6, 256);
        assertTrue(redFirst ? red(before) && blue(after) : blue(before) && red(after));
    }

    @Test
    public void centreSquareScaledUpOrDown() {
        // small: scaled up; wide and large: decoded at half size, then scaled down; a tall one
        assertSplit(ByteImageToSquareBitmapConverter.scaleAndCropBytes(jpeg(300, 200)), false, 256, true);
        assertSplit(ByteImageToSquareBitmapConverter.scaleAndCropBytes(jpeg(2400, 1100)), false, 256, true);
        // For the tall 600x1000 input, the centre square is its full 600-pixel width, cut from the
        // vertical middle.
        assertSplit(ByteImageToSquareBitmapConverter.scaleAndCropBytes(jpeg(600, 1000)), false, 256, true);
        // off-centre content: the centre square of 1000x500 spans columns 250..750, red up to 400
        Bitmap b = ByteImageToSquareBitmapConverter.scaleAndCropBytes(jpeg(1000, 500, 400));
        // The edge is 150 columns into the 500-wide crop; scaled by 512 / 500 with integer
        // division, that is column 153.
        assertSplit(b, false, 150 * 512 / 500, true);
    }

    @Test
    public void rotatedQuarterTurns() {
        // A 90-degree turn moves the red left half to the top, so the edge is checked down column
        // 256; 270 puts blue on top, and 180 keeps the edge vertical with blue on the left.
        assertSplit(ByteImageToSquareBitmapConverter.scaleCropAndRotateBytes(90, jpeg(800, 600)), true, 256, true);
        assertSplit(ByteImageToSquareBitmapConverter.scaleCropAndRotateBytes(270, jpeg(800, 600)), true, 256, false);
        assertSplit(ByteImageToSquareBitmapConverter.scaleCropAndRotateBytes(180, jpeg(800, 600)), false, 256, false);
        assertNull(ByteImageToSquareBitmapConverter.scaleAndCropBytes(new byte[] { 1, 2, 3 }));
    }
}
