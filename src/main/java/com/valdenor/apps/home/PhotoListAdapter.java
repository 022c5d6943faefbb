/*
 * Feeds a list view in which row 0 is a star-rating banner and every later row shows a thumbnail
 * read from a directory in the file array. The files come in through setFiles, which also
 * refreshes the list, and getView reads them by position. Opening a row's three-dot popup stores
 * that row's index in selectedIndex. onMenuItemClick and the delete dialog then read that index to
 * edit, share or delete the entry. A rating tap redraws the stars, logs the rating once per app
 * version and always saves the latest value, which getView reads back when it rebuilds the banner.
 */
package com.valdenor.apps.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnDismissListener;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.TextView;

import com.valdenor.apps.livemonstercamera.R;
import com.valdenor.apps.livemonstercamera.storage.AppStorage;
import com.valdenor.apps.livemonstercamera.storage.FileUtils;
import com.valdenor.apps.newphoto.NewPhotoActivity;
import com.crashreport.sdk.CrashReporter;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;

/**
 * Backs a list whose row 0 is a rating banner and whose other rows show photo entries from files.
 * The Context passed in must be an Activity, because the menus, dialogs and touch handling cast
 * it to one.
 */
public class PhotoListAdapter extends BaseAdapter implements OnMenuItemClickListener
{
    /**
     * Row index of the last popup menu opened, set by showRowMenu or showThreeDotMenu. It stays -1
     * until a menu opens, which makes onMenuItemClick ignore clicks. Nothing resets it afterwards,
     * so it keeps the last row chosen.
     */
    int selectedIndex = -1;

    /**
     * Holds the thumbnail view of one photo row; getView creates one for each photo row and stores
     * it as that row's tag.
     */
    static class PhotoViewHolder
    {
        ImageView thumbnail;

        public PhotoViewHolder(View base)
        {
            thumbnail = (ImageView) base.findViewById(R.id.imageview_row_photo);
        }
    }

    private Context context;
    private LayoutInflater inflater;
    /**
     * Never null, because setFiles swaps a null argument for an empty array, so getCount returns 0
     * rather than throwing before any files arrive.
     */
    private File[] files = new File[0];

    public PhotoListAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Indexes the array directly, so a position outside 0..length-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public File getFile(int position)
    {
        return files[position];
    }

    // Requires prior selectedIndex for current user action.
    public void showDeleteConfirmation()
    {
        // The cast throws ClassCastException if the adapter was built with a non-Activity context.
        final Activity activity = (Activity) context;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.delete_title);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(R.string.delete_message);
        builder.setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Deletes the whole directory for the selected entry, including everything inside
                // it.
                FileUtils.deleteRecursive(new File(getFile(selectedIndex).toString()));

