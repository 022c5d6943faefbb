package com.valdenor.apps.viewproperty;

import android.view.View;

import com.nineoldandroids.view.animation.AnimatorProxy;

/**
 * Reads and writes view properties through
 * {@link AnimatorProxy} when the platform needs it, and directly on the
 * view otherwise.
 */
public final class ViewPropertyCompat {

	/**
	 * Returns the view's scaleX property when available.
	 * 
	 * @param view
	 *            The view to retrieve the property from
	 * @return The requested property value
	 */
	public static float getScaleX(View view) {
		if (AnimatorProxy.NEEDS_PROXY) {
			return AnimatorProxy.wrap(view).getScaleX();
		} else {
			return ViewPropertyFallback.getScaleX(view);
		}
	}

	/**
	 * Sets the view's alpha property when available.
	 * 
	 * @param view
	 *            The view to retrieve the property from
	 * @param value
	 *            TThe value to assign to the property
	 */
	public static void setAlpha(View view, float value) {
		// Alpha runs from 0 (fully transparent) to 1 (fully opaque).
		if (AnimatorProxy.NEEDS_PROXY) {
			AnimatorProxy.wrap(view).setAlpha(value);
		} else {
			ViewPropertyFallback.setAlpha(view, value);
		}
	}

	/**
	 * Returns the view's scaleY property when available.
	 * 
	 * @param view
	 *            The view to retrieve the property from
	 * @return The requested property value
	 */
	public static float getScaleY(View view) {
		// Like getScaleX, this returns whatever value the chosen path reports, with 1 meaning
		// unscaled.
		if (AnimatorProxy.NEEDS_PROXY) {
			return AnimatorProxy.wrap(view).getScaleY();
		} else {
			return ViewPropertyFallback.getScaleY(view);
		}
	}

	/**
	 * Sets the view's pivotX property when available.
	 * 
	 * @param view
	 *            The view to retrieve the property from
	 * @param value
	 *            TThe value to assign to the property
	 */
	public static void setPivotX(View view, float value) {
		// Pivot values are in pixels from the view's left edge. Setting a pivot explicitly stops
		// the platform from keeping it centred on size changes.
		if (AnimatorProxy.NEEDS_PROXY) {
			AnimatorProxy.wrap(view).setPivotX(value);
		} else {
			ViewPropertyFallback.setPivotX(view, value);
		}
	}

	/**
	 * Returns the view's x property when available.
	 * 
	 * @param view
	 *            The view to retrieve the property from
	 * @return The requested property value
	 */
	public static float getX(View view) {
		// The platform reports x as left plus translationX, so a view at left 100 with
		// translationX 20 gives 120.
		if (AnimatorProxy.NEEDS_PROXY) {
			return AnimatorProxy.wrap(view).getX();
		} else {
			return ViewPropertyFallback.getX(view);
		}
	}

	/**
	 * Sets the view's pivotY property when available.
	 * 
	 * @param view
	 *            The view to retrieve the property from
	 * @param value
	 *            TThe value to assign to the property
	 */
	public static void setPivotY(View view, float value) {
		if (AnimatorProxy.NEEDS_PROXY) {
			AnimatorProxy.wrap(view).setPivotY(value);
		} else {
			ViewPropertyFallback.setPivotY(view, value);
		}
	}

	/**
	 * Returns the view's y property when available.
	 * 
	 * @param view
	 *            The view to retrieve the property from
	 * @return The requested property value
	 */
	public static float getY(View view) {
		if (AnimatorProxy.NEEDS_PROXY) {
			return AnimatorProxy.wrap(view).getY();
		} else {
			return ViewPropertyFallback.getY(view);
		}
	}

	/**
	 * Sets the view's rotation property when available.
	 * 
	 * @param view
	 *            The view to retrieve the property from
	 * @param value
	 *            TThe value to assign to the property
	 */
	public static void setRotation(View view, float value) {
		// Rotation is in degrees around the pivot point.
		if (AnimatorProxy.NEEDS_PROXY) {
			AnimatorProxy.wrap(view).setRotation(value);
		} else {
			ViewPropertyFallback.setRotation(view, value);
		}
	}

	/**
	 * Sets the view's rotationX property when available.
	 * 
	 * @param view
	 *            The view to retrieve the property from
	 * @param value
	 *            TThe value to assign to the property
	 */
	public static void setRotationX(View view, float value) {
		if (AnimatorProxy.NEEDS_PROXY) {
			AnimatorProxy.wrap(view).setRotationX(value);
		} else {
			ViewPropertyFallback.setRotationX(view, value);
		}
	}

