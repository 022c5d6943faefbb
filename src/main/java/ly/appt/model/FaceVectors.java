/*
 * Stores the five points as ten floats, copied in on construction and handed out as new PointF
 * objects, so later changes on either side never reach the other. It travels between screens as a
 * Parcelable or Serializable, and scale has to be applied once before the points are used as image
 * pixels.
 */
package ly.appt.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The five face points placed on the eyes-and-mouth screen: left eye, left ear, right eye,
 * right ear and mouth, in view pixels until scale() turns them into image pixels.
 */
public class FaceVectors implements Serializable, Parcelable {

	private static final long serialVersionUID = 1L;

	// x and y of each point, in the constructor's order
	private final float[] coords = new float[10];

	public FaceVectors(PointF leftEye, PointF leftEar, PointF rightEye, PointF rightEar, PointF mouth) {
		PointF[] points = { leftEye, leftEar, rightEye, rightEar, mouth };
		for (int i = 0; i < points.length; i++) {
			coords[2 * i] = points[i].x;
			coords[2 * i + 1] = points[i].y;
		}
	}

	private FaceVectors(Parcel in) {
		// readFloatArray fills the existing ten-float array and needs the parcel to hold an array
		// of that same length, which writeToParcel writes.
		in.readFloatArray(coords);
	}

	/**
	 * Scales every point from a view of viewHeight pixels to an image of imageHeight pixels.
	 */
	public void scale(int viewHeight, int imageHeight) {
		// Both axes use the height ratio, which fits the square photo. Example: a view of 720 and
		// an image of 512 give about 0.711, so x 360 becomes 256. A second call scales again, and
		// a viewHeight of 0 makes the factor infinite.
		float factor = (float) imageHeight / viewHeight;
		for (int i = 0; i < coords.length; i++) {
			coords[i] *= factor;
		}
	}

	public PointF getLeftEyePoint() {
		return point(0);
	}

	public PointF getLeftEarPoint() {
		return point(1);
	}

	public PointF getRightEyePoint() {
		return point(2);
	}

	public PointF getRightEarPoint() {
		return point(3);
	}

	public PointF getMouthPoint() {
		return point(4);
	}

	private PointF point(int index) {
		return new PointF(coords[2 * index], coords[2 * index + 1]);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloatArray(coords);
	}

	public static final Parcelable.Creator<FaceVectors> CREATOR = new Parcelable.Creator<FaceVectors>() {
		@Override
		public FaceVectors createFromParcel(Parcel in) {
			return new FaceVectors(in);
		}

		@Override
		public FaceVectors[] newArray(int size) {
			return new FaceVectors[size];
		}
	};
}
