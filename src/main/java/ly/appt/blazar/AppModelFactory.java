/*
 * Gives callers one place to get a MonsterfyModel, either built from a photo, its face points and
 * an effect, or reopened from a saved creation's folder; both methods only pass their arguments to
 * the matching constructor.
 */
package ly.appt.blazar;

import android.content.Context;
import android.graphics.Bitmap;

import ly.appt.model.Effect;
import ly.appt.model.FaceVectors;
import ly.appt.monsterfy.MonsterfyModel;

public class AppModelFactory {

	/**
	 * A new creation from the photo and its face, written into imageDirPath.
	 */
	public static MonsterfyModel create(Context context, String imageDirPath, Bitmap bitmap, FaceVectors face, Effect effect, boolean isEditing) {
		return new MonsterfyModel(context, imageDirPath, bitmap, face, effect, isEditing);
	}

	/**
	 * A saved creation, restored from the files in imageDirPath.
	 */
	public static MonsterfyModel load(Context context, String imageDirPath) {
		return new MonsterfyModel(context, imageDirPath);
	}
}