	/**
	 * Sets the view's rotationY property when available.
	 * 
	 * @param view
	 *            The view to retrieve the property from
	 * @param value
	 *            TThe value to assign to the property
	 */
	public static void setRotationY(View view, float value) {
		if (AnimatorProxy.NEEDS_PROXY) {
			AnimatorProxy.wrap(view).setRotationY(value);
		} else {
			ViewPropertyFallback.setRotationY(view, value);
		}
	}

	/**
	 * Sets the view's scaleX property when available.
	 * 
	 * @param view
	 *            The view to retrieve the property from
	 * @param value
	 *            TThe value to assign to the property
	 */
	public static void setScaleX(View view, float value) {
		// A scale of 1 leaves the view at its laid-out size, and 2 doubles it around the pivot.
		if (AnimatorProxy.NEEDS_PROXY) {
			AnimatorProxy.wrap(view).setScaleX(value);
		} else {
			ViewPropertyFallback.setScaleX(view, value);
		}
	}

	/**
	 * Sets the view's scaleY property when available.
	 * 
	 * @param view
	 *            The view to retrieve the property from
	 * @param value
	 *            TThe value to assign to the property
	 */
	public static void setScaleY(View view, float value) {
		if (AnimatorProxy.NEEDS_PROXY) {
			AnimatorProxy.wrap(view).setScaleY(value);
		} else {
			ViewPropertyFallback.setScaleY(view, value);
		}
	}

	/**
	 * Sets the view's translationX property when available.
	 * 
	 * @param view
	 *            The view to retrieve the property from
	 * @param value
	 *            TThe value to assign to the property
	 */
	public static void setTranslationX(View view, float value) {
		if (AnimatorProxy.NEEDS_PROXY) {
			AnimatorProxy.wrap(view).setTranslationX(value);
		} else {
			ViewPropertyFallback.setTranslationX(view, value);
		}
	}

	/**
	 * Sets the view's translationY property when available.
	 * 
	 * @param view
	 *            The view to retrieve the property from
	 * @param value
	 *            TThe value to assign to the property
	 */
	public static void setTranslationY(View view, float value) {
		if (AnimatorProxy.NEEDS_PROXY) {
			AnimatorProxy.wrap(view).setTranslationY(value);
		} else {
			ViewPropertyFallback.setTranslationY(view, value);
		}
	}

	/**
	 * Sets the view's x property when available.
	 * 
	 * @param view
	 *            The view to retrieve the property from
	 * @param value
	 *            TThe value to assign to the property
	 */
	public static void setX(View view, float value) {
		// The platform stores x as a translation. For a view at left 100, setX(150) leaves
		// translationX at 50, and the value changes if layout moves the view.
		if (AnimatorProxy.NEEDS_PROXY) {
			AnimatorProxy.wrap(view).setX(value);
		} else {
			ViewPropertyFallback.setX(view, value);
		}
	}

	/**
	 * Sets the view's y property when available.
	 * 
	 * @param view
	 *            The view to retrieve the property from
	 * @param value
	 *            TThe value to assign to the property
	 */
	public static void setY(View view, float value) {
		if (AnimatorProxy.NEEDS_PROXY) {
			AnimatorProxy.wrap(view).setY(value);
		} else {
			ViewPropertyFallback.setY(view, value);
		}
	}

	/**
	 * Direct property access on the view, used when
	 * AnimatorProxy is not needed.
	 */
	private final static class ViewPropertyFallback {

		/**
		 * These call the View's own property methods, so this path needs a platform level that
		 * provides them.
		 */
		static float getScaleX(View view) {
			return view.getScaleX();
		}

		static void setAlpha(View view, float value) {
			view.setAlpha(value);
		}

		static float getScaleY(View view) {
			return view.getScaleY();
		}

		static void setPivotX(View view, float value) {
			view.setPivotX(value);
		}

		static float getX(View view) {
			return view.getX();
		}

		static void setPivotY(View view, float value) {
			view.setPivotY(value);
		}

		static float getY(View view) {
			return view.getY();
		}

		static void setRotation(View view, float value) {
			view.setRotation(value);
		}

		static void setRotationX(View view, float value) {
			view.setRotationX(value);
		}

		static void setRotationY(View view, float value) {
			view.setRotationY(value);
		}

		static void setScaleX(View view, float value) {
			view.setScaleX(value);
		}

		static void setScaleY(View view, float value) {
			view.setScaleY(value);
		}

		static void setTranslationX(View view, float value) {
			view.setTranslationX(value);
		}

		static void setTranslationY(View view, float value) {
			view.setTranslationY(value);
		}

		static void setX(View view, float value) {
			view.setX(value);
		}

		static void setY(View view, float value) {
			view.setY(value);
		}
	}
}
