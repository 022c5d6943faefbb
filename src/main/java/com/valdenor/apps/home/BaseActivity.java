package com.valdenor.apps.home;

import android.app.Activity;

/**
 * Common base of the app's full-screen activities (home and new photo).
 */
public class BaseActivity extends Activity {
}
