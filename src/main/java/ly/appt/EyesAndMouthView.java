/*
 * Keeps each marker's position as fractions of the view's width and height, so the points survive
 * resizes, and turns them into pixels on layout and in the point getters. A touch picks the
 * nearest visible marker, moves it with the finger and keeps the loupe showing it; lifting the
 * finger hides the loupe. setPreviewImageBitmap has to run before the first touch, since it finds
 * the preview image and the loupe that touch handling uses.
 */
package ly.appt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valdenor.apps.livemonstercamera.R;
import com.valdenor.apps.newphoto.LoupeView;
import com.valdenor.apps.viewproperty.ViewPropertyCompat;

/**
 * Lies over the photo (preview_image, same square) and holds the face markers: left eye, left ear,
 * right eye, right ear and mouth. The user drags them into place; while one moves, the screen's
 * LoupeView magnifies the photo under it.
 */
public class EyesAndMouthView extends FrameLayout {

	private static final int MARKER_DP = 36;
	// Where the markers start, as fractions of width and height, in marker order.
	private static final float[] DEFAULT_POSITIONS = {
			0.38f, 0.42f, 0.22f, 0.46f, 0.62f, 0.42f, 0.78f, 0.46f, 0.5f, 0.68f };
	private static final int[] MARKER_IMAGES = {
			R.drawable.marker_eye, R.drawable.marker_ear, R.drawable.marker_eye,
			R.drawable.marker_ear, R.drawable.marker_mouth };

	private final ImageView[] markers = new ImageView[5];
	/**
	 * Cloned so that dragging changes only this view's positions, not the shared defaults.
	 */
	private final float[] positions = DEFAULT_POSITIONS.clone();
	/**
	 * Index of the marker being dragged, or -1 when no drag is in progress.
	 */
	private int dragged = -1;
	private LoupeView loupe;
	private ImageView previewImage;

	public EyesAndMouthView(Context context) {
		this(context, null);
	}

	public EyesAndMouthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converts the dp size to pixels; at density 2 each marker is 72 pixels square.
		int size = (int) (MARKER_DP * getResources().getDisplayMetrics().density);
		for (int i = 0; i < markers.length; i++) {
			markers[i] = new ImageView(context);
			markers[i].setImageResource(MARKER_IMAGES[i]);
			addView(markers[i], new LayoutParams(size, size));
		}
	}

	public void setEarsEnabled(boolean enabled) {
		// Markers 1 and 3 are the ears. A hidden ear keeps its position and its getter still
		// answers, but nearestMarker skips it, so it cannot be dragged.
		markers[1].setVisibility(enabled ? VISIBLE : GONE);
		markers[3].setVisibility(enabled ? VISIBLE : GONE);
	}

	public void setPreviewImageBitmap(Bitmap bitmap) {
		// Both lookups go through the root view, so this view must already be attached to the
		// hierarchy that holds preview_image and a LoupeView.
		previewImage = (ImageView) getRootView().findViewById(R.id.preview_image);
		previewImage.setImageBitmap(bitmap);
		loupe = findLoupe(getRootView());
		loupe.captureBitmap(bitmap, previewImage);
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
		// Example: the mouth's default of 0.5 and 0.68 in a 600 pixel square gives (300, 408).
		return new PointF(positions[2 * index] * getWidth(), positions[2 * index + 1] * getHeight());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// super runs first so the markers have their sizes, which placeMarker needs to centre
		// them.
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < markers.length; i++) {
			placeMarker(i);
		}
	}

	private void placeMarker(int index) {
		View marker = markers[index];
		// Subtracting half the marker size puts the marker's centre, not its corner, on the point.
		ViewPropertyCompat.setX(marker, positions[2 * index] * getWidth() - marker.getWidth() / 2f);
		ViewPropertyCompat.setY(marker, positions[2 * index + 1] * getHeight() - marker.getHeight() / 2f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				dragged = nearestMarker(event.getX(), event.getY());
				if (dragged < 0) {
					// Returning false on a down away from every marker means this view receives no
					// more events of that gesture.
					return false;
				}
				// snapshot the photo as it is shown now, for the loupe
				loupe.captureBitmap(null, previewImage);
				moveDragged(event);
				return true;
			case MotionEvent.ACTION_MOVE:
				if (dragged >= 0) {
					moveDragged(event);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragged = -1;
				loupe.hide();
				return true;
		}
		return true;
	}

	// The visible marker whose centre is within one marker size of the touch, else -1.
	private int nearestMarker(float x, float y) {
		int nearest = -1;
		// Squared distances are compared, so the limit is the marker width squared: a 72 pixel
		// marker accepts touches up to 72 pixels away (5184). With <=, the later marker wins a
		// tie.
		float best = markers[0].getWidth() * markers[0].getWidth();
		for (int i = 0; i < markers.length; i++) {
			if (markers[i].getVisibility() != VISIBLE) {
				continue;
			}
			PointF p = point(i);
			float distance = (p.x - x) * (p.x - x) + (p.y - y) * (p.y - y);
			if (distance <= best) {
				best = distance;
				nearest = i;
			}
		}
		return nearest;
	}

	// The marker's centre follows the finger and stays on the photo.
	private void moveDragged(MotionEvent event) {
		// Example: a touch at x = -10 in a 600 pixel wide view clamps to 0, so the marker stops at
		// the edge.
		positions[2 * dragged] = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
		positions[2 * dragged + 1] = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
		placeMarker(dragged);
		loupe.show(markers[dragged], MARKER_IMAGES[dragged]);
	}

	private static LoupeView findLoupe(View view) {
		if (view instanceof LoupeView) {
			return (LoupeView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				LoupeView loupe = findLoupe(group.getChildAt(i));
				if (loupe != null) {
					return loupe;
				}
			}
		}
		return null;
	}
}
