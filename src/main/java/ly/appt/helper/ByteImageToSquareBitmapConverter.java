/*
 * Works in two steps: readBytesFromInputStream collects a stream into memory, then
 * scaleCropAndRotateBytes reads the image size, decodes at a reduced sample size and cuts, scales
 * and rotates the centre square in a single createBitmap call, recycling the bitmap in between.
 */
package ly.appt.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns encoded image bytes into the square photo the face screens work on: the centre square,
 * scaled to SIZE pixels a side, optionally rotated.
 */
public class ByteImageToSquareBitmapConverter {

	private static final String TAG = ByteImageToSquareBitmapConverter.class.getSimpleName();
	/** Side of the square photo; the engine's frames are 512 wide as well. */
	private static final int SIZE = 512;

	/**
	 * Reads the stream to its end and closes it. On a read error the bytes read so far are returned.
	 */
	public static byte[] readBytesFromInputStream(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[16384];
		try {
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
		} catch (IOException e) {
			Log.e(TAG, "Could not read image", e);
		}
		return out.toByteArray();
	}

	public static Bitmap scaleAndCropBytes(byte[] bytes) {
		return scaleCropAndRotateBytes(0, bytes);
	}

	/**
	 * Returns null when the bytes are no image.
	 */
	public static Bitmap scaleCropAndRotateBytes(float degrees, byte[] bytes) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		// Decode at the smallest power-of-two reduction that still leaves SIZE pixels on the short side.
		int shortSide = Math.min(options.outWidth, options.outHeight);
		options.inSampleSize = 1;
		// Example: a 3000 by 4000 photo has a short side of 3000; 1500 and 750 stay at least 512
		// but 375 does not, so inSampleSize is 4 and the decode is about 750 by 1000.
		while (shortSide / (options.inSampleSize * 2) >= SIZE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		if (decoded == null) {
			return null;
		}

		int side = Math.min(decoded.getWidth(), decoded.getHeight());
		Matrix matrix = new Matrix();
		matrix.postScale((float) SIZE / side, (float) SIZE / side);
		matrix.postRotate(degrees);
		// Continuing the example, side is 750, the crop starts 125 pixels down and the scale is
		// 512 / 750, giving 512 by 512; a rotation by a multiple of 90 degrees keeps that size.
		Bitmap square = Bitmap.createBitmap(decoded, (decoded.getWidth() - side) / 2,
				(decoded.getHeight() - side) / 2, side, side, matrix, true);
		// createBitmap can return its source unchanged, e.g. for a 512 pixel square photo with no
		// rotation, and that bitmap must not be recycled.
		if (square != decoded) {
			decoded.recycle();
		}
		return square;
	}
}