                // The list reload is posted to this thread's queue, so it runs after the dialog
                // click callback returns, not inside it.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    public void run() {
                        setFiles(AppStorage.listImageDirs());
                    }
                });

                // With one entry or fewer, only the banner row (position 0) is left, so after a
                // 500 ms delay the user is sent to take a new photo with request code 5. The
                // directory listing is read again here rather than reusing the posted reload,
                // which has not yet run.
                if(AppStorage.listImageDirs() == null || AppStorage.listImageDirs().length <= 1)
                {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Intent intent = new Intent (activity, NewPhotoActivity.class);
                            activity.startActivityForResult(intent, 5);
                        }},500L);
                }

            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Works like showThreeDotMenu, but the caller passes the row index and the anchor is the
     * three-dot button found inside the given row view v.
     */
    void showRowMenu(View v, int rowIndex)
    {
        final Activity activity = (Activity) context;
        this.selectedIndex = rowIndex;

        ImageButton button = (ImageButton)v.findViewById(R.id.threeDotButton);
        PopupMenu popup = new PopupMenu(activity, button);
        popup.setOnDismissListener(new OnDismissListener()
        {
            @Override
            public void onDismiss(PopupMenu menu)
            {

            }
        });
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.actions_threedots, popup.getMenu());

        // Forces the popup menu to show the item icons
        try
        {
            // Reads the popup's private "mPopup" helper by reflection and calls its
            // setForceShowIcon(true). If the field or method is missing, the exception is only
            // printed and the menu still appears, just without icons.
            Field field = Class.forName(popup.getClass().getName()).getDeclaredField("mPopup");
            field.setAccessible(true);
            Object menuPopupHelper = field.get(popup);
            Class<?> classPopupHelper = Class.forName(menuPopupHelper
                    .getClass().getName());
            Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon",
                    boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        popup.show();
    }

    /**
     * Takes the row index from the button's tag. getView stores the Integer position there, and
     * the unboxing cast fails if the tag is absent.
     */
    void showThreeDotMenu(ImageButton button)
    {
        final Activity activity = (Activity) context;
        this.selectedIndex = (Integer) button.getTag();

        PopupMenu popup = new PopupMenu(activity, button);
        popup.setOnDismissListener(new OnDismissListener()
        {
            @Override
            public void onDismiss(PopupMenu menu)
            {

            }
        });
        popup.setOnMenuItemClickListener(this);

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.actions_threedots, popup.getMenu());
        
        // Forces the popup menu to show the item icons
        try
        {
            Field field = Class.forName(popup.getClass().getName()).getDeclaredField("mPopup");
            field.setAccessible(true);
            Object menuPopupHelper = field.get(popup);
            Class<?> classPopupHelper = Class.forName(menuPopupHelper
                    .getClass().getName());
            Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon",
                    boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        popup.show();
    }

    public void setFiles(File[] files)
    {
        // Accepts null as "no files" and tells the list to redraw.
        this.files = files == null ? new File[0] : files;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // The count equals the array length, even though position 0 draws the banner instead of
        // files[0].
        return files.length;
    }

    @Override
    public Object getItem(int pPosition)
    {
        return getFile(pPosition);
    }

    @Override
    public long getItemId(int pPosition)
    {
        // Positions double as ids, so ids shift when the file list changes.
        return pPosition;
    }

    /**
     * Redraws the five star buttons for rating: each first becomes hollow (U+2606), then stars are
     * filled (U+2605). From 1 to 3, that many stars are filled; from 4 up, four are filled and the
     * fifth only when rating is exactly 5. For example, 4 fills stars 1 to 4, 0 or less leaves all
     * hollow, and 7 fills four.
     */
    void showRating(View row, int rating)
    {
        Button star1 = (Button)row.findViewById(R.id.star1Button);
        Button star2 = (Button)row.findViewById(R.id.star2Button);
        Button star3 = (Button)row.findViewById(R.id.star3Button);
        Button star4 = (Button)row.findViewById(R.id.star4Button);
        Button star5 = (Button)row.findViewById(R.id.star5Button);

        star1.setText("\u2606"); // hollow
        star2.setText("\u2606");
        star3.setText("\u2606");
        star4.setText("\u2606");
        star5.setText("\u2606");

        if(rating <= 3)
        {
            if(rating >= 1)
            {
                star1.setText("\u2605");
            }
            if(rating >= 2)
            {
                star2.setText("\u2605");
            }
            if(rating >= 3)
            {
                star3.setText("\u2605");
            }
        }
        else
        {
            star1.setText("\u2605"); // filled
            star2.setText("\u2605");
            star3.setText("\u2605");
            star4.setText("\u2605");
            if(rating == 5)
            {
                star5.setText("\u2605");
            }
        }
    }

    /**
     * Called by each banner star button with that button's number.
     */
    void submitRating(View row, int rating)
    {
        showRating(row, rating);

        Activity activity = (Activity) context;

        ALAppController.feedbackLabel = "Post-Rating";
        if(rating > 3)
        {
            ALAppController.feedbackLabel = "Post-Rating";
        }

        // Without package info, the key falls back to plain "DidRate" and the version to "0.0".
        String versionName = "0.0";
        String key = "DidRate";
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            // Builds a per-version key, so the rating is logged once per app version. An app name
            // "My App" at version "1.2" gives "DidRateMyApp1.2".
            key = "DidRate"+ALAppController.getAppName().replace(" ","")+versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ApptlyApplication.context());
        boolean didRate = prefs.getBoolean(key, false);
        SharedPreferences.Editor editor = prefs.edit();
        // The analytics events and the DidRate flag are written only the first time for this key.
        // Later ratings skip straight to saving the star value.
        if(!didRate)
        {
            // Any rating outside 1..5 keeps the "0 Star" label.
            String label = "0 Star";
            switch(rating)
            {
                case 1:
                    label = "1 Star";
                    break;
                case 2:
                    label = "2 Star";
                    break;
                case 3:
                    label = "3 Star";
                    break;
                case 4:
                    label = "4 Star";
                    break;
                case 5:
                    label = "5 Star";
                    break;
            }

            ALAppController.logEvent("In-app Rating", label, "", rating);

            // The content name is the lowercased app name plus "_v" and the version, such as "my
            // app_v1.2"; spaces are kept here, unlike in the preference key.
            String itemId = ALAppController.getAppName().toLowerCase()+"_v"+versionName;
            String contentType = "app_star_rating";
            String channel = "mainview_banner";

            Bundle params = new Bundle();
            params.putString("rating", String.valueOf(rating));
            params.putString("content_name", itemId);
            params.putString("content_type", contentType);
            params.putString("channel_name", channel);
            ALAppController.logEvent(context, "rate_content", params);

            editor.putBoolean(key, true);

            editor.commit();
        }

        // Always saves the latest rating, even when the analytics step was skipped. getView reads
        // this value to redraw the banner.
        editor.putInt(ALAppController.STAR_RATING_PREFERENCE, rating);
        editor.commit();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View view = null;

        // Row 0 holds the rating banner, the other rows show photos
        if(position == 0)
        {
            final View row = inflater.inflate(R.layout.row_rate, null, false);
            // Starts a crash-reporting session each time the banner row is built.
            CrashReporter.startSession(inflater.getContext(), context.getString(R.string.bugsence_id));

            // Touching the banner slides the main layout back to x = 0 when it has been moved
            // left. The listener returns true, marking the touch as handled.
            row.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    View slidingView = ((Activity)context).findViewById(R.id.mainLayoutParent);
                    if(slidingView.getX() < 0)
                    {
                        slidingView.animate().translationX(0);
                    }
                    return true;
                }
            });

            Button star1 = (Button)row.findViewById(R.id.star1Button);
            star1.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    submitRating(row, 1);
                }
            });
            Button star2 = (Button)row.findViewById(R.id.star2Button);
            star2.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    submitRating(row, 2);
                }
            });
            Button star3 = (Button)row.findViewById(R.id.star3Button);
            star3.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    submitRating(row, 3);
                }
            });
            Button star4 = (Button)row.findViewById(R.id.star4Button);
            star4.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    submitRating(row, 4);
                }
            });
            Button star5 = (Button)row.findViewById(R.id.star5Button);
            star5.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    submitRating(row, 5);
                }
            });

            TextView ratingText = (TextView)row.findViewById(R.id.whatDoYouThinkTextView);
            String text = context.getResources().getString(R.string.whatdoyouthinkof_text);
            // The banner text is a format string filled with the app name.
            ratingText.setText( String.format(text, ALAppController.getAppName()));

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ApptlyApplication.context());
            // 0 means no rating was saved yet, so the stars stay as inflated.
            int rating = prefs.getInt(ALAppController.STAR_RATING_PREFERENCE, 0);
            if(rating > 0)
            {
                showRating(row, rating);
            }
            view = row;
        }
        else
        {
            Log.w("msg", "mFiles "+files[position]);
            final View row = inflater.inflate(R.layout.row_photo, null, false);
            view = row;
            PhotoViewHolder holder = new PhotoViewHolder(view);
            view.setTag(holder);

            final ImageButton threeDotButton = (ImageButton)row.findViewById(R.id.threeDotButton);
            // The thumbnail is loaded only when the row layout has the three-dot button; otherwise
            // the row shows no image and has no menu.
            if(threeDotButton != null)
            {
                // The position tag is how showThreeDotMenu knows which row was tapped.
                threeDotButton.setTag(position);
                threeDotButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.e("PhotoListAdapter","clicked: "+position);
                        showThreeDotMenu(threeDotButton);
                    }

                });

                final Context applicationContext = context.getApplicationContext();
                WindowManager wm = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                // The square target size is 1.3 times the screen width in pixels; for a
                // 1080-pixel-wide screen this is (int)(1404.0) = 1404, so the image is resized to
                // 1404×1404 and center-cropped.
                int imageSizeGoal = (int)(metrics.widthPixels * 1.30);
                // Each entry is a directory, and its image is the "fats.png" file inside it.
                Picasso.with(applicationContext).load(new File(files[position], "fats.png")).centerCrop().resize(imageSizeGoal, imageSizeGoal).into(holder.thumbnail);
            }
        }
        return view;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Only the banner row can be disabled; photo rows are always enabled.
        if(position == 0)
        {
            boolean enabled = true;
            Activity activity = (Activity)context;
            // The banner stays enabled when there is no activity or the sliding layout is not in
            // the current view tree.
            if(activity == null)
            {
                return true;
            }
            View slide_me = activity.findViewById(R.id.mainLayoutParent);
            if(slide_me == null)
            {
                return true;
            }
            Display display =
                    activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // The threshold is (int)(30 dp in pixels − screen width) + 5. With density 2 and width
            // 1080 that is (int)(60 − 1080) + 5 = −1015. The banner is disabled while the layout's
            // x is −1015 or more, and is enabled only once the layout has slid further left than
            // that.
            if(slide_me.getX() >= ((int) (activity.getResources().getDisplayMetrics().density * 30.0f + -size.x)+5))
            {
                enabled = false;
            }

            return enabled;

        }
        else
        {
            return true;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // Ignores clicks when no row has been chosen through a popup.
        if(selectedIndex < 0)
        {
            return false;
        }

        final Activity activity = (Activity) context;

        Intent intent;
        switch (item.getItemId())
        {
            case R.id.action_edit:
                intent = new Intent (activity, NewPhotoActivity.class);
                // Edit and share both open NewPhotoActivity with the entry's path under
                // "load_image" and request code 1. Share differs only by adding an empty
                // "share_image" extra.
                intent.putExtra("load_image", getFile(selectedIndex).toString());
                activity.startActivityForResult(intent, 1);
                activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                return true;

            case R.id.action_delete:
                // Deletion waits for the confirmation dialog, which reuses selectedIndex.
                showDeleteConfirmation();
                return true;

            case R.id.action_share:
                intent = new Intent (activity, NewPhotoActivity.class);
                intent.putExtra("load_image", getFile(selectedIndex).toString());
                intent.putExtra("share_image", "");
                activity.startActivityForResult(intent, 1);
                activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                return true;

            default:
                return false;
        }
    }
}
