/*
 * Turns a FaceVectors into the engine's text file in two steps: the factory flips each point's y
 * for a bitmap of the given height, and writeFile writes the points out, only logging a write
 * error.
 */
package ly.appt.blazar;

import android.graphics.PointF;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;

import ly.appt.model.FaceVectors;

/**
 * The engine's face coordinates file: one "x y" line per point (left eye, left ear, right eye,
 * right ear, mouth) in image pixels, y counted from the bottom as GL counts it.
 */
public class FaceVectorsFile {

	private final PointF[] points;

	private FaceVectorsFile(PointF[] points) {
		this.points = points;
	}

	public static FaceVectorsFile CreateFromFaceVectors(FaceVectors vectors, int bitmapHeight) {
		PointF[] points = { vectors.getLeftEyePoint(), vectors.getLeftEarPoint(), vectors.getRightEyePoint(),
				vectors.getRightEarPoint(), vectors.getMouthPoint() };
		for (PointF p : points) {
			// Example: in a bitmap 512 pixels high, y = 100 becomes 412. The FaceVectors getters
			// return new PointF objects, so the FaceVectors itself is not changed.
			p.y = bitmapHeight - p.y;
		}
		return new FaceVectorsFile(points);
	}

	public void writeFile(String path) {
		try {
			FileWriter out = new FileWriter(path);
			try {
				for (PointF p : points) {
					out.write(p.x + " " + p.y + "\n");
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e("FaceVectorsFile", "could not write " + path, e);
		}
	}
}
