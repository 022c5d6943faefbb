/*
 * Sizes views to squares based on the screen, for the photo screens that extend this class.
 * sizeViewToSquare and its package-private twin read the default display size and subtract an 80
 * dp bottom margin from the height. They set the view's width and height to the larger of the
 * width and the reduced height, and store that side in the static lastSquareSize. setBitmapPreview
 * later reuses the stored side, so it only reflects a real screen after a sizing call has run;
 * before that the side is 400 px.
 */
package com.valdenor.apps.newphoto;

import android.app.Fragment;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

public class BaseFragment extends Fragment {

    /**
     * Static, so one side is shared by every fragment instance in the process; both sizing methods
     * write it and setBitmapPreview reads it.
     */
    public static int lastSquareSize = 400;
    /**
     * Margin in dp, turned into pixels by multiplying by the display density: 80 dp at density 3.0
     * is 240 px.
     */
    int bottomMarginDp = 80;

    // sizes the view to a square as large as the bigger of the screen width and the screen height less the margin
    public void sizeViewToSquare(View view) {
        // The view must already have layout params; the method edits them in place and reapplies
        // them at the end.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        Display display = getActivity().getWindowManager()
                .getDefaultDisplay();
        float density = getResources().getDisplayMetrics().density;
        int margin = (int) (bottomMarginDp * density);

        int screenSize = 0;
        // API 13 and later report the size through Display.getSize, and older versions use
        // getWidth and getHeight; both branches compute the same side.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point screenSizeReq = new Point();
            display.getSize(screenSizeReq);
            int screenHeight = screenSizeReq.y - margin;
            int screenWidth = screenSizeReq.x;
            // Example: a 1080x1920 screen at density 3.0 gives height 1920 - 240 = 1680 and width
            // 1080, so the square side is 1680.
            screenSize = screenHeight < screenWidth ? screenWidth
                    : screenHeight;
        } else {
            int screenHeight = display.getHeight() - margin;
            int screenWidth = display.getWidth();
            screenSize = screenHeight < screenWidth ? screenWidth
                    : screenHeight;
        }
        layoutParams.width = screenSize;
        layoutParams.height = screenSize;

        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();

        Point size = new Point();
        display.getSize(size);
        int width = 0;
        int height = 0;
        if (size.x > size.y) {
            width = size.x;
        } else {
            height = size.y;
        }

        TypedValue tv = new TypedValue();

        // Stored once the params hold the new side, so that setBitmapPreview can give another view
        // the same size.
        lastSquareSize = layoutParams.height;
        // Reassigning the params makes the view request a new layout with the changed size.
        view.setLayoutParams(layoutParams);
    }

    /**
     * Same computation and side effects as sizeViewToSquare, including the update of
     * lastSquareSize.
     */
    void sizeViewToSquareLegacy(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        Display display = getActivity().getWindowManager()
                .getDefaultDisplay();
        float density = getResources().getDisplayMetrics().density;
        int margin = (int) (bottomMarginDp * density);

        int screenSize = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point screenSizeReq = new Point();
            display.getSize(screenSizeReq);
            int screenHeight = screenSizeReq.y - margin;
            int screenWidth = screenSizeReq.x;
            screenSize = screenHeight < screenWidth ? screenWidth
                    : screenHeight;
        } else {
            int screenHeight = display.getHeight() - margin;
            int screenWidth = display.getWidth();
            screenSize = screenHeight < screenWidth ? screenWidth
                    : screenHeight;
        }
        layoutParams.width = screenSize;
        layoutParams.height = screenSize;


        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();

        Point size = new Point();
        display.getSize(size);
        int width = 0;
        int height = 0;
        if (size.x > size.y) {
            width = size.x;
        } else {
            height = size.y;
        }

        TypedValue tv = new TypedValue();

        lastSquareSize = layoutParams.height;
        view.setLayoutParams(layoutParams);
    }

    // sizes the view to the square that sizeViewToSquare last recorded
    public void setBitmapPreview(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = lastSquareSize;
        layoutParams.height = lastSquareSize;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Default answer for subclasses, which can override it to refuse back navigation.
     */
    public boolean allowsBack() {
        return true;
    }

}
