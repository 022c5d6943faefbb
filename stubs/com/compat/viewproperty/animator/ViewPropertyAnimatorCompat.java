// Stand-in for a view-property animator compat library: hands on to NineOldAndroids 2.4.0's AnimatorProxy.
package com.compat.viewproperty.animator;

import android.view.View;

import com.nineoldandroids.view.animation.AnimatorProxy;

public final class ViewPropertyAnimatorCompat {
    /** On where views lack their own property setters (before API 11). */
    public static boolean animatorEnabled = AnimatorProxy.NEEDS_PROXY;

    public static AnimatorProxy wrap(View view) {
        return AnimatorProxy.wrap(view);
    }
}
