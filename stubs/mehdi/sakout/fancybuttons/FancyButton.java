// Stand-in for the fancybuttons library's FancyButton: a plain button.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FancyButton extends Button {
    /**
     * Custom fancybuttons attributes are read by the library but ignored here.
     */
    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
