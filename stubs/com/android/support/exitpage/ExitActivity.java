// Stand-in for the exit-page library's exit page: buttons Exit (29999), Rate (39999), Cancel (RESULT_CANCELED, as back).
package com.android.support.exitpage;

import android.app.Activity;
import android.os.Bundle;

public class ExitActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(StartActivity.page(this, new String[] {"Exit", "Rate", "Cancel"}, new int[] {29999, 39999, RESULT_CANCELED}));
    }
}
