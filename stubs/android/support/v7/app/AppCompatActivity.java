// Stand-in for the support library's AppCompatActivity: a plain Activity (appcompat's own themes are not served).
package android.support.v7.app;

import android.app.Activity;

/**
 * Lacks the library's support action bar.
 */
public class AppCompatActivity extends Activity {
}
