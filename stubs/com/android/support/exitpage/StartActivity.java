// Stand-in for the exit-page library's start page: buttons Start (RESULT_OK), Exit (29999), Rate (39999).
package com.android.support.exitpage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class StartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(page(this, new String[] {"Start", "Exit", "Rate"}, new int[] {RESULT_OK, 29999, 39999}));
    }

    /** One button per label; a tap returns its result code. */
    static View page(final Activity activity, String[] labels, int[] results) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < labels.length; i++) {
            final int result = results[i];
            Button button = new Button(activity);
            button.setText(labels[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.setResult(result);
                    activity.finish();
                }
            });
            layout.addView(button);
        }
        return layout;
    }
}
