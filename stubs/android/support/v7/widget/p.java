// Stand-in for the Android support library's AppCompatImageView (obfuscated name p): the
// framework ImageView.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class p extends ImageView {

    public p(Context context) {
        super(context);
    }

    public p(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
